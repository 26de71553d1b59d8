/*
 * Success with a Bundle of results, or failure with a message.
 */
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

public interface MsdkCallback {

    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
