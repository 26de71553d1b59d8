/*
 * Plain stand-in for the analytics SDK (not served by any registry): the settings of an init.
 */
package com.ss.android.common.applog;

public class TeaConfig {
    private final String appName;
    private final String channel;
    private final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public int getAid() {
        return aid;
    }
}
