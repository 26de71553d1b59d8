/*
 * Stand-in for the maker's utility library (not served by any registry): package facts from
 * PackageManager, installing and launching apps.
 */
package com.torvato.open.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class AppUtils {

    public static String getAppVersionName(Context context) {
        return getAppInfo(context).getVersionName();
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApp(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static AppInfo getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        AppInfo info = new AppInfo();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo app = packageInfo.applicationInfo != null ? packageInfo.applicationInfo
                    : context.getApplicationInfo();
            info.versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            info.versionCode = packageInfo.versionCode;
            info.name = String.valueOf(app.loadLabel(pm));
            info.icon = app.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            info.icon = pm.getDefaultActivityIcon();
        }
        return info;
    }

    public static class AppInfo {
        private String name = "";
        private String versionName = "";
        private int versionCode;
        private Drawable icon;

        public String getName() {
            return name;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
