/*
 * Holds every API address as mutable static fields shared across the process. Init and log
 * addresses start with defaults, so they work before init; business and bar addresses start empty.
 * The update methods fill those fields and are called by ResponseParser.saveInitData with the init
 * response. Each field changes only when the response carries a non-empty value for it, through
 * getUrlOrDefault.
 */
package com.torvato.sdk.msdk.http;

import android.text.TextUtils;

import com.torvato.sdk.mobile.utils.LogUtil;
import com.torvato.sdk.s.core.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URL配置管理类
 * 统一管理所有API接口地址
 */
public class UrlConfig {

	// 基础接口
	public static String initUrl = "https://sdkapi.platform.example/api/v1/sy/init";

	// 数据上报
	public static String deviceUrl = "https://log.platform.example/api/v1/device/index";
	/**
	 * updateCollectUrls also mirrors this value into SdkConfig.runUrl.
	 */
	public static String sdkRunUrl = "https://log.platform.example/api/v1/sdkRun/index";
	public static String sdkExUrl = "https://log.platform.example/api/v1/sdkEx/index";

	// 业务接口
	public static String roleUrl = "";
	/**
	 * These stay empty until updateApiUrls runs; of the requests, only the active-code ones reject
	 * an empty URL, with a 404, before sending.
	 */
	public static String createOrderUrl = "";
	public static String queryOrderUrl = "";
	public static String loginUrl = "";
	public static String checkActiveCodeUrl="";
    public static String activeCodeUrl="";
    public static String appActiveUrl ="";


	// bar 配置中的链接
	public static String customerServiceUrl="";
	public static String superVipUrl="";

	/**
	 * When help is absent it falls back to customerServiceUrl rather than to its own old value.
	 */
	public static String helpUrl="";


	/**
	 * 更新数据上报相关URL
	 */
	public static void updateCollectUrls(JSONObject commonData) throws JSONException {
		if (commonData.has("collect")) {
			// collect is read as a string and parsed here, while bar below is read as a nested
			// object.
			JSONObject collectData = new JSONObject(commonData.getString("collect"));
			deviceUrl = getUrlOrDefault(collectData, "device", deviceUrl);
			roleUrl = getUrlOrDefault(collectData, "role", roleUrl);
			sdkExUrl = getUrlOrDefault(collectData, "sdkEx", sdkExUrl);
			sdkRunUrl = getUrlOrDefault(collectData, "sdkRun", sdkRunUrl);
			// SdkConfig.runUrl receives the same value as sdkRunUrl, which is the old one when
			// sdkRun is missing or empty.
			SdkConfig.runUrl = getUrlOrDefault(collectData, "sdkRun", sdkRunUrl);
		}
	}

	/**
	 * 更新 bar 相关URL
	 */
	public static void updateBarUrls(JSONObject commonData) throws JSONException {
		if (commonData.has("bar")) {
			JSONObject barData = commonData.getJSONObject("bar");
			customerServiceUrl = getUrlOrDefault(barData, "customerService", customerServiceUrl);
			superVipUrl = getUrlOrDefault(barData, "superVip", superVipUrl);
			// The default here is customerServiceUrl as just updated, so with no help key helpUrl
			// equals the customer service address.
			helpUrl = getUrlOrDefault(barData,"help",customerServiceUrl);
		}
	}

	/**
	 * 更新API相关URL
	 */
	public static void updateApiUrls(JSONObject channelData) throws JSONException {
		if (channelData.has("url")) {
			// The path is url.api followed by user, order or active; each missing level skips its
			// group and keeps the old values.
			JSONObject urlData = channelData.getJSONObject("url");
			if (urlData.has("api")) {
				JSONObject apiData = urlData.getJSONObject("api");
				if (apiData.has("user")) {
					JSONObject userData = apiData.getJSONObject("user");
					loginUrl = getUrlOrDefault(userData, "login", loginUrl);
				}
				if (apiData.has("order")) {
					JSONObject orderData = apiData.getJSONObject("order");
					createOrderUrl = getUrlOrDefault(orderData, "createOrder", createOrderUrl);
					queryOrderUrl = getUrlOrDefault(orderData, "queryOrder", queryOrderUrl);
				}
				if (apiData.has("active")) {
					JSONObject activeData = apiData.getJSONObject("active");
					checkActiveCodeUrl = getUrlOrDefault(activeData, "checkActiveCode", checkActiveCodeUrl);
					activeCodeUrl = getUrlOrDefault(activeData, "activeCode", activeCodeUrl);
					appActiveUrl = getUrlOrDefault(activeData, "appActive", appActiveUrl);
				}
			}
		}
	}

	/**
	 * 获取URL或默认值
	 */
	public static String getUrlOrDefault(JSONObject json, String key, String defaultUrl) throws JSONException {
		// Example: with default D, {"login":""} returns D and {"login":"x"} returns x; a null json
		// also returns the default.
		if (json != null && json.has(key) && !TextUtils.isEmpty(json.getString(key))) {
			LogUtil.debugWithTag("MReqUrls", key + "有更新！新地址：" + json.getString(key));
			return json.getString(key);
		}
		return defaultUrl;
	}
}
