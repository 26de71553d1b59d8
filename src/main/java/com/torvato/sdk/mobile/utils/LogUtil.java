/*
 * Static logging helpers that write to Android's log under the shared tag, with the caller's tag
 * in brackets before the text. The three level methods log only while debugEnabled is true.
 */
package com.torvato.sdk.mobile.utils;

import android.util.Log;

import com.torvato.sdk.framework.utils.SdkLogger;

/**
 * 日志记录工具类
 */
public class LogUtil {

    public static boolean debugEnabled = false;
    public static String tag = "torvato_m";

    /**
     * Keeps this flag and SdkLogger's flag equal.
     */
    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
        SdkLogger.enabled = enabled;
    }


    /**
     * Writes at debug level, through debugWithTag.
     */
    public static void info(String text) {
        debugWithTag(tag, text);
    }

    /**
     * Writes at warn level, through warnWithTag.
     */
    public static void debug(String text) {
        warnWithTag(tag, text);
    }

    public static void infoWithTag(String tag, String text) {
        if (debugEnabled) {
            // The parameter only forms the bracketed prefix, and the Android tag is the static
            // field, so for example tag Pay and text done log as [Pay]done under torvato_m.
            Log.i(LogUtil.tag, "[" + tag + "]" + text);
        }
    }

    public static void debugWithTag(String tag, String text) {
        if (debugEnabled) {
            Log.d(LogUtil.tag, "[" + tag + "]" + text);
        }

    }

    public static void warnWithTag(String tag, String text) {
        if (debugEnabled) {
            Log.w(LogUtil.tag, "[" + tag + "]" + text);
        }
    }

    public static void printWithTag(String tag, String text) {
        System.out.println("[" + tag + "]" + text);
    }

    public static void printRaw(String txt) {
        System.out.println("<--torvato_m-->" + txt);
    }


}
