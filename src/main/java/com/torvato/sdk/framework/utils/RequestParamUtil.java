/*
 * Builds request parameters for server calls and web pages. buildWebUrl appends role, user, game
 * and device values from SdkPrefs to a URL as an encoded query. The add methods put a seconds
 * timestamp and game ids into the caller's map, then pass it to signParams, which adds an MD5
 * "sign" over the sorted non-empty entries plus the game key. The map is changed in place and
 * returned, so signing must come after every parameter is set.
 */
package com.torvato.sdk.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 服务器请求参数工具类 <br>
 */
public class RequestParamUtil {

    /**
     * 构造网页请求URL
     */
    public static String buildWebUrl(Context context, String url) {
        // HashMap order means the parameters appear in no fixed order in the query string.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sversion", SdkPrefs.getSdkVersion(context));
        params.put("access_token", SdkPrefs.getUserToken(context));
        params.put("role_id", SdkPrefs.getRoleId(context));
        params.put("role_name", SdkPrefs.getRoleName(context));
        params.put("role_level", SdkPrefs.getRoleLevel(context));
        params.put("sid", SdkPrefs.getRoleServerId(context));
        params.put("sname", SdkPrefs.getRoleServerName(context));
        params.put("os", "android");
        params.put("isOpen", "1");
        // tm is Unix time in seconds, so 1700000000123 ms becomes "1700000000".
        params.put("tm", "" + System.currentTimeMillis() / 1000);
        params.put("bhGid", SdkPrefs.getGameId(context));
        params.put("bhPid", SdkPrefs.getGamePid(context));
        params.put("bhMid", SdkPrefs.getGameMid(context));
        params.put("device_id", CommonUtil.getMobileDevId(context));
        params.put("bhChannel", "bh");
        params.put("uname", SdkPrefs.getUserName(context));
        params.put("vname", SdkPrefs.getUserVname(context));

        String params_str = RequestParamUtil.buildQueryString(params);
        String weburl;
        // "page?a=1" becomes "page?a=1&...", while "page" becomes "page?...".
        if (url.contains("?")) {
            weburl = url + "&" + params_str;
        } else {
            weburl = url + "?" + params_str;
        }

        // 参数中含有access_token，只记录地址
        SdkLogger.info("Web页面请求参数----->" + url);
        return weburl;
    }

    /**
     * 将Map的key,value参数转成以&分的字符
     */
    public static String buildQueryString(HashMap<String, String> params) {
        // Keys are written as given and only values go through Uri.encode, so a space in a value
        // becomes %20. The trailing & is cut off, and a null map returns null.
        String result = null;
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : entrySet) {
                sb.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }
            String tempResult = sb.toString();
            result = tempResult.substring(0, tempResult.lastIndexOf("&"));
        }
        return result;
    }


    /**
     * 添加时间、设备信息、游戏参数部分，及签名
     *
     * @param params  构造的请求参数
     */
    public static HashMap<String, String> addTimeAndDeviceParams(Context context, HashMap<String, String> params) {
        // Overwrites any tm, gid, pid, mid or device_id the caller set. params must not be null,
        // because put runs before signParams checks for null.
        params.put("tm", "" + System.currentTimeMillis() / 1000);
        params.put("gid", SdkPrefs.getGameId(context));
        params.put("pid", SdkPrefs.getGamePid(context));
        params.put("mid", SdkPrefs.getGameMid(context));
        params.put("device_id", CommonUtil.getMobileDevId(context));

        return signParams(context, params);
    }

    /**
     * 添加时间、游戏参数部分，及签名，不含设备号参数
     *
     * @param params  构造的请求参数
     */
    public static HashMap<String, String> addGameParams(Context context, HashMap<String, String> params) {
        params.put("tm", "" + System.currentTimeMillis() / 1000);
        params.put("gid", SdkPrefs.getGameId(context));
        params.put("pid", SdkPrefs.getGamePid(context));
        params.put("mid", SdkPrefs.getGameMid(context));
        return signParams(context, params);
    }

    /**
     * 添加基础的time、gid、pid参数，及签名
     */
    public static HashMap<String, String> addBasicGameParams(Context context, HashMap<String, String> params) {
        // Only tm, gid and pid are added; mid and device_id are signed only if the caller put them
        // in.
        params.put("tm", "" + System.currentTimeMillis() / 1000);
        params.put("gid", SdkPrefs.getGameId(context));
        params.put("pid", SdkPrefs.getGamePid(context));
        return signParams(context, params);
    }


    /**
     * 按key排序拼接非空参数并加上游戏key，计算MD5签名放入sign
     */
    public static HashMap<String, String> signParams(Context context, HashMap<String, String> params) {
        if (params != null) {
            Set<String> s = params.keySet();
            String[] keys = new String[s.size()];
            Iterator<String> iterator = s.iterator();
            int i = 0;
            int index = 0;
            while (iterator.hasNext()) {
                keys[index] = iterator.next();
                index++;
            }
            // String order is case-sensitive, so "Z" sorts before "a".
            Arrays.sort(keys);

            StringBuilder tempBuilder = new StringBuilder();
            for (; i < keys.length; i++) {
                String key = keys[i];
                String value = params.get(key);

                SdkLogger.debug("---->" + key + "=" + value);
                // Null or empty values are left out of the signature but stay in the map.
                if(TextUtils.isEmpty(value)){
                    continue;
                }
                // Values are trimmed only in the signed text; the map keeps them as given.
                tempBuilder.append(key + "=" + value.trim() + "&");
            }
            // 游戏key不写入日志
            SdkLogger.info("---->" + tempBuilder.toString());
            // The game key follows the last & directly: {gid=7, tm=100} signs "gid=7&tm=100&"
            // followed by the key.
            tempBuilder.append(SdkPrefs.getGameKey(context));

            params.put("sign", CommonUtil.Md5(tempBuilder.toString()).toLowerCase());// 转为小写
        }

        return params;
    }
}
