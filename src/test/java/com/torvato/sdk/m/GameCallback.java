/*
 * Implements the game callback by appending one string per call to events and keeping the Bundle
 * of the latest call. Tests can therefore assert on the sequence and then inspect the last
 * payload. Failure messages follow a colon, so onLoginFail("login_cancel") adds
 * "loginFail:login_cancel".
 */
package com.torvato.sdk.m;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Records what the SDK tells the game, as "event" or "event:detail". */
public class GameCallback implements IFoxMsdkCallback {

    public final List<String> events = new ArrayList<String>();
    /**
     * Replaced on every call and set to null by calls without a Bundle, so read it right after the
     * event it belongs to.
     */
    public Bundle lastBundle;

    private void add(String event, Bundle bundle) {
        events.add(event);
        lastBundle = bundle;
    }

    /**
     * Returns null when no event has been recorded.
     */
    public String last() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Override public void onInitSuccess() { add("initSuccess", null); }
    @Override public void onInitFail(String msg) { add("initFail:" + msg, null); }
    @Override public void onLoginSuccess(Bundle b) { add("loginSuccess", b); }
    @Override public void onLoginFail(String msg) { add("loginFail:" + msg, null); }
    @Override public void onUserSwitchSuccess(Bundle b) { add("switchSuccess", b); }
    @Override public void onUserSwitchFail(String msg) { add("switchFail:" + msg, null); }
    @Override public void onPaySuccess(Bundle b) { add("paySuccess", b); }
    @Override public void onPayFail(String msg) { add("payFail:" + msg, null); }
    @Override public void onLogoutSuccess() { add("logoutSuccess", null); }
    @Override public void onLogoutFail(String msg) { add("logoutFail:" + msg, null); }
    @Override public void onExitGameSuccess() { add("exitSuccess", null); }
    @Override public void onExitGameFail() { add("exitFail", null); }
}
