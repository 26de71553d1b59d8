/*
 * Plain stand-in for the analytics SDK (not served by any registry): every call is logged and
 * appended to the in-memory record; nothing is sent.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {
    public static final List<String> RECORD = Collections.synchronizedList(new ArrayList<String>());

    public static void record(String event) {
        Log.i("TeaAgent", event);
        RECORD.add(event);
    }

    public static void init(TeaConfig config) {
        record("init " + config.getAppName() + "|" + config.getChannel() + "|" + config.getAid());
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }
}
