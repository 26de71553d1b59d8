/*
 * Stores a load count and a load start time for each URL in the private SharedPreferences file
 * "webview_util_pf". Keys are "count" or "time" followed by the URL. Every write uses commit, so
 * it finishes before the method returns. isLoadWithinTimeout compares the stored start time with
 * the current clock.
 */
package com.torvato.sdk.framework.web.webview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 加载次数/加载时间统计
 */
public class WebLoadStats {

    public static void setLoadCount(Context context, String url, int count) {
        SharedPreferences preferences = context.getSharedPreferences("webview_util_pf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("count" + url, count);
        editor.commit();
    }

    public static int getLoadCount(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences("webview_util_pf", Context.MODE_PRIVATE);
        // A URL with no stored count reads as 1.
        return preferences.getInt("count" + url, 1);
    }

    public static void setLoadTime(Context context, String url, long time) {
        SharedPreferences preferences = context.getSharedPreferences("webview_util_pf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("time" + url, time);
        editor.commit();
    }

    public static long getLoadTime(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences("webview_util_pf", Context.MODE_PRIVATE);
        // A URL with no stored time reads as 1, not 0.
        return preferences.getLong("time" + url, 1);
    }

    public static boolean isLoadWithinTimeout(Context context, String url, long timeout) {
        // With no stored time, the default of 1 makes elapsed about the whole epoch clock, so the
        // result is false. For example, a time stored at 10000, a clock of 13000 and a timeout of
        // 5000 give an elapsed of 3000, which is true. An elapsed of zero or less, from a clock
        // set back, is also false.
        long elapsed = System.currentTimeMillis() - getLoadTime(context, url);
        System.out.println("webview loading time=" + elapsed);
        if (elapsed <= timeout && elapsed > 0) {
            return true;
        }
        return false;
    }

    public static void clearAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("webview_util_pf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every count and time in the file, for all URLs at once.
        editor.clear();
        editor.commit();
    }
}
