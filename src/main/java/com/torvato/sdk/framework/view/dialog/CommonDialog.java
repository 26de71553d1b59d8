/*
 * A dialog set up builder style. The setters only store text and listeners, and onCreate looks up
 * the theme, layout and views by resource name when the dialog is first created. Values set after
 * that point do not reach the views. Both buttons go through bindButton, which hides a button
 * whose text is empty.
 */
package com.torvato.sdk.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvato.sdk.framework.utils.CommonUtil;

/**
 * A title, a message and up to two buttons; a button does not close the dialog, its listener
 * does. An unset title or button is hidden.
 */
public class CommonDialog extends Dialog {
    /**
     * The context passed to the constructor, used for every lookup of a resource by its name.
     */
    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public CommonDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set on the dialog's context before setContentView, so the layout is
        // inflated with that theme's attributes.
        getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme", "style", context));
        setContentView(CommonUtil.getResourcesID("torvato_layout_material_dialog", "layout", context));
        TextView titleView = (TextView) findViewById(CommonUtil.getResourcesID("title", "id", context));
        TextView messageView = (TextView) findViewById(CommonUtil.getResourcesID("message", "id", context));
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // The message is shown even when it is null or empty, unlike the title, which is hidden
        // then.
        messageView.setText(message);
        bindButton("confirm", positiveText, positiveListener);
        bindButton("cancel", negativeText, negativeListener);
    }

    /**
     * The id is a resource name ("confirm" or "cancel") looked up as an id. Null or empty text
     * hides the button and leaves it without a listener. Text with a null listener shows a button
     * that does nothing when clicked.
     */
    private void bindButton(String id, String text, View.OnClickListener listener) {
        Button button = (Button) findViewById(CommonUtil.getResourcesID(id, "id", context));
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(listener);
    }

    /**
     * Each setter returns this for chaining and must run before the dialog is first shown, since
     * only onCreate reads the fields.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public CommonDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }
}
