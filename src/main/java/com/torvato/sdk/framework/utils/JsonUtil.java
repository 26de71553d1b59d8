/*
 * Null-tolerant readers for org.json. Each returns a default of null, "", 0 or false when the
 * object is null, the key is absent or its value is JSON null, and otherwise calls the matching
 * getter. A present value of the wrong type still throws JSONException, for example getInt on
 * "abc", while getString turns a number such as 5 into "5".
 */
package com.torvato.sdk.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：Json工具
 */

public class JsonUtil {
    public static JSONObject getJsonObject(JSONObject jsonObject, String key) throws JSONException {
        JSONObject object = null;
        if (null != jsonObject && jsonObject.has(key) && !jsonObject.isNull(key)) {
            object = jsonObject.getJSONObject(key);
        }
        return object;
    }

    public static String getString(JSONObject jsonObject, String key) throws JSONException {
        String string = "";
        if (null != jsonObject && jsonObject.has(key) && !jsonObject.isNull(key)) {
            string = jsonObject.getString(key);
        }
        return string;
    }

    public static int getInt(JSONObject jsonObject, String key) throws JSONException {
        int integer = 0;
        if (null != jsonObject && jsonObject.has(key) && !jsonObject.isNull(key)) {
            integer = jsonObject.getInt(key);
        }
        return integer;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) throws JSONException {
        boolean bool = false;
        if (null != jsonObject && jsonObject.has(key) && !jsonObject.isNull(key)) {
            bool = jsonObject.getBoolean(key);
        }
        return bool;
    }
}
