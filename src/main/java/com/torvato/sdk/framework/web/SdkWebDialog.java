/*
 * Displays a full-screen WebView in a dialog, with a loading overlay, a per-load timeout and a
 * bounded number of retries before closing. show() registers the bhWebUtils JavaScript object and
 * posts to loadHandler, which checks the URL and the network and calls loadUrl. PageViewClient
 * drives each load. onPageStarted arms a timeout and shows a LoadingDialog, and onPageFinished
 * disarms it and reveals the WebView. onReceivedError either re-posts to loadHandler or goes
 * through errorHandler to closeHandler, which dismisses. Per-URL start times and retry counts live
 * in WebLoadStats, and release() clears them along with the pending work when the dialog stops.
 */
package com.torvato.sdk.framework.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.SdkLogger;
import com.torvato.sdk.framework.view.loading.LoadingDialog;
import com.torvato.sdk.framework.web.plugs.SdkWebChromeClient;
import com.torvato.sdk.framework.web.plugs.SdkWebJsInterface;
import com.torvato.sdk.framework.web.plugs.SdkWebveiwClient;
import com.torvato.sdk.framework.web.webview.WebLoadStats;
import com.torvato.sdk.framework.web.webview.WebViewBase;

/**
 * 复用WebView
 */
public class SdkWebDialog extends Dialog {
    private String url;
    private Context context;
    private WebViewBase webView;
    private LoadingDialog loadingDialog;
    private SdkWebChromeClient chromeClient;
    private Object jsObject = null;
    /**
     * How long a page may take between onPageStarted and onPageFinished before it is treated as a
     * timeout.
     */
    private long timeoutMillis = 5000;
    private Runnable timeoutTask;
    // 超时检测在主线程运行，timeoutTask只在主线程读写
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Retry limit compared against the WebLoadStats count stored for the failing URL.
     */
    private final int maxRetries = 3;
    private boolean transparent = false;
    /**
     * When true, back with no WebView history dismisses the dialog.
     */
    private boolean cancelOnBack = false;

    public SdkWebDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setCancelOnBack(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
    }

    public void setJsObject(Object jsObject) {
        this.jsObject = jsObject;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme_main", "style", context));
        LinearLayout contentView = new LinearLayout(context);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundDrawable(null);
        webView = new WebViewBase(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(webView);
        this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setEnableHardwareAccelerated(false);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        chromeClient = new SdkWebChromeClient(context, callback);
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(new PageViewClient(context));
        webView.setWebChromeClient(chromeClient);

        String originUa = webView.getSettings().getUserAgentString();
        // Marks requests from this WebView by inserting BHWebView after the Android token of the
        // default user agent.
        webView.getSettings().setUserAgentString(originUa.replace("Android", "Android BHWebView"));
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so webView exists before the JavaScript
        // interface is added below.
        super.show();
        if (jsObject == null) {
            // The default interface casts the context to Activity; with any other context a
            // non-null jsObject has to be supplied.
            webView.addJavascriptInterface(new WebJsInterface(context), "bhWebUtils");
        } else {
            //添加JS接口
            webView.addJavascriptInterface(jsObject, "bhWebUtils");
        }
        // The load is deferred 100 ms, and the WebView stays hidden until onPageFinished makes it
        // visible.
        loadHandler.sendEmptyMessageDelayed(0, 100);
        webView.setVisibility(View.INVISIBLE);
    }

    private void showLoading(Context context) {
        if (context != null) {
            // The overlay is created lazily and reused across page loads, so repeated
            // onPageStarted calls show at most one.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * 关闭Loading
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // LoadingDialog may defer this until its minimum display time has passed.
            loadingDialog.dismiss();
        }
    }

    /**
     * 更新提示语
     *
     * @param message
     */
    private void updateLoadingMessage(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
        }
    }


    /**
     * 处理按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history; the key is consumed in every case, so the
            // dialog's own cancel-on-back never runs.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (cancelOnBack) {
                    dismiss();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void refresh() {
        // Reloads the url field, which onPageStarted keeps set to the most recently started page.
        loadHandler.sendEmptyMessageDelayed(0, 200);
    }

    public void close() {
        // Dismissal goes through closeHandler, so a call from the JavaScript bridge, which runs on
        // a WebView background thread, is carried to that handler's looper.
        closeHandler.sendEmptyMessage(0);
    }

    /**
     * 清除超时倒计时
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    @Override
    protected void onStop() {
        // Every stop, including the one that follows dismissal, runs release and destroys the
        // WebView.
        super.onStop();
        release();
    }

    /**
     * 释放资源：关闭时取消超时检测和待发消息，销毁WebView
     */
    public void release() {
        SdkLogger.debug("myWeb被销毁，先关闭加载进度框");
        hideLoading();
        cancelTimeout();
        // Queued loads and queued error closes are dropped so none run against the destroyed
        // WebView.
        loadHandler.removeCallbacksAndMessages(null);
        errorHandler.removeCallbacksAndMessages(null);
        WebLoadStats.clearAll(context);
        if (webView != null) {
            webView.destroy();
        }
    }

    public class WebJsInterface extends SdkWebJsInterface {
        public WebJsInterface(Context sdkContext) {
            // Uses this dialog's webView field, which onCreate has set by the time show() creates
            // this object.
            super((Activity) sdkContext, webView);
        }

        /**
         * 刷新
         */
        @Override
        @JavascriptInterface
        public void enRefresh() {
            super.enRefresh();
            SdkLogger.debug("wap 调用enRefresh");
            refresh();
        }

        /**
         * 关闭
         */
        @Override
        @JavascriptInterface
        public void enClose() {
            super.enClose();
            SdkLogger.debug("wap 调用enClose");
            close();
        }
    }


    Handler loadHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Any message lands here whatever its what value: 0 for the first load and refresh, 1
            // for timeout retries.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(context, "网页已消失，即将关闭..", Toast.LENGTH_SHORT).show();
                // An empty url shows a toast and closes the dialog after one second.
                closeHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }

            //链接地址不为空
            boolean netConnected = CommonUtil.isNetConnected(context);
            if (netConnected) {
                webView.loadUrl(url);
                if (transparent) {
                    webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
                }

            } else {
                Toast.makeText(context, "当前无网络连接，即将关闭..", Toast.LENGTH_SHORT).show();
                closeHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 关闭
     */
    Handler closeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            dismiss();
        }
    };

    Handler errorHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Timeouts past the retry limit and every other load error end here with the same
            // toast before the delayed close.
            Toast.makeText(context, "当前无网络连接，即将关闭..", Toast.LENGTH_SHORT).show();
            closeHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * 加载进度回调
     */
    SdkWebCallback callback = new SdkWebCallback() {

        @Override
        public void loading(int progress) {
            String loading = CommonUtil.getStringByName("torvato_loading", context);
            // Example: progress 40 appends 40% to the torvato_loading text; nothing changes while
            // no overlay is showing.
            updateLoadingMessage(loading + progress + "%");
        }

        @Override
        public void loadStart(String desc) {

        }

        @Override
        public void loadFinish() {

        }

        @Override
        public void loadError(String desc) {

        }
    };

    /**
     * WebView Client
     */
    public class PageViewClient extends SdkWebveiwClient {

        public PageViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            SdkLogger.info("myWeb onPageStarted");
            super.onPageStarted(view, url, favicon);
            // Storing the started URL makes refresh and timeout retries reload the page that
            // actually started.
            SdkWebDialog.this.url = url;

            // 开始加载时取消上一次的超时检测
            cancelTimeout();

            // 开始下一次的超时检测并记录加载开始时间
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    //超出加载数重连
                    SdkLogger.info("myWeb timeout..");
                    // The timeout reuses the error path with ERROR_TIMEOUT so it counts toward the
                    // retry limit.
                    onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "网络超时，请稍后再试.", url);
                }
            };
            // Example: a page started at 0 ms with no onPageFinished by 5000 ms runs the task
            // above.
            timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
            WebLoadStats.setLoadTime(SdkWebDialog.this.context, url, System.currentTimeMillis());
            SdkWebDialog.this.showLoading(SdkWebDialog.this.context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SdkLogger.info("myWeb onPageFinished");
            // After the timeout is disarmed, the in-time check compares the current time with the
            // start time stored for this URL; only an in-time load resets the retry count to 1.
            super.onPageFinished(view, url);

            // 加载完成时取消超时检测
            cancelTimeout();

            // 检测是否是在超时前加载完成
            if (WebLoadStats.isLoadWithinTimeout(SdkWebDialog.this.context, url, timeoutMillis)) {
                SdkLogger.debug("当前页面:超时前加载完成");
                //重置超时重连次数计数
                WebLoadStats.setLoadCount(SdkWebDialog.this.context, url, 1);
            } else {
                SdkLogger.debug("当前页面:超时后加载完成");
            }
            SdkWebDialog.this.hideLoading();
            webView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, final String failingUrl) {
            SdkLogger.info("myWeb onReceivedError");
            // 发生异常后取消超时检测
            cancelTimeout();

            if (WebViewClient.ERROR_TIMEOUT == errorCode) {
                // 超时的处理，是否需要给用户提示？
                int retryCount = WebLoadStats.getLoadCount(SdkWebDialog.this.context, failingUrl);
                // Example: from a stored count of 1, two timeouts raise it to 2 and then 3, each
                // with a reload 500 ms later; the third timeout finds 3, not below maxRetries, and
                // closes.
                if (retryCount < maxRetries) {
                    int count = retryCount + 1;
                    SdkLogger.info("超时处理，准备加载第" + count + "次");
                    WebLoadStats.setLoadCount(SdkWebDialog.this.context, failingUrl, count);
                    loadHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    errorHandler.sendEmptyMessageDelayed(1, 200);
                }
            } else {
                //直接提示，关闭当前页面
                errorHandler.sendEmptyMessageDelayed(1, 200);
            }

        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SdkLogger.info("myWeb onReceivedSslError");
            // The load stops on any certificate error instead of proceeding.
            handler.cancel(); // 证书校验失败时不继续加载
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads aren't handled inside the WebView; the URL is passed to CommonUtil.toUri.
            CommonUtil.toUri(context, url);
        }
    }

    interface sdkWebDialogLisenter {
        void userSwitch();

        void userLogout();
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // chromeClient is set in onCreate, so results that arrive before the first show are
        // ignored.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
