/*
 * Stand-in for the maker's utility library (not served by any registry): the IMEI from
 * TelephonyManager, "" when the system refuses it.
 */
package com.torvato.open.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
