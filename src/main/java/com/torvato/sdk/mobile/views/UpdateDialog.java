/*
 * Runs an in-app update prompt: the dialog shows release notes, starts or pauses an APK download
 * through OpenDownloadUtils, and mirrors its progress both in the dialog and in an ongoing
 * status-bar notification. Download callbacks post numbered messages to the shared handler, which
 * updates the views, the notification and the install step. The notification objects are created
 * only when the download reports its start, so the pause and progress paths check for them before
 * use. When a download succeeds, the install dialog is shown and this dialog is dismissed.
 */
package com.torvato.sdk.mobile.views;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torvato.open.main.OpenDownloadUtils;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.ToastUtil;
import com.torvato.sdk.framework.view.dialog.CommonDialog;
import com.torvato.sdk.msdk.controller.ApkUpdater;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.views.common.LoadingLineWithText;

import java.io.File;

public class UpdateDialog extends Dialog {

    private String downloadUrl;
    /**
     * Static, so every instance shares one value; showNotification overwrites it, and later
     * progress updates and cancels use whatever value was set last.
     */
    public static int notificationId = 1000;
    private String notice;
    private boolean forceUpdate;
    private Context context;
    private TextView noticeText;
    private Button startButton,hideButton;
    private LoadingLineWithText progressLine;
    private TextView sizeText,speedText;
    private View loadingView;
    /**
     * Decides whether the start button pauses or starts the download; set in startDownload and
     * cleared on pause or failure.
     */
    private boolean downloading = false;
    private NotificationManager notificationManager;
    private RemoteViews rv;
    private Notification notification;
    /**
     * Last whole-number percent from a progress message, reused by pauseDownload to freeze the
     * notification's bar at that point.
     */
    private int progress;
    /**
     * Captured in startUpdate and later shown in the notification's status text.
     */
    private String networkType = "";

    public UpdateDialog(Context context, boolean forceUpdate, String newVersionIntroduction, String url) {
        super(context);
        this.context = context;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = url;
        this.notice = newVersionIntroduction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and layout are looked up by name at runtime, so the resources must exist under
        // these exact names in the host app's package.
        getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme_main", "style", context));
        setContentView(CommonUtil.getResourcesID("torvato_update_dialog_content", "layout", context));

        noticeText = (TextView) findViewById(CommonUtil.getResourcesID("update_notice", "id", context));
        sizeText = (TextView) findViewById(CommonUtil.getResourcesID("update_size", "id", context));
        speedText = (TextView) findViewById(CommonUtil.getResourcesID("update_speed", "id", context));
        startButton = (Button) findViewById(CommonUtil.getResourcesID("update_start", "id", context));
        hideButton = (Button) findViewById(CommonUtil.getResourcesID("update_hide", "id", context));
        progressLine = (LoadingLineWithText) findViewById(CommonUtil.getResourcesID("update_progress", "id", context));
        loadingView = findViewById(CommonUtil.getResourcesID("update_loadingview", "id", context));

        // Without an introduction text, the layout's default text stays in place.
        if (!TextUtils.isEmpty(notice)) {
            noticeText.setText(notice);
        }


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button acts as a toggle: while downloading it pauses and resets its label,
                // otherwise it goes through startUpdate's network checks.
                if (downloading) {
                    downloading = false;
                    startButton.setText(getString("torvato_update_start"));
                    pauseDownload(downloadUrl);
                } else {
                    startUpdate(downloadUrl);
                }

            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the download even when the dialog is being hidden, so the transfer
                // continues in the background with only the notification visible.
                startUpdate(downloadUrl);
                // For a forced update the dialog stays up and the user is sent to the home screen
                // instead, so the game cannot be used until the update is done.
                if (forceUpdate) {
                    goHome();
                } else {
                    dismiss();
                }

            }
        });

        // A forced update also blocks the back key; a normal one can still be cancelled, but not
        // by tapping outside.
        setCanceledOnTouchOutside(false);
        if (forceUpdate) {
            setCancelable(false);
        }

    }
    /**
     * Starting the home category with NEW_TASK works from a non-Activity context and moves the
     * game to the background without finishing it.
     */
    private void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(home);
    }

    /**
     * Builds the ongoing notification with a custom RemoteViews layout showing the app icon and
     * name; tapping it relaunches the app's launch activity.
     */
    void showNotification() {

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.tickerText = "游戏更新";
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;

        int layout_notification = CommonUtil.getResourcesID(
                "torvato_update_notification", "layout", context);
        int id_icon = CommonUtil.getResourcesID("update_icon", "id", context);
        int id_name = CommonUtil.getResourcesID("update_name", "id", context);
        rv = new RemoteViews(context.getPackageName(), layout_notification);
        // The cast assumes the app icon is a BitmapDrawable.
        rv.setImageViewBitmap(id_icon, ((BitmapDrawable) CommonUtil.getAppIcon(context)).getBitmap());
        String appName = CommonUtil.getAppName(context);
        rv.setTextViewText(id_name, appName);

        notification.contentView = rv;

        Intent contentIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = intent;

        // Notification id is derived from the digits of the game ids (letters and zeros removed, at most 8 digits)
        String taskId = SdkPrefs.getGameId(context) + SdkPrefs.getGamePid(context) + SdkPrefs.getGameMid(context);
        log("通知栏任务ID：" + taskId);
        // Example: ids "a10", "20" and "3" join to "a10203", become "10203" after removing
        // letters, then "123" after removing zeros, so the id is 123; the 8-digit cap keeps the
        // result within int range.
        taskId = taskId.replaceAll("[a-zA-Z]", "");
        taskId = taskId.replaceAll("0", "");
        if (taskId.length() > 8) {
            taskId = taskId.substring(0, 8);
        }
        notificationId = Integer.parseInt(taskId);
        log("启动通知栏进度框:" + notificationId);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Guards the download with a network check: no network shows a toast, Wi-Fi downloads at once,
     * and any other type first asks for confirmation in a non-cancellable CommonDialog.
     */
    public void startUpdate(final String url) {
        networkType = CommonUtil.getNetWorkTypeName(context);

        if ("NO_NETWORK".equals(networkType)||"UNKNOWN".equals(networkType)) {
            ToastUtil.showToast(context, "当前无网络");
        }else {
            if ("WIFI".equals(networkType)) {
                startDownload(url);
            } else {
                final CommonDialog dialog = new CommonDialog(context);
                dialog.setTitle("下载提示")
                        .setMessage("您当前出于移动网络，继续下载游戏吗?")
                        .setPositiveButton("继续", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                startDownload(url);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                            }
                        });

                dialog.setCancelable(false);
                dialog.show();//显示对话框
            }
        }


    }

    /**
     * An empty download directory aborts with a failure toast before any UI state changes.
     * Otherwise the loading area is shown, the button switches to its stop label, and the download
     * is keyed by the file name taken from the URL.
     */
    public void startDownload(final String url){
        String downloadDir = ApkUpdater.getDownloadDir(context);
        if (TextUtils.isEmpty(downloadDir)){
            ApkUpdater.showToast(context,getString("torvato_update_fail"));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        downloading = true;
        startButton.setText(getString("torvato_update_stop"));

        log("准备下载："+url);
        final String fileName = ApkUpdater.getApkFileName(url);
        String path = downloadDir+fileName;
        log("存储位置："+path);
        OpenDownloadUtils.getInstance().download(fileName, url, new OpenDownloadUtils.OpenDownLoadCallBack() {
            @Override
            public void onStart() {
                log("下载开始:" + url);
                // Message 3 creates the notification, so no progress is shown in the status bar
                // until the library reports the start.
                handler.obtainMessage(3).sendToTarget();
            }

            @Override
            public void onSuccess(File file) {
                log("下载成功:" + file.getAbsolutePath());
                // Stores the size and digest under the file name so that ApkUpdater can check the
                // saved APK later.
                ApkUpdater.saveLong(context,fileName,file.length());
                ApkUpdater.saveDigest(context,fileName,file);
                handler.obtainMessage(0, file).sendToTarget();
            }

            @Override
            public void onLoading(long total, long current, long downloadSpeed, float percent) {
                log("下载中:" + total + "/" + current + "  百分比：" + percent + "速度：" + downloadSpeed);
                // Progress is packed as "total_current_speed_percent", for example
                // "2048_1024_512_50.0", and is parsed back by message 1.
                if (current<=total){
                    String data = total + "_" + current + "_" + downloadSpeed + "_" + percent;
                    handler.obtainMessage(1, data).sendToTarget();
                }
            }

            @Override
            public void onFail(String errorInfo) {
                log("下载失败：" + errorInfo);
                handler.obtainMessage(2, errorInfo).sendToTarget();
                downloading = false;
                startButton.setText(getString("torvato_update_start"));
            }
        });
    }

    /**
     * Updates the notification to a paused state at the last known percent, if it exists, then
     * asks the download library to pause the same URL.
     */
    public void pauseDownload(String url) {
        log("暂停下载");
        if (notificationManager != null) {

            int id_text = CommonUtil.getResourcesID("update_text", "id", context);
            int id_progress = CommonUtil.getResourcesID("update_progress", "id", context);
            rv.setTextViewText(id_text, "已暂停");
            rv.setProgressBar(id_progress, 100, progress, false);
            notification.contentView = rv;

            notificationManager.notify(notificationId, notification);
        }
        OpenDownloadUtils.getInstance().pause(url);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the dialog; download callbacks post here so that view changes run on that thread.
     * Codes: 0 success, 1 progress, 2 failure, 3 started.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:  // 完成apk下载
                    File apk = (File) msg.obj;
                    // A missing or empty file counts as a failure, and the dialog stays open.
                    if (apk != null && apk.length() > 0) {
                        ApkUpdater.showToast(context, getString("torvato_update_complete") + apk.getAbsoluteFile().toString());
                        ApkUpdater.showInstallDialog(forceUpdate,context,apk);
                        dismiss();
                    } else {
                        ApkUpdater.showToast(context,getString("torvato_update_fail"));
                    }
                    break;

                case 1:  //下载进度
                    String data = (String) msg.obj;
                    if (!TextUtils.isEmpty(data)) {
                        // Anything other than exactly four fields is ignored; the parse calls
                        // assume numeric fields.
                        String dataArray[] = data.split("_");
                        if (dataArray!=null&&dataArray.length==4){
                            String totalSize = formatSize(Long.parseLong(dataArray[0]));
                            String currentSize = formatSize(Long.parseLong(dataArray[1]));
                            String speed = formatSize(Long.parseLong(dataArray[2]))+"/s";
                            float percent = Float.parseFloat(dataArray[3]);
                            // Truncates the percent, so 99.9 shows as 99 and the finished status
                            // appears only at exactly 100.
                            progress = (int)percent;
                            sizeText.setText(totalSize+"/"+currentSize);
                            speedText.setText(speed);
                            progressLine.setValue(progress);

                            if (notificationManager != null) {
                                int id_text = CommonUtil.getResourcesID("update_text", "id", context);
                                int id_progress = CommonUtil.getResourcesID("update_progress", "id", context);
                                String status;
                                if (progress == 100){
                                    status = "已完成";
                                }else if ("0B/s".endsWith(speed)){
                                    status = "已暂停";
                                }else {
                                    status = networkType+"   "+totalSize+"/"+currentSize+"   "+speed;
                                }

                                rv.setTextViewText(id_text, status);
                                rv.setProgressBar(id_progress, 100, progress, false);
                                notification.contentView = rv;
                                notificationManager.notify(notificationId, notification);
                            }
                        }

                    }
                    break;
                case 2:
                    String errorInfo = (String) msg.obj;
                    ApkUpdater.showToast(context, getString("torvato_update_fail")+":" + errorInfo);
                    // The failed download's notification is removed.
                    if (notificationManager != null) {
                        notificationManager.cancel(notificationId);
                    }
                    break;
                case 3:
                    showNotification();
                    // Records under the notification id that an update download has started.
                    MConfigManager.setUpdateStartState(context,notificationId+"",true);
                    break;

            }
        }
    };

    /**
     * Uses integer division with 1024-based units, so fractions are dropped: 1,572,864 bytes gives
     * "1MB" and 1023 gives "1023B".
     */
    public String formatSize(long size) {
        String result;
        if (size >= 1024 * 1024 * 1024) {
            result = size / (1024 * 1024 * 1024) + "GB";
        } else if (size >= 1024 * 1024) {
            result = size / (1024 * 1024) + "MB";
        } else if (size >= 1024) {
            result = size / 1024 + "KB";
        } else {
            result = size + "B";
        }
        return result;
    }

    /**
     * Returns an empty string when there is no context instead of looking up the resource.
     */
    private String getString(String name) {
        if (context != null) {
            return CommonUtil.getStringByName(name, context);
        } else {
            return "";
        }
    }
    private void log(String msg){
        Log.i("torvato_UpdateDialog->",msg);
    }
}
