/*
 * Shows a centred loading panel with a LoadingSmile animation above a message, and holds off
 * dismissal until the animation has run for a minimum time. show() queues message 0 on the handler
 * 100 ms later. That message starts the animation and queues message 1 after delaySeconds, and
 * only message 1 sets dismissReady. A dismiss() call before then only sets dismissPending. Message
 * 1 then performs the deferred dismiss, and both flags are cleared so the dialog can go through
 * the cycle again.
 */
package com.torvato.sdk.framework.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvato.sdk.framework.utils.CommonUtil;

public class LoadingDialog extends Dialog {
    private CharSequence message;
    private TextView messageView;
    private LoadingSmile loadingSmile;
    /**
     * Minimum seconds the animation runs before dismissal is allowed; with the 100 ms start delay
     * in show(), the default of 1 keeps the dialog up for about 1.1 s.
     */
    private int delaySeconds = 1;
    private boolean dismissReady = false;
    private boolean dismissPending = false;
    private Context context;


    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme_main", "style", context));
        RelativeLayout rootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        rootView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(CommonUtil.dip2px(context, 120),
                CommonUtil.dip2px(context, 120));
        RelativeLayout panelLayout = new RelativeLayout(context);
        panelLayout.setGravity(Gravity.CENTER);
        int padding = CommonUtil.dip2px(context, 10);
        int backgroundResourcesID = CommonUtil.getResourcesID("torvato_sdk_loading", "drawable", context);
        panelLayout.setPadding(padding, padding, padding, padding);
        panelLayout.setBackgroundResource(backgroundResourcesID);
        rootView.addView(panelLayout, rlp);

        loadingSmile = new LoadingSmile(context);
        // This id is what the message view's BELOW rule refers to, placing the text under the
        // animation inside panelLayout.
        loadingSmile.setId(1);
        RelativeLayout.LayoutParams loadingSmilelp =
                new RelativeLayout.LayoutParams(CommonUtil.dip2px(context, 50), CommonUtil.dip2px(context, 50));
        loadingSmilelp.bottomMargin = CommonUtil.dip2px(context, 10);
        loadingSmilelp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        panelLayout.addView(loadingSmile, loadingSmilelp);

        messageView = new TextView(context);
        String loadingText = CommonUtil.getStringByName("torvato_loading",context);
        // A message stored through setMessage before onCreate takes precedence; a null or empty
        // one falls back to the torvato_loading string.
        messageView.setText(TextUtils.isEmpty(message) ? loadingText : message);
        messageView.setTextColor(CommonUtil.getColorByName("torvato_white",context));

        RelativeLayout.LayoutParams llp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.BELOW, loadingSmile.getId());
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        panelLayout.addView(messageView, llp);
        setContentView(rootView);
    }

    /**
     * 设置描述文本
     *
     * @param message
     */
    public void setMessage(CharSequence message) {
        // Stored so onCreate can use it when the view isn't built yet; an empty value is stored
        // but leaves the visible text unchanged.
        this.message = message;
        if (!TextUtils.isEmpty(this.message) && messageView != null) {
            messageView.setText(this.message);
        }
    }


    @Override
    public void show() {
        handler.sendEmptyMessageDelayed(0, 100);
        super.show();
    }

    @Override
    public void dismiss() {
        // Example: show() at 0 ms and dismiss() at 300 ms only sets dismissPending; message 1
        // arrives near 1100 ms and calls dismiss() again, which now takes this branch.
        if (dismissReady) {
            loadingSmile.stop();
            super.dismiss();
            // Clearing both flags makes a later show() wait for a fresh message 1 before it can be
            // dismissed.
            resetState();
        } else {
            dismissPending = true;
        }
    }

    private void resetState() {
        dismissReady = false;
        dismissPending = false;
    }


    /**
     * Handler() binds to the looper of the thread that constructs the dialog, so both timed
     * messages run on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //开始旋转啦
                    loadingSmile.start();
                    sendEmptyMessageDelayed(1, 1000 * delaySeconds);
                    break;
                case 1:
                    //可以消除Loading
                    dismissReady = true;
                    if (dismissPending) {
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
