/*
 * Plain stand-in for the analytics SDK (not served by any registry): records custom events;
 * nothing is sent.
 */
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;

public class AppLogNewUtils {

    public static void onEventV3(String event, JSONObject params) {
        TeaAgent.record(event + " " + params);
    }
}
