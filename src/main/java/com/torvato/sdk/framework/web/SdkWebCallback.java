package com.torvato.sdk.framework.web;

/**
 * Page load progress reported by the SDK's web clients.
 */
public interface SdkWebCallback {

    void loadStart(String url);

    /**
     * progress is the WebView's 0 to 100 value, passed on unchanged.
     */
    void loading(int progress);

    void loadFinish();

    void loadError(String msg);
}
