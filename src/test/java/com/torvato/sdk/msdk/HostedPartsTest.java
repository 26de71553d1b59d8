/*
 * Tests SDK parts that run outside the game's own calls: the platform plug-in login through
 * MReqPublic.mLogin and mLoginSuccess, the push broadcast, the web activity and the forced update
 * download. setUp starts the server and tearDown stops it. Tests that need SDK setup call doInit
 * themselves. The push tests set the game key and the app-active URL directly, because no init
 * runs there. Server fields are set before each action to choose the reply, and results are read
 * from toasts, the top dialog, Robolectric shadows and the server's recorded requests.
 */
package com.torvato.sdk.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;

import com.torvato.sdk.DemoHost;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.web.SdkWebActivity;
import com.torvato.sdk.framework.web.SdkWebDialog;
import com.torvato.sdk.m.GameCallback;
import com.torvato.sdk.m.IFoxMsdk;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.mobile.views.ActivationDialog;
import com.torvato.sdk.mobile.views.UpdateDialog;
import com.torvato.sdk.msdk.controller.ApkUpdater;
import com.torvato.sdk.msdk.http.MReqPublic;
import com.torvato.sdk.msdk.http.UrlConfig;
import com.torvato.stub.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The platform plug-in's login, the push receiver, web pages and the update download. */
@RunWith(RobolectricTestRunner.class)
public class HostedPartsTest {

    private PlatformServer server;
    private Activity activity;
    private final GameCallback game = new GameCallback();

    @Before
    public void setUp() throws Exception {
        server = DemoHost.start("GAME_KEY");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DemoHost.activity = activity;
    }

    @After
    public void tearDown() {
        DemoHost.stop();
    }

    private String lastToast() {
        List<String> toasts = DemoHost.toasts();
        // Throws when no toast has been shown, so call it only once a toast is expected.
        return toasts.get(toasts.size() - 1);
    }

    @Test
    public void pluginLoginAsksForAnActivationCodeThatTheServerRefuses() {
        // askActivation makes the plug-in login ask for an activation code.
        server.askActivation = true;
        IFoxMsdk.getInstance().doInit(activity, "GAME_KEY", game);
        DemoHost.pump(4000);
        final List<String> result = new ArrayList<String>();
        final MLoginCallback pluginCallback = new MLoginCallback() {
            @Override public void onSuccess(Bundle bundle) { result.add("success:" + bundle.getString("token")); }
            @Override public void onFail(String msg) { result.add("fail:" + msg); }
            @Override public void onSwitch() { result.add("switch"); }
        };
        // The plug-in login sends its user data as partner_login_data, and a successful reply goes
        // to mLoginSuccess with the callback that collects results.
        MReqPublic.mLogin(activity, "plugin-user-1", new HttpCallBack() {
            @Override public void onSuccess(String content) { IFoxMsdk.getPlatform().mLoginSuccess(content, pluginCallback); }
            @Override public void onFail(int code, String msg) { result.add("fail:" + msg); }
        }, false);
        DemoHost.pump(2500);
        assertEquals("plugin-user-1", server.last("/m/login").params.get("partner_login_data"));
        // Every shown dialog is searched, not just the top one, because the activation dialog ends
        // up on top.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> DemoHost.texts(d.getWindow().getDecorView()).contains("请牢记您的账号")));
        ActivationDialog activation = (ActivationDialog) DemoHost.top();
        assertNotNull(server.last("/m/checkActiveCode"));

        // An empty code is refused with a toast and no pump, so no request is sent.
        DemoHost.press("进入游戏");
        assertEquals("激活码不可以为空", lastToast());
        DemoHost.type("activation_edittext_input", "ANY-CODE");
        DemoHost.press("进入游戏");
        DemoHost.pump(1500);
        assertEquals("ANY-CODE", server.last("/m/activeCode").params.get("active_code"));
        // A refused code leaves the dialog open with the failure text, and the login callback has
        // not fired yet.
        assertTrue(DemoHost.texts(activation.getWindow().getDecorView()).contains("激活失败"));
        assertTrue(activation.isShowing());
        assertTrue(result.isEmpty());

        // Dismissing the activation dialog completes the login, and the callback receives a token.
        activation.dismiss();
        DemoHost.pump(100);
        assertTrue(result.toString(), result.get(0).startsWith("success:"));
    }

    /**
     * USER_PRESENT is the broadcast this test uses to start the push fetch, and the pump lets its
     * request and notifications finish.
     */
    private void broadcastPush() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        DemoHost.pump(1500);
    }

    @Test
    public void pushBroadcastShowsNotificationsOncePerDelay() {
        Context app = RuntimeEnvironment.getApplication();
        SdkPrefs.setGameKey(app, "GAME_KEY");
        UrlConfig.appActiveUrl = DemoHost.base + "/m/appActive";
        // Two push entries should become two notifications.
        server.pushList = "[{\"id\":1,\"push_title\":\"开服\",\"push_desc\":\"新服开启\",\"push_type\":\"1\",\"dst_url\":\"http://127.0.0.1/a\"},"
                + "{\"id\":2,\"push_title\":\"活动\",\"push_desc\":\"限时活动\",\"push_type\":\"2\",\"dst_url\":\"http://127.0.0.1/b\"}]";
        // Gives the package an adaptive unbadged icon, so the notifications are built with that
        // icon type present.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(app.getPackageName(),
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
        broadcastPush();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // Request count after the first broadcast; a second broadcast straight after must add
        // none.
        int requests = server.requests.size();

        broadcastPush();
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void badPushListIsReported() {
        SdkPrefs.setGameKey(RuntimeEnvironment.getApplication(), "GAME_KEY");
        UrlConfig.appActiveUrl = DemoHost.base + "/m/appActive";
        // An entry without the other push fields is reported to /m/sdkEx, with an error_msg that
        // starts with the push-data failure prefix.
        server.pushList = "[{\"id\":1,\"push_title\":\"x\"}]";
        broadcastPush();
        assertTrue(server.last("/m/sdkEx").params.get("error_msg").startsWith("推送数据失败"));
    }

    @Test
    public void webActivityShowsItsPage() {
        // The web activity shows its url in an SdkWebDialog, and dismissing the dialog finishes
        // the activity.
        Intent intent = new Intent(activity, SdkWebActivity.class).putExtra("url", DemoHost.base + "/page/help");
        Activity web = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
        DemoHost.pump(300);
        SdkWebDialog dialog = (SdkWebDialog) DemoHost.top();
        assertEquals(DemoHost.base + "/page/help",
                shadowOf(DemoHost.webView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
        dialog.dismiss();
        DemoHost.pump(100);
        assertTrue(web.isFinishing());
    }

    @Test
    public void forcedUpdateBlocksInitAndTheDownloadLeadsToInstall() throws Exception {
        // updateState "1" with an update URL stops init at the update dialog, so neither
        // initSuccess nor /s/init happens.
        server.updateState = "1";
        server.updateUrl = DemoHost.base + "/files/game-v2.apk";
        IFoxMsdk.getInstance().doInit(activity, "GAME_KEY", game);
        DemoHost.pump(4000);
        assertTrue(DemoHost.top() instanceof UpdateDialog);
        assertFalse(game.events.contains("initSuccess"));
        assertNull(server.last("/s/init"));

        // An active Wi-Fi network and mounted external storage are set through the shadows before
        // the download starts.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server holds the file back for 1500 ms, so after 800 ms the dialog still shows
        // partial progress text.
        server.filePauseMillis = 1500;
        DemoHost.press("开始下载");
        DemoHost.pump(800);
        assertTrue(DemoHost.texts(DemoHost.top().getWindow().getDecorView()).contains("15B/7B"));
        DemoHost.pump(6000);
        assertNotNull(server.last("/files/game-v2.apk"));
        assertTrue(DemoHost.texts(DemoHost.top().getWindow().getDecorView()).contains("更新包已经下载完成，请继续安装。"));

        // A second init finds the finished package and shows the install prompt without
        // downloading again, so only one /files/ request exists.
        IFoxMsdk.getInstance().doInit(activity, "GAME_KEY", game);
        DemoHost.pump(4000);
        assertTrue(DemoHost.texts(DemoHost.top().getWindow().getDecorView()).contains("更新包已经下载完成，请继续安装。"));
        assertEquals(1, server.requests.stream().filter(r -> r.path.startsWith("/files/")).count());

        DemoHost.top().dismiss();
        // Rewriting the apk with as many zero bytes as it had keeps its size but changes its
        // contents, and the next init shows the update dialog again.
        File apk = new File(ApkUpdater.getDownloadDir(activity) + ApkUpdater.getApkFileName(server.updateUrl));
        Files.write(apk.toPath(), new byte[(int) apk.length()]);
        IFoxMsdk.getInstance().doInit(activity, "GAME_KEY", game);
        DemoHost.pump(4000);
        assertTrue(DemoHost.top() instanceof UpdateDialog);
        // Installing from a path with no file returns false.
        assertFalse(CommonUtil.installApkByPath(activity, apk.getParent() + "/missing.apk"));
    }
}
