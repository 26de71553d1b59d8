package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

/**
 * Result of a platform plug-in's server login (MsdkController.mLoginSuccess); onSwitch means the
 * login moved on to the account SDK.
 */
public interface MLoginCallback {

    void onSuccess(Bundle bundle);

    void onFail(String msg);

    /**
     * Neither success nor failure, and it carries no result.
     */
    void onSwitch();
}
