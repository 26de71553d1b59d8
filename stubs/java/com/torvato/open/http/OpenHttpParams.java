/*
 * Stand-in for the maker's utility library (not served by any registry): HTTP client settings.
 */
package com.torvato.open.http;

public class OpenHttpParams {
    private boolean debug;

    public OpenHttpParams() {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
