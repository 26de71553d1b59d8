/*
 * Holds the description of one request for HttpRequester: target URL, form parameters, and whether
 * to show a loading dialog and with what text; fields left unset stay null or false.
 */
package com.torvato.sdk.framework.http;

import java.util.HashMap;

public class RequestParams {

    private String url;
    private HashMap<String, String> params;
    private boolean showLoading;
    private String loadingText;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored map itself, so changes the caller makes after setParams are seen by the
     * requester.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }
}
