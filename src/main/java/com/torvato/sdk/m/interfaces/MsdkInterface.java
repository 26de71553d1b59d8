/*
 * Declares the calls a game makes into the SDK: initialisation with a game key and callback,
 * account login, logout and switch, payment and role or server reports passed as string maps, name
 * authentication, exit, and forwarding of Activity lifecycle events.
 */
package com.torvato.sdk.m.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.torvato.sdk.m.IFoxMsdkCallback;

import java.util.HashMap;

public interface MsdkInterface {

    void doInit(Context context, String gameKey, final IFoxMsdkCallback callback);

    void userLogin(Context context);

    void userLogout(Context context);

    void userSwitch(Context context);

    void userPay(Context context, HashMap<String, String> params);

    void serverSelect(HashMap<String, String> params);

    void roleCreate(HashMap<String, String> params);

    void roleChangeName(HashMap<String, String> params);

    void roleLevelUp(HashMap<String, String> params);

    void roleEnterGame(HashMap<String, String> params);

    void openUserNameAuth(Context activity, boolean isExit);

    void doExitGame(Context activity);

    /**
     * The lifecycle hooks take no Context, so an implementation that needs one must keep it from
     * an earlier call.
     */
    void onResume();

    void onPause();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onStop();

    void onStart();

    void onRestart();

    void onDestroy();
}
