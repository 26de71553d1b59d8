/*
 * Exercises the demo activity end to end against the platform server. Each test launches the
 * activity and drives it through DemoHost by button text, input id and back presses. It then
 * checks toasts, the top dialog, the requests the server recorded, saved preferences and the
 * float-button window. setUp starts the server before each test and tearDown stops it. The
 * controller field keeps the activity controller so lifecycle tests can pause, resume and recreate
 * it. register is the common way to get a logged-in account, and most steps pump time after a
 * press so the server reply and any dialog can arrive.
 */
package com.torvato.sdk.demo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torvato.sdk.DemoHost;
import com.torvato.sdk.app.floatwindow.FloatConfig;
import com.torvato.sdk.app.login.AutoLoginDialog;
import com.torvato.sdk.app.login.LoginDialog;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.pay.PayWebDialog;
import com.torvato.sdk.framework.web.SdkWebActivity;
import com.torvato.sdk.s.app.exit.ExitDialog;
import com.torvato.sdk.s.app.exit.ExitDialogForSecond;
import com.torvato.stub.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The demo app's jobs, pressed as a player presses them. */
@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {

    /**
     * Returned by DemoHost.start; tests read its recorded requests, stop it, or set fields such as
     * exitGames before launch.
     */
    private PlatformServer server;
    /**
     * Kept from launch for lifecycle steps; recreate replaces the activity, so DemoHost.activity
     * has to be reassigned after it.
     */
    private ActivityController<IFoxDemoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = DemoHost.start("YOUR_APP_KEY");
    }

    @After
    public void tearDown() {
        DemoHost.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. It is stored in DemoHost before
     * the 1000 ms pump, so later presses target it and the init toast has time to arrive.
     */
    private void launch() {
        controller = Robolectric.buildActivity(IFoxDemoActivity.class).setup();
        DemoHost.activity = controller.get();
        DemoHost.pump(1000);
    }

    /**
     * Returns null when no toast has been shown yet.
     */
    private String lastToast() {
        List<String> toasts = DemoHost.toasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    /**
     * Opens the login dialog, fills both inputs by view id and presses the register button, then
     * gives the server reply 2500 ms; callers check the outcome themselves.
     */
    private void register(String account, String password) {
        DemoHost.press("登录|注册");
        DemoHost.pump(300);
        DemoHost.type("login_account_input", account);
        DemoHost.type("login_account_password_input", password);
        DemoHost.press("注册");
        DemoHost.pump(2500);
    }

    /**
     * True when any window held by the activity's WindowManager contains the float logo view.
     */
    private boolean floatShown() {
        return floatButtonView() != null;
    }

    @Test
    public void startInitsTheAccountSdkOrReportsWhy() {
        launch();
        assertEquals("初始化成功", lastToast());
        // The launch must have reached /s/run with action init.
        assertNotNull(server.last("/s/run"));
        assertEquals("init", server.last("/s/run").params.get("action"));

        // With the server stopped, the second launch still toasts, now with the failure prefix
        // followed by the reason.
        server.stop();
        launch();
        assertTrue(lastToast(), lastToast().startsWith("初始化失败:"));
    }

    @Test
    public void registerLogsInShowsWelcomeAndFloatButton() {
        launch();
        register("demo01", "secret1");
        assertTrue(lastToast(), lastToast().startsWith("登录或者注册成功"));
        // The success toast carries both the user name and a token.
        assertTrue(lastToast(), lastToast().contains("uname: demo01") && lastToast().contains("token: "));
        assertTrue(floatShown());
        // The registered name is also saved in the SDK preferences.
        assertEquals("demo01", SdkPrefs.getUserName(DemoHost.activity));
    }

    @Test
    public void loginRefusalsKeepTheDialogOpen() {
        launch();
        // Registering first gives a known account, so the second attempt below differs only in its
        // password.
        register("demo00", "secret0");
        DemoHost.press("切换账号");
        DemoHost.pump(300);
        // Pressing log in with empty inputs is refused without any server round trip: the toast is
        // asserted with no pump.
        DemoHost.press("登录");
        assertEquals("请输入账号和密码", lastToast());
        DemoHost.type("login_account_input", "demo00");
        DemoHost.type("login_account_password_input", "wrong");
        DemoHost.press("登录");
        DemoHost.pump(1500);
        assertEquals("密码错误", lastToast());
        // A refusal keeps the login dialog on top instead of closing it.
        assertTrue(DemoHost.top() instanceof LoginDialog);

        // Back on the dialog reports the cancel code login_cancel.
        DemoHost.back();
        DemoHost.pump(1000);
        assertEquals("cancel:login_cancel", lastToast());
    }

    @Test
    public void savedAccountLogsInAutomaticallyOrSwitches() {
        launch();
        register("demo02", "secret2");
        DemoHost.pump(2000);
        DemoHost.press("登录|注册");
        DemoHost.pump(100);
        // With a saved account, the button shows the auto-login dialog naming that account, and a
        // further 3 s pump lets it log in with no input.
        assertTrue(DemoHost.top() instanceof AutoLoginDialog);
        assertTrue(DemoHost.texts(DemoHost.top().getWindow().getDecorView()).contains("demo02"));
        DemoHost.pump(3000);
        assertTrue(lastToast(), lastToast().startsWith("登录或者注册成功") && lastToast().contains("demo02"));
        assertEquals("login", server.last("/s/login").params.get("action"));

        DemoHost.pump(2000);
        // Request count before the cancelled attempt, so the check below looks only at requests
        // made after it.
        int logins = server.requests.size();
        DemoHost.press("登录|注册");
        DemoHost.pump(100);
        // Back while auto-login waits cancels it, and no /s/login request may follow.
        DemoHost.back();
        DemoHost.pump(3000);
        assertEquals("cancel:login_cancel", lastToast());
        assertNull(server.requests.subList(logins, server.requests.size()).stream()
                .filter(r -> r.path.equals("/s/login")).findAny().orElse(null));

        DemoHost.pump(2000);
        DemoHost.press("登录|注册");
        DemoHost.pump(100);
        // Switching from the auto-login dialog opens the full login dialog.
        DemoHost.press("切换账号");
        DemoHost.pump(300);
        assertTrue(DemoHost.top() instanceof LoginDialog);
    }

    @Test
    public void switchButtonAndFloatMenuOpenTheLoginDialog() throws Exception {
        launch();
        register("demo03", "secret3");
        DemoHost.pump(2000);
        DemoHost.press("切换账号");
        DemoHost.pump(300);
        assertTrue(DemoHost.top() instanceof LoginDialog);
        // The float button is hidden while the login dialog is up.
        assertTrue(!floatShown());
        DemoHost.type("login_account_input", "demo03");
        DemoHost.type("login_account_password_input", "secret3");
        DemoHost.press("登录");
        DemoHost.pump(2500);
        assertTrue(lastToast(), lastToast().startsWith("主动切换帐号成功"));

        DemoHost.pump(2000);
        View button = floatButtonView();
        button.performClick();
        DemoHost.pump(1000);
        // The float menu is a PopupWindow, taken from the application shadow as the latest one
        // shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        clickMenuEntry(menu, "切换账号");
        DemoHost.pump(300);
        assertTrue(DemoHost.top() instanceof LoginDialog);
        DemoHost.back();
        DemoHost.pump(1000);
        // Cancelling a switch from the float menu is reported with a "switch " prefix, unlike the
        // plain login cancel.
        assertEquals("switch cancel:login_cancel", lastToast());
    }

    /**
     * Returns the first window whose view tree contains the logo id, or null when no window does.
     */
    private View floatButtonView() {
        ShadowWindowManagerImpl windows = Shadow.extract(DemoHost.activity.getSystemService(WindowManager.class));
        int logo = DemoHost.activity.getResources().getIdentifier("torvato_floatbutton_logo", "id",
                DemoHost.activity.getPackageName());
        for (View view : windows.getViews()) {
            if (view.findViewById(logo) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Checks the seven menu entry ids in order and clicks the first whose texts include the given
     * text; the test fails if no entry matches.
     */
    private void clickMenuEntry(PopupWindow menu, String text) {
        for (String id : new String[]{"torvato_float_user", "torvato_float_msg", "torvato_float_gift", "torvato_float_cs",
                "torvato_float_bbs", "torvato_float_game", "torvato_float_changeuser"}) {
            View entry = menu.getContentView().findViewById(DemoHost.activity.getResources()
                    .getIdentifier(id, "id", DemoHost.activity.getPackageName()));
            if (DemoHost.texts(entry).contains(text)) {
                entry.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    @Test
    public void floatMenuOpensPagesAndFollowsTheLifecycle() {
        launch();
        register("demo04", "secret4");
        DemoHost.pump(2000);
        View button = floatButtonView();
        // A drag from (10,10) to (300,400) within 100 ms; the new position must be stored, so
        // FloatConfig's saved Y becomes positive.
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 400, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 400, 0));
        assertTrue(new FloatConfig(DemoHost.activity).getLastY() > 0);
        button.performClick();
        DemoHost.pump(1000);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickMenuEntry(menu, "礼包");
        // A menu page opens SdkWebActivity with a url on the server, here the gift page with a
        // query string.
        Intent started = shadowOf(DemoHost.activity).getNextStartedActivity();
        assertEquals(SdkWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").startsWith(DemoHost.base + "/page/gift?"));

        // Pausing the activity removes the float button, and resuming adds it back.
        controller.pause();
        assertTrue(!floatShown());
        controller.resume();
        assertTrue(floatShown());

        // After recreate, the float button must belong to the new activity, which is checked
        // through the button's context.
        controller.recreate();
        DemoHost.activity = controller.get();
        DemoHost.pump(1000);
        assertSame(controller.get(), floatButtonView().getContext());
    }

    @Test
    public void roleIsStoredAndSent() {
        launch();
        register("demo05", "secret5");
        DemoHost.press("录入角色");
        DemoHost.pump(1000);
        PlatformServer.Request role = server.last("/s/role");
        // The role values come from the demo activity's role button and are sent to /s/role.
        assertEquals("007", role.params.get("role_id"));
        assertEquals("地球人一家亲", role.params.get("party_name"));
        // The role request carries the token saved at login.
        assertEquals(SdkPrefs.getUserToken(DemoHost.activity), role.params.get("access_token"));
        assertEquals("詹姆斯邦德", SdkPrefs.getRoleName(DemoHost.activity));
    }

    @Test
    public void payPageResultComesBackAsToast() throws Exception {
        launch();
        register("demo06", "secret6");
        DemoHost.pump(2000);
        DemoHost.press("支付");
        DemoHost.pump(300);
        Dialog page = DemoHost.top();
        assertTrue(page instanceof PayWebDialog);
        // On an unpaid order, the page script runs payFail, and the demo reports it as a failure
        // toast.
        assertEquals("[bhWebUtils.payFail()]", DemoHost.runPageScript(page, "bhWebUtils").toString());
        DemoHost.pump(300);
        assertEquals("fail:支付失败", lastToast());

        DemoHost.press("支付");
        DemoHost.pump(300);
        page = DemoHost.top();
        // The order number is read from the pay page's loaded URL and marked paid on the server,
        // so the same script then reports success.
        server.markPaid(android.net.Uri.parse(shadowOf(DemoHost.webView(page.getWindow().getDecorView()))
                .getLastLoadedUrl()).getQueryParameter("order_no"));
        DemoHost.runPageScript(page, "bhWebUtils");
        DemoHost.pump(300);
        assertEquals("支付成功，请CP发货", lastToast());
    }

    @Test
    public void exitDialogConfirmFinishesAndBackCancels() {
        launch();
        // Back on the main screen opens the exit dialog, and a second back cancels it with the
        // code exit_cancel.
        DemoHost.back();
        DemoHost.pump(300);
        assertTrue(DemoHost.top() instanceof ExitDialog);
        DemoHost.back();
        DemoHost.pump(300);
        assertEquals("Cancel:exit_cancel", lastToast());

        // The first press opens the exit dialog from the demo's button and the second press
        // confirms it, which finishes the activity.
        DemoHost.press("退出游戏");
        DemoHost.pump(300);
        DemoHost.press("退出游戏");
        DemoHost.pump(300);
        assertTrue(DemoHost.activity.isFinishing());
    }

    @Test
    public void exitDialogListsThreeRecommendedGames() {
        // Set before launch so init sees three games; the exit dialog then takes the variant that
        // lists recommended games, including the third.
        server.exitGames = 3;
        launch();
        DemoHost.press("退出游戏");
        DemoHost.pump(300);
        assertTrue(DemoHost.top() instanceof ExitDialogForSecond);
        assertTrue(DemoHost.texts(DemoHost.top().getWindow().getDecorView()).contains("推荐游戏3"));
    }

    @Test
    public void clearDataForgetsAccountRoleAndFloatPosition() {
        launch();
        register("demo07", "secret7");
        DemoHost.press("录入角色");
        // A float X of 42 is stored so the check below shows that clearing resets it to 0.
        new FloatConfig(DemoHost.activity).setLastX(42);
        DemoHost.press("清除数据");
        assertEquals("清除数据成功", lastToast());
        // Clearing empties the account and role but keeps the game key; after that, the login
        // button gives the full login dialog rather than auto-login.
        assertEquals("", SdkPrefs.getUserName(DemoHost.activity));
        assertEquals("", SdkPrefs.getRoleId(DemoHost.activity));
        assertEquals(0f, new FloatConfig(DemoHost.activity).getLastX(), 0f);
        assertEquals("YOUR_APP_KEY", SdkPrefs.getGameKey(DemoHost.activity));
        DemoHost.press("登录|注册");
        DemoHost.pump(300);
        assertTrue(DemoHost.top() instanceof LoginDialog);
    }
}
