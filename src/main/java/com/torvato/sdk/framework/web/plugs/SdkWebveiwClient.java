/*
 * A WebViewClient that reports page start, finish and load errors to an optional SdkWebCallback.
 * It also decides for each URL whether the WebView loads it itself.
 */
package com.torvato.sdk.framework.web.plugs;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.web.SdkWebCallback;

/**
 * Keeps http(s) pages in the WebView, hands other schemes to the system, and reports page start,
 * finish and errors to its callback.
 */
public class SdkWebveiwClient extends WebViewClient {
    private Context context;
    private SdkWebCallback callback;

    /**
     * Without a callback the page events are still handled, but they are reported to no one.
     */
    public SdkWebveiwClient(Context context) {
        this(context, null);
    }

    public SdkWebveiwClient(Context context, SdkWebCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.loadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.loadFinish();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (callback != null) {
            callback.loadError(description);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // Every other scheme is passed to CommonUtil.toUri. True is returned even when that call
        // throws, so the WebView never tries to load such a URL itself.
        try {
            CommonUtil.toUri(context, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
