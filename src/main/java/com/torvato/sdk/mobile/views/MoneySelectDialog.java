/*
 * Collects a payment amount as text and hands it to a MoneyCallback. Confirm rejects an empty
 * entry or one above 100000 with a toast, otherwise passes the raw string to onConfirm and closes;
 * cancel calls onCancel and closes. Resource ids come from names through getResourcesID, and the
 * dialog can only be closed by its two buttons.
 */
package com.torvato.sdk.mobile.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvato.sdk.framework.utils.CommonUtil;

/**
 * 金额选择窗口
 */
public class MoneySelectDialog extends Dialog {
    private Context context;
    private EditText moneyInput;
    private Button cancelButton, confirmButton;
    private MoneyCallback moneyCallback;


    public MoneySelectDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getContext().setTheme(getResourcesID(context, "torvato_dialog_theme_main", "style"));
        setContentView(getResourcesID(context, "torvato_dialog_money", "layout"));


        moneyInput = (EditText) findViewById(getResourcesID(context, "money", "id"));
        cancelButton = (Button) findViewById(getResourcesID(context, "cancel", "id"));
        confirmButton = (Button) findViewById(getResourcesID(context, "confirm", "id"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissal, and a missing callback still lets the dialog
                // close.
                if (moneyCallback != null) {
                    moneyCallback.onCancel();
                }
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyInput.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    // Both tips are string resources looked up by name in the host package.
                    String tip = CommonUtil.getStringByName("torvato_tips_pay_input_money", context);

                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any length of digits compares as a number. Amounts up to 100000 pass, for
                // example 100000 passes and 100001 shows the limit tip.
                if (Double.parseDouble(money) > 100000) {
                    String tip =
                            CommonUtil.getStringByName("torvato_tips_pay_money_limit", context);

                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a callback the confirm button neither reports the amount nor closes the
                // dialog, so setMoneyCallback should come before the player confirms. The amount
                // is passed exactly as typed, for example 12.50 stays 12.50.
                if (moneyCallback != null) {
                    moneyCallback.onConfirm(money);
                    dismiss();
                }


            }
        });

        setCanceledOnTouchOutside(false);
        setCancelable(false);


    }

    public void setMoneyCallback(MoneyCallback callback) {
        this.moneyCallback = callback;
    }

    /**
     * Looks up a resource by name and type in the app's own package; getIdentifier returns 0 when
     * no such resource exists.
     */
    public int getResourcesID(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    public interface MoneyCallback {
        void onConfirm(String money);

        void onCancel();
    }
}
