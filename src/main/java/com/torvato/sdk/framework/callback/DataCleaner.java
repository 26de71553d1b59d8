/*
 * Shows an account reminder dialog for a UserInfo result, and wipes stored player data. handle and
 * clearData work separately, and each uses the context it is given.
 */
package com.torvato.sdk.framework.callback;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torvato.sdk.app.floatwindow.FloatConfig;
import com.torvato.sdk.framework.bean.UserInfo;
import com.torvato.sdk.framework.model.SpStorage;
import com.torvato.sdk.framework.view.dialog.CommonDialog;
import com.torvato.sdk.framework.web.webview.WebLoadStats;

/**
 * Shows the account a server returned, and clears what the SDK stored about the player.
 */
public class DataCleaner {
    private Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    /**
     * Ignores anything that is not a UserInfo. The name falls back to vname when empty, nothing is
     * shown if both are empty, and the password line is added only when it is non-empty.
     */
    public void handle(Context context, CallbackInfo info) {
        if (!(info instanceof UserInfo)) {
            return;
        }
        UserInfo user = (UserInfo) info;
        String name = TextUtils.isEmpty(user.getName()) ? user.getVname() : user.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String message = "账号：" + name;
        if (!TextUtils.isEmpty(user.getPassword())) {
            message += "\n密码：" + user.getPassword();
        }
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle("请牢记您的账号").setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes only PLAYER_KEYS, so game, SDK and device values survive; it also resets the float
     * position to 0,0 and clears WebLoadStats.
     */
    public void clearData(Context context) {
        android.content.SharedPreferences.Editor editor =
                context.getSharedPreferences(SpStorage.PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String key : SpStorage.SdkPrefs.PLAYER_KEYS) {
            editor.remove(key);
        }
        // commit writes the removals before the float and web state are reset.
        editor.commit();
        FloatConfig floatConfig = new FloatConfig(context);
        floatConfig.setLastX(0);
        floatConfig.setLastY(0);
        WebLoadStats.clearAll(context);
    }
}
