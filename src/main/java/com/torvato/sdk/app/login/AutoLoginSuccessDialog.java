/*
 * Shows a success banner with a name. It slides in from above over 300 ms, stays until 1300 ms
 * after show, slides out over 300 ms and dismisses itself at about 1600 ms. show queues message 0,
 * and handling it starts the slide-out and queues message 1. Nothing is reported back to the
 * caller.
 */
package com.torvato.sdk.app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvato.sdk.framework.utils.CommonUtil;

public class AutoLoginSuccessDialog extends Dialog{

    private Context context;
    private TextView nameView;
    //布局
    private LinearLayout contentLayout;

    private int screenWidth,screenHeight;

    /**
     * Scales the 300 ms wait after the slide-out starts. At 1, dismiss lands as the animation
     * ends.
     */
    private int delayStep = 1;

    public AutoLoginSuccessDialog(Context context) {
        super(context);
        this.context = context;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(CommonUtil.getResourcesID("torvato_logindialog_theme", "style", context));
        setContentView(CommonUtil.getResourcesID("torvato_login_auto_success_new", "layout", context));
        contentLayout = (LinearLayout) findViewById(CommonUtil.getResourcesID("mContent", "id", context));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                slideIn(contentLayout, context);
            }
        });

        nameView = (TextView) findViewById(CommonUtil.getResourcesID("login_auto_success_name", "id", context));
    }

    /**
     * nameView is set in onCreate, which first runs on show, so call this after show.
     */
    public void setName(CharSequence name) {
        if (!TextUtils.isEmpty(name) && nameView != null) {
            nameView.setText(name);
        }
    }
    @Override
    public void show() {
        // The countdown is queued before the window is shown, so it includes the slide-in.
        handler.sendEmptyMessageDelayed(0, 1300);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dismissing early drops the pending slide-out or the second dismiss.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Bound to the looper of the thread that constructs the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    slideOut(contentLayout, context);
                    sendEmptyMessageDelayed(1,300*delayStep);
                    break;
                case 1:
                    AutoLoginSuccessDialog.this.dismiss();
                    break;
            }
        }
    };


    private void slideIn(View view, Context context) {
        // Offsets the view by its bottom coordinate, so its lower edge starts at the parent's top.
        // fillAfter keeps the final position.
        Animation animation = new TranslateAnimation(0, 0,-view.getBottom(), 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    private void slideOut(View view, Context context) {
        Animation animation = new TranslateAnimation(0, 0, 0,-view.getBottom());
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
