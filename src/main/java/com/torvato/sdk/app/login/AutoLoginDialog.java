/*
 * Shows a banner that slides in from above, waits, slides back out and then reports the end of
 * auto login through AutoLoginListener. show queues message 0 after 1700 ms. Handling it starts
 * the 200 ms slide-out and queues message 1, which calls autoEnd and dismisses. The switch button
 * instead dismisses at once, clears pending messages and calls clickSwitch, which stops the
 * pending autoEnd.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvato.sdk.framework.utils.CommonUtil;

public class AutoLoginDialog extends Dialog{

    private Context context;
    //设置头像 标题
    private TextView titleView;
    //换号按钮
    private Button switchButton;

    private RelativeLayout contentLayout;
    //屏幕 宽度 高度
    private int screenWidth,screenHeight;

    /**
     * Multiplier for the 200 ms gap between starting the slide-out and ending the flow. At 1,
     * autoEnd runs about 1900 ms after show.
     */
    private int delayStep = 1;

    private AutoLoginListener listener;

    /**
     * Both callbacks are called without a null check, so setListener must be called before show.
     */
    public interface AutoLoginListener{
        //点击切换 回调用
        void clickSwitch();
        // 自动登录流程结束
        void autoEnd();
    }


    public AutoLoginDialog(Context context) {
        super(context);
        this.context = context;

        // 获取高度与宽度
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

        getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme_main", "style", context));

        // The theme, layout and ids are resolved by name from the host app's resources.
        setContentView(CommonUtil.getResourcesID("torvato_login_auto_new", "layout", context));
        contentLayout = (RelativeLayout) findViewById(CommonUtil.getResourcesID("mContent", "id", context));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The slide-in starts only once the window is actually shown.
                slideIn(contentLayout, context);
            }
        });


        titleView = (TextView) findViewById(CommonUtil.getResourcesID("login_auto_name", "id", context));
        switchButton = (Button) findViewById(CommonUtil.getResourcesID("login_auto_switch", "id", context));
        //点击换游戏账号
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLoginDialog.this.dismiss();
                handler.removeCallbacksAndMessages(null);
                listener.clickSwitch();
            }
        });
    }

    // 设置 title
    public void setName(CharSequence name) {
        // titleView exists only after onCreate, which first runs on show, so a name set before
        // showing is dropped.
        if (!TextUtils.isEmpty(name) && titleView != null) {
            titleView.setText(name);
        }
    }


    /**
     *
     * 设置回调
     *
     * */
    public void setListener(AutoLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The 1700 ms countdown is queued before the window appears, so it includes the 200 ms
        // slide-in.
        handler.sendEmptyMessageDelayed(0, 1700);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A banner closed early drops its pending slide-out, so autoEnd cannot fire afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the constructing thread's looper, so the dialog must be built on a thread that has one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //收回去
            switch (msg.what){
                case 0:
                    slideOut(contentLayout, context);
                    sendEmptyMessageDelayed(1,200*delayStep);
                    break;
                case 1:
                    //自动登录 流程结束
                    listener.autoEnd();
                    // autoEnd has already run while the banner was still showing; dismiss then
                    // clears any remaining messages.
                    AutoLoginDialog.this.dismiss();
                    break;
            }
        }
    };

    /**
     * view滑入屏幕效果
     *
     * @param view
     * @param context
     */
    private void slideIn(View view, Context context) {
        // Offsets the view by its bottom coordinate, so its lower edge starts at the parent's top.
        // fillAfter keeps the final position.
        Animation animation = new TranslateAnimation(0, 0, -view.getBottom(), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    private void slideOut(View view, Context context) {
        // The reverse move; fillAfter keeps the view out of sight until the dialog is dismissed.
        Animation animation = new TranslateAnimation(0, 0, 0, -view.getBottom());
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }


}
