/*
 * Exposes six methods that page script can call through @JavascriptInterface. Each method only
 * writes a debug line through SdkLogger, so nothing appears unless SdkLogger is enabled. The
 * constructor keeps the activity and WebView for use by subclasses.
 */
package com.torvato.sdk.framework.web.plugs;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torvato.sdk.framework.utils.SdkLogger;

/**
 * The bhWebUtils object a page calls; this base only logs the call, the pages' owners act on it.
 */
public class SdkWebJsInterface {
    private Activity activity;
    private WebView webView;

    public SdkWebJsInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the main thread, so an
     * override that touches views must post to the UI thread.
     */
    @JavascriptInterface
    public void enRefresh() {
        SdkLogger.debug("js: enRefresh");
    }

    @JavascriptInterface
    public void enClose() {
        SdkLogger.debug("js: enClose");
    }

    @JavascriptInterface
    public void payClose() {
        SdkLogger.debug("js: payClose");
    }

    @JavascriptInterface
    public void paySuccess() {
        SdkLogger.debug("js: paySuccess");
    }

    @JavascriptInterface
    public void payFail() {
        SdkLogger.debug("js: payFail");
    }

    @JavascriptInterface
    public void payDismiss(int what) {
        // The number arrives from page script as given and is only logged.
        SdkLogger.debug("js: payDismiss " + what);
    }
}
