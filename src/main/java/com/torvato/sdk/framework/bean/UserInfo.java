/*
 * Holds an account's name, vname and password as a CallbackInfo, so DataCleaner.handle can show
 * them; the fields start as null.
 */
package com.torvato.sdk.framework.bean;

import com.torvato.sdk.framework.callback.CallbackInfo;

/**
 * The account a server login returned.
 */
public class UserInfo extends CallbackInfo {
    private String name;
    private String vname;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
