/*
 * Drives the account SDK for a game. init fetches server settings, then login or register runs
 * either through a dialog or automatically with the stored name and password; role, pay and exit
 * calls follow. The init, login, role and report requests go through request(), which passes the
 * parameters through RequestParamUtil and hands replies to ResponseParser along with the caller's
 * callback. Results reach the game through SdkResultCallback, and dialogs drive the steps in
 * between. The context saved by init is used later by submitRoleInfo and the lifecycle methods, so
 * init must come first.
 */
package com.torvato.sdk.demo.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvato.sdk.app.floatwindow.FloatManager;
import com.torvato.sdk.app.login.AutoLoginDialog;
import com.torvato.sdk.app.login.AutoLoginSuccessDialog;
import com.torvato.sdk.app.login.LoginDialog;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.http.HttpRequester;
import com.torvato.sdk.framework.http.RequestParams;
import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.interfaces.SdkResultCallback;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.pay.PayInfo;
import com.torvato.sdk.framework.utils.RequestParamUtil;
import com.torvato.sdk.framework.utils.ToastUtil;
import com.torvato.sdk.framework.web.SdkWebManager;
import com.torvato.sdk.m.model.GameIniLoader;
import com.torvato.sdk.mobile.utils.SdkHelper;
import com.torvato.sdk.msdk.http.ResponseParser;
import com.torvato.sdk.s.app.exit.ExitDialog;
import com.torvato.sdk.s.app.exit.ExitDialogForSecond;
import com.torvato.sdk.s.core.LoginState;
import com.torvato.sdk.s.core.config.SdkConfig;
import com.torvato.sdk.s.core.data.SdkData;
import com.torvato.sdk.s.core.data.entity.RoleInfo;
import com.torvato.sdk.s.core.data.model.GameItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The account SDK ("S"): init, login and register, switch, role, pay, exit and the float button,
 * talking to the account server at the SdkConfig addresses.
 */
public class AccountManager {

    /**
     * Created lazily by getInstance; the lock on that method stops two threads from each building
     * an instance.
     */
    private static AccountManager instance;

    /**
     * Set only by init. Before init, the lifecycle methods do nothing, and submitRoleInfo fails
     * because SdkPrefs is handed a null context.
     */
    private Context context;
    private SdkResultCallback logoutCallback;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void init(final Context context, String appKey, final ResultCallback callback) {
        this.context = context;
        LoginState.context = context;
        SdkPrefs.setGameKey(context, appKey);
        GameIniLoader.loadAppBean(context);
        HashMap<String, String> params = new HashMap<String, String>();
        // The version is read from preferences and is empty if nothing has stored one yet.
        params.put("sversion", SdkPrefs.getSdkVersion(context));
        request(context, SdkConfig.initUrl, params, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // A reply without a data object, or one readInit cannot parse, fails init with a
                // parse message; the init report and onSuccess follow only a full parse, though
                // settings readInit already wrote stay.
                try {
                    readInit(context, new JSONObject(result).getJSONObject("data"));
                } catch (JSONException e) {
                    callback.onFail("数据解析错误");
                    return;
                }
                report(context, "init");
                callback.onSuccess();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Copies server settings into SdkConfig: optional float settings, a required url object, and
     * an optional exit ad with its games. A missing url object throws and fails init, but float
     * settings already written stay.
     */
    private void readInit(Context context, JSONObject data) throws JSONException {
        JSONObject floatData = data.optJSONObject("float");
        if (floatData != null) {
            SdkConfig.setSdkFloatPosition(context, floatData.optInt("position"));
            SdkData.setSwitchUserFlag(context, floatData.optString("switch_user"));
        }
        JSONObject url = data.getJSONObject("url");
        // Each address keeps its current value when the reply lacks that key, so the server may
        // send only the addresses it changes.
        SdkConfig.loginUrl = url.optString("login", SdkConfig.loginUrl);
        SdkConfig.roleUrl = url.optString("role", SdkConfig.roleUrl);
        SdkConfig.runUrl = url.optString("run", SdkConfig.runUrl);
        SdkConfig.defaultPayUrl = url.optString("pay", SdkConfig.defaultPayUrl);
        SdkConfig.nameAuthUrl = url.optString("nameAuth", SdkConfig.nameAuthUrl);
        SdkConfig.userCenterUrl = url.optString("userCenter", SdkConfig.userCenterUrl);
        SdkConfig.messageUrl = url.optString("message", SdkConfig.messageUrl);
        SdkConfig.giftUrl = url.optString("gift", SdkConfig.giftUrl);
        SdkConfig.customerServiceUrl = url.optString("customerService", SdkConfig.customerServiceUrl);
        SdkConfig.bbsUrl = url.optString("bbs", SdkConfig.bbsUrl);
        SdkConfig.gameUrl = url.optString("game", SdkConfig.gameUrl);
        // Cleared before refilling so a second init does not append to the earlier list; with no
        // exit object the list stays empty and the ad addresses keep their old values.
        SdkConfig.exitGames.clear();
        JSONObject exit = data.optJSONObject("exit");
        if (exit != null) {
            SdkConfig.exitAdImageUrl = exit.optString("ad_image");
            SdkConfig.exitAdLinkUrl = exit.optString("ad_link");
            JSONArray games = exit.optJSONArray("games");
            // A missing games array skips the loop; an entry that is not an object throws and
            // fails init, keeping the games already added.
            for (int i = 0; games != null && i < games.length(); i++) {
                JSONObject game = games.getJSONObject(i);
                SdkConfig.exitGames.add(new GameItem(game.optString("name"), game.optString("type"),
                        game.optString("icon"), game.optString("link")));
            }
        }
    }

    /**
     * Kept in LoginState rather than in this object.
     */
    public void setUserSwitchCallback(SdkResultCallback callback) {
        LoginState.callback = callback;
    }

    public void setUserLogoutCallback(SdkResultCallback callback) {
        logoutCallback = callback;
    }

    /**
     * Logs in automatically only when both a name and a password are stored; otherwise it opens
     * the login dialog. The automatic path shows a banner first. Its switch button opens the
     * dialog, and when the banner ends the stored pair is sent as a "login" of type "auto" with no
     * dialog, so a failure reaches callback.onFail.
     */
    public void userLogin(final Context context, final SdkResultCallback callback) {
        final String name = SdkPrefs.getUserName(context);
        final String password = SdkPrefs.getUserPassword(context);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            showLoginDialog(context, callback);
            return;
        }
        AutoLoginDialog autoDialog = new AutoLoginDialog(context);
        autoDialog.setListener(new AutoLoginDialog.AutoLoginListener() {
            @Override
            public void clickSwitch() {
                showLoginDialog(context, callback);
            }

            @Override
            public void autoEnd() {
                login(context, name, password, "login", "auto", null, callback);
            }
        });
        // Back on the banner stops the automatic login, as cancelling the login dialog does.
        autoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel("login_cancel");
            }
        });
        autoDialog.show();
        // setName follows show(), which runs the dialog's onCreate on its first showing.
        autoDialog.setName(name);
    }

    /**
     * Clears only the token; the stored name and password stay, so a later userLogin still logs in
     * automatically with them.
     */
    public void userSwitch(Context context, SdkResultCallback callback) {
        hideFloat(context);
        SdkPrefs.setUserToken(context, "");
        showLoginDialog(context, callback);
    }

    /**
     * Each press of login or register sends a request with the dialog attached. A failed request
     * leaves the dialog open for another try, and only closing it unfinished reports login_cancel.
     */
    private void showLoginDialog(final Context context, final SdkResultCallback callback) {
        new LoginDialog(context, new LoginDialog.LoginListener() {
            @Override
            public void submit(LoginDialog dialog, String account, String password, String action) {
                login(context, account, password, action, "account", dialog, callback);
            }

            @Override
            public void cancel() {
                callback.onCancel("login_cancel");
            }
        }).show();
    }

    /**
     * loginType is returned to the game in the bundle, and dialog is null on the automatic path.
     * Success needs uid, uname, vname and token in the reply's data object.
     */
    private void login(final Context context, final String account, final String password, String action,
                       final String loginType, final LoginDialog dialog, final SdkResultCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        params.put("action", action);
        request(context, SdkConfig.loginUrl, params, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Bundle bundle = new Bundle();
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    for (String key : new String[]{"uid", "uname", "vname", "token"}) {
                        bundle.putString(key, data.getString(key));
                    }
                    // is_reg of 1 gives true; a missing or different value gives false, since
                    // optInt returns 0 when the key is absent.
                    bundle.putBoolean("is_reg", data.optInt("is_reg") == 1);
                    bundle.putString("loginType", loginType);
                } catch (JSONException e) {
                    // Sends the parse failure through this callback's own onFail, so it is toasted
                    // and reported like a server failure.
                    onFail(-1, "数据解析错误");
                    return;
                }
                SdkPrefs.setUserId(context, bundle.getString("uid"));
                // The stored name is the server's uname, not the typed account, while the stored
                // password is the typed one; if account a1 returns uname p_a1, the next automatic
                // login sends p_a1.
                SdkPrefs.setUserName(context, bundle.getString("uname"));
                SdkPrefs.setUserVname(context, bundle.getString("vname"));
                SdkPrefs.setUserPassword(context, password);
                SdkPrefs.setUserToken(context, bundle.getString("token"));
                // finish() rather than dismiss(), so the dialog does not report login_cancel after
                // a success.
                if (dialog != null) {
                    dialog.finish();
                }
                AutoLoginSuccessDialog welcome = new AutoLoginSuccessDialog(context);
                welcome.show();
                welcome.setName(bundle.getString("uname"));
                showFloat(context);
                // Sent after the preferences are written, so the report carries the new uname.
                report(context, "login");
                callback.onSuccess(bundle);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showToast(context, msg);
                // With a dialog open the player can try again, so only the automatic path, which
                // has no dialog, ends in onFail.
                if (dialog == null) {
                    callback.onFail(msg);
                }
            }
        });
    }

    /**
     * Saves the role locally, then posts it with the current token; the role camp is sent but not
     * saved. Uses the context from init, and no callback is passed, so the reply is ignored.
     */
    public void submitRoleInfo(RoleInfo role) {
        Context context = this.context;
        SdkPrefs.setRoleId(context, role.getRoleId());
        SdkPrefs.setRoleName(context, role.getRoleName());
        SdkPrefs.setRoleLevel(context, role.getRoleLevel());
        SdkPrefs.setRoleServerId(context, role.getServerId());
        SdkPrefs.setRoleServerName(context, role.getServerName());
        SdkPrefs.setRoleBalance(context, role.getRoleBalance());
        SdkPrefs.setRolePartyName(context, role.getGuildName());
        SdkPrefs.setRoleExtra(context, role.getExtension());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("role_id", role.getRoleId());
        params.put("role_name", role.getRoleName());
        params.put("role_level", role.getRoleLevel());
        params.put("server_id", role.getServerId());
        params.put("server_name", role.getServerName());
        params.put("role_camp", role.getRoleCamp());
        params.put("role_balance", role.getRoleBalance());
        params.put("party_name", role.getGuildName());
        params.put("extra", role.getExtension());
        params.put("access_token", SdkPrefs.getUserToken(context));
        request(context, SdkConfig.roleUrl, params, null);
    }

    public void userPay(Context context, PayInfo payInfo, SdkResultCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("money", payInfo.getMoney());
        params.put("order_no", payInfo.getOrderNo());
        params.put("order_name", payInfo.getOrderName());
        params.put("order_ext", payInfo.getOrderExt());
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("role_level", payInfo.getRoleLevel());
        params.put("server_id", payInfo.getServerId());
        params.put("server_name", payInfo.getServerName());
        params.put("access_token", SdkPrefs.getUserToken(context));
        // The query is built from params after this call, so whatever it puts into the map is
        // included.
        RequestParamUtil.addTimeAndDeviceParams(context, params);
        StringBuilder query = new StringBuilder();
        try {
            // Entries with null values are skipped and the rest are URL-encoded as UTF-8; HashMap
            // order is unspecified, so the parameter order can differ between calls.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            callback.onFail(e.getMessage());
            return;
        }
        // Joins with '&' when the address already has a query, else '?': "pay?g=1" becomes
        // "pay?g=1&money=6&…", and "pay" becomes "pay?money=6&…".
        String url = SdkConfig.defaultPayUrl + (SdkConfig.defaultPayUrl.contains("?") ? "&" : "?") + query;
        SdkHelper.showPayDialog(context, url, payInfo, callback);
        // Reported as soon as the pay dialog is shown, whatever the payment outcome.
        report(context, "pay");
    }

    public void userExit(final Context context, final SdkResultCallback callback) {
        // Posted to the main looper, so the dialog is built on the UI thread whichever thread
        // calls userExit.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ExitListener listener = new ExitListener(context, callback);
                // Three or more exit games select the dialog that lists them; with fewer, such as
                // two, the plain exit dialog is used.
                if (SdkConfig.exitGames.size() >= 3) {
                    new ExitDialogForSecond(context, SdkConfig.exitGames, listener).show();
                } else {
                    new ExitDialog(context, listener).show();
                }
            }
        });
    }

    /** Either exit dialog's answer: confirm hides the float button and reports success. */
    private class ExitListener implements ExitDialog.ExitCallBack, ExitDialogForSecond.ExitDialogCallBack {
        private final Context context;
        private final SdkResultCallback callback;

        ExitListener(Context context, SdkResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void exit() {
            hideFloat(context);
            callback.onSuccess(new Bundle());
        }

        /**
         * Closing either dialog reports exit_cancel and leaves the float button as it is.
         */
        @Override
        public void close() {
            callback.onCancel("exit_cancel");
        }
    }

    /**
     * Adds is_exit as 1 or 0 with '&' or '?' as needed, so "auth?a=b" with isExit true becomes
     * "auth?a=b&is_exit=1". An empty address is passed on unchanged.
     */
    public void openUserNameAuth(Context context, boolean isExit) {
        String url = SdkConfig.nameAuthUrl;
        if (!TextUtils.isEmpty(url)) {
            url = url + (url.contains("?") ? "&" : "?") + "is_exit=" + (isExit ? "1" : "0");
        }
        SdkWebManager.showSdkWebDialog(context, url, true, false, null);
    }

    /**
     * Forwards to the float button only when init's context is an Activity; before init this does
     * nothing.
     */
    public void onResume() {
        if (context instanceof Activity) {
            FloatManager.getInstance((Activity) context).onResume();
        }
    }

    public void onPause() {
        if (context instanceof Activity) {
            FloatManager.getInstance((Activity) context).onPause();
        }
    }

    public void onStop() {
        if (context instanceof Activity) {
            FloatManager.getInstance((Activity) context).onStop();
        }
    }

    /**
     * Show and hide use the caller's context, not the one from init, so FloatManager is looked up
     * for that Activity.
     */
    private void showFloat(Context context) {
        if (context instanceof Activity) {
            FloatManager.getInstance((Activity) context).show();
        }
    }

    private void hideFloat(Context context) {
        if (context instanceof Activity) {
            FloatManager.getInstance((Activity) context).hide();
        }
    }

    /**
     * Reports an action of the account SDK (init, login, pay) with the run id to the run address.
     */
    private void report(Context context, String action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("run_id", SdkPrefs.getSdkRunID(context));
        // The stored name, which is empty before the first login.
        params.put("uname", SdkPrefs.getUserName(context));
        request(context, SdkConfig.runUrl, params, null);
    }

    /**
     * Posts params to url; with a null callback, any reply is ignored. Success bodies go to
     * ResponseParser together with the caller's callback instead of straight to it, while failures
     * reach the callback with their code unchanged.
     */
    private void request(Context context, String url, HashMap<String, String> params, final HttpCallBack callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setUrl(url);
        requestParams.setParams(RequestParamUtil.addTimeAndDeviceParams(context, params));
        final ResponseParser parser = new ResponseParser(context);
        HttpCallBack answer = new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    parser.parseBaseResponse(result, callback);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        };
        new HttpRequester(context).post(requestParams, answer);
    }
}
