package com.torvato.sdk.m;

import android.os.Bundle;

/**
 * Results of the game SDK's calls, as the game receives them.
 */
public interface IFoxMsdkCallback {

    /**
     * Each call pairs a success with a failure; only onExitGameFail carries no message.
     */
    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();
}
