/*
 * Hosts a transparent SdkWebDialog for the URL passed in the "url" extra and finishes itself when
 * that dialog is dismissed. Back closes the dialog only when the page has no history left.
 * Activity results are forwarded to the dialog so its chrome client receives them.
 */
package com.torvato.sdk.framework.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 复用WEB页
 */
public class SdkWebActivity extends Activity {
    private String url;
    private SdkWebDialog webDialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        System.out.println("Web页加载url:" + url);
        // An empty URL leaves the activity open with no dialog.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        webDialog = new SdkWebDialog(context);
        webDialog.setTransparent(true);
        webDialog.setCancelOnBack(true);
        webDialog.setUrl(url);
        // Outside touches and the default cancel are turned off; the back key is handled by the
        // dialog's own onKeyDown.
        webDialog.setCancelable(false);
        webDialog.setCanceledOnTouchOutside(false);
        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        webDialog.setJsObject(null);
        webDialog.show();
    }

    @Override
    protected void onDestroy() {
        webDialog.release();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        webDialog.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
