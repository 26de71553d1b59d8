/*
 * Routes SDK requests to the framework: opening the customer-service screen from a signed URL,
 * showing web and payment dialogs, reading values through CryptoUtil and handling a callback
 * record with DataCleaner. Only openCustomerService is an instance method; the others are static
 * and pass their arguments straight through.
 */
package com.torvato.sdk.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvato.sdk.framework.callback.CallbackInfo;
import com.torvato.sdk.framework.callback.DataCleaner;
import com.torvato.sdk.framework.crypto.CryptoUtil;
import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.interfaces.SdkResultCallback;
import com.torvato.sdk.framework.pay.PayInfo;
import com.torvato.sdk.framework.web.SdkWebManager;
import com.torvato.sdk.m.activity.SdkCustomerServiceActivity;
import com.torvato.sdk.msdk.http.SignedUrlBuilder;

/**
 * sdk帮助类
 */
public class SdkHelper {

    /**
     * 打开客服窗口
     *
     * @param context 上下文对象
     * @param urlPath 客服中心的地址
     */
    public void openCustomerService(Context context, String urlPath) {
        SignedUrlBuilder builder = new SignedUrlBuilder();
        String url = builder.buildSignedUrl(context, urlPath);
        // An empty or null signed URL ends the call silently, so no screen opens and the caller
        // gets no signal.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, SdkCustomerServiceActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);

    }

    public static void showWebDialog(Context context, String url, boolean cancelable, boolean transparent, ResultCallback callback) {
        SdkWebManager.showSdkWebDialog(context, url, cancelable, transparent, callback);
    }

    /**
     * @param context            上下文对象
     * @param payUrl             充值地址
     * @param info               充值信息
     * @param mResultCallback    充值回调
     */
    public static void showPayDialog(Context context, String payUrl, PayInfo info, SdkResultCallback mResultCallback) {
        SdkWebManager.showSdkPayDialog(context, payUrl, info, mResultCallback);
    }

    public static String getSdkParam(String data, String key) {
        return CryptoUtil.getParam(data, key);
    }

    public static String getSdkString(Context context, String key) {
        return CryptoUtil.getString(context, key);
    }

    public static void showCallbackDialog(Context context, CallbackInfo info) {
        // A new DataCleaner is built for each call, and the same context goes to both its
        // constructor and handle.
        DataCleaner cleaner = new DataCleaner(context);
        cleaner.handle(context, info);
    }


}
