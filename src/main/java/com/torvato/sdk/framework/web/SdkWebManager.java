/*
 * Static entry points that open SDK web content either as a dialog over the caller or as
 * SdkWebActivity in a new task. The Sdk variants rewrite the URL through
 * RequestParamUtil.buildWebUrl and then delegate to the plain variants. The dialog variants report
 * an empty URL through onFail and any later dismissal through onSuccess.
 */
package com.torvato.sdk.framework.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.interfaces.SdkResultCallback;
import com.torvato.sdk.framework.pay.PayInfo;
import com.torvato.sdk.framework.pay.PayWebDialog;
import com.torvato.sdk.framework.utils.RequestParamUtil;

/**
 * 复用WEB
 */
public class SdkWebManager {

    /**
     * 显示SDK支付页面
     *
     * @param context
     * @param url
     * @param payInfo
     * @param callback
     */
    public static void showSdkPayDialog(Context context, String url, PayInfo payInfo, final SdkResultCallback callback) {
        // Unlike the other entry points, this one doesn't check the URL for emptiness.
        PayWebDialog dialog = new PayWebDialog(context, url, callback, payInfo);
        dialog.show();
    }

    /**
     * 显示WEB页面
     *
     * @param context
     * @param url
     * @param cancelable
     * @param transparent
     * @param callback
     */
    public static void showWebDialog(Context context, String url, boolean cancelable, boolean transparent, final ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFail("地址为空");
            }
            return;
        }
        // The context must be an Activity, because the dialog's default JavaScript interface casts
        // it.
        SdkWebDialog dialog = new SdkWebDialog(context);
        dialog.setTransparent(transparent);
        dialog.setCancelOnBack(cancelable);
        dialog.setUrl(url);
        // cancelable controls back-key dismissal at the root page as well as the dialog's default
        // cancel and outside touches.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on any dismissal, including back, a JavaScript close and closes after load
                // errors.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
        dialog.setJsObject(null);
        dialog.show();
    }

    /**
     * 显示SDK页面
     *
     * @param context
     * @param url
     * @param cancelable
     * @param transparent
     * @param callback
     */
    public static void showSdkWebDialog(Context context, String url, boolean cancelable, boolean transparent,
                                        final ResultCallback callback) {
        // Checked before rewriting so buildWebUrl never receives an empty URL; showWebDialog then
        // checks the rewritten URL again.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFail("地址为空");
            }
            return;
        }
        //地址重组
        String web = addSdkParams(context, url);
        showWebDialog(context, web, cancelable, transparent, callback);
    }

    /**
     * 显示WEB页面Activity
     *
     * @param context
     * @param url
     */
    public static void showWebActivity(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent i = new Intent(context, SdkWebActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    /**
     * 显示SDK WEB页面Activity
     *
     * @param context
     * @param url
     */
    public static void showSdkWebActivity(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //地址重组
        String web = addSdkParams(context, url);
        showWebActivity(context, web);
    }

    public static String addSdkParams(Context context, String url) {
        return RequestParamUtil.buildWebUrl(context, url);
    }
}
