/*
 * Holds SDK channel configuration. inflactBean turns a Properties set into a bean: numeric keys
 * are parsed with Integer.parseInt, the five m-prefixed strings pass through
 * SdkHelper.getSdkParam, and game and extra strings are copied as they are. A missing or empty
 * numeric key takes the field initialiser's value, and a missing or empty string key becomes "".
 * The rest is plain accessors and a toString.
 */
package com.torvato.sdk.m.model.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvato.sdk.mobile.utils.SdkHelper;

import java.util.Properties;

public class MsdkBean {

    /**
     * These initial values equal inflactBean's fallbacks, so new MsdkBean() and a bean from empty
     * Properties hold the same ints and m-prefixed strings; gameId through extra10 differ, being
     * null here but "" after inflactBean.
     */
    public int sdk = 102;
    public int sdkId = 0;
    public int showSplash = 1;
    public int showExit = 1;
    public int pushDelay = 1;
    public int debug = 0;

    public String mAppId = "";
    public String mAppKey = "";
    public String mPayId = "";
    public String mPayKey = "";
    public String mRefer = "";

    public String gameId;
    public String gameName;
    public int gameRate = 10;
    public int gameLand = 1;
    public int gameFinal = 1;
    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;
    public String extra5;
    public String extra6;
    public String extra7;
    public String extra8;
    public String extra9;
    public String extra10;

    /**
     * Returns null and logs a warning for null properties. Otherwise it returns a fully set bean,
     * unless a numeric value fails to parse and the NumberFormatException leaves this method. For
     * example, Properties holding only debug=1 give debug 1, sdk 102, gameRate 10 and every string
     * "".
     */
    public static MsdkBean inflactBean(Context context, Properties properties) {
        if (null != properties) {
            MsdkBean msdkBean = new MsdkBean();
            // Each key is read twice, once for the emptiness test and once for the value. An
            // absent key and "sdk=" both give 102, while "sdk=7" gives 7.
            msdkBean.setSdk(isTextEmpty(getValue(properties, "sdk")) ? 102 : string2Int(getValue(properties, "sdk")));
            msdkBean.setDebug(isTextEmpty(getValue(properties, "debug")) ? 0 : string2Int(getValue(properties, "debug")));
            msdkBean.setSdkId(isTextEmpty(getValue(properties, "sdk_id")) ? 0 : string2Int(getValue(properties, "sdk_id")));
            msdkBean.setShowSplash(isTextEmpty(getValue(properties, "showSplash")) ? 1 : string2Int(getValue(properties, "showSplash")));
            msdkBean.setShowExit(isTextEmpty(getValue(properties, "showExit")) ? 1 : string2Int(getValue(properties, "showExit")));
            msdkBean.setPushDelay(isTextEmpty(getValue(properties, "pushDelay")) ? 1 : string2Int(getValue(properties, "pushDelay")));
            // Only these five values go through unzip; gameId and the strings after it are stored
            // exactly as read, never null.
            msdkBean.setmAppId(isTextEmpty(getValue(properties, "mAppId")) ? "" : unzip(context, getValue(properties, "mAppId")));
            msdkBean.setmAppKey(isTextEmpty(getValue(properties, "mAppKey")) ? "" : unzip(context, getValue(properties, "mAppKey")));
            msdkBean.setmPayId(isTextEmpty(getValue(properties, "mPayId")) ? "" : unzip(context, getValue(properties, "mPayId")));
            msdkBean.setmPayKey(isTextEmpty(getValue(properties, "mPayKey")) ? "" : unzip(context, getValue(properties, "mPayKey")));
            msdkBean.setmRefer(isTextEmpty(getValue(properties, "mRefer")) ? "" : unzip(context, getValue(properties, "mRefer")));
            msdkBean.setGameId(isTextEmpty(getValue(properties, "gameId")) ? "" :  getValue(properties, "gameId"));
            msdkBean.setGameName(isTextEmpty(getValue(properties, "gameName")) ? "" : getValue(properties, "gameName"));
            // gameRate defaults to 10, and gameLand and gameFinal to 1; a value such as "10 " with
            // a trailing space throws, because parseInt does not trim.
            msdkBean.setGameRate(isTextEmpty(getValue(properties, "gameRate")) ? 10 : string2Int(getValue(properties, "gameRate")));
            msdkBean.setGameLand(isTextEmpty(getValue(properties, "gameLand")) ? 1 : string2Int(getValue(properties, "gameLand")));
            msdkBean.setGameFinal(isTextEmpty(getValue(properties, "gameFinal")) ? 1 : string2Int(getValue(properties, "gameFinal")));
            msdkBean.setExtra1(isTextEmpty(getValue(properties, "extra1")) ? "" : getValue(properties, "extra1"));
            msdkBean.setExtra2(isTextEmpty(getValue(properties, "extra2")) ? "" : getValue(properties, "extra2"));
            msdkBean.setExtra3(isTextEmpty(getValue(properties, "extra3")) ? "" : getValue(properties, "extra3"));
            msdkBean.setExtra4(isTextEmpty(getValue(properties, "extra4")) ? "" : getValue(properties, "extra4"));
            msdkBean.setExtra5(isTextEmpty(getValue(properties, "extra5")) ? "" : getValue(properties, "extra5"));
            msdkBean.setExtra6(isTextEmpty(getValue(properties, "extra6")) ? "" : getValue(properties, "extra6"));
            msdkBean.setExtra7(isTextEmpty(getValue(properties, "extra7")) ? "" : getValue(properties, "extra7"));
            msdkBean.setExtra8(isTextEmpty(getValue(properties, "extra8")) ? "" : getValue(properties, "extra8"));
            msdkBean.setExtra9(isTextEmpty(getValue(properties, "extra9")) ? "" : getValue(properties, "extra9"));
            msdkBean.setExtra10(isTextEmpty(getValue(properties, "extra10")) ? "" : getValue(properties, "extra10"));
            return msdkBean;
        } else {
            // Callers receive null here and must check it before use.
            Log.w("torvato_m","msdkbean is null");
            return null;
        }

    }

    /**
     * True for both null and "", which is why absent and blank keys behave alike in inflactBean.
     */
    public static boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Throws NumberFormatException for non-digits, decimals such as "1.5", or values outside int
     * range such as "3000000000"; nothing in this class catches it.
     */
    public static int string2Int(String text) {
        return Integer.parseInt(text);
    }

    /**
     * Properties.getProperty returns null for a missing key, after also consulting any default
     * Properties the object was built with.
     */
    public static String getValue(Properties properties, String key) {
        return properties.getProperty(key);
    }

    /**
     * The Context argument is unused; the result is whatever SdkHelper.getSdkParam returns for the
     * text with the fixed second argument.
     */
    public static String unzip(Context context, String text) {
        return SdkHelper.getSdkParam(text, "sdk.example");
    }

    /**
     * The accessors copy values in and out with no checks, so a setter accepts values inflactBean
     * never produces, such as a null gameId.
     */
    public int getDebug() {
        return debug;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public int getSdk() {
        return sdk;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public int getSdkId() {
        return sdkId;
    }

    public void setSdkId(int sdkId) {
        this.sdkId = sdkId;
    }

    public int getShowSplash() {
        return showSplash;
    }

    public void setShowSplash(int showSplash) {
        this.showSplash = showSplash;
    }

    public int getShowExit() {
        return showExit;
    }

    public void setShowExit(int showExit) {
        this.showExit = showExit;
    }

    public int getPushDelay() {
        return pushDelay;
    }

    public void setPushDelay(int pushDelay) {
        this.pushDelay = pushDelay;
    }

    public String getmAppId() {
        return mAppId;
    }

    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getmAppKey() {
        return mAppKey;
    }

    public void setmAppKey(String mAppKey) {
        this.mAppKey = mAppKey;
    }

    public String getmPayId() {
        return mPayId;
    }

    public void setmPayId(String mPayId) {
        this.mPayId = mPayId;
    }

    public String getmPayKey() {
        return mPayKey;
    }

    public void setmPayKey(String mPayKey) {
        this.mPayKey = mPayKey;
    }

    public String getmRefer() {
        return mRefer;
    }

    public void setmRefer(String mRefer) {
        this.mRefer = mRefer;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getGameRate() {
        return gameRate;
    }

    public void setGameRate(int gameRate) {
        this.gameRate = gameRate;
    }

    public int getGameLand() {
        return gameLand;
    }

    public void setGameLand(int gameLand) {
        this.gameLand = gameLand;
    }

    public int getGameFinal() {
        return gameFinal;
    }

    public void setGameFinal(int gameFinal) {
        this.gameFinal = gameFinal;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getExtra4() {
        return extra4;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public String getExtra5() {
        return extra5;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    public String getExtra6() {
        return extra6;
    }

    public void setExtra6(String extra6) {
        this.extra6 = extra6;
    }

    public String getExtra7() {
        return extra7;
    }

    public void setExtra7(String extra7) {
        this.extra7 = extra7;
    }

    public String getExtra8() {
        return extra8;
    }

    public void setExtra8(String extra8) {
        this.extra8 = extra8;
    }

    public String getExtra9() {
        return extra9;
    }

    public void setExtra9(String extra9) {
        this.extra9 = extra9;
    }

    public String getExtra10() {
        return extra10;
    }

    public void setExtra10(String extra10) {
        this.extra10 = extra10;
    }

    @Override
    public String toString() {
        // Lists every field except debug, with strings as stored, so a null gameId or extra prints
        // as "null".
        return "MacBean [sdk=" + sdk + ", sdkId=" + sdkId + ", showSplash=" + showSplash + ", showExit=" + showExit
                + ", pushDelay=" + pushDelay + ", mAppId=" + mAppId + ", mAppKey=" + mAppKey + ", mPayId=" + mPayId
                + ", mPayKey=" + mPayKey + ", mRefer=" + mRefer + ", gameId=" + gameId + ", gameName=" + gameName
                + ", gameRate=" + gameRate + ", gameLand=" + gameLand + ", gameFinal=" + gameFinal + ", extra1="
                + extra1 + ", extra2=" + extra2 + ", extra3=" + extra3 + ", extra4=" + extra4 + ", extra5=" + extra5
                + ", extra6=" + extra6 + ", extra7=" + extra7 + ", extra8=" + extra8 + ", extra9=" + extra9
                + ", extra10=" + extra10 + "]";
    }
}
