/*
 * Carries an HTTP reply body, or a failure code and message.
 */
package com.torvato.sdk.framework.http;

public interface HttpCallBack {

    void onSuccess(String result);

    void onFail(int code, String msg);
}
