/*
 * Base class for channel plugins. It exposes state inherited from MsdkController through getters
 * and setters: the account manager, context, role info, callback, pay data, amount-input flag and
 * config bean. It also gives empty defaults for the m-prefixed hooks, so a concrete subclass
 * overrides only those its channel needs. doInit registers this instance and its context through
 * setPlatform, then obtains the floating-window manager, and only then hands off to the inherited
 * initialisation.
 */
package com.torvato.sdk.msdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.torvato.sdk.app.floatwindow.FloatManager;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.m.interfaces.MsdkInterfaceExpand;
import com.torvato.sdk.m.model.bean.MsdkBean;
import com.torvato.sdk.demo.app.AccountManager;

import java.util.HashMap;

/***
 * 作用
 * 插件管理类，提供参数给渠道插件的各个开放的接口
 */
public abstract class PlatformCore extends MsdkController implements MsdkInterfaceExpand {

    /**
     * Assigned in doInit, so it stays null until initialisation has run.
     */
    protected FloatManager floatButton;

    public AccountManager getPlatformSingle() {
        // This accessor and those below read or write MsdkController's fields directly, sometimes
        // under other names: pay data is payUrl and the input flag is moneySelectEnabled.
        return sdkApp;
    }

    public Context getPlatformContext() {
        return context;
    }

    public void setPlatformContext(Context pContext) {
        context = pContext;
    }

    public HashMap<String,String> getRoleInfos() {
        return roleInfo;
    }

    public void setRoleInfos(HashMap<String,String> roleInfos) {
        // Stores the caller's map itself, not a copy, so later changes to that map show through
        // here.
        roleInfo = roleInfos;
    }

    public IFoxMsdkCallback getPlatformCallBack() {
        return callback;
    }

    public void setPlatformCallBack(IFoxMsdkCallback pCallBacks) {
        callback = pCallBacks;
    }

    public String getPlatformPayData() {
        return payUrl;
    }

    public void setPlatformPayData(String pPayObject) {
        payUrl = pPayObject;
    }

    public boolean isNeedInputMoney() {
        return moneySelectEnabled;
    }

    public void setNeedInputMoney(boolean pNeedInputMoney) {
        moneySelectEnabled = pNeedInputMoney;
    }

    public MsdkBean getPlatformConfig() {
        return msdkBean;
    }

    public void setPlatformConfig(MsdkBean pConfig) {
        msdkBean = pConfig;
    }

    @Override
    public void doInit(Context context, String gameKey, IFoxMsdkCallback callback) {
        // Registration happens before the float manager is fetched and before the inherited doInit
        // runs.
        setPlatform(this,context);
        // The cast requires an Activity; passing any other Context throws ClassCastException.
        floatButton = FloatManager.getInstance((Activity) context);
        super.doInit(context, gameKey, callback);
    }

    @Override
    public void mInit(Context context) {
    }

    @Override
    public void mUserLogin(Context context) {
    }

    @Override
    public void mUserSwitch(Context context) {
    }

    @Override
    public void mUserLogout(Context context) {
    }


    @Override
    public void mUserPay(Context context, HashMap<String, String> payInfoMap) {
    }

    @Override
    public void mExitGame(Context context) {
    }

    @Override
    public void mRoleCreate(HashMap<String, String> roleInfoMap) {
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> roleInfoMap) {
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> roleInfoMap) {
    }


    @Override
    public void mRoleUpdate(HashMap<String, String> roleInfoMap) {
    }

    @Override
    public void mOnStart() {
    }

    @Override
    public void mOnResume() {
    }

    @Override
    public void mOnPause() {
    }

    @Override
    public void mOnStop() {
    }

    @Override
    public void mOnDestroy() {
    }

    @Override
    public void mOnRestart() {
    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void mOnNewIntent(Intent intent) {
    }

    @Override
    public void mOnConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void mOpenUserNameAuth(Context context, boolean isExit) {
    }
}
