/*
 * Bridges a game's calls to a platform SDK and adds permission prompts, server-side
 * initialization, event reporting and debug confirmation around them. doInit loads the
 * configuration, builds the request, parser and log helpers, and wraps the game's callback. It
 * then asks for permissions, and the phone-permission outcome starts requestInit. A successful
 * init response reaches initHandler, which either creates platformCore at once or lets the splash
 * dialog's end callback do it. Until platformCore exists, login, switch and pay trigger a fresh
 * init instead. Every platform result flows back through the wrapped msdkCallback, which updates
 * loggedIn and reports events before passing each result on to the game.
 */
package com.torvato.sdk.msdk.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torvato.open.http.OpenHttpParams;
import com.torvato.open.main.OpenHttpUtils;
import com.torvato.open.main.OpenPermissionUtils;
import com.torvato.open.permission.Permission;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.model.SpStorage;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.m.IFoxMsdk;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.msdk.http.ApiRequests;
import com.torvato.sdk.msdk.http.ResponseParser;
import com.torvato.sdk.m.interfaces.MsdkCallback;
import com.torvato.sdk.m.interfaces.MsdkInterface;
import com.torvato.sdk.m.model.GameIniLoader;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.model.SdkConfigLoader;
import com.torvato.sdk.m.model.bean.MAppBean;
import com.torvato.sdk.m.model.bean.MsdkBean;
import com.torvato.sdk.mobile.utils.LogUtil;
import com.torvato.sdk.mobile.utils.MViewUtil;
import com.torvato.sdk.mobile.views.SplashDialog;
import com.torvato.sdk.mobile.views.UpdateDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 说明 ：sdk管理器
 */
public class MsdkManager implements MsdkInterface {

    private PlatformCore platformCore;
    private Context context;
    /**
     * Set by the wrapped login and switch success callbacks and cleared on logout;
     * onExitGameSuccess reads it to decide whether a "logout" action must be reported before the
     * game is told the exit succeeded.
     */
    private boolean loggedIn = false;
    private SplashDialog splashDialog;
    private MAppBean appBean;
    private MsdkBean msdkBean;
    private IFoxMsdkCallback msdkCallback;
    private ResponseParser responseParser;
    private ApiRequests apiRequests;
    private PlatformLogCore platformLogCore;

    /**
     * initRetryCount starts at 1 and only ever grows, so handleInitError retries once (1 < 2,
     * count becomes 2) and the next failure goes to onInitFail; later failures in the same run
     * also fail at once.
     */
    private final int maxInitRetry = 2;
    private int initRetryCount = 1;
    /**
     * Timestamp of the last gated call, shared by userLogin, userSwitch and userPay, so a pay made
     * within 500 ms of a login is also rejected.
     */
    private long lastClickTime;
    protected static byte[] lock = new byte[0];

    //http handler
    Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //初始化成功，上报动作
            apiRequests.reportAction("init_success");
            boolean showSplash = (boolean) msg.obj;
            handleInitAction(showSplash);
        }
    };

    public MsdkManager() {
    }


    @Override
    public void doInit(Context context, String gameKey, IFoxMsdkCallback callback) {
        Log.w("torvato_m", "<--MsdkManager--> doInit");
        // context must be set before initConfig, because initConfig stores the game key through
        // this.context and casts the same context to Activity.
        this.context = context;

        //初始化配置文件
        initConfig(context, gameKey);
        //初始化工具类
        apiRequests = new ApiRequests(this.context);
        // The helpers are created before setupCallbacks and the permission requests, because the
        // wrapped callbacks and requestInit use apiRequests, responseParser and platformLogCore.
        responseParser = new ResponseParser(this.context);
        platformLogCore = new PlatformLogCore(this.context);
        //平台回调
        setupCallbacks(callback);
        //请求地理位置权限
        requestLocationPermission();
        //请求手机设备权限
        requestPhonePermissions();
    }

    /**
     * 请求获取地理位置权限
     */
    private void requestLocationPermission() {
        // The location result never gates initialization: success is only logged, and failure asks
        // again unless the user chose never to be asked.
        String[] LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        OpenPermissionUtils.requestPermission(context, new OpenPermissionUtils.OpenPermissionCallback() {
            @Override
            public void onSuccess(List<String> permissions) {
                logDebug("获取权限【成功】"+permissions.toString());
            }

            @Override
            public void onFail(List<String> permissions) {
                logDebug("获取权限【失败】"+permissions.toString());
                // Keeps asking while the denial is not permanent; once any of them is
                // always-denied, the request chain stops silently.
                if(!OpenPermissionUtils.hasAlwaysDeniedPermission(context,permissions)){
                    requestLocationPermission();
                }
            }
        }, LOCATION);
    }

    /**
     * 请求获取手机设备权限
     */
    private void requestPhonePermissions() {
        // This request is the gate for initialization: success, or the user's choice in
        // showPermissionDialog, leads to requestInit(true, false), which shows the splash without
        // a progress bar.
        String[] PERMISSIONS = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        OpenPermissionUtils.requestPermission(context, new OpenPermissionUtils.OpenPermissionCallback() {
            @Override
            public void onSuccess(List<String> permissions) {
                logDebug("获取权限【成功】"+permissions.toString());
                // The device-info flag turns on only when READ_PHONE_STATE is among the granted
                // permissions; granting only storage leaves it unchanged.
                if(permissions.contains(Manifest.permission.READ_PHONE_STATE)){
                    CommonUtil.allowApiDeviceInfo=true;
                }
                requestInit(true,false);
            }

            @Override
            public void onFail(List<String> permissions) {
                logDebug("获取权限【失败】"+permissions.toString());
                if(permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    CommonUtil.allowApiDeviceInfo = false;
                }
                // A permanent denial switches to the settings dialog; a plain denial asks again,
                // so the loop ends only on success or on a permanent denial.
                if(OpenPermissionUtils.hasAlwaysDeniedPermission(context,permissions)){
                    showPermissionDialog(context,permissions);
                }else{
                    requestPhonePermissions();
                }
            }
        }, PERMISSIONS);
    }

    /**
     * Non-cancelable, so the user must pick a button. "现在设置" opens system settings and re-runs the
     * phone request when settings report success; settings failure does nothing further. "狠心拒绝"
     * goes on to requestInit without the permissions.
     */
    public  void showPermissionDialog(Context context, List<String> permissions) {
        // Permission.transformText turns the permission names into display text, one per line
        // under the fixed prompt.
        String message = "为了正常游戏，需要您在" + "#手机设置#" + "中允许以下权限:\n" + TextUtils.join("\n",
                Permission.transformText(context, permissions));
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("现在设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OpenPermissionUtils.setPermission(MsdkManager.this.context, new OpenPermissionUtils.OpenPermissionSettigsCallback() {
                            @Override
                            public void onSuccess() {
                                requestPhonePermissions();
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }
                }).setNegativeButton("狠心拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               requestInit(true,false);
            }
        }).show();
    }

    /**
     * The wrapper adds bookkeeping before or after forwarding each result to the game's callback.
     * Error events are reported, except for the cancel codes "login_cancel", "switch_cancel" and
     * "pay_cancel". Login state is tracked, and login and pay events go to platformLogCore.
     */
    private void setupCallbacks(final IFoxMsdkCallback callback) {
        this.msdkCallback = new IFoxMsdkCallback() {
            @Override
            public void onInitSuccess() {
                // Both init outcomes dismiss the splash, because requestInit leaves it showing
                // until the platform answers.
                hideInitSplash();
                callback.onInitSuccess();
                if (platformLogCore != null) {
                    platformLogCore.LogInit(context);

                }
            }

            @Override
            public void onInitFail(String errorMsg) {
                hideInitSplash();
                reportEvent("error_init", errorMsg);
                callback.onInitFail(errorMsg);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                // Login and user switch both mark the user as logged in and go through
                // logLoginEvent, so a switch to a newly registered account logs a registration.
                loggedIn = true;
                callback.onLoginSuccess(bundle);
                logLoginEvent(bundle);
            }

            @Override
            public void onLoginFail(String errorMsg) {
                if (!"login_cancel".equals(errorMsg)) {
                    //登录取消不做上报
                    reportEvent("error_login", errorMsg);
                }
                callback.onLoginFail(errorMsg);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                loggedIn = true;
                callback.onUserSwitchSuccess(bundle);

                logLoginEvent(bundle);
            }

            @Override
            public void onUserSwitchFail(String errorMsg) {
                if (!"switch_cancel".equals(errorMsg)) {
                    reportEvent("error_switch", errorMsg);
                }
                callback.onUserSwitchFail(errorMsg);
            }

            @Override
            public void onPaySuccess(Bundle paymentInfo) {
                callback.onPaySuccess(paymentInfo);
                // platformLogCore is used here without the null check the other callbacks make; it
                // is set in doInit before any platform exists.
                platformLogCore.LogPayFinish(paymentInfo);
            }

            @Override
            public void onPayFail(String errorMsg) {
                if (!"pay_cancel".equals(errorMsg)) {
                    //取消订单不做上报
                    reportEvent("error_pay", errorMsg);
                }
                callback.onPayFail(errorMsg);
            }

            @Override
            public void onLogoutSuccess() {
                loggedIn = false;
                callback.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String errorMsg) {
                callback.onLogoutFail(errorMsg);
            }

            @Override
            public void onExitGameSuccess() {

                // If an update download was started and has not finished, its notification is
                // cancelled. Exceptions here are printed and never block the exit result.
                try {
                    int id = UpdateDialog.notificationId;
                    logInfo("清除下载框");
                    boolean result = MConfigManager.getUpdateStartState(context, id + "");
                    if (result) {
                        logInfo("开始下载，同时没有下载完成，需要取消通知栏");
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //未登录时先上报退出信息
                if (!loggedIn) {
                    System.out.println("提交退出信息");
                    apiRequests.reportActionWithCallback("logout", new HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            callback.onExitGameSuccess();
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            callback.onExitGameSuccess();
                        }
                    });
                } else {
                    callback.onExitGameSuccess();
                }
            }

            @Override
            public void onExitGameFail() {
                callback.onExitGameFail();
            }
        };
    }


    /**
     * Builds the event from the optional "is_reg" and "reg_type" keys, which default to false and
     * "normal". Example: {is_reg=true, reg_type="phone"} calls LogRegister with loginType "phone"
     * and state "success"; a bundle with neither key calls LogLogin with loginType "normal".
     */
    private void logLoginEvent(Bundle bundle) {
        boolean isReg = false;
        //登录事件的上报
        String regType = "normal";
        if (bundle.containsKey("is_reg")) {
            isReg = bundle.getBoolean("is_reg");
        }

        if (bundle.containsKey("reg_type")) {
            regType = bundle.getString("reg_type");
        }

        if (isReg) {
            //注册事件上报
            if (platformLogCore != null) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("loginType", regType);
                eventBundle.putString("state", "success");
                platformLogCore.LogRegister(eventBundle);
            }
        } else {
            //登录事件上报
            if (platformLogCore != null) {
                Bundle eventBundle = new Bundle();
                eventBundle.putString("loginType", regType);
                eventBundle.putString("state", "success");
                platformLogCore.LogLogin(eventBundle);
            }
        }
    }

    /**
     * 检查平台是否加载完成，未完成时提示并重新请求初始化
     *
     * @return 平台是否已加载
     */
    private boolean checkPlatformReady() {
        // A null platformCore means init has not completed. The toast is followed by
        // requestInit(false, true): no splash, but a progress bar for the app-info request, and
        // the caller's action is dropped, not queued.
        if (platformCore == null) {
            logInfo("sdk还未初始化成功");

            MsdkManager.this.showToast(CommonUtil.getStringByName("torvato_tips_error_network",context));
            requestInit(false, true);

            return false;
        }
        return true;
    }

    @Override
    public void userLogin(final Context context) {
        logInfo("userLogin");
        // Rapid repeats are dropped without any callback to the game.
        if (isFastClick()) {
            return;
        }
        boolean platformReady = checkPlatformReady();
        if (!platformReady) {
            return;
        }

        // The "login" action is reported before the platform login runs; userSwitch reports
        // nothing comparable.
        apiRequests.reportAction("login");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                platformCore.userLogin(context);
            }
        });
    }

    @Override
    public void userSwitch(final Context context) {
        logInfo("userSwitch");
        if (isFastClick()) {
            return;
        }
        boolean platformReady = checkPlatformReady();
        if (!platformReady) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                platformCore.userSwitch(context);
            }
        });
    }

    @Override
    public void userLogout(final Context context) {
        // No fast-click gate and no main-thread hop; the call is ignored while platformCore is
        // null.
        logInfo("userLogout");

        if (platformCore != null) {
            platformCore.userLogout(context);
        }
    }

    @Override
    public void doExitGame(final Context context) {
        logDebug("doExitGame");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Without a platform, the built-in exit dialog routes its result through
                // msdkCallback, so notification cleanup and the "logout" report still run.
                if (platformCore != null) {
                    platformCore.doExitGame(context);
                } else {
                    MViewUtil.showAndoridExit(context, new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            msdkCallback.onExitGameSuccess();
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            msdkCallback.onExitGameFail();
                        }
                    });
                }

            }
        });

    }

    @Override
    public void userPay(final Context context, final HashMap<String, String> map) {
        logInfo("userPay"
                + "\n" + map.toString());
        if (isFastClick()) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Trimming happens on the main thread and changes the caller's map in place. doPay
                // receives the init context, not the context passed to userPay.
                CommonUtil.mapToMapTrim(map);  // 对map所有value赋值执行"trim"
                doPay(MsdkManager.this.context, map);
            }
        });
    }

    /**
     * 功能描述 支付
     *
     * @param context 上下文对象
     * @param map     支付参数
     */
    public void doPay(final Context context, final HashMap<String, String> map) {
        // doPay re-checks readiness itself because it is public and may be called directly as well
        // as through userPay.
        boolean platformReady = checkPlatformReady();
        if (!platformReady) {
            return;
        }

        final String money = map.get("money");                                    // 交易价格(元)
        final String order_id = map.get("order_no");                            //订单id
        final String product_name = map.get("order_name");                    // 商品名称
        final String order_ext = map.get("order_ext");                    // 拓展数据
        final String role_id = map.get("role_id");                            //角色id
        final String role_name = map.get("role_name");                        //角色名称
        final String role_level = map.get("role_level");                      //角色等级
        final String server_id = map.get("server_id");                        // 服务器id
        final String server_name = map.get("server_name");                    // 服务器名称

        // In debug mode the parameters are shown for confirmation; cancelling reports
        // "pay_cancel", which the wrapper treats as a user cancel and does not report as an error.
        if (appBean.isDebug()) {
            String msg = "充值金额:" + money + "元" + "\n"
                    + "订单单号:" + order_id + "\n"
                    + "商品名称:" + product_name + "\n"
                    + "拓展数据:" + order_ext + "\n"
                    + "角色 ID:" + role_id + "\n"
                    + "角色名称:" + role_name + "\n"
                    + "角色等级:" + role_level + "\n"
                    + "服务器ID:" + server_id + "\n"
                    + "服务器名:" + server_name + "\n";
            showDebugConfirmDialog(msg, new MsdkCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    payWithParams(context, map);
                }

                @Override
                public void onFail(String errorMsg) {
                    msdkCallback.onPayFail("pay_cancel");
                }
            });
        } else {
            payWithParams(context, map);
        }
    }

    private void payWithParams(Context context, HashMap<String, String> map) {

        String money = map.get("money");                                    // 交易价格(元)
        String order_id = map.get("order_no");                            //订单id
        String product_name = map.get("order_name");                    // 商品名称
        String role_id = map.get("role_id");                            //角色id
        String role_name = map.get("role_name");                        //角色名称
        String role_level = map.get("role_level");                      //角色等级
        String server_id = map.get("server_id");                        // 服务器id
        String server_name = map.get("server_name");                    // 服务器名称
        // All eight fields must be non-empty, while order_ext is not required. Example: a map
        // missing role_level fails with "支付参数为空", which the wrapper reports as error_pay. If
        // platformCore is null at this point, no callback is made.
        if (!TextUtils.isEmpty(money)
                && !TextUtils.isEmpty(order_id)
                && !TextUtils.isEmpty(product_name)
                && !TextUtils.isEmpty(role_id)
                && !TextUtils.isEmpty(role_name)
                && !TextUtils.isEmpty(role_level)
                && !TextUtils.isEmpty(server_id)
                && !TextUtils.isEmpty(server_name)) {

            if (platformCore != null) {
                apiRequests.reportAction("pay");
                platformCore.userPay(context, map);
            }

        } else {
            msdkCallback.onPayFail("支付参数为空");
        }
    }


    @Override
    public void serverSelect(HashMap<String, String> map) {
        logInfo("serverSelect" + "\n" + map.toString());
        if (platformCore != null) {
            CommonUtil.mapToMapTrim(map);   // 对map所有value赋值执行"trim"
            // The trimmed map is copied, so the values used after the debug dialog do not depend
            // on later changes to the caller's map.
            final HashMap<String, String> mapTemp = new HashMap<>(map);
            // Debug confirmation runs the platform call only on "确定"; cancelling does nothing.
            // serverSelect has no platformLogCore event on either path.
            if (appBean.isDebug()) {
                showDebugSubmitDialog("serverSelect", mapTemp, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        platformCore.serverSelect(mapTemp);
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }
                });
            } else {
                platformCore.serverSelect(mapTemp);
            }
        }
    }

    @Override
    public void roleCreate(HashMap<String, String> map) {
        logInfo("roleCreate" + "\n" + map.toString());
        if (platformCore != null) {
            CommonUtil.mapToMapTrim(map);   // 对map所有value赋值执行"trim"
            final HashMap<String, String> mapTemp = new HashMap<>(map);
            if (appBean.isDebug()) {
                showDebugSubmitDialog("roleCreate", mapTemp, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        platformCore.roleCreate(mapTemp);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                    }
                });
            } else {
                // The platformLogCore event is logged only on this non-debug path; the debug path
                // makes only the platform call.
                platformCore.roleCreate(mapTemp);
                platformLogCore.LogRoleCreate(mapTemp);
            }
        }
    }

    @Override
    public void roleEnterGame(HashMap<String, String> map) {
        logInfo("roleEnterGame" + "\n" + map.toString());
        if (platformCore != null) {
            CommonUtil.mapToMapTrim(map);   // 对map所有value赋值执行"trim"
            final HashMap<String, String> mapTemp = new HashMap<>(map);
            if (appBean.isDebug()) {
                showDebugSubmitDialog("roleEnterGame", mapTemp, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        platformCore.roleEnterGame(mapTemp);
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }
                });
            } else {
                // As in roleCreate, the roleEnterGame log event is made only when debug mode is
                // off.
                platformCore.roleEnterGame(mapTemp);
                platformLogCore.LogRoleEnterGame(mapTemp);
            }
        }
    }

    @Override
    public void roleLevelUp(HashMap<String, String> map) {
        logInfo("roleUpgrade" + "\n" + map.toString());
        if (platformCore != null) {
            CommonUtil.mapToMapTrim(map);   // 对map所有value赋值执行"trim"
            final HashMap<String, String> mapTemp = new HashMap<>(map);
            if (appBean.isDebug()) {
                showDebugSubmitDialog("roleUpgrade", mapTemp, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        platformCore.roleLevelUp(mapTemp);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                    }
                });
            } else {
                // The level-up event goes to platformLogCore only on the non-debug path; the log
                // tag uses the name "roleUpgrade".
                platformCore.roleLevelUp(mapTemp);
                platformLogCore.LogRoleLevelUp(mapTemp);
            }
        }
    }

    @Override
    public void roleChangeName(HashMap<String, String> map) {
        logInfo("roleUpdate" + "\n" + map.toString());
        if (platformCore != null) {
            CommonUtil.mapToMapTrim(map);   // 对map所有value赋值执行"trim"
            final HashMap<String, String> mapTemp = new HashMap<>(map);
            if (appBean.isDebug()) {
                showDebugSubmitDialog("roleUpdate", mapTemp, new MsdkCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        platformCore.roleChangeName(mapTemp);
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }
                });
            } else {
                // Role renames reach only the platform, with no platformLogCore event in either
                // mode.
                platformCore.roleChangeName(mapTemp);
            }
        }
    }

    /**
     * Keys missing from the map appear as "null" in the message, because string concatenation
     * renders null references that way.
     */
    private void showDebugSubmitDialog(String roleInterface, HashMap<String, String> map, MsdkCallback msdkCallback) {
        final String role_id = map.get("role_id");                            //角色id
        final String role_name = map.get("role_name");                        //角色名称
        final String role_level = map.get("role_level");                      //角色等级
        final String server_id = map.get("server_id");                        // 服务器id
        final String server_name = map.get("server_name");                    // 服务器名称
        final String role_balance = map.get("role_balance");                  //角色余额
        final String role_vip = map.get("role_vip");                          //角色vip
        final String role_party_name = map.get("role_partyname");            //角色帮派名称
        final String role_extra = map.get("role_extra");                      //拓展参数

        String msg = "提交接口:" + roleInterface + "\n"
                + "角色 ID:" + role_id + "\n"
                + "角色 名:" + role_name + "\n"
                + "角色等级:" + role_level + "\n"
                + "服务器ID:" + server_id + "\n"
                + "服务器名:" + server_name + "\n"
                + "角色余额:" + role_balance + "\n"
                + "角色VIP:" + role_vip + "\n"
                + "角色帮派:" + role_party_name + "\n"
                + "拓展参数:" + role_extra + "\n";
        showDebugConfirmDialog("请检查以下数据是否正确:" + "\n" + msg, msdkCallback);
    }


    /**
     * context must be an Activity, because the HTTP library is initialized with its Application
     * through a cast. The HTTP debug flag follows LogUtil's debug state, which is set just before
     * from the sdkId rule.
     */
    private void initConfig(Context context, String gameKey) {
        logInfo("initConfig");

        // 保存应用Key
        SpStorage.SdkPrefs.setGameKey(this.context, gameKey);

        // 初始化appBean
        appBean = GameIniLoader.loadAppBean(context);

        // 初始化msdkBean
        msdkBean = SdkConfigLoader.loadMsdkBean(context);
        // The push receiver reads the ini's pushDelay switch from the preferences.
        MConfigManager.setIsPushDelay(context, msdkBean.getPushDelay() == 1);

        // 渠道Id为1时开启日志debug
        if (msdkBean.getSdkId() == 1) {
            LogUtil.setDebug(true);
        } else {
            LogUtil.setDebug(false);
        }

        // 初始化网络库并设置debug
        OpenHttpUtils.getInstance().init(((Activity) context).getApplication());
        OpenHttpParams params = new OpenHttpParams();

        params.setDebug(LogUtil.debugEnabled);
        OpenHttpUtils.getInstance().reset(params);

    }

    /**
     * Each call makes a new run ID and reports "init" first, so a retry is reported as a fresh
     * run. The device-info result is only logged. The app-info response must pass
     * parseBaseResponse and then handleInitResponse before initHandler continues 200 ms later; a
     * failure at any stage goes to handleInitError.
     */
    private void requestInit(final boolean showSplash, boolean needProgressBar) {
        // 生成本次运行ID并上报init
        setRunId(context);
        logDebug("initReqeust:" + initRetryCount);
        // 加载闪屏
        showInitSplash(showSplash);

        //设备信息1
        apiRequests.postDeviceInfo(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                logInfo(result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                logInfo(errorMsg);
            }
        }, false);

        //信息上报2
        apiRequests.postAppInfo(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {

                responseParser.parseBaseResponse(result, new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        responseParser.handleInitResponse(result, new HttpCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                initHandler.sendMessageDelayed(initHandler.obtainMessage(0, showSplash), 200);
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                handleInitError(errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        handleInitError(errorMsg);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Only a failed app-info request shows a toast; parse and init-response failures
                // go straight to the retry logic.
                showToast(errorMsg);
                handleInitError(errorMsg);
            }

        }, needProgressBar);
    }


    /**
     * The retry passes showSplash true whatever the first call used, so an init started from
     * checkPlatformReady shows the splash on retry.
     */
    private void handleInitError(String msg) {
        if (initRetryCount < maxInitRetry) {
            initRetryCount++;
            logInfo("初始化失败，请求重试:" + initRetryCount);
            requestInit(true, false);
        } else {
            msdkCallback.onInitFail(msg);
        }
        logDebug(msg);
    }

    /**
     * 处理初始化动作
     */
    private void handleInitAction(boolean showSplash) {
        logDebug("initAction");

        // With the new-login flag, or when msdkBean's showSplash is not 1, the platform starts at
        // once and the splash stays up until the wrapped init callback hides it. Otherwise
        // finishInitSplash decides how the splash ends.
        boolean isNewLogin = MConfigManager.getIsNewLogin(context);

        if (isNewLogin) {
            initPlatform();
        } else {
            if (msdkBean != null && msdkBean.getShowSplash() == 1) {
                finishInitSplash(showSplash);
            } else {
                initPlatform();
            }
        }
    }


    /**
     * Sdk核心初始化
     */
    synchronized private void initPlatform() {
        logDebug("initPaltform");
        platformCore = IFoxMsdk.getPlatform();
        platformCore.setPlatformConfig(msdkBean);
        platformCore.doInit(context, "", msdkCallback);
    }


    /**
     * The dialog is created once and reused across retries; its end callback is what starts the
     * platform on the splash path. When show is false it is created but not displayed.
     */
    private void showInitSplash(boolean show) {
        logInfo("showInitSplash:" + show);

        // 当出现需要重新请求init时创建闪屏弹框
        if (splashDialog == null && context != null) {
            splashDialog = new SplashDialog(context);
            splashDialog.setSplashCallback(new SplashDialog.SplashCallback() {
                @Override
                public void onEnd() {
                    initPlatform();
                }
            });
        }

        if (show && !splashDialog.isShowing()) {
            splashDialog.show();
        }
    }

    private void hideInitSplash() {
        logInfo("hideInitSplash");
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    /**
     * 显示图片启动
     *
     * @param show 是否显示闪屏
     */
    private void finishInitSplash(boolean show) {
        // With show true, the dialog's showSplash is called only if the dialog is on screen. With
        // show false, the end callback runs directly, which calls initPlatform with no splash
        // delay.
        logInfo("showInitSplashWithPicture");
        if (show) {
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.showSplash();
            }
        } else {
            if (splashDialog != null && splashDialog.getSplashCallback() != null) {
                splashDialog.getSplashCallback().onEnd();
            }
        }
    }

    @Override
    public void openUserNameAuth(Context context, boolean isExit) {
        // Forwards with no readiness check, so it needs initPlatform to have run first.
        platformCore.openUserNameAuth(context, isExit);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A new main-looper Handler is made on each call, and the runnable is always posted, so even a
     * caller already on the main thread has it run on a later loop pass.
     */
    public void runOnMainThread(Runnable runnable) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(runnable);
    }

    /**
     * 防止CP方法调用太快
     *
     * @return 距上次调用不超过500毫秒时返回true
     */
    private boolean isFastClick() {
        // Each call updates lastClickTime, even when rejected, so a steady stream of calls keeps
        // failing. Example: calls at 1000, 1300 and 1700 ms after a pass at 1000 give elapsed
        // times of 300 and 400, so both later calls are rejected; a call at 2300 passes.
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        if (elapsed > 500) {
            lastClickTime = time;
            return false;
        }
        logDebug("玩家快速点击了，或者CP调用接口太过频繁");
        lastClickTime = time;
        return true;
    }

    /**
     * logInfo writes through warnWithTag only; logDebug also writes through printWithTag.
     */
    private void logInfo(String msg) {
        LogUtil.warnWithTag("MsdkManager", msg);
    }

    private void logDebug(String msg) {
        LogUtil.warnWithTag("MsdkManager", msg);
        LogUtil.printWithTag("MsdkManager", msg);
    }

    /**
     * "确定" is on the negative button and calls onSuccess with an empty Bundle; "取消" is on the
     * positive button and calls onFail. The dialog cannot be dismissed any other way, so exactly
     * one of the two callbacks runs.
     */
    private void showDebugConfirmDialog(String msg, final MsdkCallback msdkCallback) {
        new AlertDialog.Builder(context)
                .setTitle("Debug模式")
                .setMessage("正式出包时，请关闭debug模式" + "\n"
                        + "在assets/torvatoGame.ini,设置debug=0! \n"
                        + msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        msdkCallback.onSuccess(new Bundle());
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                msdkCallback.onFail("取消");
            }
        })
                .setCancelable(false)
                .show();
    }


    protected void reportEvent(String eventName, String msg) {
        apiRequests.reportError(eventName, msg);
    }

    private void setRunId(Context context) {
        // The run ID is the Md5 of the device ID joined with the current time in milliseconds,
        // stored before "init" is reported so that report and later ones can use the new ID.
        SpStorage.SdkPrefs.setSdkRunID(context, CommonUtil.Md5(CommonUtil.getMobileDevId(context) + System.currentTimeMillis()));
        apiRequests.reportAction("init");
    }

    @Override
    public void onStart() {
        // Each lifecycle method forwards to platformCore once it exists and to platformLogCore
        // from doInit on, so events before init reach only the log helper.
        logInfo("onStart");
        if (platformCore != null) {
            platformCore.onStart();
        }
        if (platformLogCore != null) {

            platformLogCore.LogStart();
        }
    }

    @Override
    public void onRestart() {
        logInfo("onRestart");
        if (platformCore != null) {
            platformCore.onRestart();
        }
        // A restart is logged with the same LogStart event as onStart.
        if (platformLogCore != null) {
            platformLogCore.LogStart();
        }
    }

    @Override
    public void onResume() {
        logInfo("onResume");
        if (platformCore != null) {
            platformCore.onResume();
        }
        if (platformLogCore != null) {
            platformLogCore.LogResume();
        }
    }

    @Override
    public void onPause() {
        logInfo("onPause");
        if (platformCore != null) {
            platformCore.onPause();
        }
        if (platformLogCore != null) {
            platformLogCore.LogPause();
        }
    }

    @Override
    public void onStop() {
        logInfo("onStop");
        if (platformCore != null) {
            platformCore.onStop();
        }
        if (platformLogCore != null) {
            platformLogCore.LogStop();
        }
    }

    @Override
    public void onDestroy() {
        logInfo("onDestroy");
        if (platformCore != null) {
            platformCore.onDestroy();
        }
        if (platformLogCore != null) {
            platformLogCore.LogDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logInfo("onActivityResult");
        if (platformCore != null) {
            platformCore.onActivityResult(requestCode, resultCode, data);
        }
        if (platformLogCore != null) {
            platformLogCore.LogActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent data) {
        logInfo("onNewIntent");
        if (platformCore != null) {
            platformCore.onNewIntent(data);
        }
        if (platformLogCore != null) {
            platformLogCore.LogNewIntent(data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logInfo("onConfigurationChanged");
        if (platformCore != null) {
            platformCore.onConfigurationChanged(newConfig);
        }
        if (platformLogCore != null) {
            platformLogCore.LogConfigurationChanged(newConfig);
        }
    }

}
