/*
 * Shows a payment web page full-screen inside a dialog and turns the page's JavaScript calls into
 * a payment result. onCreate builds the WebView, connects SdkWebChromeClient and SdkWebveiwClient
 * to webCallback, which drives a loading dialog and reports load errors, and exposes
 * PayJsInterface to the page as "bhWebUtils". Each page call, and a confirmed back press, becomes
 * a code (0 fail, 1 success, 2 cancel, 3 from enClose) that sendPayResult posts to handler. The
 * handler stops loading, dismisses the dialog, then notifies the static callback or shows a toast.
 * The Context passed in must be an Activity.
 */
package com.torvato.sdk.framework.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.torvato.sdk.framework.interfaces.SdkResultCallback;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.SdkLogger;
import com.torvato.sdk.framework.utils.ToastUtil;
import com.torvato.sdk.framework.view.dialog.CommonDialog;
import com.torvato.sdk.framework.view.loading.LoadingDialog;
import com.torvato.sdk.framework.web.SdkWebCallback;
import com.torvato.sdk.framework.web.plugs.SdkWebChromeClient;
import com.torvato.sdk.framework.web.plugs.SdkWebJsInterface;
import com.torvato.sdk.framework.web.plugs.SdkWebveiwClient;
import com.torvato.sdk.framework.web.webview.WebViewBase;

public class PayWebDialog extends Dialog {
    
    private Context context;
    
    private String url;
    private SdkWebChromeClient chromeClient = null;
    private SdkWebveiwClient webViewClient = null;
    
    private WebViewBase webView;
    private LoadingDialog loadingDialog;
    
    /**
     * Stays 0 unless the page calls an int overload of paySuccess or payFail; notifySuccess
     * reports the last value set.
     */
    private int payType = 0;
    
    /**
     * Static, so constructing another PayWebDialog replaces the callback for every existing
     * instance, and results from an older dialog go to the newest caller.
     */
    public static SdkResultCallback callback;
    
    private PayInfo payInfo;
    
    public PayWebDialog(Context context,String url,SdkResultCallback cb,PayInfo payInfo){
        super(context);
        this.context = context;
        this.url = url;
        callback = cb;
        this.payInfo = payInfo;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //设置主题
        getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme_main", "style", context));
        
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundDrawable(null);
        
        webView = new WebViewBase(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(webView);
        
        //全屏
        setContentView(mainLayout,new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        chromeClient =  new SdkWebChromeClient(context, webCallback);
        webViewClient = new SdkWebveiwClient(context, webCallback);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        
        // The page reaches this object as window.bhWebUtils; it must be created after webView is
        // assigned, because its constructor passes webView to the superclass.
        webView.addJavascriptInterface(new PayJsInterface(context), "bhWebUtils");
        webView.getSettings().setDomStorageEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // String.replace changes every occurrence, so "Linux; Android 10" becomes "Linux; Android
        // BHWebView 10".
        userAgent = userAgent.replace("Android", "Android BHWebView");
        webView.getSettings().setUserAgentString(userAgent);
        
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        webView.loadUrl(this.url);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
    
    public class PayJsInterface extends SdkWebJsInterface{

        public PayJsInterface(Context context) {
            // The cast requires the dialog's Context to be an Activity; any other Context throws
            // ClassCastException when onCreate runs.
            super((Activity) context, webView);
        }
        
        @Override
        @JavascriptInterface
        public void payClose() {
            super.payClose();
            sendPayResult(2);
        }
        
        @Override
        @JavascriptInterface
        public void paySuccess() {
            super.paySuccess();
            sendPayResult(1);
        }
        
        /**
         * Overload for pages that also pass a payment type; the type is stored in payType before
         * the result is posted.
         */
        @JavascriptInterface
        public void paySuccess(int payType) {
            System.out.println("支付页面充值【成功】调用:"+payType);
            PayWebDialog.this.payType = payType;
            sendPayResult(1);
        }
        
        @Override
        @JavascriptInterface
        public void payFail() {
            super.payFail();
            sendPayResult(0);
        }
        
        @JavascriptInterface
        public void payFail(int payType) {
            System.out.println("支付页面充值[失败]调用:"+payType);
            PayWebDialog.this.payType = payType;
            sendPayResult(0);
        }
        
        /**
         * Forwards the given code unchanged, so 0 to 3 map as in handler, and any other value only
         * stops loading and dismisses the dialog.
         */
        @Override
        public void payDismiss(int what) {
            super.payDismiss(what);
            sendPayResult(what);
        }
        
        @Override
        @JavascriptInterface
        public void enClose() {
            super.enClose();
            sendPayResult(3);
        }
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    public void sendPayResult(int what) {
        // Bridge methods run on a WebView background thread, so results go through handler to
        // reach the thread that created the dialog before any views are touched.
        handler.sendEmptyMessage(what);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled (repeat count 0), so holding back does not
        // stack confirm dialogs; the key is consumed, and code 2 is sent only if the user
        // confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            String msg = CommonUtil.getStringByName("torvato_tips_exit_pay", context);
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setMessage(msg).setNegativeButton("取消", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sendPayResult(2);
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 显示loading对话框，如果需要自己去创建一个
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
    }
    
    /**
     * 关闭loading
     */
    private void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 修改loading显示的文案
     */
    private void updateLoadingText(String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
        }
    }
    
    private SdkWebCallback webCallback = new SdkWebCallback() {

        @Override
        public void loadStart(String url) {
            showLoading();
        }

        @Override
        public void loading(int progress) {
            // For example, progress 45 shows " 45 %".
            String msg =" " + progress +" %";
            updateLoadingText(msg);
        }

        @Override
        public void loadFinish() {
            try {
                show();
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadError(String msg) {
            // A load error reaches the callback directly, not through handler, and the toast in
            // finally is shown whether or not a callback is set.
            if (callback != null) {
                callback.onFail(msg);
            }
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                showMessage(msg);
            }
        }
        
    };
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * construction must happen on a thread with a looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                if (webView!=null) {
                    webView.stopLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Loading is stopped and the dialog dismissed for every code, including 3 and unknown
            // values.
            if (isShowing()) {
                dismiss();
            }
            
            switch (msg.what) {
            case 1:
                notifySuccess();
                break;
            case 2:
                notifyCancel(CommonUtil.getStringByName("torvato_pay_state_cancel", context));
                break;
            case 0:
                notifyFail(CommonUtil.getStringByName("torvato_pay_state_fail", context));
                break;
            case 3:
                logDebug("支付跳转");
                break;
            }
        }
    };
    
    private void notifySuccess(){
        if (callback!=null) {
            // Only these fields, plus payType and a fixed state of "success", are reported, all as
            // strings; a payType of 2 becomes "2".
            Bundle bundle = new Bundle();
            bundle.putString("money", payInfo.getMoney());
            bundle.putString("order_no_m", payInfo.getOrderNoM());
            bundle.putString("order_name", payInfo.getOrderName());
            bundle.putString("role_id", payInfo.getRoleId());
            bundle.putString("role_name", payInfo.getRoleName());
            bundle.putString("role_level", payInfo.getRoleLevel());
            bundle.putString("server_id", payInfo.getServerId());
            bundle.putString("server_name", payInfo.getServerName());
            bundle.putString("payType", payType+"");
            bundle.putString("state", "success");
            callback.onSuccess(bundle);
        }else{
            // Without a callback, the result is only shown as a toast.
            showMessage(CommonUtil.getStringByName("torvato_pay_state_success", context));
        }
    }
    
    private void notifyFail(String msg){
        if (callback!=null) {
            callback.onFail(msg);
        }else{
            showMessage(msg);
        }
    }
    
    private void notifyCancel(String msg){
        if (callback!=null) {
            callback.onCancel(msg);
        }else{
            showMessage(msg);
        }
    }
    
    private void showMessage(String msg){
        ToastUtil.showToast(context, msg);
    }
    
    private void logDebug(String msg){
        SdkLogger.debug("PayWeb--->"+msg);
    }
}
