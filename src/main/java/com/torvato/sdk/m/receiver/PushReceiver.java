/*
 * Uses system broadcasts such as boot, screen unlock, connectivity changes and package removal as
 * triggers to fetch push messages and show them as notifications. Each trigger that fires calls
 * requestPush, which checks a time gate kept in SharedPreferences, then requests the server. It
 * checks the reply's code in parseHttpResponse and turns each data entry into a Bundle in
 * parsePushList. handlePush and loadNotifyImage download the small and big images through Handler
 * callbacks before a big-picture or big-text notification is built. onReceive stores the context
 * and icon id in fields these later callbacks read.
 */
package com.torvato.sdk.m.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.msdk.http.ApiRequests;
import com.torvato.sdk.m.interfaces.MsdkCallback;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.m.model.constant.MsdkConstant;
import com.torvato.sdk.mobile.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

  /**
   * Set on each onReceive and read later by the notification builders, which may run from download
   * callbacks after onReceive has returned.
   */
  private Context context;
  /**
   * Drawable id of torvato_floatbutton_logo, looked up by name on each broadcast and used as the
   * small icon of every notification.
   */
  int iconResId;

  @Override
  public void onReceive(Context context, Intent intent) {
    this.context = context;
    String action = intent.getAction();
    iconResId = CommonUtil.getResourcesID("torvato_floatbutton_logo", "drawable", context);
    if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
      logPush("\u63a8\u9001\uff0c\u89e6\u53d1\u4e86:ACTION_BOOT_COMPLETED");
      requestPush(context);
    } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
      logPush("\u63a8\u9001\uff0c\u89e6\u53d1\u4e86:ACTION_BOOT_COMPLETED");
      requestPush(context);
    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
      logPush("\u63a8\u9001\uff0c\u89e6\u53d1\u4e86:ACTION_USER_PRESENT");
      requestPush(context);
    } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(
        WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
      logPush("\u63a8\u9001\uff0c\u89e6\u53d1\u4e86:" + action);
      ConnectivityManager connectivityManager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      // Either may be null on devices without that network type.
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

      NetworkInfo.State wifiState = null;
      NetworkInfo.State mobileState = null;
      if (wifiInfo != null) {
        wifiState = wifiInfo.getState();
      }
      if (mobileInfo != null) {
        mobileState = mobileInfo.getState();
      }
      // 网络状态未知或任一网络已连接时发起推送
      if (wifiState == null
          || mobileState == null
          || NetworkInfo.State.CONNECTED == wifiState
          || NetworkInfo.State.CONNECTED == mobileState) {
        // This branch is reached when either state is unknown or connected. For example, a device
        // without a mobile network has mobileState null, so even a DISCONNECTED Wi-Fi state
        // triggers a request.
        logPush("\u63a8\u9001\uff0c\u89e6\u53d1\u4e86:CONNECTIVITY_ACTION");
        requestPush(context);
      }
    } else if (action.equals(Intent.CATEGORY_LAUNCHER)) {
      logPush("\u63a8\u9001\uff0c\u89e6\u53d1\u4e86:android.intent.category.LAUNCHER");
      requestPush(context);
    } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
      logPush("\u63a8\u9001\uff0c\u89e6\u53d1\u4e86:android.intent.action.PACKAGE_REMOVED");
      requestPush(context);
    }
  }

  private void requestPush(Context context) {
    logPush("\u8c03\u7528push");
    // The gate is checked before any network call. When it opens on elapsed time, isPushTime also
    // records the current time, so the next trigger within the delay is refused unless delaying is
    // switched off.
    if (!isPushTime(context)) {
      logPush("\u63a8\u9001\u65f6\u95f4\u672a\u5230");
      return;
    }
    logPush("\u53d1\u8d77Push \u8bf7\u6c42");
    // One ApiRequests instance serves both the status request and the error reports made from its
    // callbacks, hence final.
    final ApiRequests apiRequests = new ApiRequests(context);
    // There are three nested stages, each with its own failure message: the request itself, the
    // response code check and the list parsing. The innermost onSuccess is empty, so a successful
    // run reports nothing.
    apiRequests.requestAppActiveStatus(false, new HttpCallBack() {
      @Override
      public void onSuccess(String response) {
        parseHttpResponse(response, new HttpCallBack() {
          @Override
          public void onSuccess(String response) {
            parsePushList(response, new MsdkCallback() {
              @Override
              public void onSuccess(Bundle bundle) { }

              @Override
              public void onFail(String msg) {
                logPush("\u63a8\u9001\u6570\u636e\u5931\u8d25:" + msg);
                apiRequests.reportError(MsdkConstant.ERROR_ACTION_PUSH, "\u63a8\u9001\u6570\u636e\u5931\u8d25:" + msg);
              }
            });
          }

          @Override
          public void onFail(int errCode, String errMsg) {
            logPush("\u63a8\u9001\u72b6\u6001\u5931\u8d25:" + errMsg);
            apiRequests.reportError(MsdkConstant.ERROR_ACTION_PUSH, "\u63a8\u9001\u72b6\u6001\u5931\u8d25:" + errMsg);
          }
        });
      }

      @Override
      public void onFail(int errCode, String errMsg) {
        logPush("\u63a8\u9001\u8bf7\u6c42\u5931\u8d25:" + errMsg);
        apiRequests.reportError(MsdkConstant.ERROR_ACTION_PUSH, "\u63a8\u9001\u8bf7\u6c42\u5931\u8d25:" + errMsg);
      }
    });
  }

  private void logPush(String msg) {
    LogUtil.warnWithTag("PushReceiver", msg);
  }

  /**
   * Both code and msg must be present. Code 200 passes the whole original text on to onSuccess,
   * and any other code passes code and msg to onFail. Unparsable text or a missing field ends in
   * onFail with -1.
   */
  public void parseHttpResponse(String json, HttpCallBack httpCallBack) {
    try {
      JSONObject jsonObject = new JSONObject(json);
      int code = jsonObject.getInt("code");
      String msg = jsonObject.getString("msg");
      if (code == 200) {
        httpCallBack.onSuccess(json);
      } else {
        httpCallBack.onFail(code, msg);
      }
    } catch (Exception e) {
      e.printStackTrace();
      httpCallBack.onFail(-1, "\u63a8\u9001\u6570\u636e\u89e3\u6790\u9519\u8bef");
    }
  }

  /**
   * Each entry of data becomes a Bundle handed straight to handlePush. An empty array shows
   * nothing and calls neither callback method. A parsing error stops the loop and calls onFail,
   * but entries before it have already been shown.
   */
  public void parsePushList(String json, MsdkCallback callback) {
    try {
      JSONObject jsonObject = new JSONObject(json);
      JSONArray resultArray = jsonObject.getJSONArray("data");
      if (resultArray.length() >= 1) {
        for (int i = 0; i < resultArray.length(); i++) {
          JSONObject appObject = resultArray.getJSONObject(i);
          // Through the helpers below, a missing id gives 0 and a missing string field gives null.
          int databaseId = getJsonInt(appObject, "id");
          String title = getJsonString(appObject, "push_title");
          String desc = getJsonString(appObject, "push_desc");
          // push_type arrives as a string. If it is absent, parseInt(null) throws
          // NumberFormatException, which ends the whole loop in the catch below.
          int type = Integer.parseInt(getJsonString(appObject, "push_type"));
          String targetUrl = getJsonString(appObject, "dst_url");
          String smallIcon = getJsonString(appObject, "icon_url");
          String bigIcon = getJsonString(appObject, "img_url");
          String package_name = getJsonString(appObject, "package_name");

          Bundle bundle = new Bundle();
          bundle.putInt("push_id", databaseId);
          bundle.putString("push_title", title);
          bundle.putString("push_desc", desc);
          bundle.putInt("push_type", type);
          bundle.putString("dst_url", targetUrl);
          bundle.putString("icon_url", smallIcon);
          bundle.putString("img_url", bigIcon);
          bundle.putString("package_name", package_name);

          handlePush(bundle);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail("\u89e3\u6790\u63a8\u9001\u6570\u636e\u65f6\u53d1\u751f\u9519\u8bef.");
    }
  }

  /**
   * Chooses the large icon. With no icon_url the app icon is used at once; otherwise the icon is
   * downloaded, and the app icon is the fallback if the download reports -1.
   */
  private void handlePush(Bundle bundle) {
    LogUtil.debugWithTag("PushReceiver", "start push:" + bundle.toString());
    final int push_id = bundle.getInt("push_id");
    final String push_title = bundle.getString("push_title");
    final String push_desc = bundle.getString("push_desc");
    final int push_type = bundle.getInt("push_type");
    final String targetUrl = bundle.getString("dst_url");

    final String smallUrl = bundle.getString("icon_url");
    final String bigUrl = bundle.getString("img_url");
    final String package_name = bundle.getString("package_name");

    // The cast assumes the app icon is a BitmapDrawable and throws for any other drawable type.
    final Bitmap appIcon = ((BitmapDrawable) CommonUtil.getAppIcon(context)).getBitmap();
    if (smallUrl == null || "".equals(smallUrl)) {
      // This path passes an empty package name, so for push type 1 a tap can only open dst_url,
      // whereas the download paths pass package_name.
      showPushByType(push_id, push_type, appIcon, push_title, push_desc, targetUrl, "", bigUrl);
      return;
    }
    // downLoadBitmap reports through the Handler: what 1 carries the Bitmap in obj and -1 means
    // failure. Any other code is ignored and shows nothing.
    CommonUtil.downLoadBitmap(smallUrl, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 1:
            Bitmap smallBitmap = (Bitmap) msg.obj;
            showPushByType(push_id, push_type, smallBitmap, push_title, push_desc, targetUrl,
                package_name, bigUrl);
            break;
          case -1:
            showPushByType(push_id, push_type, appIcon, push_title, push_desc, targetUrl,
                package_name, bigUrl);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Type 1 keeps the package name, so a tap can launch an installed app. Type 2 passes null, so a
   * tap can only open the URL. Any other type is dropped without a notification.
   */
  public void showPushByType(final int push_id, final int push_type,
      final Bitmap appIcon, String push_title, String push_desc, String targetUrl,
      String package_name, String bigUrl) {
    switch (push_type) {
      case 1:
        loadNotifyImage(push_id, appIcon, push_title, push_desc, targetUrl, package_name, bigUrl);
        break;

      case 2:
        loadNotifyImage(push_id, appIcon, push_title, push_desc, targetUrl, null, bigUrl);
        break;

      default:
        break;
    }
  }

  /**
   * 根据bigUrl的不同选择大图或者大文本
   */

  public void loadNotifyImage(final int id,
      final Bitmap appIcon, final String push_title,
      final String push_desc, final String targetUrl,
      final String package_name, final String bigUrl) {
    // No big image URL, or a failed download, gives a big-text notification; a successful download
    // gives a big-picture one.
    if (bigUrl == null || "".equals(bigUrl)) {
      showBigTextNotification(id, push_title, push_desc, appIcon, targetUrl, package_name);
      return;
    }
    CommonUtil.downLoadBitmap(bigUrl, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 1:
            Bitmap remoteBitmap = (Bitmap) msg.obj;
            showBigPictureNotification(id, push_title, push_desc, remoteBitmap, appIcon, targetUrl,
                package_name);
            break;
          case -1:
            showBigTextNotification(id, push_title, push_desc, appIcon, targetUrl, package_name);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * 显示大图
   */
  private void showBigPictureNotification(int id, String push_title, String push_desc,
      Bitmap bigPicture, Bitmap largeIcon, String targetUrl, String package_name) {
    // largeIcon is the downloaded small icon or the app icon.
    NotificationManager mNotificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
    bigPictureStyle.setBigContentTitle(push_title).setSummaryText(push_desc)  //设置摘要
        .bigPicture(bigPicture);//设置大图

    Notification.Builder notificationBuilder = new Notification.Builder(context);
    notificationBuilder.setLargeIcon(largeIcon);
    notificationBuilder.setSmallIcon(iconResId);
    notificationBuilder.setTicker(push_title);

    notificationBuilder.setContentTitle(push_title);
    notificationBuilder.setContentText(push_desc);
    notificationBuilder.setContentInfo("");

    notificationBuilder.setStyle(bigPictureStyle);
    notificationBuilder.setAutoCancel(true);
    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

    // The tap target is chosen in order. If package_name is non-empty and the package is
    // installed, a tap launches that app. Otherwise a non-empty targetUrl is opened with a VIEW
    // intent. If neither holds, no tap action is set.
    if (package_name != null && !"".equals(package_name)
        && CommonUtil.checkPackInstalled(context, package_name)) {
      Intent selectInent = context.getPackageManager().getLaunchIntentForPackage(package_name);
      PendingIntent contentIntent = PendingIntent
          .getActivity(context, 0, selectInent, PendingIntent.FLAG_UPDATE_CURRENT);
      notificationBuilder.setContentIntent(contentIntent);
    } else if (targetUrl != null && !"".equals(targetUrl)) {
      Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
      PendingIntent resultPendingIntent = PendingIntent
          .getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      notificationBuilder.setContentIntent(resultPendingIntent);
    }
    Notification notification = notificationBuilder.build();
    // The server id is the notification id, so a push with the same id replaces the earlier
    // notification. Entries without an id all share 0.
    mNotificationManager.notify(id, notification);
  }

  /**
   * 显示大文本
   */
  private void showBigTextNotification(int id, String push_title, String push_desc,
      Bitmap appIcon, String targetUrl, String package_name) {

    NotificationManager mNotificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);

    // The layout is the same as the big-picture version except for the style: the full description
    // is shown expanded instead of an image.
    Notification.BigTextStyle textStyle = new Notification.BigTextStyle();
    textStyle.setBigContentTitle(push_title).bigText(push_desc);

    Notification.Builder notificationBuilder = new Notification.Builder(context);
    notificationBuilder.setLargeIcon(appIcon);
    notificationBuilder.setSmallIcon(iconResId);
    notificationBuilder.setTicker(push_title);

    notificationBuilder.setContentTitle(push_title);
    notificationBuilder
        .setContentText(push_desc);
    notificationBuilder.setContentInfo("");

    notificationBuilder.setStyle(textStyle);
    notificationBuilder.setAutoCancel(true);
    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

    // Same tap-target order as in showBigPictureNotification.
    if (package_name != null && !"".equals(package_name)
        && CommonUtil.checkPackInstalled(context, package_name)) {
      Intent selectInent = context.getPackageManager().getLaunchIntentForPackage(package_name);
      PendingIntent contentIntent = PendingIntent
          .getActivity(context, 0, selectInent, PendingIntent.FLAG_UPDATE_CURRENT);
      notificationBuilder.setContentIntent(contentIntent);
    } else if (targetUrl != null && !"".equals(targetUrl)) {
      Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
      PendingIntent resultPendingIntent = PendingIntent
          .getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      notificationBuilder.setContentIntent(resultPendingIntent);
    }
    Notification notification = notificationBuilder.build();
    mNotificationManager.notify(id, notification);
  }


  /**
   * 记录推送时间
   */
  public static void savePushTime(Context context) {
    // Stores milliseconds since the epoch under push_time in the private pref_push_time file;
    // commit writes synchronously.
    SharedPreferences push_time = context.getSharedPreferences("pref_push_time",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = push_time.edit();
    editor.putLong("push_time", System.currentTimeMillis());
    editor.commit();
  }

  public static long getLastPushTime(Context context) {
    SharedPreferences push_time = context.getSharedPreferences("pref_push_time",
        Context.MODE_PRIVATE);
    // Returns 0 when nothing has been saved, so the first check counts the whole epoch as elapsed
    // and opens the gate.
    return push_time.getLong("push_time", 0);
  }

  /**
   * 判断推送时间是否达到
   */
  public static boolean isPushTime(Context context) {
    // There are two ways through. If more than getPushDelayTime has passed since the saved time,
    // the time is saved and true is returned. Otherwise the result is true only when delaying is
    // off, and then no time is saved. For example, with a delay of 3600000 ms and a last push
    // 600000 ms ago, the gate stays shut while getIsPushDelay is true.
    long currentTime = System.currentTimeMillis();
    long lastTime = getLastPushTime(context);
    if ((currentTime - lastTime) > MConfigManager.getPushDelayTime(context)) {
      savePushTime(context);
      return true;
    }
    return !MConfigManager.getIsPushDelay(context);
  }

  /**
   * 复用方法
   */
  private String getJsonString(JSONObject dataObj, String tag) throws JSONException {
    // A missing key or a null object gives null rather than an exception; a present key is read
    // with getString.
    if (dataObj != null && dataObj.has(tag)) {
      return dataObj.getString(tag);
    }
    return null;
  }

  private int getJsonInt(JSONObject dataObj, String tag) throws JSONException {
    // A missing key gives 0; a present value that is not numeric makes getInt throw JSONException.
    if (dataObj != null && dataObj.has(tag)) {
      return dataObj.getInt(tag);
    }

    return 0;
  }
}
