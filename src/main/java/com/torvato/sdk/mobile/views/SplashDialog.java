/*
 * Full-screen dialog that shows an orientation-specific splash image from assets for a fixed time,
 * then closes itself and calls SplashCallback.onEnd. onCreate builds an empty full-size container,
 * showSplash fills its background and posts a delayed message, and the handler closes the dialog
 * when it arrives. show and dismiss are overridden only to add log lines.
 */
package com.torvato.sdk.mobile.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.mobile.utils.LogUtil;

import java.io.File;

/**
 * 闪屏窗口
 */
public class SplashDialog extends Dialog {
    private SplashCallback splashCallback;
    private Context context;
    private LinearLayout container;
    /**
     * Display time in seconds; showSplash converts it to milliseconds, so 2 gives a 2000 ms delay.
     */
    private int durationSeconds = 2;
    private final String splashDirName = "torvato_splash";

    public SplashDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getContext().setTheme(
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        container = new LinearLayout(context);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        setContentView(container);
    }

    @Override
    public void show() {
        super.show();
        logSplash("闪屏开始：" + "默认");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        logSplash("闪屏结束");
    }

    /**
     * Needs the container from onCreate, which Dialog runs on the first show, so call show before
     * showSplash.
     */
    public void showSplash() {
        logSplash("闪屏开始：" + "渠道闪屏");
        Bitmap bitmap;
        if (CommonUtil.isScreenOriatationPortrait(context)) {
            // Loads the asset for the current orientation, for example
            // torvato_splash/torvato_splash_port.jpg in portrait.
            bitmap = CommonUtil.getImageFromAssetsFile(context, splashDirName + File.separator + "torvato_splash_port.jpg");
        } else {
            bitmap = CommonUtil.getImageFromAssetsFile(context, splashDirName + File.separator + "torvato_splash_land.jpg");
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

        container.setBackgroundDrawable(drawable);
        handler.sendEmptyMessageDelayed(0, durationSeconds * 1000);
    }


    /**
     * Created with the no-argument Handler constructor while the dialog is built, so it uses the
     * Looper of the constructing thread, which must have one. The message dismisses first and then
     * notifies the callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
            if (splashCallback != null) {
                splashCallback.onEnd();
            }
        }
    };

    public void setSplashCallback(SplashCallback splashCallback) {
        this.splashCallback = splashCallback;
    }


    public SplashCallback getSplashCallback() {
        return splashCallback;
    }

    /**
     * Goes through LogUtil.infoWithTag, so these lines appear only while debug logging is on.
     */
    private void logSplash(String str) {
        LogUtil.infoWithTag("SplashDialog", str);
    }

    public interface SplashCallback {
        void onEnd();
    }
}
