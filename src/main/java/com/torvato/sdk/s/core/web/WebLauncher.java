package com.torvato.sdk.s.core.web;

import android.content.Context;

import com.torvato.sdk.framework.web.SdkWebManager;

/**
 * Opens an account SDK page in the SDK's web activity.
 */
public class WebLauncher {

    /**
     * url is not checked; it goes to SdkWebManager as given.
     */
    public static void openUrl(Context context, String url) {
        SdkWebManager.showSdkWebActivity(context, url);
    }
}
