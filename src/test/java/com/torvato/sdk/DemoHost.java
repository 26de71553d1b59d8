package com.torvato.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvato.sdk.app.floatwindow.FloatManager;
import com.torvato.sdk.app.floatwindow.FloatMenuView;
import com.torvato.sdk.app.floatwindow.FloatMessageView;
import com.torvato.sdk.demo.app.AccountManager;
import com.torvato.sdk.framework.pay.PayWebDialog;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.m.IFoxMsdk;
import com.torvato.sdk.msdk.http.UrlConfig;
import com.torvato.sdk.s.core.LoginState;
import com.torvato.sdk.s.core.config.SdkConfig;
import com.torvato.stub.server.PlatformServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the SDK the way a player drives it inside Robolectric: the server stand-in, the settings
 * pointed at it, granted permissions, and button presses, typing and back on whatever is on top.
 * Shared by the demo launcher and the tests.
 */
public class DemoHost {

    public static PlatformServer server;
    public static String base;
    public static Activity activity;

    /**
     * The non-final statics of these classes are snapshotted and restored on every start. A new
     * stateful class left out of this list carries its state from one test to the next.
     */
    private static final Class<?>[] STATEFUL = {UrlConfig.class, SdkConfig.class, LoginState.class,
            AccountManager.class, FloatManager.class, FloatMenuView.class, FloatMessageView.class,
            IFoxMsdk.class, PayWebDialog.class, CommonUtil.class};
    /**
     * Filled once, on the first start, so the first start has to come before anything changes
     * these fields.
     */
    private static Map<Field, Object> initial;

    /** Starts the server stand-in with the game key and points the SDK's settings at it. */
    public static PlatformServer start(String gameKey) throws Exception {
        // Runs before the addresses below are written, or the restore would overwrite them.
        resetStatics();
        server = new PlatformServer();
        base = server.start(gameKey);
        // Every address the runs reach points at the local server; base is whatever server.start
        // returned.
        UrlConfig.initUrl = base + "/m/init";
        UrlConfig.deviceUrl = base + "/m/device";
        UrlConfig.sdkRunUrl = base + "/m/sdkRun";
        UrlConfig.sdkExUrl = base + "/m/sdkEx";
        SdkConfig.initUrl = base + "/s/init";
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so that the SDK's permission checks pass without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** The same Robolectric sandbox serves every test, so the SDK's singletons start over. */
    private static void resetStatics() throws Exception {
        if (initial == null) {
            initial = new LinkedHashMap<Field, Object>();
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    // Finals are skipped, since reflection cannot reset a static final field.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        initial.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : initial.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        // The restore puts back the same list object, which may have been filled since, so it is
        // emptied as well.
        SdkConfig.exitGames.clear();
    }

    /** Runs the main looper for the given virtual time, giving the server's answers time to arrive. */
    public static void pump(int millis) {
        // Steps in 50 ms slices: 120 runs three slices, which is 150 virtual ms.
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets the server's threads answer before the next slice
                // runs.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The dialog on top, or null. */
    public static Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Shown dialogs include ones closed since, so the newest one still showing wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static View root() {
        Dialog dialog = top();
        // With no dialog showing, the activity's window is searched, so activity must be set
        // first.
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Presses the view showing this text, on the dialog on top or else on the activity. */
    public static void press(String text) {
        View view = find(root(), text);
        if (view == null) {
            // The failure lists what is on top, to show what was there instead.
            throw new AssertionError("nothing shows \"" + text + "\"; on top: " + texts(root()));
        }
        view.performClick();
    }

    /** Types into the input with this id name on the dialog on top. */
    public static void type(String idName, String text) {
        // The id is looked up by name in the activity's package; an unknown name resolves to 0.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ((EditText) root().findViewById(id)).setText(text);
    }

    /** The back key, to the dialog on top or else to the activity. */
    public static void back() {
        Dialog dialog = top();
        // Down and up are both sent, because back is handled on the key-up.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        }
    }

    private static View find(View view, String text) {
        // Only shown views whose text matches exactly count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched last first, so of two matches the one added later is pressed.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a view shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A WebView shows no text here, so its last loaded URL is listed for it.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Every toast shown so far, oldest first. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            ShadowToast shadow = org.robolectric.shadow.api.Shadow.extract(toast);
            // The toast's text is read from the shadow's field by name.
            texts.add(ReflectionHelpers.<String>getField(shadow, "text"));
        }
        return texts;
    }

    public static WebView webView(View view) {
        // Depth-first; the first WebView in child order wins.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric runs no page script, so this fetches the page a web dialog loaded and makes the
     * calls its script makes on the page's JavaScript interface. Returns the calls made.
     */
    public static List<String> runPageScript(Dialog dialog, String interfaceName) throws Exception {
        List<String> calls = new ArrayList<String>();
        WebView webView = webView(dialog.getWindow().getDecorView());
        Object jsObject = shadowOf(webView).getJavascriptInterface(interfaceName);
        String html;
        // The page is fetched again over its URL, so the server must still be running.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only argument-free calls written exactly as name.method() match. Each match runs in page
        // order, repeats included.
        Matcher m = Pattern.compile(interfaceName + "\\.(\\w+)\\(\\)").matcher(html);
        while (m.find()) {
            // getMethod needs a public method with no parameters; a name the interface lacks
            // throws NoSuchMethodException.
            Method method = jsObject.getClass().getMethod(m.group(1));
            method.invoke(jsObject);
            calls.add(interfaceName + "." + m.group(1) + "()");
        }
        return calls;
    }
}
