/*
 * Exposes the SDK's public interface by forwarding each overridden interface method, with its
 * arguments unchanged, to the single MsdkManager held in delegate. It adds a few SDK-only helpers
 * on top. Those helpers read app identifiers through GameIniLoader. They also open web pages whose
 * addresses come from static UrlConfig fields, and show a toast instead when an address is empty.
 */
package com.torvato.sdk.msdk.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.m.interfaces.MsdkInterface;
import com.torvato.sdk.msdk.http.UrlConfig;
import com.torvato.sdk.m.model.GameIniLoader;
import com.torvato.sdk.m.model.bean.MAppBean;
import com.torvato.sdk.mobile.utils.SdkHelper;

import java.util.HashMap;

/**
 * MSDK的核心功能实现
 * */
public class MsdkCore implements MsdkInterface {

    /**
     * Created with this object and public, so every forwarded call reaches the same manager
     * instance, and outside code can reach it too.
     */
    public MsdkManager delegate = new MsdkManager();

    @Override
    public void doInit(Context context, String gameKey, IFoxMsdkCallback callback) {
        // Nothing is done before or after forwarding, so init behaviour, including use of the
        // callback, is entirely the manager's.
        this.delegate.doInit(context, gameKey,callback);
    }

    @Override
    public void userLogin(Context context) {
      this.delegate.userLogin(context);
    }

    @Override
    public void userSwitch(Context context) {
       this.delegate.userSwitch(context);
    }

    @Override
    public void userLogout(Context context) {
        this.delegate.userLogout(context);
    }

    @Override
    public void userPay(Context context, HashMap<String, String> payInfoMap) {
        this.delegate.userPay(context,payInfoMap);
    }

    @Override
    public void doExitGame(Context context) {
        this.delegate.doExitGame(context);
    }

    @Override
    public void serverSelect(HashMap<String, String> roleInfoMap) {
        this.delegate.serverSelect(roleInfoMap);
    }

    @Override
    public void roleCreate(HashMap<String, String> roleInfoMap) {
        this.delegate.roleCreate(roleInfoMap);
    }

    @Override
    public void roleEnterGame(HashMap<String, String> roleInfoMap) {
        this.delegate.roleEnterGame(roleInfoMap);
    }

    @Override
    public void roleLevelUp(HashMap<String, String> roleInfoMap) {
        this.delegate.roleLevelUp(roleInfoMap);
    }

    @Override
    public void roleChangeName(HashMap<String, String> roleInfoMap) {
        this.delegate.roleChangeName(roleInfoMap);
    }


    @Override
    public void onStart() {this.delegate.onStart();}

    @Override
    public void onResume() {
        this.delegate.onResume();
    }

    @Override
    public void onPause() {
        this.delegate.onPause();
    }

    @Override
    public void onStop() {
        this.delegate.onStop();
    }

    @Override
    public void onDestroy() {
        this.delegate.onDestroy();
    }

    @Override
    public void onRestart() {
        this.delegate.onRestart();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.delegate.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.delegate.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.delegate.onConfigurationChanged(newConfig);
    }


    //以下为SDK独享功能

    public MAppBean getAppConfig(Context context){
        // Loads the bean through GameIniLoader on every call.
        return GameIniLoader.loadAppBean(context);
    }

    /**
     * Each of these getters calls getAppConfig again instead of reusing an earlier bean, then
     * reads one field from it.
     */
    public String getGid(Context context){
        return getAppConfig(context).getGid();
    }
    public String getPid(Context context){
        return getAppConfig(context).getPid();
    }
    public String getMid(Context context){
        return getAppConfig(context).getMid();
    }

    public String getSdkVer(Context context){
        return getAppConfig(context).getSdkVer();
    }




    @Override
    public void openUserNameAuth(Context context, boolean isExit) {
        this.delegate.openUserNameAuth(context, isExit);
    }


    /**
     * 打开VIP解锁会员页面
     * */
    public void openUserSuperVip(final Context context) {

        // TextUtils.isEmpty treats null and the empty string alike. An unset address therefore
        // shows the string resource named torvato_tips_url_not_exit, looked up by name.
        if (TextUtils.isEmpty(UrlConfig.superVipUrl)){
            Toast.makeText(context, CommonUtil.getStringByName("torvato_tips_url_not_exit",context), Toast.LENGTH_SHORT).show();
        }else {
            // Both callback methods are empty, so the web dialog's outcome is ignored here.
            SdkHelper.showWebDialog(context,UrlConfig.superVipUrl,true,true,new ResultCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    /**
     * 显示客服中心
     * */
    public void openSdkCustomerService(final Context context){
        if (TextUtils.isEmpty(UrlConfig.customerServiceUrl)){
            Toast.makeText(context, CommonUtil.getStringByName("torvato_tips_url_not_exit",context), Toast.LENGTH_SHORT).show();
        }else {
            // A new SdkHelper is created for each call.
            new SdkHelper().openCustomerService(context,UrlConfig.customerServiceUrl);
        }
    }




}
