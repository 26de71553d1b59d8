/*
 * A plain holder for the game's ids, SDK version string and debug flag, with a getter and setter
 * for each field and no checks. The strings stay null and debug stays false until they are set.
 */
package com.torvato.sdk.m.model.bean;

/**
 * The game's identity from torvatoGame.ini.
 */
public class MAppBean {
    private String gid;
    private String pid;
    private String mid;
    private String sdkVer;
    private boolean debug;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
