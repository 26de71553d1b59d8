/*
 * Shows an account and password form and hands the trimmed input to a LoginListener, tagged
 * "login" or "register" by the button pressed. The dialog never talks to a server; the listener
 * does, and calls finish() once the request succeeds. A finished flag keeps later dismissals
 * quiet, while closing before finish reports cancel() once.
 */
package com.torvato.sdk.app.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.ToastUtil;

/**
 * The account SDK's login dialog: account and password, login or register. Closing it without a
 * finished login reports a cancel.
 */
public class LoginDialog extends BindDialog {

    /**
     * Callbacks for one dialog; submit passes the dialog itself so the receiver can call finish()
     * after a success, and cancel fires at most once.
     */
    public interface LoginListener {
        void submit(LoginDialog dialog, String account, String password, String action);

        void cancel();
    }

    private Context context;
    private LoginListener listener;
    /**
     * Set by finish() or by the first dismiss(); stops cancel() from firing twice or after a
     * successful login.
     */
    private boolean finished = false;
    private EditText accountInput;
    private EditText passwordInput;

    public LoginDialog(Context context, LoginListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource IDs are looked up by name at runtime, so these layout and view names must match
        // the packaged resources.
        FrameLayout content = (FrameLayout) findViewById(CommonUtil.getResourcesID("content", "id", context));
        // Inflates the login form into BindDialog's content frame, attaching it because the last
        // argument is true.
        LayoutInflater.from(context).inflate(CommonUtil.getResourcesID("torvato_dialog_login", "layout", context), content, true);
        accountInput = (EditText) findViewById(CommonUtil.getResourcesID("login_account_input", "id", context));
        passwordInput = (EditText) findViewById(CommonUtil.getResourcesID("login_account_password_input", "id", context));
        Button login = (Button) findViewById(CommonUtil.getResourcesID("login_account_entergame", "id", context));
        Button register = (Button) findViewById(CommonUtil.getResourcesID("login_account_regist", "id", context));
        login.setOnClickListener(new SubmitListener("login"));
        register.setOnClickListener(new SubmitListener("register"));
    }

    /**
     * Closes the dialog after a finished login, so no cancel is reported.
     */
    public void finish() {
        finished = true;
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!finished) {
            finished = true;
            listener.cancel();
        }
    }

    private class SubmitListener implements View.OnClickListener {
        private final String action;

        SubmitListener(String action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // Both fields are trimmed first, so input of only spaces counts as empty; the dialog
            // then stays open and the listener is not called.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastUtil.showToast(context, "请输入账号和密码");
                return;
            }
            listener.submit(LoginDialog.this, account, password, action);
        }
    }
}
