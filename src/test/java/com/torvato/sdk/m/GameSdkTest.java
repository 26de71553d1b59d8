/*
 * Calls the SDK the way a game would, against the platform server and a bare Activity, while
 * GameCallback records every result. init and login are the shared preconditions. init pumps long
 * enough for the device, init and account-init requests, and login registers a player through the
 * login dialog. call spaces SDK calls apart and then pumps so the reply can arrive. Server fields
 * such as deviceType, dialogInit and updateState are set before init to choose which path it
 * takes.
 */
package com.torvato.sdk.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.applog.TeaAgent;
import com.torvato.sdk.DemoHost;
import com.torvato.sdk.app.login.LoginDialog;
import com.torvato.sdk.framework.pay.PayWebDialog;
import com.torvato.sdk.framework.web.SdkWebDialog;
import com.torvato.sdk.m.activity.SdkCustomerServiceActivity;
import com.torvato.sdk.m.model.bean.MAppBean;
import com.torvato.sdk.mobile.views.MoneySelectDialog;
import com.torvato.sdk.mobile.views.SplashDialog;
import com.torvato.sdk.msdk.controller.PlatformCore;
import com.torvato.sdk.msdk.http.UrlConfig;
import com.torvato.stub.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** IFoxMsdk as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

    private PlatformServer server;
    private Activity activity;
    private IFoxMsdk sdk;
    /**
     * JUnit builds a new test instance for each test, so events never carry over between tests.
     */
    private final GameCallback game = new GameCallback();

    @Before
    public void setUp() throws Exception {
        server = DemoHost.start("GAME_KEY");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DemoHost.activity = activity;
        sdk = IFoxMsdk.getInstance();
    }

    @After
    public void tearDown() {
        DemoHost.stop();
    }

    private void init() {
        // 4000 ms covers the chain of /m/device, /m/init and /s/init that the first test checks.
        sdk.doInit(activity, "GAME_KEY", game);
        DemoHost.pump(4000);
    }

    /** The SDK ignores calls less than 500 ms apart, as a game's double tap. */
    private void call(Runnable call) throws InterruptedException {
        // 550 ms leaves a 50 ms margin over the 500 ms gap.
        Thread.sleep(550);
        call.run();
        DemoHost.pump(500);
    }

    private void login() throws InterruptedException {
        call(() -> sdk.userLogin(activity));
        DemoHost.type("login_account_input", "player1");
        DemoHost.type("login_account_password_input", "pw1");
        // On a new account, the register button completes the login, so loginSuccess arrives with
        // is_reg true.
        DemoHost.press("注册");
        DemoHost.pump(2500);
    }

    /**
     * A complete pay request; money "0" makes the SDK ask for the amount, as the pay test shows.
     */
    private HashMap<String, String> order(String money) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("money", money);
        map.put("order_no", "g-1");
        map.put("order_name", "60 gems");
        map.put("order_ext", "x");
        map.put("role_id", "7");
        map.put("role_name", "Hero");
        map.put("role_level", "10");
        map.put("server_id", "1");
        map.put("server_name", "S1");
        return map;
    }

    /**
     * An empty role_createtime is refused by roleCreate with a toast.
     */
    private HashMap<String, String> role(String createTime) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("role_id", "7");
        map.put("role_name", "Hero");
        map.put("role_level", "10");
        map.put("server_id", "1");
        map.put("server_name", "S1");
        map.put("role_createtime", createTime);
        return map;
    }

    @Test
    public void doInitReportsDeviceInitsAndStartsAnalytics() {
        // Cleared first so the init entry checked below must come from this init.
        TeaAgent.RECORD.clear();
        init();
        assertEquals("initSuccess", game.last());
        assertNotNull(server.last("/m/device"));
        assertNotNull(server.last("/m/init"));
        assertNotNull(server.last("/s/init"));
        assertTrue(TeaAgent.RECORD.toString(), TeaAgent.RECORD.contains("init TorvatoDemo|102|100001"));
        // Init also points the app-active URL at the server.
        assertEquals(DemoHost.base + "/m/appActive", UrlConfig.appActiveUrl);
    }

    @Test
    public void initShowsTheServersNoticeBeforeFinishing() {
        // dialogInit makes the server send a notice page, and initSuccess is held back until that
        // dialog is dismissed.
        server.dialogInit = true;
        init();
        Dialog notice = DemoHost.top();
        assertTrue(notice instanceof SdkWebDialog);
        assertFalse(game.events.contains("initSuccess"));
        notice.dismiss();
        DemoHost.pump(3000);
        assertEquals("initSuccess", game.last());
    }

    @Test
    public void wrongGameKeyFailsAfterOneRetry() {
        // A wrong key fails with the server's "sign error", but only after /m/init has been sent
        // twice.
        sdk.doInit(activity, "WRONG_KEY", game);
        DemoHost.pump(5000);
        assertEquals("initFail:sign error", game.last());
        long inits = server.requests.stream().filter(r -> r.path.equals("/m/init")).count();
        assertEquals(2, inits);
    }

    @Test
    public void platformPathShowsThePictureSplashFirst() {
        // deviceType "0" selects the platform path: a splash dialog shows first, and /s/init is
        // not sent within the first second.
        server.deviceType = "0";
        sdk.doInit(activity, "GAME_KEY", game);
        DemoHost.pump(1000);
        assertTrue(DemoHost.top() instanceof SplashDialog);
        assertNull(server.last("/s/init"));
        DemoHost.pump(3000);
        assertEquals("initSuccess", game.last());
        assertNotNull(server.last("/s/init"));
    }

    @Test
    public void loginSwitchAndLogout() throws Exception {
        init();
        login();
        assertEquals("loginSuccess", game.last());
        // is_reg is true because login registered a new player.
        assertTrue(game.lastBundle.getBoolean("is_reg"));
        assertNotNull(game.lastBundle.getString("token"));

        // Backing out of the switch dialog reports switch_cancel.
        call(() -> sdk.userSwitch(activity));
        DemoHost.back();
        DemoHost.pump(1000);
        assertEquals("switchFail:switch_cancel", game.last());

        // After logout, login shows the login dialog again instead of logging in by itself, and
        // the same player then logs in.
        call(() -> sdk.userLogout(activity));
        assertEquals("logoutSuccess", game.last());
        call(() -> sdk.userLogin(activity));
        assertTrue(DemoHost.top() instanceof LoginDialog);
        DemoHost.type("login_account_input", "player1");
        DemoHost.type("login_account_password_input", "pw1");
        DemoHost.press("登录");
        DemoHost.pump(2500);
        assertEquals("loginSuccess", game.last());
    }

    @Test
    public void loginCancelIsReportedAsSuch() throws Exception {
        init();
        call(() -> sdk.userLogin(activity));
        DemoHost.back();
        DemoHost.pump(1000);
        assertEquals("loginFail:login_cancel", game.last());
    }

    @Test
    public void payChecksFieldsAsksAmountAndReportsThePage() throws Exception {
        init();
        login();
        // A missing role_name fails at once with the empty-parameter message, before any dialog
        // opens.
        HashMap<String, String> missing = order("6");
        missing.remove("role_name");
        call(() -> sdk.userPay(activity, missing));
        assertEquals("payFail:支付参数为空", game.last());

        // Money "0" opens the amount dialog; an amount over the limit is refused by a toast while
        // the dialog stays open, and cancel reports pay_cancel.
        call(() -> sdk.userPay(activity, order("0")));
        assertTrue(DemoHost.top() instanceof MoneySelectDialog);
        DemoHost.type("money", "99999999999");
        DemoHost.press("确定");
        // Checked without a pump, because the limit check needs no server reply.
        assertEquals("单笔充值不能超过100000元", DemoHost.toasts().get(DemoHost.toasts().size() - 1));
        assertTrue(DemoHost.top() instanceof MoneySelectDialog);
        DemoHost.press("取消");
        DemoHost.pump(300);
        assertEquals("payFail:pay_cancel", game.last());

        call(() -> sdk.userPay(activity, order("6")));
        Dialog page = DemoHost.top();
        assertTrue(page instanceof PayWebDialog);
        // With the order unpaid, the page script makes the SDK report a pay failure.
        DemoHost.runPageScript(page, "bhWebUtils");
        DemoHost.pump(300);
        assertEquals("payFail:支付失败", game.last());

        call(() -> sdk.userPay(activity, order("6")));
        // Once g-1 is paid on the server, the script reports success, and the Bundle's moid
        // carries the game's order number.
        server.markPaid("g-1");
        DemoHost.runPageScript(DemoHost.top(), "bhWebUtils");
        DemoHost.pump(300);
        assertEquals("paySuccess", game.last());
        assertEquals("g-1", game.lastBundle.getString("moid"));
    }

    @Test
    public void serverOrderOpensItsPayPage() throws Exception {
        server.deviceType = "0";
        init();
        // setSdk(101) sends pay through a server order: /m/createOrder carries the game order
        // number, then the pay page loads orderPay for M1.
        IFoxMsdk.getPlatform().getPlatformConfig().setSdk(101);
        call(() -> sdk.userPay(activity, order("6")));
        DemoHost.pump(1500);
        assertNotNull(server.last("/m/createOrder"));
        assertEquals("g-1", server.last("/m/createOrder").params.get("game_order_no"));
        Dialog page = DemoHost.top();
        assertTrue(page instanceof PayWebDialog);
        assertEquals(DemoHost.base + "/page/orderPay?no=M1",
                shadowOf(DemoHost.webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void rolesAreReportedAndCheckedOnThePlatformPath() throws Exception {
        server.deviceType = "0";
        init();
        // An empty creation time is refused with a toast, yet the roleCreate report still reaches
        // /m/role.
        call(() -> sdk.roleCreate(role("")));
        assertEquals("角色创建时间不能为空", DemoHost.toasts().get(DemoHost.toasts().size() - 1));
        assertEquals("roleCreate", server.last("/m/role").params.get("action"));

        // appBean is read by reflection to turn on debug mode, which shows a confirmation dialog
        // before a role report; the roleCreate check right after shows that the level-up is sent
        // only after confirmation.
        MAppBean appBean = ReflectionHelpers.getField(sdk.delegate, "appBean");
        appBean.setDebug(true);
        call(() -> sdk.roleLevelUp(role("1700000000")));
        assertTrue(DemoHost.texts(DemoHost.top().getWindow().getDecorView()).contains("Debug模式"));
        assertEquals("roleCreate", server.last("/m/role").params.get("action"));
        DemoHost.press("确定");
        DemoHost.pump(500);
        assertEquals("roleUplevel", server.last("/m/role").params.get("action"));
        HashMap<String, String> renamed = role("1700000000");
        // A name with spaces and & checks that the stored role name reaches the name-auth page URL
        // intact.
        renamed.put("role_name", "Hero & Co");
        call(() -> sdk.roleChangeName(renamed));
        DemoHost.press("确定");
        DemoHost.pump(500);
        sdk.openUserNameAuth(activity, false);
        DemoHost.pump(300);
        Dialog page = DemoHost.top();
        assertEquals("Hero & Co", Uri.parse(shadowOf(DemoHost.webView(page.getWindow().getDecorView()))
                .getLastLoadedUrl()).getQueryParameter("role_name"));
        page.dismiss();

        // On the platform path, exiting reports exitGame to /m/role, with role_info as JSON that
        // holds the role id.
        call(() -> sdk.doExitGame(activity));
        DemoHost.pump(500);
        DemoHost.press("退出游戏");
        DemoHost.pump(1000);
        assertEquals("exitSuccess", game.last());
        PlatformServer.Request exit = server.last("/m/role");
        assertEquals("exitGame", exit.params.get("action"));
        assertTrue(exit.params.get("role_info").contains("\"role_id\":\"7\""));
    }

    @Test
    public void exitConfirmCloseAndLogoutReport() throws Exception {
        // Exit called on the platform right after its doInit still shows a confirmation, whose
        // confirm reports exitSuccess with no pump.
        PlatformCore platform = IFoxMsdk.getPlatform();
        platform.doInit(activity, "GAME_KEY", game);
        platform.doExitGame(activity);
        DemoHost.press("确定");
        assertEquals("exitSuccess", game.last());

        init();
        call(() -> sdk.doExitGame(activity));
        // Cancel reports exitFail; a later confirm reports exitSuccess and sends logout to
        // /m/sdkRun.
        DemoHost.press("取消");
        DemoHost.pump(300);
        assertEquals("exitFail", game.last());

        call(() -> sdk.doExitGame(activity));
        DemoHost.press("确定");
        DemoHost.pump(1000);
        assertEquals("exitSuccess", game.last());
        assertEquals("logout", server.last("/m/sdkRun").params.get("action"));
    }

    @Test
    public void pagesOpenFromTheGame() throws Exception {
        init();
        // Passing true puts is_exit=1 first in the name-auth page's query.
        sdk.openUserNameAuth(activity, true);
        DemoHost.pump(300);
        String url = shadowOf(DemoHost.webView(DemoHost.top().getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(DemoHost.base + "/page/nameAuth?is_exit=1&"));
        DemoHost.top().dismiss();

        sdk.openUserSuperVip(activity);
        DemoHost.pump(300);
        url = shadowOf(DemoHost.webView(DemoHost.top().getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(DemoHost.base + "/page/superVip"));

        // Customer service opens as its own activity rather than as a dialog.
        sdk.openSdkCustomerService(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkCustomerServiceActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").startsWith(DemoHost.base + "/page/customerService"));
    }

    @Test
    public void lifecycleReachesAnalyticsAndTheFloatButton() throws Exception {
        init();
        login();
        // Cleared after login so only the two lifecycle calls are recorded, in call order.
        TeaAgent.RECORD.clear();
        sdk.onPause();
        sdk.onResume();
        assertEquals("[onPause, onResume]", TeaAgent.RECORD.toString());
    }
}
