/*
 * Binds the platform hooks to PlatformCore: each m-method forwards to the matching S-suffixed
 * method of the base class. Each lifecycle callback runs the base behaviour first, then passes the
 * same event to the inherited floatButton.
 */
package com.torvato.sdk.m.platform;

import android.content.Context;

import com.torvato.sdk.msdk.controller.PlatformCore;

public class IFoxPlatform extends PlatformCore {


  /**
   * 初始化.
   */
  @Override
  public void mInit(Context context) {
    doInitS(context);
  }

  @Override
  public void mUserLogin(Context context) {
    userLoginS(context);
  }

  @Override
  public void mUserSwitch(Context context) {
    userSwitchS(context);
  }

  @Override
  public void mExitGame(Context context) {
    exitGameS(context);
  }

  @Override
  public void mOpenUserNameAuth(Context context, boolean isExit) {
    openUserNameAuth4S(context, isExit);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    sendLog("\u5e73\u53f0\u9500\u6bc1\u60ac\u6d6e\u7a97\u670d\u52a1");
    // Uses the inherited context, after super.onDestroy() and the log line have run.
    floatButton.destroy(context);
  }

  @Override
  public void onResume() {
    super.onResume();
    floatButton.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    floatButton.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    floatButton.onStop();
  }

}
