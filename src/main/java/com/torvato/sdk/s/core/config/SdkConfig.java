/*
 * Holds the account SDK's addresses and exit-dialog games in mutable static fields. It keeps the
 * float button's position through the inherited preference helpers.
 */
package com.torvato.sdk.s.core.config;

import android.content.Context;

import com.torvato.sdk.framework.model.SpStorage;
import com.torvato.sdk.s.core.data.model.GameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Addresses of the account SDK; the init answer fills them. The inherited SdkPrefs helpers keep
 * the float position.
 */
public class SdkConfig extends SpStorage.SdkPrefs {

    private static final String SDK_FLOAT_POSITION = "sdk_float_position";

    /**
     * Only initUrl starts with an address. Every other URL field starts empty until something
     * assigns it.
     */
    public static String initUrl = "https://sdkapi.platform.example/api/v1/s/init";
    public static String loginUrl = "";
    public static String roleUrl = "";
    public static String runUrl = "";
    public static String nameAuthUrl = "";
    public static String defaultPayUrl = "";
    public static String userCenterUrl = "";
    public static String messageUrl = "";
    public static String giftUrl = "";
    public static String customerServiceUrl = "";
    public static String bbsUrl = "";
    public static String gameUrl = "";
    public static String exitAdImageUrl = "";
    public static String exitAdLinkUrl = "";

    /**
     * A single shared list. Entries stay in it until a caller clears it.
     */
    public static List<GameItem> exitGames = new ArrayList<GameItem>();

    public static void setSdkFloatPosition(Context context, int position) {
        // The int is stored as a long and narrowed back to int on read. With nothing stored, the
        // position reads as 0.
        setLongData(context, SDK_FLOAT_POSITION, position);
    }

    public static int getSdkFloatPosition(Context context) {
        return (int) getLongData(context, SDK_FLOAT_POSITION, 0);
    }
}
