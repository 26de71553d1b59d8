/*
 * Decides whether an update package already on disk can be installed or must be fetched again, and
 * shows the install prompt. Facts about a package live in the private "update_pref" preferences
 * under its derived file name: saveLong stores its byte length and saveDigest its SHA-256 hex.
 * installOrDownloadApk derives that name from the update URL and builds the path under
 * getDownloadDir. It reuses the file only when both stored values still match; otherwise it opens
 * UpdateDialog with the URL. The helpers are all static and share state only through those
 * preferences.
 */
package com.torvato.sdk.msdk.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.torvato.sdk.framework.codec.HexEncoder;
import com.torvato.sdk.framework.view.dialog.CommonDialog;
import com.torvato.sdk.mobile.views.UpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * apk更新下载辅助类
 * */
public class ApkUpdater {

    // 把更新信息保存起来，方便比较
    public static void saveLong(Context context, String fileName, long fileLength) {
        SharedPreferences sp = context.getSharedPreferences("update_pref", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong(fileName, fileLength);
        // commit writes synchronously, so a check made right after this call already sees the new
        // length.
        edit.commit();
    }

    public static long getLong(Context context, String fileName) {
        SharedPreferences sp = context.getSharedPreferences("update_pref", Context.MODE_PRIVATE);
        // A name that was never saved reads as 0.
        return sp.getLong(fileName, 0);
    }

    // 下载完成时记下安装包的SHA-256，再次提示安装前据此校验文件未被替换
    public static void saveDigest(Context context, String fileName, File file) {
        // The key is the file name plus "_sha256", so the digest sits beside the length entry for
        // the same file without overwriting it.
        context.getSharedPreferences("update_pref", Context.MODE_PRIVATE).edit()
                .putString(fileName + "_sha256", getFileDigest(file)).commit();
    }

    public static String getDigest(Context context, String fileName) {
        return context.getSharedPreferences("update_pref", Context.MODE_PRIVATE).getString(fileName + "_sha256", null);
    }

    public static String getFileDigest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks so the package is never held in memory whole, and hashes only
            // the n bytes actually read on each pass.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return HexEncoder.encode(digest.digest());
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, yields an empty string instead of
            // throwing.
            return "";
        }
    }


    /**
     * 参数1:上下文
     * 参数2:是否强制更新
     * 参数3:更新提示信息
     * 参数4:更新地址，用以生成文件名
     */
    public static void installOrDownloadApk(final Context context,
                                            boolean forceUpdate, String message, String updateUrl) {
        //获取apk文件名
        String fileName = getApkFileName(updateUrl);
        // The derived name serves both as the file name on disk and as the preference key for its
        // length and digest.
        String filePath = ApkUpdater.getDownloadDir(context) + fileName;

        File file = new File(filePath);
        // All three checks must pass. A digest that was never saved reads as null, which can't
        // equal the string from getFileDigest, so an unrecorded file is never reused.
        if (file.exists() && ApkUpdater.getLong(context, fileName) == file.length()
                && getFileDigest(file).equals(getDigest(context, fileName))) {
            showInstallDialog(forceUpdate,context, file);
        } else
        /*
         * 下载
         */
        {
            // Any missing file, length mismatch or digest mismatch falls through to here.
            new UpdateDialog(context, forceUpdate, message, updateUrl).show();
        }
    }

    /**
     * @name getApkFileName
     * @description
     * @describe 根据url 获取apk文件名字
     */
    public static String getApkFileName(String url) {
        String apkFileName = null;
        // A null or empty URL leaves the name null.
        if (url != null && !"".equals(url)) {
            apkFileName = url.substring(url.lastIndexOf("/") + 1);

            if (!TextUtils.isEmpty(apkFileName)) {
                apkFileName = apkFileName.replaceAll("[^\\w]", "");
                apkFileName += ".apk";
            } else {
                // A URL ending in "/" has an empty last segment, so the name becomes a 14-digit
                // timestamp plus "_update.apk".
                apkFileName = getTimestamp() + "_update.apk";
            }
        }
        return apkFileName;
    }

    public static String getDownloadDir(final Context context) {
        String dir = "";
        // Only a mounted external volume is used; otherwise the method returns null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 创建根路径目录
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download";
            File file = new File(dir);
            try {
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The trailing separator lets callers append a file name directly.
            dir = file.getAbsolutePath() + File.separator;
        } else
        // 外部存储不可用
        {
            dir = null;

        }
        return dir;
    }

    //安装apk
    public static void installApk(Context context, File file) {
        Intent intent = new Intent();
        // NEW_TASK is needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //动作
        intent.setAction(Intent.ACTION_VIEW);
        //文件类型和该文件的位置
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        //通过上下文对象开启意图
        context.startActivity(intent);
    }

    /**
     * @name showInstallDialog
     * @description
     * @describe 显示安装提示对话框，确定后安装apk，未做完整性校验
     */
    public static void showInstallDialog(final boolean force, final Context context, final File file) {
        if (file != null) {
            // Only the path suffix is checked here; a path not ending in ".apk" gets the
            // damaged-package toast instead of a dialog.
            if (file.getAbsolutePath().endsWith(".apk")) {
                final CommonDialog dialog = new CommonDialog(context);
                dialog.setTitle("更新提示")
                        .setMessage("更新包已经下载完成，请继续安装。")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE))
                                        .cancel(UpdateDialog.notificationId);
                                installApk(context,file);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In forced mode, Cancel only shows a toast and leaves the dialog open.
                        if (force) {
                            showToast(context, "为了更好的游戏体验，当前版本需要更新后才能继续游戏.");
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                if (force) {
                    // Together with the Cancel handling, this keeps a forced prompt from being
                    // closed by Back or by an outside tap.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.show();
            } else {
                showToast(context, "游戏安装包已破\u57d9，请重新下载");
            }
        } else {
            showToast(context, "游戏安装包不存在");
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //获取时间戳
    public static String getTimestamp() {
        // Local time to the second; two calls within the same second return the same string.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return sDateFormat.format(new Date());
    }
}
