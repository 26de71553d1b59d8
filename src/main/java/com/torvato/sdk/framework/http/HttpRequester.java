/*
 * Sends GET or POST requests through OpenHttpUtils for callers that describe a request in
 * RequestParams and get the outcome through HttpCallBack. request checks the params and URL, may
 * show a loading dialog, logs the request, then hands off to the OpenHttpUtils singleton. Its
 * callback dismisses the dialog, logs the response and forwards it to the caller. The loading
 * dialog and the debug flag are instance state shared by every request made through the same
 * requester, and nothing is logged until setDebug(true) is called.
 */
package com.torvato.sdk.framework.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvato.open.main.OpenHttpUtils;
import com.torvato.sdk.framework.view.loading.LoadingDialog;

import java.util.HashMap;

public class HttpRequester {
    
    public final String emptyParamsMsg = "请求参数不能为空";
    public final String emptyUrlMsg = "请求地址不能为空";
    public final String methodGet = "GET";
    public final String methodPost = "POST";
    
    /**
     * Off by default, so logInfo and logWarn stay silent until setDebug(true) is called.
     */
    private boolean debugEnabled = false;
    
    /**
     * Created on the first request that asks for loading and reused afterwards; because every
     * response path dismisses this one dialog, the first of several overlapping requests to finish
     * closes it for all of them.
     */
    private LoadingDialog loadingDialog;//网络请求中加载框
    
    private Context context;
    
    public HttpRequester(Context context) {
        this.context = context;
    }
    
    public void post(RequestParams params,HttpCallBack callBack){
        request(methodPost, params, callBack);
    }
    
    public void get(RequestParams params,HttpCallBack callBack){
        request(methodGet, params, callBack);
    }
    
    /**
     * Only an exact, case-sensitive "POST" takes the post branch; any other method string, such as
     * "post" or "PUT", is sent as a GET.
     */
    public void request(final String method,RequestParams params,final HttpCallBack callBack){
        // Validation failures are reported at once on the caller's thread, before any network
        // call: null params give code 0, and a null or empty URL gives code 404.
        if (params == null) {
            callBack.onFail(0, emptyParamsMsg);
            return;
        }
        
        final String url = params.getUrl();
        final HashMap<String, String> paramMap = params.getParams();
        final boolean showLoading = params.isShowLoading();
        final String loadingText = params.getLoadingText();
        
        if (TextUtils.isEmpty(url)) {
            callBack.onFail(404, emptyUrlMsg);
            logWarn(emptyUrlMsg);
            return;
        }
        
        //显示加载框
        if (showLoading) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setCancelable(false);
            }
            
            // The isShowing check keeps an overlapping request from calling show() again on a
            // dialog that is already visible; the text is only set here, so a later request's
            // loading text is ignored while the dialog is up.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
                if (!TextUtils.isEmpty(loadingText)) {
                    loadingDialog.setMessage(loadingText);
                }
            }
        }
            
        //打印请求参数
        logInfo(">>>>>>>>>>["+method+"]{Request}: > \n"+url+"\n"+paramMap.toString());
        
        if (methodPost.equals(method)){
            OpenHttpUtils.getInstance().post(url, paramMap, new OpenHttpUtils.OpenCallBack() {
                @Override
                public void onSuccess(String result) {
                    // The dialog is dismissed before the caller's callback runs, so the caller can
                    // start another request with loading from inside its handler.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    logInfo("<<<<<<<<<<["+method+"]{Success}: > \n"+url+"\n"+result);
                    callBack.onSuccess(result);
                }
                
                @Override
                public void onFail(int code, String msg) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    logWarn("<<<<<<<<<<["+method+"]{Fail}: > \n"+url+"\n"+msg);
                    // The code from the library is forwarded unchanged, while its message gets a
                    // fixed prefix.
                    callBack.onFail(code, "网络请求失败:" + msg);
                }
            });
        }else{
            OpenHttpUtils.getInstance().get(url, paramMap, new OpenHttpUtils.OpenCallBack() {
                @Override
                public void onSuccess(String result) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    logInfo("<<<<<<<<<<["+method+"]{Success}: > \n"+url+"\n"+result);
                    callBack.onSuccess(result);
                    
                }
                
                @Override
                public void onFail(int code, String msg) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    logWarn("<<<<<<<<<<["+method+"]{Fail}: > \n"+url+"\n"+msg);
                    callBack.onFail(code, "网络请求失败:" + msg);
                }
            });
        }
    }
    
    public void setDebug(boolean debug){
        this.debugEnabled = debug;
    }
    
    private void logInfo(String msg){
        if (debugEnabled) {
            Log.i("torvato_http", msg);
        }
    }
    
    private void logWarn(String msg){
        if (debugEnabled) {
            Log.w("torvato_http", msg);
        }
    }
}
