/*
 * Drives the demo activity from the command line. It starts the platform server with
 * demo.exitGames as its exit-game count, launches the activity, then runs each step of demo.steps
 * and advances time after each one. After every time slice, report compares the toasts, shown
 * dialogs and window-manager views with what it has already printed. So each toast and dialog is
 * printed once, and the float button is printed only when its visibility changes. The two counters
 * and the flag are the state carried between report calls.
 */
package com.torvato.sdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.torvato.sdk.DemoHost;
import com.torvato.sdk.demo.app.IFoxDemoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Starts the demo app: the server stand-in, the settings pointed at it, IFoxDemoActivity launched
 * in Robolectric, then the steps of -Ddemo.steps (separated by ";"): a button's text presses it,
 * id=text types into that input, back presses back. Prints every toast and each dialog's texts.
 * Not part of the test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLauncher {

    /**
     * Index of the next toast to print; report prints only entries from here on, so it expects
     * DemoHost.toasts to keep earlier entries in place.
     */
    private int toastsSeen;
    /**
     * Same role for ShadowDialog.getShownDialogs: dialogs before this index were already printed.
     */
    private int dialogsSeen;
    /**
     * Last visibility printed; it starts false, so nothing is printed until the button first
     * appears.
     */
    private boolean floatShown;

    @After
    public void tearDown() {
        // Pairs with DemoHost.start in run.
        DemoHost.stop();
    }

    @Test
    public void run() throws Exception {
        // start returns the server, and exitGames is set on it before the activity launches;
        // Integer.getInteger yields 0 when demo.exitGames is unset or not a number.
        DemoHost.start("YOUR_APP_KEY").exitGames = Integer.getInteger("demo.exitGames", 0);
        System.out.println("[server] " + DemoHost.base);
        // report reads the window manager and resources from DemoHost.activity, so it must be set
        // before the first settle.
        DemoHost.activity = Robolectric.buildActivity(IFoxDemoActivity.class).setup().get();
        System.out.println("[activity] " + DemoHost.texts(DemoHost.activity.getWindow().getDecorView()));
        settle();
        // An unset property gives one empty step, which the empty check skips; "a; back" splits
        // into "a" and " back", and trim turns the second into "back".
        for (String step : System.getProperty("demo.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.equals("back")) {
                DemoHost.back();
            } else if (step.matches("[A-Za-z_]+=.*")) {
                DemoHost.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else {
                DemoHost.press(step);
            }
            settle();
        }
        // Shows that a step, such as confirming the exit dialog, ended the activity.
        if (DemoHost.activity.isFinishing()) {
            System.out.println("[activity] finished");
        }
    }

    /**
     * Twelve slices of 250 ms, 3 s in all, with a report after each, so output follows the order
     * in which events happen rather than coming all at once at the end.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 12; i++) {
            DemoHost.pump(250);
            report();
        }
    }

    private void report() throws Exception {
        List<String> toasts = DemoHost.toasts();
        // The loop starts at the saved count, so only toasts added since the last call are
        // printed; newlines become spaces to keep one toast per output line.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("[toast] " + toasts.get(toastsSeen).replace("\n", " "));
        }
        // A dialog that is still open on later calls is not printed again, because dialogsSeen has
        // passed it.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            System.out.println("[dialog " + dialog.getClass().getSimpleName() + "] "
                    + String.join(" | ", DemoHost.texts(dialog.getWindow().getDecorView())));
            // A dialog whose WebView exposes the bhWebUtils JavaScript interface is a page dialog;
            // its page script is run and the result printed, as the pay tests do.
            if (DemoHost.webView(dialog.getWindow().getDecorView()) != null
                    && shadowOf(DemoHost.webView(dialog.getWindow().getDecorView())).getJavascriptInterface("bhWebUtils") != null) {
                System.out.println("[page script] " + DemoHost.runPageScript(dialog, "bhWebUtils"));
            }
        }
        // The float button is added through the activity's WindowManager rather than shown in a
        // dialog, so its presence is read from the shadow's list of added views.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                DemoHost.activity.getSystemService(WindowManager.class));
        int logo = DemoHost.activity.getResources().getIdentifier("torvato_floatbutton_logo", "id",
                DemoHost.activity.getPackageName());
        boolean shown = false;
        for (View view : windows.getViews()) {
            // |= keeps shown true once any window holds the logo view.
            shown |= view.findViewById(logo) != null;
        }
        // Printing only on a change means a button that stays shown across many slices is reported
        // once.
        if (shown != floatShown) {
            floatShown = shown;
            System.out.println("[float button] " + (shown ? "shown" : "hidden"));
        }
    }
}
