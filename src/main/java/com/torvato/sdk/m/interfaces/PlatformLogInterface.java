/*
 * The contract for an analytics sink, with one method per SDK event. The role events take the
 * role's fields as a string map. The remaining methods mirror the host Activity's lifecycle,
 * result, configuration and new-intent callbacks, so an implementation can follow them.
 */
package com.torvato.sdk.m.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Analytics events the SDK reports.
 */
public interface PlatformLogInterface {

    void LogInit(Context context);

    void LogRegister(Bundle bundle);

    void LogLogin(Bundle bundle);

    void LogPayFinish(Bundle bundle);

    void LogRoleCreate(HashMap<String, String> roles);

    void LogRoleEnterGame(HashMap<String, String> roles);

    void LogRoleLevelUp(HashMap<String, String> roles);

    void LogResume();

    void LogDestroy();

    void LogPause();

    void LogRestart();

    void LogStart();

    void LogStop();

    void LogActivityResult(int requestCode, int resultCode, Intent data);

    void LogConfigurationChanged(Configuration newConfig);

    void LogNewIntent(Intent data);
}
