/*
 * Routes a game's account, pay, exit and role calls to one of two backends: an AccountManager
 * flow, used when MConfigManager reports the new login flag, or a PlatformCore that receives the
 * platform-path calls. doInit must run first. It stores the context, builds the ApiRequests and
 * ResponseParser helpers and wraps the game's IFoxMsdkCallback, and the results shown here reach
 * the game through that wrapper. On the platform path, role events are saved to SdkPrefs, reported
 * to the server and forwarded to the platform. The wrapper and the isLogout flag work together so
 * that an account switch made after a logout reaches the game as a plain login result.
 */
package com.torvato.sdk.msdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.interfaces.SdkResultCallback;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.pay.PayInfo;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.JsonUtil;
import com.torvato.sdk.framework.utils.ToastUtil;
import com.torvato.sdk.demo.app.AccountManager;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.interfaces.MResultCallback;
import com.torvato.sdk.m.interfaces.MsdkCallback;
import com.torvato.sdk.m.interfaces.MsdkInterface;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.model.bean.MsdkBean;
import com.torvato.sdk.mobile.utils.LogUtil;
import com.torvato.sdk.mobile.utils.MViewUtil;
import com.torvato.sdk.mobile.utils.SdkHelper;
import com.torvato.sdk.mobile.views.ActivationDialog;
import com.torvato.sdk.mobile.views.MoneySelectDialog;
import com.torvato.sdk.msdk.http.ApiRequests;
import com.torvato.sdk.msdk.http.ResponseParser;
import com.torvato.sdk.s.core.config.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MsdkController implements MsdkInterface {

    /**
     * Last role map passed to a role event on the platform path, kept by reference so the
     * wrapper's onExitGameSuccess can report that same role under action exitGame; it stays null
     * until such an event runs.
     */
    protected HashMap<String,String> roleInfo;
    /**
     * Receives the platform-path calls and is set by setPlatform; on the platform path doInit
     * calls it directly, so it has to be set before doInit.
     */
    protected PlatformCore platform;
    /**
     * Holds the wrapper built by wrapCallback rather than the game's own callback, so every result
     * sent through it passes the logout and exit handling there; it is null until doInit runs.
     */
    protected IFoxMsdkCallback callback;
    /**
     * Read by doExitGame for its show-exit flag and by isOldSdk; while it is null, isOldSdk
     * returns false and doExitGame uses the generic exit dialog.
     */
    protected MsdkBean msdkBean;
    protected Context context;
    private ResponseParser responseParser;
    private ApiRequests apiRequests;
    /**
     * AccountManager singleton, fetched by doInitS; userLoginS, userSwitchS, userPayS and
     * exitGameS call doInitS first when it is still null.
     */
    protected AccountManager sdkApp;//新版sdk管理类
    /**
     * Set true by the wrapper's onLogoutSuccess and cleared by doInit or by a switch success after
     * logout; while true, userLogin runs a switch and the wrapper reports that switch's outcome as
     * a login.
     */
    protected boolean isLogout = false;
    /**
     * When true, a pay request whose money is exactly "0" opens MoneySelectDialog before any
     * payment starts.
     */
    protected boolean moneySelectEnabled = true;
    /**
     * Sent to requestPay on the platform pay path; it stays empty unless something assigns it.
     */
    protected String payUrl = "";

    /**
     * Only the platform is stored here; the context argument is not kept, and this.context is set
     * by doInit instead.
     */
    public void setPlatform(PlatformCore platform,Context context) {
        this.platform = platform;
    }

    /**
     * Each lifecycle hook logs its name and forwards to the matching PlatformCore method only on
     * the platform path; on the new path nothing here passes lifecycle events to AccountManager.
     */
    @Override
    public void onStart(){
        sendLog("onStart()");
        if(!isNewSdk())
            platform.mOnStart();
    }

    @Override
    public void onRestart() {
        sendLog("onRestart()");
        if(!isNewSdk())
            platform.mOnRestart();
    }

    @Override
    public void onResume() {
        sendLog("onResume()");
        if(!isNewSdk())
            platform.mOnResume();
    }

    @Override
    public void onPause() {
        sendLog("onPause()");
        if(!isNewSdk())
            platform.mOnPause();
    }

    @Override
    public void onStop(){
        sendLog("onStop()");
        if(!isNewSdk())
            platform.mOnStop();
    }

    @Override
    public void onDestroy() {
        sendLog("onDestroy()");
        if(!isNewSdk())
            platform.mOnDestroy();
    }

    /**
     * Request code, result code and intent are passed to the platform unchanged, so it can match
     * results of activities it started itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sendLog("onActivityResult()");
        if(!isNewSdk())
            platform.mOnActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onNewIntent(Intent intent){
        sendLog("onNewIntent()");
        if(!isNewSdk())
             platform.mOnNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        sendLog("onConfigurationChanged()");
        if(!isNewSdk())
            platform.mOnConfigurationChanged(newConfig);
    }

    /**
     * Always goes to the platform, whichever path is active; the AccountManager version of this
     * call is openUserNameAuth4S.
     */
    @Override
    public void openUserNameAuth(Context context,boolean isExit){
        platform.mOpenUserNameAuth(context, isExit);
    }

    /**
     * The gameKey argument is not read here; doInitS takes the game key from SdkPrefs.
     */
    @Override
    public void doInit(Context context, String gameKey, IFoxMsdkCallback callback) {
        sendLog("doInit");
        this.context = context;
        this.isLogout = false;
        // The helpers must exist before either init branch runs, because the role reports, pay
        // requests and response parsing later use them, and both branches report through callback.
        apiRequests = new ApiRequests(context);
        responseParser = new ResponseParser(context);
        // The game's callback is wrapped before init starts, so even init results already pass
        // through the logout-aware wrapper.
        wrapCallback(callback);

        // The path is chosen from the stored MConfigManager flag on each call, not fixed once
        // here.
        if(isNewSdk()){
            sendLog("init s");
            doInitS(context);
        }else{
            sendLog("init m");
            //初始化sdk
            platform.mInit(context);
        }
    }

    @Override
    public void userLogin(final Context context) {
        sendLog("userLogin");
        // After a logout, login becomes a switch: when that switch succeeds, the wrapper reports
        // onLoginSuccess and clears isLogout, so the game sees an ordinary login.
        if(!isLogout){
            // Only this first-login branch checks for a null context; the switch branch passes the
            // context on as it is.
            if(context == null) {
                sendLog("login,context is null.");
                return;
            }
            if(isNewSdk()){
                //S新版sdk登录
                sendLog("login-s");
                userLoginS(context);
            }else{
                sendLog("login-m");
                platform.mUserLogin(context);
            }
        }else{
            userSwitch(context);
        }

    }

    @Override
    public void userSwitch(Context context) {
        sendLog("userSwitch");
        if(isNewSdk()){
            userSwitchS(context);
        }else{
            platform.mUserSwitch(context);
        }
    }

    /**
     * Logout is always sent to the platform, and success is reported as soon as that call returns;
     * going through the wrapper sets isLogout, so the next userLogin runs a switch.
     */
    @Override
    public void userLogout(Context context) {
        sendLog("userLogout");
        platform.mUserLogout(context);
        //通知登出成功
        callback.onLogoutSuccess();
    }

    /**
     * Three routes. On the new path, the built-in exit dialog reports either result. On the
     * platform path, a show-exit value of 1 hands the whole exit to the platform. Otherwise the
     * built-in dialog runs, and on confirm the platform exit also runs unless isOldSdk is true.
     */
    @Override
    public void doExitGame(final Context context) {
        if(isNewSdk()){  //S新版sdk走这里
            MViewUtil.showAndoridExit(context,new ResultCallback() {
                @Override
                public void onFail(String res) {
                    callback.onExitGameFail();
                }
                @Override
                public void onSuccess() {
                    callback.onExitGameSuccess();
                }
            });
        }else if (msdkBean != null && msdkBean.getShowExit() == 1){
              platform.mExitGame(context);
        }else {
            MViewUtil.showAndoridExit(context, new ResultCallback() {
                @Override
                public void onFail(String res) {

                }
                @Override
                public void onSuccess() {
                    if(isOldSdk()){
                        callback.onExitGameSuccess();
                    }else {
                        platform.mExitGame(context);
                        // onExitGameSuccess goes through the wrapper, which first reports the last
                        // role with action exitGame.
                        callback.onExitGameSuccess();
                    }
                }
            });

        }
    }

    /**
     * Example: money "0" opens the selector; choosing "30" puts "30" in the caller's map and calls
     * userPay again, which then takes the payment branch; if the selector returns "0" again, the
     * dialog simply opens again.
     */
    @Override
    public void userPay(final Context context, final HashMap<String, String> params) {
        sendLog("userPay");
        if (params != null) {
            if ("0".equals(params.get("money")) && moneySelectEnabled) {
                MoneySelectDialog dialog = new MoneySelectDialog(context);
                dialog.setMoneyCallback(new MoneySelectDialog.MoneyCallback() {
                    @Override
                    public void onConfirm(String money) {
                        params.remove("money");
                        params.put("money",money);
                        userPay(context, params);
                    }

                    @Override
                    public void onCancel() {
                        callback.onPayFail("pay_cancel");
                    }
                });
                dialog.show();
            } else {
                // The new path and isOldSdk both pay through AccountManager; only the remaining
                // platform case asks the server for an order first.
                if (isOldSdk() || isNewSdk()) {
                    sendLog("userPay-s");
                    userPayS(context, params);
                } else {
                    sendLog("userPay-m");
                    this.startMPay(params);
                }
            }
        }else{
            // Null params end the call with a pay failure carrying a fixed message, and no
            // exception is thrown.
            callback.onPayFail("支付参数为空");
        }

    }

    /**
     * Three nested stages, each sending its failure straight to onPayFail: request the order from
     * payUrl, check the base response, then parse the pay data. The parsed type picks the pay
     * screen: "new" shows the SdkHelper pay dialog with the server order number, and any other
     * value hands params to the platform with the server order number and cch data added.
     */
    private void startMPay(final HashMap<String, String> params){
        apiRequests.requestPay(params,payUrl,true, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                responseParser.parseBaseResponse(result, new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        responseParser.handlePayResponse(result, new MsdkCallback() {
                            @Override
                            public void onSuccess(Bundle data) {
                                String orderNoM = data.getString("no");
                                String payType = data.getString("type");
                                String cchData = data.getString("cch_data");
                                String orderUrl = data.getString("url");
                                if("new".equals(payType)){
                                    //新版sdk支付
                                    MConfigManager.setIsNewPay(context,true);
                                    PayInfo payInfo = new PayInfo();
                                    payInfo.setMoney(params.get("money"));
                                    payInfo.setOrderNo(params.get("order_no"));
                                    payInfo.setOrderName(params.get("order_name"));
                                    payInfo.setOrderExt(params.get("order_ext"));
                                    payInfo.setRoleId(params.get("role_id"));
                                    payInfo.setRoleName(params.get("role_name"));
                                    payInfo.setRoleLevel(params.get("role_level"));
                                    payInfo.setServerId(params.get("server_id"));
                                    payInfo.setServerName(params.get("server_name"));
                                    payInfo.setOrderNoM(orderNoM);
                                    payInfo.setOrderExtM("");
                                    // An empty or missing url from the server falls back to
                                    // SdkConfig.defaultPayUrl.
                                    orderUrl = TextUtils.isEmpty(orderUrl)?SdkConfig.defaultPayUrl:orderUrl;
                                    SdkHelper.showPayDialog(context, orderUrl, payInfo, new SdkResultCallback() {
                                        @Override
                                        public void onSuccess(Bundle bundle) {
                                            callback.onPaySuccess(bundle);
                                        }

                                        @Override
                                        public void onFail(String message) {
                                            callback.onPayFail(message);
                                        }

                                        @Override
                                        public void onCancel(String message) {
                                            callback.onPayFail("pay_cancel");
                                        }
                                    });
                                }else{
                                    //老版sdk支付
                                    MConfigManager.setIsNewPay(context,false);
                                    // params is the game's own map, so these two keys are added to
                                    // the caller's object as well as to what the platform
                                    // receives.
                                    params.put("order_no_m", orderNoM);
                                    params.put("order_cch_data", cchData);
                                    platform.mUserPay(context,params);
                                }
                            }

                            @Override
                            public void onFail(String error) {
                                callback.onPayFail(error);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String error) {
                        callback.onPayFail(error);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String error) {
                callback.onPayFail(error);
            }
        });
    }

    /**
     * Here the platform gets no call, roleInfo and SdkPrefs are untouched, and the event is only
     * reported to the server under action serverSeclet.
     */
    @Override
    public void serverSelect(HashMap<String, String> params) {
        sendLog("roleCreate");
        if(!isNewSdk()) {
            reportRoleInfo("serverSeclet", params);
        }
    }

    /**
     * Each role event on the platform path stores the map as roleInfo, copies it to SdkPrefs,
     * reports it and then forwards it to the platform; on the new path it does nothing.
     */
    @Override
    public void roleCreate(HashMap<String, String> params) {
        sendLog("roleCreate");
        if(!isNewSdk()){
            roleInfo = params;
            updateRoleInfos(params);
            reportRoleInfo("roleCreate", params);

            // A missing or empty role_createtime blocks only the platform call and shows a toast;
            // the map has already been saved and reported by then.
            if(!TextUtils.isEmpty(params.get("role_createtime")))
                platform.mRoleCreate(params);
            else
                ToastUtil.showToast(context,"角色创建时间不能为空");
        }
    }

    @Override
    public void roleEnterGame(HashMap<String, String> params) {
        sendLog("roleEnterGame");
        if(!isNewSdk()){
            roleInfo = params;
            updateRoleInfos(params);
            reportRoleInfo("enterGame", params);
            if(!TextUtils.isEmpty(params.get("role_createtime")))
                platform.mRoleEnterGame(params);
            else
                ToastUtil.showToast(context,"角色创建时间不能为空");
        }
    }

    @Override
    public void roleLevelUp(HashMap<String, String> params) {
        sendLog("roleUpgrade");
        if(!isNewSdk()){
            // Level time is added in whole seconds, e.g. 123456789 ms becomes "123456"; it goes
            // into the caller's map, so roleInfo, SdkPrefs and the report all carry it.
            params.put("role_leveltime", "" + System.currentTimeMillis() / 1000);
            roleInfo = params;
            updateRoleInfos(params);
            reportRoleInfo("roleUplevel", params);
            if(!TextUtils.isEmpty(params.get("role_createtime")))
                platform.mRoleUpgrade(params);
            else
                ToastUtil.showToast(context,"角色创建时间不能为空");
        }
    }

    /**
     * Unlike the other role events, this one forwards to the platform without checking
     * role_createtime.
     */
    @Override
    public void roleChangeName(HashMap<String, String> params) {
        sendLog("roleUpdate");
        if(!isNewSdk()){
            roleInfo = params;
            updateRoleInfos(params);
            reportRoleInfo("changeName", params);
            platform.mRoleUpdate(params);
        }
    }

    /**
     * Trims the map with CommonUtil, then serializes it with CommonUtil.mapToJson, not this
     * class's static mapToJson; the request result is not observed, so a failed report does not
     * stop the role flow.
     */
    private void reportRoleInfo(String action, HashMap<String, String> params) {
        //去除Map中的空格字段
        CommonUtil.mapToMapTrim(params);
        String data = CommonUtil.mapToJson(params);
        apiRequests.submitRoleInfo(action, data, false);
    }

    /**
     * Copies each known role key to SdkPrefs; a key missing from the map is passed to its setter
     * as null, and a null map writes nothing.
     */
    public void updateRoleInfos(HashMap<String, String> roleInfo) {
        if (roleInfo != null) {
            SdkPrefs.setRoleId(context, roleInfo.get("role_id"));
            SdkPrefs.setRoleName(context, roleInfo.get("role_name"));
            SdkPrefs.setRoleLevel(context, roleInfo.get("role_level"));
            SdkPrefs.setRoleServerId(context, roleInfo.get("server_id"));
            SdkPrefs.setRoleServerName(context, roleInfo.get("server_name"));
            SdkPrefs.setRoleVip(context, roleInfo.get("role_vip"));
            SdkPrefs.setRolePartyName(context, roleInfo.get("role_partyname"));
            SdkPrefs.setRoleBalance(context, roleInfo.get("role_balance"));
            SdkPrefs.setRoleExtra(context, roleInfo.get("role_extra"));
        }
    }


    /**
     * 新版sdk
     * @return
     */
    public boolean isNewSdk() {
        sendLog("isNewSdk="+ MConfigManager.getIsNewLogin(context));
        if(MConfigManager.getIsNewLogin(context)){
            return true;
        }
        return false;
    }

    /**
     * 老版android sdk
     * @return
     */
    public boolean isOldSdk() {
        return msdkBean != null && (msdkBean.getSdk() == 102 ||
                msdkBean.getSdk() == 104);
    }

    /**
     * Called by handleLoginBundle, so every login or switch that goes through AccountManager
     * reports login_success before the game is told.
     */
    public void postEventPlatformLoginSuccess() {
        //login action report
        apiRequests.reportAction("login_success");
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public void runOnUiThread(Context activity, Runnable runnable) {
        ((Activity) activity).runOnUiThread(runnable);
    }

    /**
     * These three helpers choose the switch or login callback by isSwitch; the cancel variant uses
     * the fixed codes switch_cancel and login_cancel, the same strings the AccountManager flows
     * send.
     */
    public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String error) {
        if (isSwitch) {
            //切换账号失败回调
            callback.onUserSwitchFail(error);
        } else {
            //登录失败结果回调
            callback.onLoginFail(error);
        }
    }

    public void handleLoginAndSwitchCallbackCancel(boolean isSwitch) {
        if (isSwitch) {
            callback.onUserSwitchFail("switch_cancel");
        } else {
            callback.onLoginFail("login_cancel");
        }
    }

    public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        if (isSwitch) {
            callback.onUserSwitchSuccess(bundle);
        } else {
            callback.onLoginSuccess(bundle);
        }
    }

    /**
     * Parses a platform login response. Inside this method callback is the MLoginCallback
     * parameter, which hides the field. A dialog entry opens a web page without waiting for it.
     * Type "new" starts the AccountManager login and tells the caller onSwitch. Any other type
     * returns token and cch_data, after the activation check when app_active is present.
     */
    public void mLoginSuccess(String content, final MLoginCallback callback) {
        responseParser.parseBaseResponse(content, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                responseParser.handleLoginResponse(result, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle data) {
                        //dialog
                        String dialogMsg = data.getString("dialog");
                        if(!TextUtils.isEmpty(dialogMsg)){
                            try {
                                JSONObject object = new JSONObject(dialogMsg);
                                String url = JsonUtil.getString(object,"target_url");
                                String backClose = JsonUtil.getString(object,"touch_back_close");
                                // touch_back_close of "2" disables closing by touch or back; any
                                // other value, including a missing one, allows it.
                                boolean touchClose = !"2".equals(backClose);
                                SdkHelper.showWebDialog(MsdkController.this.context,url,touchClose,true,null);
                            } catch (JSONException e) {
                                // A malformed dialog entry is only logged, and login processing
                                // continues below.
                                e.printStackTrace();
                            }
                        }

                        String type = data.getString("type");
                        if("new".equals(type)){
                            //新版sdk登录
                            userLoginS(MsdkController.this.context);
                            // The caller gets onSwitch rather than onSuccess; the AccountManager
                            // login reports its own result to the game through this.callback.
                            callback.onSwitch();
                        }else{

                            //老版sdk登录
                            final Bundle bundle = new Bundle();
                            bundle.putString("token", data.getString("token"));
                            bundle.putString("cch_data", data.getString("cch_data"));
                            //app_active
                            String appActive = data.getString("app_active");
                            if(TextUtils.isEmpty(appActive)){
                                callback.onSuccess(bundle);
                            }else{
                                handleQqGroup(appActive, new MResultCallback() {
                                    @Override
                                    public void onFail(String res) {
                                        callback.onFail(res);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        callback.onSuccess(bundle);
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onFail(String error) {
                        callback.onFail(error);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String error) {
                callback.onFail(error);
            }

        });
    }

    /**
     * No app_active data means success at once; otherwise the result of the activation flow is
     * passed through.
     */
    private void handleAppActive(Bundle data, final MResultCallback callback) {
        String appActive = data.getString("app_active");
        if(TextUtils.isEmpty(appActive)){
            callback.onSuccess();
        }else{
           handleQqGroup(appActive, new MResultCallback() {
               @Override
               public void onFail(String res) {
                   callback.onFail(res);
               }

               @Override
               public void onSuccess() {
                   callback.onSuccess();
               }
           });
        }
    }

    /**
     * Parses the activation data and runs the code check with its url, group key and code id; if
     * the activation data cannot be parsed, onSuccess is still called, so login goes on without
     * the activation step.
     */
    private void handleQqGroup(String eventData, final MResultCallback callback) {
        responseParser.handleActiveCodeResponse(eventData, new MsdkCallback() {
            @Override
            public void onSuccess(Bundle data) {
                String url = data.getString("url");
                final String qqGroupKey = data.getString("a_qq_group_key");
                final String codeId = data.getString("code_id");
                sendLog("<a_qq_group_key>" + qqGroupKey + "<url>" + url + "<code_id>" + codeId);
                showCodeDialog(codeId, qqGroupKey, url, new MResultCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(String res) {
                        callback.onFail(res);
                    }
                });
            }

            @Override
            public void onFail(String error) {
                callback.onSuccess();
            }
        });

    }

    /**
     * Chains the code-check request, the base-response check and the game-activation parse; a
     * failure at any stage reaches callback.onFail with that stage's error.
     */
    private void showCodeDialog(final String codeId, final String qqGroupKey, final String url, final MResultCallback callback) {
        apiRequests.requestActiveCodeCheck(codeId,false,new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                responseParser.parseBaseResponse(result, new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        responseParser.handleGameActiveResponse(result, new HttpCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                // A result of "0" shows ActivationDialog and reports success only
                                // once it is dismissed; any other result reports success right
                                // away.
                                if ("0".equals(result)) {
                                    final ActivationDialog dialog = new ActivationDialog(context);
                                    dialog.setActivationInfo(codeId, qqGroupKey, url);
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            callback.onSuccess();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    callback.onSuccess();
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String error) {
                                callback.onFail(error);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String error) {
                        callback.onFail(error);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Most methods forward unchanged to the game's callback. The switch methods depend on isLogout
     * and may report as login instead; logout sets isLogout, and exit success first reports the
     * last role.
     */
    private void wrapCallback(final IFoxMsdkCallback target) {
        this.callback = new IFoxMsdkCallback() {
            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // A switch that follows a logout is shown to the game as a login, and clearing
                // isLogout here returns userLogin to a normal login.
                if(MsdkController.this.isLogout){
                    //用户切换
                    MsdkController.this.isLogout = false;
                    target.onLoginSuccess(bundle);
                }else{
                    target.onUserSwitchSuccess(bundle);
                }
            }

            @Override
            public void onUserSwitchFail(String error) {
                // A failed switch after logout is reported as a login failure; isLogout stays
                // true, so the next userLogin tries a switch again.
                if(MsdkController.this.isLogout){
                    //用户切换
                    target.onLoginFail(error);
                }else{
                    target.onUserSwitchFail(error);
                }
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                target.onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String error) {
                target.onPayFail(error);
            }

            @Override
            public void onLogoutSuccess() {
                MsdkController.this.isLogout = true;
                target.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String error) {
                target.onLogoutFail(error);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                target.onLoginSuccess(bundle);
            }

            @Override
            public void onLoginFail(String error) {
                target.onLoginFail(error);
            }

            @Override
            public void onInitSuccess() {
                target.onInitSuccess();
            }

            @Override
            public void onInitFail(String error) {
                target.onInitFail(error);
            }

            @Override
            public void onExitGameSuccess() {
                //退出游戏
                //退出角色上报
                if(MsdkController.this.roleInfo != null)
                    reportRoleInfo("exitGame",MsdkController.this.roleInfo);
                target.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                target.onExitGameFail();
            }
        };
    }


    /**
     * All trace lines from this class share the tag Platform at warn level.
     */
    public void sendLog(String msg) {
        LogUtil.warnWithTag("Platform", msg);
    }


    /**
     * Starts AccountManager init, then registers logout and switch listeners whose results go to
     * the wrapper. A cancelled logout reports nothing. A switch that AccountManager reports
     * through this listener goes through handleLoginBundle like a login, so it also reports
     * login_success and runs the activation check.
     */
    public synchronized void doInitS(Context context) {
        sdkApp = AccountManager.getInstance();
        String gameKey = SdkPrefs.getGameKey(context);
        sdkApp.init(context, gameKey, new ResultCallback() {
            @Override
            public void onFail(String res) {
                callback.onInitFail(res);
            }

            @Override
            public void onSuccess() {
                callback.onInitSuccess();
            }
        });
        sdkApp.setUserLogoutCallback(new SdkResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.onLogoutSuccess();
            }

            @Override
            public void onFail(String res) {
                callback.onLogoutFail(res);
            }

            @Override
            public void onCancel(String message) {
            }
        });
        sdkApp.setUserSwitchCallback(new SdkResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleLoginBundle(bundle, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        callback.onUserSwitchSuccess(bundle);
                    }

                    @Override
                    public void onFail(String error) {
                        callback.onUserSwitchFail(error);
                    }
                });
            }

            @Override
            public void onCancel(String message) {
                callback.onUserSwitchFail("switch_cancel");
            }

            @Override
            public void onFail(String res) {
                callback.onUserSwitchFail(res);
            }
        });
    }


    /**
     * The success bundle is rebuilt by handleLoginBundle before the game sees it; cancel becomes
     * login_cancel.
     */
    public void userLoginS(Context context) {
        if (sdkApp == null) {
            doInitS(context);
        }
        sdkApp.userLogin(context, new SdkResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleLoginBundle(bundle, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        callback.onLoginSuccess(bundle);
                    }

                    @Override
                    public void onFail(String error) {
                        callback.onLoginFail(error);
                    }
                });
            }

            @Override
            public void onCancel(String message) {
                callback.onLoginFail("login_cancel");
            }

            @Override
            public void onFail(String res) {
                //登录失败
                callback.onLoginFail(res);
            }
        });
    }

    /**
     * Same flow as userLoginS but reported through the switch callbacks, which the wrapper may
     * turn into login results after a logout.
     */
    public void userSwitchS(Context context) {
        if (sdkApp == null) {
            doInitS(context);
        }
        sdkApp.userSwitch(context, new SdkResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleLoginBundle(bundle, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        callback.onUserSwitchSuccess(bundle);
                    }

                    @Override
                    public void onFail(String error) {
                        callback.onUserSwitchFail(error);
                    }
                });
            }

            @Override
            public void onCancel(String message) {
                //切换取消
                callback.onUserSwitchFail("switch_cancel");
            }

            @Override
            public void onFail(String res) {
                //切换失败
                callback.onUserSwitchFail(res);
            }
        });
    }

    /**
     * Copies the game's order fields into PayInfo; on success the game's order_no is added to the
     * returned bundle under moid, while cancel becomes pay_cancel.
     */
    public void userPayS(Context context, HashMap<String, String> params) {
        if (sdkApp == null) {
            doInitS(context);
        }
        final String orderNo = params.get("order_no");
        PayInfo payInfo = new PayInfo();
        payInfo.setMoney(params.get("money"));
        payInfo.setOrderNo(params.get("order_no"));
        payInfo.setOrderName(params.get("order_name"));
        payInfo.setOrderExt(params.get("order_ext"));
        payInfo.setRoleId(params.get("role_id"));
        payInfo.setRoleName(params.get("role_name"));
        payInfo.setRoleLevel(params.get("role_level"));
        payInfo.setServerId(params.get("server_id"));
        payInfo.setServerName(params.get("server_name"));
        sdkApp.userPay(context, payInfo,new SdkResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                bundle.putString("moid", orderNo);
                callback.onPaySuccess(bundle);
            }

            @Override
            public void onCancel(String message) {
                //支付取消
                callback.onPayFail("pay_cancel");
            }

            @Override
            public void onFail(String res) {
                //支付失败
                callback.onPayFail(res);
            }
        });
    }

    /**
     * Cancel and failure both report onExitGameFail; success goes through the wrapper, which
     * reports the last role with action exitGame.
     */
    public void exitGameS(Context context) {
        if (sdkApp == null) {
            doInitS(context);
        }
        sdkApp.userExit(context, new SdkResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                //退出成功
                callback.onExitGameSuccess();
            }

            @Override
            public void onCancel(String message) {
                //退出取消
                callback.onExitGameFail();
            }

            @Override
            public void onFail(String res) {
                //退出失败
                callback.onExitGameFail();
            }
        });
    }


    /**
     * Reports login_success first, then builds a new bundle holding token and, when present,
     * is_reg and loginType; other keys from AccountManager are dropped. The bundle reaches the
     * callback only after the activation check succeeds.
     */
    private void handleLoginBundle(Bundle bundle, final MsdkCallback callback) {
        postEventPlatformLoginSuccess();
        final Bundle resultBundle = new Bundle();
        resultBundle.putString("token",bundle.getString("token"));
        if (bundle.containsKey("is_reg")) {
            resultBundle.putBoolean("is_reg", bundle.getBoolean("is_reg"));
        }
        if (bundle.containsKey("loginType")) {
            resultBundle.putString("loginType", bundle.getString("loginType"));
        }

        handleAppActive(bundle, new MResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(resultBundle);
            }

            @Override
            public void onFail(String res) {
                callback.onFail(res);
            }
        });
    }

    //处理实名认证
    public void openUserNameAuth4S(Context context,boolean isExit){
        // Uses sdkApp directly with no lazy init, so doInitS must already have run.
        sdkApp.openUserNameAuth(context, isExit);
    }

    //map转换成json字符串
    public static String mapToJson(HashMap<String, String> map) {
        String json = "";
        if (map != null && !map.isEmpty()) {
            Iterator<String> iterator = map.keySet().iterator();
            JSONObject jsonObject = new JSONObject();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    String value = map.get(key);
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json = jsonObject.toString();
        }
        return json;
    }

}
