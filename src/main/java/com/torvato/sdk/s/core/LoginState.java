package com.torvato.sdk.s.core;

import android.content.Context;

import com.torvato.sdk.framework.interfaces.SdkResultCallback;

/**
 * The account SDK's login state: the switch callback the game registered and the context the SDK
 * was initialised with (the float menu's change-user entry needs both).
 */
public class LoginState {

    /**
     * Both stay null until set, so every reader has to allow for null.
     */
    public static SdkResultCallback callback;

    public static Context context;
}
