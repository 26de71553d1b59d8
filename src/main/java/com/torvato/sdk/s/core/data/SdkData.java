package com.torvato.sdk.s.core.data;

import android.content.Context;

import com.torvato.sdk.framework.model.SpStorage;

/**
 * Account SDK flags from the init answer, kept in the SDK's preferences.
 */
public class SdkData extends SpStorage.SdkPrefs {

    private static final String SWITCH_USER_FLAG = "switch_user_flag";

    public static void setSwitchUserFlag(Context context, String flag) {
        setStringData(context, SWITCH_USER_FLAG, flag);
    }

    public static String getSwitchUserFlag(Context context) {
        // When no flag has been stored, the default "" is passed for it rather than null.
        return getStringData(context, SWITCH_USER_FLAG, "");
    }
}
