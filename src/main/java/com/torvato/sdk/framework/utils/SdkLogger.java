package com.torvato.sdk.framework.utils;

import android.util.Log;

/**
 * Framework log, written only while enabled (LogUtil.setDebug switches it).
 */
public class SdkLogger {
    /**
     * Static and shared by every caller; while false, info and debug drop the message, though
     * callers still build the string first.
     */
    public static boolean enabled = false;
    private static final String TAG = "torvato_sdk";

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
