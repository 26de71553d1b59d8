/*
 * Blocking dialog that takes an activation code and checks it with the server before the player
 * may continue. Callers pass the activation id, QQ group key and website address through
 * setActivationInfo. The enter button sends the typed code and runs the reply through two parse
 * steps, closing the dialog only when the final status is 1. The other two buttons open the
 * website in a web dialog or the QQ group through an intent, and input or request errors show as a
 * toast or in the tips line.
 */
package com.torvato.sdk.mobile.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.msdk.http.ApiRequests;
import com.torvato.sdk.msdk.http.ResponseParser;
import com.torvato.sdk.mobile.utils.SdkHelper;

/**
 * 激活码验证窗口
 */
public class ActivationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private int screenWidth;
    private LinearLayout contentLayout; //内容布局
    private TextView gameNameView;//游戏名称
    private EditText inputEdit;
    private TextView tipsView;
    private Button enterButton;
    private RelativeLayout webButtonLayout, qqButtonLayout;
    /**
     * Empty-string defaults let the TextUtils.isEmpty checks in onClick work even before
     * setActivationInfo is called.
     */
    private String webUrl = "";
    private String qqGroup = "";
    private String activationId = "";


    private ApiRequests apiRequests;
    private ResponseParser responseParser;

    public ActivationDialog(Context context) {
        super(context);
        this.context = context;

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        // Width is read once here, and adjustLayoutSize sizes the content from this stored value
        // rather than measuring the window again.
        screenWidth = outMetrics.widthPixels;

        responseParser = new ResponseParser(this.context);
        apiRequests = new ApiRequests(this.context);
    }


    /**
     * 设置激活信息
     *
     * @param id
     * @param qqGroup
     * @param webUrl
     */
    public void setActivationInfo(String id, String qqGroup, String webUrl) {
        this.webUrl = webUrl;
        this.qqGroup = qqGroup;
        this.activationId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme_main",
                "style", context));
        setContentView(CommonUtil.getResourcesID("torvato_dialog_activation", "layout", context));
        // initViews must run before the game name is set, since it is what assigns gameNameView.
        initViews();
        gameNameView.setText(CommonUtil.getAppName(context));

        // Back and outside touches are disabled, so within this class the dialog closes only after
        // a successful activation.
        setCancelable(false);
        setCanceledOnTouchOutside(false);


    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(CommonUtil.getResourcesID("activation_content", "id", context));
        adjustLayoutSize(contentLayout);
        gameNameView = (TextView) findViewById(CommonUtil.getResourcesID("activation_gamename", "id", context));
        inputEdit = (EditText) findViewById(CommonUtil.getResourcesID("activation_edittext_input", "id", context));
        tipsView = (TextView) findViewById(CommonUtil.getResourcesID("activation_text_tips", "id", context));
        enterButton = (Button) findViewById(CommonUtil.getResourcesID("torvato_activation_entergame", "id", context));
        webButtonLayout = (RelativeLayout) findViewById(CommonUtil.getResourcesID("torvato_activation_getcode_web", "id", context));
        qqButtonLayout = (RelativeLayout) findViewById(CommonUtil.getResourcesID("torvato_activation_getcode_qq", "id", context));
        enterButton.setOnClickListener(this);
        webButtonLayout.setOnClickListener(this);
        qqButtonLayout.setOnClickListener(this);
    }

    /**
     * Centers the content at 50% of screen width in landscape or 90% in portrait, with height 0.76
     * of that width; for a 1080-pixel portrait screen that is 972 by 738 pixels after int
     * truncation.
     */
    private void adjustLayoutSize(LinearLayout contentLayout) {
        FrameLayout.LayoutParams params;
        if (CommonUtil.isScreenLandscape(context)) {
            params = new FrameLayout.LayoutParams((int) (screenWidth * 0.5), (int) (screenWidth * 0.5 * 0.76));
        } else {
            params = new FrameLayout.LayoutParams((int) (screenWidth * 0.9), (int) (screenWidth * 0.9 * 0.76));
        }
        params.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(params);
    }


    /**
     * With flag true the message shows and the input is cleared so the player types a fresh code;
     * with false the tips line is hidden and the input is kept.
     */
    private void showTips(boolean flag, String message) {
        if (flag) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(message);
            inputEdit.setText("");
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == enterButton) {
            String value = inputEdit.getText().toString();
            // Empty input is rejected locally with a toast and no request is sent.
            if (TextUtils.isEmpty(value)) {
                showToast("激活码不可以为空");
                return;
            }


            // An unset or empty activation id stops here, so setActivationInfo must be called
            // before the player submits.
            if (TextUtils.isEmpty(activationId)) {
                showToast("激活ID为空，请检查接口数据");
                return;
            }

            // Hides any previous error before the request so the new result replaces it.
            showTips(false, "");

            // The reply is unwrapped in two steps: parseBaseResponse yields the data part, then
            // handleUserActiveResponse yields a status string. A failure at the request or the
            // first parse shows with a prefix, while the inner failure message shows as is.
            apiRequests.requestActiveCode(activationId, value, true, new HttpCallBack() {

                @Override
                public void onSuccess(String response) {
                    responseParser.parseBaseResponse(response, new HttpCallBack() {

                        @Override
                        public void onSuccess(String data) {
                            responseParser.handleUserActiveResponse(data, new HttpCallBack() {

                                @Override
                                public void onSuccess(String data) {

                                    // Status 1 means the code was accepted and closes the dialog;
                                    // any other number keeps it open with a failure tip.
                                    if (Integer.parseInt(data) == 1) {
                                        dismiss();
                                    } else {
                                        showTips(true, "激活失败");
                                    }


                                }

                                @Override
                                public void onFail(int error, String msg) {
                                    showTips(true, msg);
                                }
                            });
                        }

                        @Override
                        public void onFail(int error, String msg) {
                            showTips(true, "激活失败:" + msg);
                        }
                    });
                }

                @Override
                public void onFail(int error, String msg) {
                    showTips(true, "激活失败:" + msg);
                }
            });
        }
        if (v == webButtonLayout) {
            if (TextUtils.isEmpty(webUrl)) {
                showToast("暂时还没有激活码官网地址");
            } else {
                // The web page can be closed with back or a touch outside, and is not transparent.
                SdkHelper.showWebDialog(context, webUrl, true, false, null);
            }
        }
        if (v == qqButtonLayout) {
            if (TextUtils.isEmpty(qqGroup)) {
                showToast("暂时无法从QQ群获取激活码");
            } else {
                openQqGroup(qqGroup);
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转QQ群
     *
     * @param key
     * @return
     */
    private boolean openQqGroup(String key) {
        // The key is appended as is after the already-encoded inner address.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.printStackTrace();
            showToast("未安装手Q或安装的版本不支持");
            return false;
        }
    }
}
