/*
 * Declares a second, m-prefixed set of SDK entry points that mostly mirrors MsdkInterface. The
 * differences matter to an implementer: mInit takes only a Context, with no game key or callback.
 * The role calls are mRoleCreate, mRoleUpdate, mRoleUpgrade and mRoleEnterGame. There is no
 * server-selection call.
 */
package com.torvato.sdk.m.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

public interface MsdkInterfaceExpand {

    void mInit(Context context);

    void mUserLogin(Context context);

    void mUserLogout(Context context);

    void mUserSwitch(Context context);

    void mUserPay(Context context, HashMap<String, String> params);

    void mRoleCreate(HashMap<String, String> params);

    void mRoleUpdate(HashMap<String, String> params);

    void mRoleUpgrade(HashMap<String, String> params);

    void mRoleEnterGame(HashMap<String, String> params);

    void mOpenUserNameAuth(Context activity, boolean isExit);

    void mExitGame(Context activity);

    void mOnResume();

    void mOnPause();

    void mOnConfigurationChanged(Configuration newConfig);

    void mOnActivityResult(int requestCode, int resultCode, Intent data);

    void mOnNewIntent(Intent intent);

    void mOnStop();

    void mOnStart();

    void mOnRestart();

    void mOnDestroy();

}
