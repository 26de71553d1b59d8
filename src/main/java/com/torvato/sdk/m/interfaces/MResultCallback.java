/*
 * The result of an SDK call that carries no payload: success, or failure with a message.
 */
package com.torvato.sdk.m.interfaces;

public interface MResultCallback {

    void onSuccess();

    void onFail(String msg);
}
