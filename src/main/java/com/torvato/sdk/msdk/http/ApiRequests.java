/*
 * Builds form parameter maps for the channel and logging endpoints and sends them through the one
 * HttpRequester that each instance owns. Each public method fills a HashMap from SdkPrefs,
 * CommonUtil and its own arguments. It then passes the map either to sendRequest, which adds time
 * and device parameters, or to sendRequestCheckUrl, which first rejects an empty URL and adds
 * basic game parameters instead. Target URLs are read from UrlConfig statics at call time, so the
 * login, order, role and active-code URLs only point somewhere after the init response has updated
 * UrlConfig. Results reach the caller through HttpCallBack, except that the role and report
 * methods supply their own callbacks, which only print to standard output.
 */
package com.torvato.sdk.msdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.http.HttpRequester;
import com.torvato.sdk.framework.http.RequestParams;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.RequestParamUtil;
import com.torvato.sdk.framework.utils.SdkLogger;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.mobile.utils.LogUtil;

import java.util.HashMap;

/**
 * 该类实现与渠道接口相关的功能
 */
public class ApiRequests {
    private Context context;
    /**
     * One requester is created per ApiRequests and reused for every call on this instance; it is
     * built from the same Context that the parameter getters read.
     */
    private HttpRequester httpRequester;
    public ApiRequests(Context ctx) {
        context = ctx;
        httpRequester = new HttpRequester(ctx);
    }

    /**
     * 设备信息上报
     */
    public void postDeviceInfo(final HttpCallBack callback, boolean showLoading) {

        // Each value is read fresh on every call, so a changed network or SDK version shows up in
        // the next report; numbers become strings by concatenating with "".
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        params.put("package_name", context.getPackageName());
        params.put("wpi", CommonUtil.getWpixels(context) + "");
        params.put("hpi", CommonUtil.getHpixels(context) + "");
        params.put("device_brand", CommonUtil.getManufacturer());
        params.put("device_model", CommonUtil.getModel());
        params.put("net", CommonUtil.getNetWorkTypeName(context));
        params.put("net_name", CommonUtil.getNetWorkTypeName(context));
        params.put("os_ver", CommonUtil.getOSVersion());
        params.put("client", "android");
        params.put("client_id", CommonUtil.getPhoneIMEI(context));
        params.put("client_idv", CommonUtil.getMacAddress(context));

        sendRequest("POST", UrlConfig.deviceUrl, params, showLoading, callback);
    }

    /**
     * 应用信息初始化
     */
    public void postAppInfo(final HttpCallBack callback, boolean showLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        params.put("app_ver", CommonUtil.getAppInfo(context).getVersionName());
        params.put("app_vercode", CommonUtil.getAppInfo(context).getVersionCode() + "");
        params.put("client", "android");
        params.put("client_id", CommonUtil.getPhoneIMEI(context));
        params.put("client_idv", CommonUtil.getMacAddress(context));
        sendRequest("POST", UrlConfig.initUrl, params, showLoading, callback);
    }

    /**
     * 用户登录
     */
    public void requestLogin(String loginData, HttpCallBack callback, boolean showLoading) {
        // loginData is forwarded unchanged as partner_login_data; loginUrl stays empty until
        // updateApiUrls sets it from the init response, so login belongs after init has succeeded.
        HashMap<String, String> params = new HashMap<>();
        params.put("partner_login_data", loginData);
        params.put("client", "android");
        params.put("client_id", CommonUtil.getPhoneIMEI(context));
        sendRequest("POST", UrlConfig.loginUrl, params, showLoading, callback);
    }

    /**
     * 创建订单
     */
    public void requestPay(HashMap<String, String> payParams, String channelData, boolean showLoading, HttpCallBack callback) {
        // Keys from the caller's map are renamed for the server: money becomes amt, order_no
        // becomes game_order_no, order_name becomes goods_name and order_ext becomes game_ext; a
        // key missing from payParams puts a null value into the map.
        HashMap<String, String> params = new HashMap<>();
        params.put("amt", payParams.get("money"));
        params.put("game_order_no", payParams.get("order_no"));
        params.put("goods_name", payParams.get("order_name"));
        params.put("game_ext", payParams.get("order_ext"));
        params.put("role_id", payParams.get("role_id"));
        params.put("role_name", payParams.get("role_name"));
        params.put("role_level", payParams.get("role_level"));
        params.put("server_id", payParams.get("server_id"));
        params.put("server_name", payParams.get("server_name"));
        // The access token saved by the login parser is attached here, so an order sends whatever
        // token SdkPrefs holds at that moment.
        params.put("access_token", SdkPrefs.getUserToken(context));
        params.put("partner_pay_data", channelData);
        params.put("client", "android");
        params.put("client_id", CommonUtil.getPhoneIMEI(context));
        // Unlike the other methods, this one reads the SDK version from MConfigManager rather than
        // SdkPrefs.
        params.put("sdk_ver", MConfigManager.getSdkVersion(context));
        sendRequest("POST", UrlConfig.createOrderUrl, params, showLoading, callback);
    }

    /**
     * 获取游戏可用激活状态
     */
    public void requestAppActiveStatus(boolean showLoading, HttpCallBack callback) {
        // Only the SDK version is sent; appActiveUrl is empty until the init response sets it.
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        sendRequest("GET", UrlConfig.appActiveUrl, params, showLoading, callback);
    }

    /**
     * 提交角色信息
     */
    public void submitRoleInfo(final String action, String roleInfo, boolean showLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("client", "android");
        params.put("role_info", roleInfo);
        params.put("access_token", SdkPrefs.getUserToken(context));
        // The caller gets no callback here; success or failure only prints the action name to
        // standard output.
        sendRequest("POST", UrlConfig.roleUrl, params, showLoading, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                System.out.println(action + "角色提交成功");
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println(action + "角色提交失败");
            }
        });
    }

    /**
     * 判断激活码是否需要激活
     */
    public void requestActiveCodeCheck(String codeId, boolean showLoading, HttpCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        // The timestamp is in whole seconds: 1700000123456 ms divided by 1000 gives "1700000123",
        // because integer division drops the milliseconds.
        params.put("tm", System.currentTimeMillis() / 1000 + "");
        params.put("gid", SdkPrefs.getGameId(context));
        params.put("pid", SdkPrefs.getGamePid(context));
        params.put("access_token", SdkPrefs.getUserToken(context));
        params.put("code_id", codeId);
        // Goes through sendRequestCheckUrl, so an active-code URL that init has not filled fails
        // at once with code 404 instead of sending a request.
        sendRequestCheckUrl("GET", UrlConfig.checkActiveCodeUrl, params, showLoading, callback);
    }

    /**
     * 激活码请求
     */
    public void requestActiveCode(String codeId, String activeCode, boolean showLoading, HttpCallBack callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", System.currentTimeMillis() / 1000 + "");
        params.put("gid", SdkPrefs.getGameId(context));
        params.put("pid", SdkPrefs.getGamePid(context));
        params.put("access_token", SdkPrefs.getUserToken(context));
        params.put("code_id", codeId);
        // Same parameters as the check request, plus the entered code; codeId ties it to the
        // earlier check.
        params.put("active_code", activeCode);
        sendRequestCheckUrl("GET", UrlConfig.activeCodeUrl, params, showLoading, callback);
    }



    /**
     * 用户行为记录
     */
    public void reportAction(final String action) {
        HashMap<String, String> params = new HashMap<>();
        // run_id ties each report to the SDK run stored in SdkPrefs; showLoading is passed as
        // false, so reports show no loading view.
        params.put("run_id", SdkPrefs.getSdkRunID(context));
        params.put("action", action);
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));

        sendRequest("POST", UrlConfig.sdkRunUrl, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                System.out.println(action + "提交成功");
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println(action + "提交失败");
            }
        });
    }

    /**
     * 上报错误行为
     */
    public void reportError(final String action, String errorMsg) {
        HashMap<String, String> params = new HashMap<>();
        // Error reports use sdkExUrl, which has a default value, so they can be sent before init.
        params.put("error_msg", errorMsg);
        params.put("action", action);
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));

        sendRequest("POST", UrlConfig.sdkExUrl, params, false,new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                System.out.println(action + "提交成功");
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println(action + "提交失败");
            }
        });
    }

    /**
     * 用户行为记录（带回调）
     */
    public void reportActionWithCallback(String action, HttpCallBack callback) {
        // Same parameters and endpoint as reportAction, but the caller's callback receives the
        // result.
        HashMap<String, String> params = new HashMap<>();
        params.put("run_id", SdkPrefs.getSdkRunID(context));
        params.put("action", action);
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));

        sendRequest("POST", UrlConfig.sdkRunUrl, params, false, callback);
    }



    // 统一的请求发送方法
    private void sendRequest(String method, String url,
                             HashMap<String, String> params, boolean showLoading, HttpCallBack callback) {
        // The method is matched exactly against "POST"; any other value, including "post" or null,
        // sends a GET. Time and device parameters are added to the caller's map by
        // RequestParamUtil before the map is set on the request.
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(url);
        requestParams.setParams(RequestParamUtil.addTimeAndDeviceParams(context, params));
        requestParams.setShowLoading(showLoading);
        requestParams.setLoadingText("");
        // The debug flag is copied from LogUtil on every request, so a change to
        // LogUtil.debugEnabled applies from the next call.
        httpRequester.setDebug(LogUtil.debugEnabled);
        if ("POST".equals(method)) {
            httpRequester.post(requestParams, callback);
        } else {
            httpRequester.get(requestParams, callback);
        }
    }

    private void sendRequestCheckUrl(String method, String url,
                                     HashMap<String, String> params, boolean showLoading, HttpCallBack callback) {
        // A null or empty URL is answered synchronously with onFail(404) and nothing is sent;
        // callback is called directly here, so it must not be null.
        if (TextUtils.isEmpty(url)) {
            callback.onFail(404, "url为空");
            SdkLogger.info(getClass().getName()+" : ------------>url为空");
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(url);
        // This path adds basic game parameters instead of the time and device ones used by
        // sendRequest; the active-code methods put their own tm, gid and pid beforehand.
        requestParams.setParams(RequestParamUtil.addBasicGameParams(context,params));
        requestParams.setShowLoading(showLoading);
        requestParams.setLoadingText("");
        httpRequester.setDebug(LogUtil.debugEnabled);
        if ("POST".equals(method)) {
            httpRequester.post(requestParams, callback);
        } else {
            httpRequester.get(requestParams, callback);
        }
    }
}
