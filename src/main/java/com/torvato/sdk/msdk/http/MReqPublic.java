/*
 * Static entry points for one-off requests that need no ApiRequests instance. request sends any
 * method, URL and parameter map, with time and device parameters added and no loading view. mLogin
 * forwards a login to a fresh ApiRequests.
 */
package com.torvato.sdk.msdk.http;

import android.content.Context;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.http.HttpRequester;
import com.torvato.sdk.framework.http.RequestParams;
import com.torvato.sdk.framework.utils.RequestParamUtil;
import com.torvato.sdk.mobile.utils.LogUtil;

import java.util.HashMap;

public class MReqPublic {
    public static void request(Context cxt, String method, String url, HashMap<String, String> params, HttpCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(url);
        params = RequestParamUtil.addTimeAndDeviceParams(cxt, params);
        requestParams.setParams(params);
        requestParams.setShowLoading(false);
        requestParams.setLoadingText("");
        // A new requester is built for every call, so no requester is shared between requests; as
        // in ApiRequests, only an exact "POST" selects post.
        HttpRequester requester = new HttpRequester(cxt);
        requester.setDebug(LogUtil.debugEnabled);
        if ("POST".equals(method)) {
            requester.post(requestParams, callBack);
        } else {
            requester.get(requestParams, callBack);
        }
    }

    public static void mLogin(Context ctx, String loginData, HttpCallBack callback, boolean showLoading) {
        ApiRequests apiRequests = new ApiRequests(ctx);
        apiRequests.requestLogin(loginData, callback, showLoading);
    }
}
