/*
 * Shows a two-button exit confirmation dialog and reports the user's choice through an optional
 * callback. Confirming dismisses the dialog and calls onSuccess; cancelling dismisses it and calls
 * onFail with a fixed message.
 */
package com.torvato.sdk.mobile.utils;

import android.content.Context;
import android.view.View;

import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.utils.ToastUtil;
import com.torvato.sdk.framework.view.dialog.CommonDialog;

/**
 * M版的界面工具类
 */
public class MViewUtil extends ToastUtil {

    public static void showAndoridExit(Context context, final ResultCallback callback) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle("退出游戏")
            .setMessage("还有更精彩的内容等着您，确定现在退出游戏吗？").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes before the callback, so the dialog is already closing when
                    // the caller reacts, and a null callback is simply skipped.
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onFail("取消退出");
                    }

                }
            });
        dialog.show();
    }


}
