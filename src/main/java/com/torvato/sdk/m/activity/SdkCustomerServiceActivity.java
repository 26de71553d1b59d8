/*
 * Shows the page named by the "url" intent extra in a centred, dialog-sized window, and closes
 * itself when the page cannot be shown. onCreate puts a WebViewBase in the layout and posts to
 * loadHandler, which checks the URL and the network before loading. Each page start arms a
 * five-second timer. A timeout retries through a per-URL count kept in WebLoadStats, and once
 * retries run out, offlineHandler shows a toast and finishHandler finishes the activity. Progress
 * from the chrome client updates a loading dialog, and the JavaScript bridge lets the page reload
 * or close the window.
 */
package com.torvato.sdk.m.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.view.loading.LoadingDialog;
import com.torvato.sdk.framework.web.SdkWebCallback;
import com.torvato.sdk.framework.web.plugs.SdkWebChromeClient;
import com.torvato.sdk.framework.web.plugs.SdkWebJsInterface;
import com.torvato.sdk.framework.web.plugs.SdkWebveiwClient;
import com.torvato.sdk.framework.web.webview.WebLoadStats;
import com.torvato.sdk.framework.web.webview.WebViewBase;
import com.torvato.sdk.mobile.utils.LogUtil;

public class SdkCustomerServiceActivity extends Activity {
    private Context context;
    private WebViewBase webView;
    private SdkWebChromeClient chromeClient;
    private LoadingDialog loadingDialog;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout webContainer;
    /**
     * The delay before a started load counts as a timeout. It is also the limit passed to
     * isLoadWithinTimeout when a page finishes.
     */
    private long timeoutMillis = 5000;
    private Runnable timeoutTask;
    // 超时检测在主线程运行，timeoutTask只在主线程读写
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * The retry ceiling. The stored count starts at 1 and is read as 1, then 2, then 3, so a URL
     * that keeps timing out is loaded 3 times before the activity gives up.
     */
    private final int maxRetries = 3;
    /**
     * Replaced on every onPageStarted, so retries and enRefresh reload the last page the WebView
     * started, which may differ from the intent extra.
     */
    private String url;
    private boolean transparentBackground = false;
    /**
     * Created without a looper, so it binds to the main thread that builds the activity. Any
     * message, whatever its what, runs the same check. An empty url or no network shows a toast
     * and finishes 1 s later; otherwise url is loaded.
     */
    Handler loadHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(context, "网页已消失，即将关闭..", Toast.LENGTH_SHORT).show();
                finishHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                if (!CommonUtil.isNetConnected(context)) {
                    Toast.makeText(context, "当前无网络连接，即将关闭..", Toast
                            .LENGTH_SHORT).show();
                    finishHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    webView.loadUrl(url);
                    if (transparentBackground) {
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }
    };

    /**
     * Finishes the activity on any message it receives.
     */
    Handler finishHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            finish();
        }
    };
    /**
     * Shows the no-network toast for any message, then schedules finish 1 s later.
     */
    Handler offlineHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            Toast.makeText(context, "当前无网络连接，即将关闭..", Toast
                    .LENGTH_SHORT).show();
            finishHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //此页面点击外部不消失
        setFinishOnTouchOutside(false);

        WindowManager windowManager = (WindowManager) getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        this.url = getIntent().getStringExtra("url");
        System.out.println("Web页加载url:" + url);
        if (TextUtils.isEmpty(url)) {
            // With no URL, no layout is set and no WebView is created. loadHandler then takes its
            // empty-url branch, which never touches webView.
            loadHandler.sendEmptyMessage(0);
            return;
        }
        int layoutId = CommonUtil.getResourcesID("torvato_dialog_customer", "layout", this.context);
        this.setContentView(layoutId);
        FrameLayout.LayoutParams customerWebLayoutParams;
        // Landscape sizes both sides from the width: a 1920 px width gives 1248 × 748. Portrait
        // uses the width and height: 1080 × 1920 gives 972 × 1248.
        if (CommonUtil.isScreenLandscape(this.context)) {
            customerWebLayoutParams = new FrameLayout.LayoutParams((int) (screenWidth *
                    0.65), (int) (screenWidth * 0.65 * 0.6));
        } else {
            customerWebLayoutParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.9), (int) (screenHeight * 0.65));
        }
        customerWebLayoutParams.gravity = Gravity.CENTER;
        LinearLayout content = (LinearLayout) this.findViewById(CommonUtil.getResourcesID("torvato_customer_content", "id", this.context));
        content.setLayoutParams(customerWebLayoutParams);

        ImageView title = (ImageView) this.findViewById(CommonUtil.getResourcesID("torvato_customer_title", "id", this.context));
        ImageView close = (ImageView) this.findViewById(CommonUtil.getResourcesID("torvato_customer_close", "id", this.context));
        webContainer = (RelativeLayout) this.findViewById(CommonUtil.getResourcesID("torvato_customer_rl", "id", this.context));
        webView = new WebViewBase(this.context);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(rlLayoutParams);
        webContainer.addView(webView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Makes WebViewBase switch to a software layer when it draws on a hardware-accelerated
        // canvas.
        webView.setEnableHardwareAccelerated(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        chromeClient = new SdkWebChromeClient(this.context, webCallback);
        webView.setDownloadListener(new FileDownloadListener());
        webView.setWebViewClient(new CustomerWebViewClient(this.context));
        webView.setWebChromeClient(chromeClient);
        String ua = webView.getSettings().getUserAgentString();
        // replace appends " BHWebView" after every occurrence of "Android" in the default user
        // agent.
        webView.getSettings().setUserAgentString(ua.replace("Android", "Android BHWebView"));
        // Exposes JsBridge to page scripts as the global object bhWebUtils. From API 17, only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new JsBridge(this.context), "bhWebUtils");
        // The first load runs 100 ms later on the main thread. Until then, and until
        // onPageFinished, the WebView stays invisible.
        loadHandler.sendEmptyMessageDelayed(0, 100);
        //页面没加载完成前的加载进度提示不加载空白页面
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示加载提示框
     */
    private void showLoading(Context ctx) {
        if (ctx != null) {
            // The dialog is built once and reused for every later page start.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(ctx);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity; it never steps back through WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏加载提示框
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void updateLoadingText(String text) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                // Progress arriving while the dialog is hidden is dropped.
                loadingDialog.setMessage(text);
            }
        }
    }

    public class CustomerWebViewClient extends SdkWebveiwClient {
        public CustomerWebViewClient(Context ctx) {
            super(ctx);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            logMessage("myWeb onPageStarted");
            super.onPageStarted(view, url, favicon);
            // Saving the started URL lets a retry posted from onReceivedError reload this page.
            SdkCustomerServiceActivity.this.url = url;
            // Any earlier timer is cancelled first, so at most one timeout task is ever pending.
            cancelTimeout();
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    logMessage("myWeb timeout..");
                    // A timeout runs on the main thread through the same error path as a real
                    // error. ERROR_TIMEOUT selects the retry branch there.
                    CustomerWebViewClient.this.onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "网络超时，请稍后再试.", url);
                }
            };
            timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
            // The start time is stored under this URL so that onPageFinished can measure the load.
            WebLoadStats.setLoadTime(context, url, System.currentTimeMillis());
            showLoading(context);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            logMessage("myWeb onPageFinished");
            super.onPageFinished(webView, url);
            cancelTimeout();
            // A page that finishes within 5000 ms resets its count to 1, so a later timeout gets
            // the full set of retries again. A late finish keeps the count it had.
            boolean noTimeout = WebLoadStats.isLoadWithinTimeout(context, url, timeoutMillis);
            if (noTimeout) {
                logMessage("当前页面:" + "超时前加载完成");
                WebLoadStats.setLoadCount(context, url, 1);
            } else {
                logMessage("当前页面:" + "超时后加载完成");
            }
            dismissLoading();
            // Reveals the WebView that onCreate hid, once the first page has finished.
            SdkCustomerServiceActivity.this.webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            logMessage("myWeb onReceivedError");
            // Removing the pending timer keeps a real error and the timer from both running this
            // handling.
            cancelTimeout();
            if (WebViewClient.ERROR_TIMEOUT == errorCode) {
                //加载超时，重新加载最多前后加载3次
                int countLoad = WebLoadStats.getLoadCount(context, failingUrl);
                if (countLoad < maxRetries) {
                    countLoad++;
                    logMessage("超时处理，准备加载第" + countLoad + "次");
                    WebLoadStats.setLoadCount(context, failingUrl, countLoad);
                    // loadHandler ignores what, so a message with what 1 still reloads url after
                    // 500 ms.
                    loadHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    // Retries are used up. Like any other error code below, this shows the
                    // no-network toast after 200 ms and finishes 1 s after that.
                    offlineHandler.sendEmptyMessageDelayed(1, 200);
                }
            } else {
                offlineHandler.sendEmptyMessageDelayed(1, 200);
            }
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            logMessage("myWeb onReceivedSslError");
            // Any certificate error is refused by cancelling the request instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    private void cancelTimeout() {
        // Does nothing when no task is pending. Clearing the field means a later call cannot
        // remove a stale task.
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private class FileDownloadListener implements DownloadListener {

        /**
         * Downloads are not handled in the WebView; the URL goes to CommonUtil.toUri with the
         * activity context.
         */
        @Override
        public void onDownloadStart(String url, String useragent, String contentDisposition,
                                    String mimetype, long contentLength) {
            //处理下载操作
            CommonUtil.toUri(context, url);
        }
    }

    SdkWebCallback webCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {

        }

        @Override
        public void loadFinish() {

        }

        // Appends the percentage to the localized "torvato_loading" string, so a progress of 45
        // shows that text followed by "45%".
        @Override
        public void loading(int progress) {
            String loading = CommonUtil.getStringByName("torvato_loading", SdkCustomerServiceActivity.this.context);
            updateLoadingText(loading + progress + "%");
        }

        @Override
        public void loadError(String url) {

        }
    };

    @Override
    protected void onDestroy() {
        logMessage("myWeb被销毁，先关闭加载进度框");
        dismissLoading();
        cancelTimeout();
        // The timer and all queued messages are dropped before the WebView is destroyed, so no
        // pending load or finish runs against a destroyed view.
        loadHandler.removeCallbacksAndMessages(null);
        offlineHandler.removeCallbacksAndMessages(null);
        finishHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        // Clears the stored counts and times for every URL in the file, not only this activity's
        // URL, so a reopened page starts with fresh counts.
        WebLoadStats.clearAll(context);
        super.onDestroy();
    }

    class JsBridge extends SdkWebJsInterface {

        public JsBridge(Context context) {
            // The constructor is given this activity, so the cast holds. webView must already be
            // assigned, as onCreate does before it builds the bridge.
            super((Activity) context, webView);
        }

        @Override
        @JavascriptInterface
        public void enRefresh() {
            logMessage("wap 调用enRefresh");
            // Bridge methods are called on a thread other than the main one, so the reload is
            // posted to loadHandler and runs 200 ms later on the main thread.
            loadHandler.sendEmptyMessageDelayed(0, 200);
        }

        @JavascriptInterface
        @Override
        public void enClose() {
            super.enClose();
            logMessage("wap 调用enClose");
            // The finish is posted to finishHandler so that it runs on the main thread.
            finishHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // chromeClient is null when onCreate returned early for an empty URL.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void logMessage(String msg) {
        LogUtil.debugWithTag("SdkCustomerServiceActivity", msg);
    }
}
