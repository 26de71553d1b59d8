/*
 * Forwards WebView load progress to an optional SdkWebCallback and runs a page's file picker as an
 * activity result. onShowFileChooser keeps the WebView's callback and launches the picker intent.
 * The host Activity must pass its onActivityResult here, so the picked files reach the page and
 * the pending callback is cleared.
 */
package com.torvato.sdk.framework.web.plugs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvato.sdk.framework.web.SdkWebCallback;

/**
 * Reports load progress, and runs a page's file chooser through the hosting Activity.
 */
public class SdkWebChromeClient extends WebChromeClient {
    /**
     * The request code that marks the picker's result in onActivityResult.
     */
    public static final int FILE_CHOOSER_REQUEST = 0x7e01;
    private Context context;
    private SdkWebCallback callback;
    /**
     * The chooser callback still waiting for an answer. There is at most one, and it is null when
     * nothing is pending.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public SdkWebChromeClient(Context context, SdkWebCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (callback != null) {
            callback.loading(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Without an Activity no result can come back, so false leaves the request unhandled by
        // this client.
        if (!(context instanceof Activity)) {
            return false;
        }
        // An earlier request still waiting gets null first, so it is cancelled rather than left
        // unanswered.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            ((Activity) context).startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (Exception e) {
            // If the picker cannot start, the stored callback is dropped and false tells the
            // WebView that this client did not take the request.
            this.filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results with no pending request, are ignored.
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        // parseResult turns the result into the picked URIs, or null when the pick was cancelled.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
