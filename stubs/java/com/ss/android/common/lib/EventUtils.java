/*
 * Plain stand-in for the analytics SDK (not served by any registry): records register and
 * purchase events; nothing is sent.
 */
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

    public static void setRegister(String method, boolean success) {
        TeaAgent.record("register " + method + "|" + success);
    }

    public static void setPurchase(String type, String name, String id, int count, String channel,
                                   String currency, boolean success, int amount) {
        TeaAgent.record("purchase " + type + "|" + name + "|" + id + "|" + count + "|" + channel + "|"
                + currency + "|" + success + "|" + amount);
    }
}
