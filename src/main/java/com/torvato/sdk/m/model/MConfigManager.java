/*
 * Adds SDK settings on top of SpStorage.SdkPrefs, reusing its inherited typed get and set helpers,
 * so each setter and getter pair writes and reads one preference key. Fixed keys cover push delay
 * and the three new-login and new-pay flags. The update-start and role-time methods take their key
 * from the caller. Getters fall back to a default when nothing was stored.
 */
package com.torvato.sdk.m.model;

import android.content.Context;

import com.torvato.sdk.framework.model.SpStorage;

public class MConfigManager extends SpStorage.SdkPrefs {

    public static final String SDK_PUSH_DELAY_STATE = "push_delay_state";

    // 延迟推送延时 默认6小时: 6*3600*1000ms
    public static final String SDK_PUSH_DELAY_TIME = "push_delay_time";

    public static final String SDK_IS_NEW_LOGIN = "isnewlogin";

    public static final String SDK_IS_NEW_LOGIN_AFTER_CCHLOGIN = "isnewlogin_after_cchlogin";

    public static final String SDK_IS_NEW_PAY = "isnewpay";

    /**
     * 延迟推送功能配置
     *
     * @param context
     * @param isDelayState
     */
    public static void setIsPushDelay(Context context, boolean isDelayState) {
        setBooleanData(context, SDK_PUSH_DELAY_STATE, isDelayState);
    }

    /**
     * 获取是否开启延迟推送
     *
     * @param context
     * @return
     */
    public static boolean getIsPushDelay(Context context) {
        // Defaults to true, so push delay counts as enabled until false is stored.
        return getBooleanData(context, SDK_PUSH_DELAY_STATE, true);
    }

    /**
     * 设置延迟推送时间
     *
     * @param context
     * @param delayTime
     */
    public static void setPushDelayTime(Context context, long delayTime) {
        setLongData(context, SDK_PUSH_DELAY_TIME, delayTime);
    }

    /**
     * 获取延迟推送时间
     *
     * @param context
     * @return
     */
    public static long getPushDelayTime(Context context) {
        // 6 * 3600 * 1000 is computed as int, giving 21,600,000 ms (six hours), well inside int
        // range before it widens to long.
        return getLongData(context, SDK_PUSH_DELAY_TIME, 6 * 3600 * 1000);
    }

    /**
     * After storing, the flag is also passed to the inherited isSdkSpecial;
     * setIsNewLoginAfterChannel does the same in the same order.
     */
    public static void setIsNewLogin(Context context, boolean isNewLogin) {
        setBooleanData(context, SDK_IS_NEW_LOGIN, isNewLogin);
        isSdkSpecial(context,isNewLogin);
    }

    public static boolean getIsNewLogin(Context context) {
        return getBooleanData(context, SDK_IS_NEW_LOGIN, false);
    }

    public static void setIsNewLoginAfterChannel(Context context, boolean isNewLogin) {
        setBooleanData(context, SDK_IS_NEW_LOGIN_AFTER_CCHLOGIN, isNewLogin);
        isSdkSpecial(context, isNewLogin);
    }

    public static boolean getIsNewLoginAfterChannel(Context context) {
        return getBooleanData(context, SDK_IS_NEW_LOGIN_AFTER_CCHLOGIN, false);
    }

    public static void setIsNewPay(Context context, boolean isNewPay) {
        // Here isSdkSpecial runs before the flag is written, the reverse of the two login setters,
        // so if it reads SDK_IS_NEW_PAY it sees the previous value.
        isSdkSpecial(context,isNewPay);
        setBooleanData(context, SDK_IS_NEW_PAY, isNewPay);
    }

    /**
     * 获取是否使用新订单号
     *
     * @param context 上下文
     * @return 是否使用新订单号
     */
    public static boolean getIsNewPay(Context context) {
        return getBooleanData(context, SDK_IS_NEW_PAY, false);
    }

    /**
     * 存储标记更新是否开始的SP
     *
     * @param context 上下文
     * @param key   key
     * @param value boolean值
     */
    public static void setUpdateStartState(Context context, String key, boolean value) {
        // The key comes from the caller, so each distinct key tracks its own state, reading false
        // until set.
        setBooleanData(context, key, value);
    }

    public static boolean getUpdateStartState(Context context, String key) {
        return getBooleanData(context, key, false);
    }

    /**
     * 保存用户最后一次创建角色的时间
     *
     * @param context
     * @param roleId
     * @param nowTime
     */
    public static void setRoleCreateTimeByName(Context context, String roleId, String nowTime) {
        // Stored under roleId itself as the key, with the time kept as an opaque string; the
        // getter returns "" for a role never saved.
        setStringData(context, roleId, nowTime);
    }

    public static String getRoleCreateTimeByName(Context context, String roleId) {
        return getStringData(context, roleId, "");
    }


}
