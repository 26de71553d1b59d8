/*
 * Builds an MAppBean from the ini. loadAppBean reads the file through CommonUtil and checks gid,
 * pid, mid and sdkversion in order. It writes those four to SpStorage.SdkPrefs and copies them,
 * with the debug flag, into the bean. A failed check only shows a toast; the values, empty or not,
 * are still stored and returned. Null comes back only when no Properties were read.
 */
package com.torvato.sdk.m.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvato.sdk.framework.model.SpStorage;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.m.model.bean.MAppBean;

import java.util.Properties;

/**
 * Reads the game identity from the assets file torvatoGame.ini and copies it into preferences and
 * an MAppBean.
 */
public class GameIniLoader {

    /**
     * Public and mutable, so changing it changes which asset is read, yet the toast texts still
     * name torvatoGame.ini.
     */
    public static String fileName = "torvatoGame.ini";

    public static MAppBean loadAppBean(Context context) {
        MAppBean appBean = new MAppBean();
        Properties properties = CommonUtil.readPropertites(context, fileName);
        if (null != properties) {
            String gid = properties.getProperty("gid");
            String pid = properties.getProperty("pid");
            String mid = properties.getProperty("mid");
            String sdkVersion = properties.getProperty("sdkversion");
            String sdkDebug = properties.getProperty("sdk_debug");

            // Only the first failing check shows a toast: with gid and pid both empty, just the
            // gid message appears.
            if (TextUtils.isEmpty(gid)) {
                showToast(context, "please cheak assets/torvatoGame.ini，gid is null!");
            } else if (TextUtils.isEmpty(pid)) {
                showToast(context, "please cheak assets/torvatoGame.ini，pid  is null!");
            } else if (TextUtils.isEmpty(mid)) {
                showToast(context, "please cheak assets/torvatoGame.ini，mid  is null!");
            } else if (TextUtils.isEmpty(sdkVersion)) {
                showToast(context, "please cheak assets/torvatoGame.ini，sdkversion is null!");
            } else if (!"1.0.0".equals(sdkVersion)) {
                // The version is compared once gid, pid, mid and sdkversion are all present.
                showToast(context,"please cheak assets/torvatoGame.ini，sdkversion is old!");
            } else if (TextUtils.isEmpty(sdkDebug)) {
                // Reached only when every earlier check passed; otherwise an empty sdk_debug stays
                // as read, which the debug test below also treats as off.
                sdkDebug = "0";
            }

            SpStorage.SdkPrefs.setGameId(context,gid);
            SpStorage.SdkPrefs.setGamePid(context,pid);
            SpStorage.SdkPrefs.setGameMid(context,mid);
            SpStorage.SdkPrefs.setSdkVersion(context,sdkVersion);

            appBean.setGid(gid);
            appBean.setPid(pid);
            appBean.setMid(mid);
            appBean.setSdkVer(sdkVersion);
            // Debug is on only for the exact string "1"; "true", "0" or a missing value all give
            // false.
            appBean.setDebug("1".equals(sdkDebug));
            return appBean;
        } else {
            return null;
        }
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
