/*
 * Shows a centred dialog whose content panel is sized from screen width and orientation and given
 * a rounded-corner background. The back key does not close it at once: the key is consumed and a
 * message is posted, and the handler dismisses the dialog 500 ms later.
 */
package com.torvato.sdk.app.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.ToastUtil;

public class BindDialog extends Dialog {

    private Context context;
    //弹窗的内容层
    private FrameLayout contentLayout;
    private int screenWidth;
    private int screenHeight;


    public BindDialog(Context context) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(CommonUtil.getResourcesID("torvato_logindialog_theme", "style", context));
        setContentView(CommonUtil.getResourcesID("torvato_dialog_bind", "layout", context));

        contentLayout = (FrameLayout) findViewById(CommonUtil.getResourcesID("content", "id", context));

        // Height is 65% of the panel width. For example, a 1920 px landscape screen gives 1152 x
        // 748, and a 1080 px portrait screen gives 972 x 631.
        FrameLayout.LayoutParams params;
        if(CommonUtil.isScreenLandscape(context)){
            params = new FrameLayout.LayoutParams((int) (screenWidth * 0.6), (int) (0.6 * screenWidth * 0.65));
        } else{
            params = new FrameLayout.LayoutParams((int) (screenWidth * 0.90), (int) (0.9 * screenWidth * 0.65));
        }
        params.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(params);

        //背景图 圆角
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), CommonUtil.getResourcesID("torvato_login_bg_dialog", "drawable", context));
        // The background is decoded by resource name. If decoding returns null, the layout's own
        // background stays; otherwise the corners are rounded at 6 dp converted to pixels.
        if (src != null) {
            Bitmap roundConerImage = ToastUtil.createRoundConerImage(src, CommonUtil.dip2px(context, 6));
            contentLayout.setBackground(new BitmapDrawable(roundConerImage));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, and each press queues another delayed close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.sendEmptyMessageDelayed(0, 500);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // dispatchMessage is overridden, so any message, whatever its what value, dismisses the
        // dialog after normal dispatch.
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            BindDialog.this.dismiss();
        }
    };
}
