/*
 * Appends the SDK version, the token, the stored role and server fields and some device details to
 * a web page URL as a signed query string. Signing and query building are delegated to
 * RequestParamUtil.
 */
package com.torvato.sdk.msdk.http;

import android.content.Context;
import android.os.Build;

import com.torvato.open.utils.AppUtils;
import com.torvato.open.utils.DeviceUtils;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.RequestParamUtil;

import java.util.HashMap;

/**
 *  网页移动端添加参数和签名
 *
 */
public class SignedUrlBuilder {
		public String buildSignedUrl(Context ctx, String url) {
				HashMap<String, String> map = new HashMap<>();
				map.put("sversion", SdkPrefs.getSdkVersion(ctx));
				// 用户令牌
				map.put("access_token", SdkPrefs.getUserToken(ctx));
				map.put("role_id", SdkPrefs.getRoleId(ctx));
				map.put("role_name", SdkPrefs.getRoleName(ctx));
				map.put("role_level", SdkPrefs.getRoleLevel(ctx));
				map.put("sid", SdkPrefs.getRoleServerId(ctx));
				map.put("sname", SdkPrefs.getRoleServerName(ctx));
				map.put("os", "android");
				map.put("app_ver", AppUtils.getAppVersionName(ctx));
				map.put("device_model", DeviceUtils.getModel());
				map.put("device_brand", DeviceUtils.getManufacturer());
				map.put("os_ver", Build.VERSION.RELEASE);
				map.put("net", CommonUtil.getNetWorkTypeName(ctx));
				// Signing runs after every field above has been put, so a field added after this
				// line would be outside the map that was signed.
				map = RequestParamUtil.signParams(ctx, map);
				String queryString = RequestParamUtil.buildQueryString(map);
				// A url that already contains "?" gets "&" before the query, otherwise "?"; a "?"
				// anywhere in the string, even in a fragment, counts.
				if (url.contains("?")) {
						return url + "&" + queryString;
				} else {
						return url + "?" + queryString;
				}
		}
}
