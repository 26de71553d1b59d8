/*
 * Implements the platform logging interface by handing every call, with its arguments unchanged,
 * to one PlatformLogger built in the constructor.
 */
package com.torvato.sdk.msdk.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvato.sdk.m.interfaces.PlatformLogInterface;
import com.torvato.sdk.m.platform.PlatformLogger;

import java.util.HashMap;

public class PlatformLogCore implements PlatformLogInterface {

    private PlatformLogger logger;
    private Context context;

    public PlatformLogCore(Context context){
        this.context = context;
        // The logger is created eagerly, so it exists before any Log call arrives.
        this.logger = new PlatformLogger(context);


    }

    @Override
    public void LogInit(Context context) {
        // Passes this call's context argument through, which can differ from the context given to
        // the constructor.
        this.logger.LogInit(context);
    }

    @Override
    public void LogRegister(Bundle bundle) {
        // The bundle is passed through as received; this class reads none of its keys.
        this.logger.LogRegister(bundle);
    }

    @Override
    public void LogLogin(Bundle bundle) {
        this.logger.LogLogin(bundle);
    }

    @Override
    public void LogPayFinish(Bundle bundle) {
        this.logger.LogPayFinish(bundle);
    }

    @Override
    public void LogRoleCreate(HashMap<String, String> roles) {
        // The role map goes to the logger as the same reference, not a copy.
        this.logger.LogRoleCreate(roles);
    }

    @Override
    public void LogRoleEnterGame(HashMap<String, String> roles) {
        this.logger.LogRoleEnterGame(roles);
    }

    @Override
    public void LogRoleLevelUp(HashMap<String, String> roles) {
        this.logger.LogRoleLevelUp(roles);
    }

    @Override
    public void LogResume() {
        this.logger.LogResume();
    }

    @Override
    public void LogDestroy() {
        this.logger.LogDestroy();
    }

    @Override
    public void LogPause() {
        this.logger.LogPause();
    }

    @Override
    public void LogRestart() {
        this.logger.LogRestart();
    }

    @Override
    public void LogStart() {
        this.logger.LogStart();
    }

    @Override
    public void LogStop() {
        this.logger.LogStop();
    }

    @Override
    public void LogActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity-result arguments are forwarded without inspection, whatever their values.
        this.logger.LogActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void LogConfigurationChanged(Configuration newConfig) {
        this.logger.LogConfigurationChanged(newConfig);
    }

    @Override
    public void LogNewIntent(Intent data) {
        // The intent goes through untouched, like every other forwarded argument here.
        this.logger.LogNewIntent(data);
    }
}
