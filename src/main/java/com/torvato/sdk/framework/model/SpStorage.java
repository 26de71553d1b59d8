/*
 * Keeps SDK values in one private SharedPreferences file, using static setters and getters on
 * SdkPrefs that each wrap one key constant. Every write uses commit, so it reaches disk before the
 * setter returns. The named string getters return an empty string for an absent key. Keys fall
 * into game, SDK, user, role and device groups, and only the user and role keys count as player
 * data.
 */
package com.torvato.sdk.framework.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, all in one SharedPreferences file.
 */
public class SpStorage {

    /**
     * DataCleaner.clearData also opens this name directly, so changing it would switch the SDK to
     * a new file and leave the old values on disk.
     */
    public static final String PREFS_NAME = "torvato_sdk_prefs";

    /**
     * Static only; every call opens the file by name through prefs() instead of keeping a
     * reference.
     */
    public static class SdkPrefs {

        /**
         * Game values, including the key that AccountManager.init stores; PLAYER_KEYS leaves them
         * out, so they survive clearData.
         */
        private static final String GAME_KEY = "game_key";
        private static final String GAME_ID = "game_id";
        private static final String GAME_PID = "game_pid";
        private static final String GAME_MID = "game_mid";
        /**
         * SDK values; init sends the version, and each report sends the run id.
         */
        private static final String SDK_VERSION = "sdk_version";
        private static final String SDK_RUN_ID = "sdk_run_id";
        private static final String SDK_SPECIAL = "sdk_special";
        private static final String INIT_GAME_DATA = "init_game_data";
        /**
         * User values that AccountManager.login saves after a successful login, and that userLogin
         * reads back for automatic login.
         */
        private static final String USER_ID = "user_id";
        private static final String USER_NAME = "user_name";
        private static final String USER_VNAME = "user_vname";
        private static final String USER_PASSWORD = "user_password";
        private static final String USER_TOKEN = "user_token";
        /**
         * Role values that submitRoleInfo fills in.
         */
        private static final String ROLE_ID = "role_id";
        private static final String ROLE_NAME = "role_name";
        private static final String ROLE_LEVEL = "role_level";
        private static final String ROLE_SERVER_ID = "role_server_id";
        private static final String ROLE_SERVER_NAME = "role_server_name";
        private static final String ROLE_VIP = "role_vip";
        private static final String ROLE_PARTY_NAME = "role_party_name";
        private static final String ROLE_BALANCE = "role_balance";
        private static final String ROLE_EXTRA = "role_extra";
        /**
         * Device values, outside PLAYER_KEYS, so clearData keeps them.
         */
        private static final String MOBILE_DEVID = "mobile_devid";
        private static final String MOBILE_IMEI = "mobile_imei";
        private static final String MOBILE_MAC = "mobile_mac";

        /** The player's values, which DataCleaner removes. */
        public static final String[] PLAYER_KEYS = {USER_ID, USER_NAME, USER_VNAME, USER_PASSWORD,
                USER_TOKEN, ROLE_ID, ROLE_NAME, ROLE_LEVEL, ROLE_SERVER_ID, ROLE_SERVER_NAME, ROLE_VIP,
                ROLE_PARTY_NAME, ROLE_BALANCE, ROLE_EXTRA};

        /**
         * Opened in MODE_PRIVATE, so only this app can read it; being protected, it is also
         * reachable from subclasses.
         */
        protected static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Typed access for keys without a named method. Booleans, longs and strings share one key
         * space, so reading a key as a different type than it was written throws
         * ClassCastException.
         */
        public static void setBooleanData(Context context, String key, boolean value) {
            // commit blocks until the write is on disk, and its boolean result is not used.
            prefs(context).edit().putBoolean(key, value).commit();
        }

        public static boolean getBooleanData(Context context, String key, boolean defValue) {
            return prefs(context).getBoolean(key, defValue);
        }

        public static void setLongData(Context context, String key, long value) {
            prefs(context).edit().putLong(key, value).commit();
        }

        public static long getLongData(Context context, String key, long defValue) {
            return prefs(context).getLong(key, defValue);
        }

        /**
         * A null value removes the key, after which the getters return their default.
         */
        public static void setStringData(Context context, String key, String value) {
            prefs(context).edit().putString(key, value).commit();
        }

        /**
         * Returns defValue for an absent key; the named getters pass an empty string, so they
         * never return null.
         */
        public static String getStringData(Context context, String key, String defValue) {
            return prefs(context).getString(key, defValue);
        }

        /**
         * Writes the flag under SDK_SPECIAL with commit and returns nothing.
         */
        public static void isSdkSpecial(Context context, boolean special) {
            setBooleanData(context, SDK_SPECIAL, special);
        }

        /**
         * Empty until init stores the app key; CryptoUtil.getString decrypts with this value.
         */
        public static String getGameKey(Context context) {
            return getStringData(context, GAME_KEY, "");
        }

        public static void setGameKey(Context context, String value) {
            setStringData(context, GAME_KEY, value);
        }

        /**
         * The game id, pid and mid are stored as strings and default to an empty string.
         */
        public static String getGameId(Context context) {
            return getStringData(context, GAME_ID, "");
        }

        public static void setGameId(Context context, String value) {
            setStringData(context, GAME_ID, value);
        }

        public static String getGamePid(Context context) {
            return getStringData(context, GAME_PID, "");
        }

        public static void setGamePid(Context context, String value) {
            setStringData(context, GAME_PID, value);
        }

        public static String getGameMid(Context context) {
            return getStringData(context, GAME_MID, "");
        }

        public static void setGameMid(Context context, String value) {
            setStringData(context, GAME_MID, value);
        }

        /**
         * Read by AccountManager.init and sent as sversion; empty when never set.
         */
        public static String getSdkVersion(Context context) {
            return getStringData(context, SDK_VERSION, "");
        }

        public static void setSdkVersion(Context context, String value) {
            setStringData(context, SDK_VERSION, value);
        }

        /**
         * Sent as run_id with every report, even when it is still empty.
         */
        public static String getSdkRunID(Context context) {
            return getStringData(context, SDK_RUN_ID, "");
        }

        public static void setSdkRunID(Context context, String value) {
            setStringData(context, SDK_RUN_ID, value);
        }

        public static void setInitGameData(Context context, String value) {
            setStringData(context, INIT_GAME_DATA, value);
        }

        /**
         * Saved from the uid in the login reply.
         */
        public static void setUserId(Context context, String value) {
            setStringData(context, USER_ID, value);
        }

        /**
         * userLogin reads the name and password together; if either is empty, the player is sent
         * to the login dialog.
         */
        public static String getUserName(Context context) {
            return getStringData(context, USER_NAME, "");
        }

        public static void setUserName(Context context, String value) {
            setStringData(context, USER_NAME, value);
        }

        /**
         * Saved from the vname in the login reply.
         */
        public static String getUserVname(Context context) {
            return getStringData(context, USER_VNAME, "");
        }

        public static void setUserVname(Context context, String value) {
            setStringData(context, USER_VNAME, value);
        }

        public static String getUserPassword(Context context) {
            return getStringData(context, USER_PASSWORD, "");
        }

        public static void setUserPassword(Context context, String value) {
            setStringData(context, USER_PASSWORD, value);
        }

        /**
         * Sent as access_token with role and pay calls; userSwitch stores an empty string here.
         */
        public static String getUserToken(Context context) {
            return getStringData(context, USER_TOKEN, "");
        }

        public static void setUserToken(Context context, String value) {
            setStringData(context, USER_TOKEN, value);
        }

        /**
         * The role getters return what submitRoleInfo last stored, or an empty string before any
         * role or after clearData.
         */
        public static String getRoleId(Context context) {
            return getStringData(context, ROLE_ID, "");
        }

        public static void setRoleId(Context context, String value) {
            setStringData(context, ROLE_ID, value);
        }

        public static String getRoleName(Context context) {
            return getStringData(context, ROLE_NAME, "");
        }

        public static void setRoleName(Context context, String value) {
            setStringData(context, ROLE_NAME, value);
        }

        public static String getRoleLevel(Context context) {
            return getStringData(context, ROLE_LEVEL, "");
        }

        public static void setRoleLevel(Context context, String value) {
            setStringData(context, ROLE_LEVEL, value);
        }

        public static String getRoleServerId(Context context) {
            return getStringData(context, ROLE_SERVER_ID, "");
        }

        public static void setRoleServerId(Context context, String value) {
            setStringData(context, ROLE_SERVER_ID, value);
        }

        public static String getRoleServerName(Context context) {
            return getStringData(context, ROLE_SERVER_NAME, "");
        }

        public static void setRoleServerName(Context context, String value) {
            setStringData(context, ROLE_SERVER_NAME, value);
        }

        public static void setRoleVip(Context context, String value) {
            setStringData(context, ROLE_VIP, value);
        }

        /**
         * submitRoleInfo fills this from the role's guild name.
         */
        public static void setRolePartyName(Context context, String value) {
            setStringData(context, ROLE_PARTY_NAME, value);
        }

        /**
         * Stores the balance as the string the role reports.
         */
        public static void setRoleBalance(Context context, String value) {
            setStringData(context, ROLE_BALANCE, value);
        }

        /**
         * Holds the role's extension text.
         */
        public static void setRoleExtra(Context context, String value) {
            setStringData(context, ROLE_EXTRA, value);
        }

        /**
         * The device id, IMEI and MAC strings are empty until set, and clearData keeps them.
         */
        public static String getMobileDevid(Context context) {
            return getStringData(context, MOBILE_DEVID, "");
        }

        public static void setMobileDevid(Context context, String value) {
            setStringData(context, MOBILE_DEVID, value);
        }

        public static String getMobileIMEI(Context context) {
            return getStringData(context, MOBILE_IMEI, "");
        }

        public static void setMobileIMEI(Context context, String value) {
            setStringData(context, MOBILE_IMEI, value);
        }

        public static String getMobileMac(Context context) {
            return getStringData(context, MOBILE_MAC, "");
        }

        public static void setMobileMac(Context context, String value) {
            setStringData(context, MOBILE_MAC, value);
        }
    }
}
