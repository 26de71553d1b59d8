/*
 * Turns the JSON bodies of the SDK's API responses into callback results and stored state. Init
 * handling runs as a chain: handleInitResponse sets the new-login flags and may show a web dialog,
 * checkUpdate may start an APK update, and saveInitData pushes URLs into UrlConfig and stores the
 * channel block. The init callback fires at the end of that chain or at the first error. Login
 * parsing writes the user fields and the token into SdkPrefs, where ApiRequests later reads the
 * token for access_token.
 */
package com.torvato.sdk.msdk.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.bean.UserInfo;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;
import com.torvato.sdk.framework.utils.JsonUtil;
import com.torvato.sdk.msdk.controller.ApkUpdater;
import com.torvato.sdk.m.interfaces.MsdkCallback;
import com.torvato.sdk.m.model.MConfigManager;
import com.torvato.sdk.mobile.utils.LogUtil;
import com.torvato.sdk.mobile.utils.SdkHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应解析器,负责解析各种接口的JSON响应
 */
public class ResponseParser {
	private Context context;

	public ResponseParser(Context context) {
		this.context = context;
	}

	/**
	 * 解析基础响应
	 */
	public void parseBaseResponse(String response, HttpCallBack callBack) {
		try {
			// code and msg must both be present even on success; a missing msg or a body that is
			// not JSON ends in onFail(-1). On code 200 the whole raw response, not just data, goes
			// to onSuccess.
			JSONObject json = new JSONObject(response);
			int code = json.getInt("code");
			String msg = json.getString("msg");

			if (code == 200) {
				callBack.onSuccess(response);
			} else {
				callBack.onFail(code, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFail(-1, "数据解析错误");
		}
	}

	/**
	 * 解析初始化响应数据
	 */
	public void handleInitResponse(String response, final HttpCallBack callback) {
		try {
			JSONObject json = new JSONObject(response);
			// data and data.common are required; if either is missing the catch reports -1 and the
			// rest of init does not run. data is final because the dialog callbacks below use it
			// later.
			final JSONObject data = json.getJSONObject("data");
			JSONObject commonData = data.getJSONObject("common");
			// 设置是否新登陆
            if (commonData.has("device")) {
                String deviceReportSuc = commonData.getString("device");
                // The device field is a string that SdkHelper.getSdkString turns into JSON text
                // with a boolean "is" and a string "type".
                String deviceData = SdkHelper.getSdkString(context, deviceReportSuc);
                LogUtil.debug("device=" + deviceData);
                JSONObject jObj = new JSONObject(deviceData);
                boolean reportSuc = jObj.getBoolean("is");
                String reportType = jObj.getString("type");
                // With is true, type "1" marks a new login and type "2" a new login after channel,
                // and each leaves the other flag as it was; any other case, including is false,
                // clears both.
                if (reportSuc && "1".equals(reportType)){
                    MConfigManager.setIsNewLogin(context,true);
                }else if (reportSuc && "2".equals(reportType)){
                    MConfigManager.setIsNewLoginAfterChannel(context,true);
                }else {
                    MConfigManager.setIsNewLogin(context,false);
                    MConfigManager.setIsNewLoginAfterChannel(context,false);
                }
			}
			//初始化弹窗
			if (commonData.has("dialogInit")) {
				String dialogInit = commonData.getString("dialogInit");
				JSONObject dialogJson = new JSONObject(dialogInit);

				String close = getStringValue(dialogJson, "touch_back_close");
				String dialogUrl = getStringValue(dialogJson, "target_url");

				// Only a touch_back_close of "2" makes the dialog impossible to dismiss; any other
				// value, including an empty one, allows closing.
				boolean canClose = !"2".equals(close);
				LogUtil.info("初始化弹窗是否可退出：" + canClose);
				// Both outcomes of the dialog go on to checkUpdate, so init continues only once
				// the dialog has finished.
				SdkHelper.showWebDialog(context, dialogUrl, canClose, true, new ResultCallback() {
					@Override
					public void onSuccess() {
						checkUpdate(data, callback);
					}

					@Override
					public void onFail(String errMsg) {
						checkUpdate(data, callback);
					}
				});
			} else {
				checkUpdate(data, callback);

			}

		} catch (Exception e) {
			e.printStackTrace();
			callback.onFail(-1, "初始化时发生错误");
		}
	}

	private void checkUpdate(JSONObject jsonData, HttpCallBack callback) {
		try {
			JSONObject commonData = jsonData.getJSONObject("common");
			// A null result for "up" is treated as having no update block.
			JSONObject updateData = getJsonObject(commonData, "up");
			if (updateData != null) {
				String state = getStringValue(updateData, "state");
				String desc = getStringValue(updateData, "desc");
				String url = getStringValue(updateData, "url");
				// State "1" starts the update with true and stops there, so saveInitData and the
				// init callback are not called on this path; any other state passes false and then
				// goes on to saving.
				if ("1".equals(state)) {
					ApkUpdater.installOrDownloadApk(context, true, desc, url);
				} else {
					ApkUpdater.installOrDownloadApk(context, false, desc, url);
					saveInitData(jsonData, callback);
				}

			} else {
				saveInitData(jsonData, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFail(-1, "更新数据解析失败");
		}
	}

	private void saveInitData(JSONObject jsonData, HttpCallBack callback) {
		try {
			// URL updates run before the channel data is stored, so if a later step throws, the
			// URLs changed so far stay changed while the callback reports -1.
			JSONObject commonData = getJsonObject(jsonData, "common");
			UrlConfig.updateBarUrls(commonData);
			UrlConfig.updateCollectUrls(commonData);
			JSONObject channelData = getJsonObject(jsonData, "channel");
			UrlConfig.updateApiUrls(channelData);
			// The whole channel block is kept as a string in SdkPrefs; onSuccess receives a fixed
			// message, not the data.
			SdkPrefs.setInitGameData(context, channelData.toString());
			callback.onSuccess("初始化完成");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFail(-1, "API接口解析失败");
		}
	}


	/**
	 * 解析支付响应
	 */

	public void handlePayResponse(String response, MsdkCallback callback) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = getJsonObject(json, "data");
			if (data != null) {
				String url = "";
				String no = getStringValue(data, "my_order_no");
				String cch_data = getStringValue(data, "partner_data");
				// When present, status holds Base64 text whose decoded form is passed on as url
				// with type "new"; an empty status gives type "old" and an empty url.
				String tempUrl=getStringValue(data, "status");
				String type;
				if (TextUtils.isEmpty(tempUrl)) {
					type = "old";
				} else {
					url = new String(Base64.decode(tempUrl.getBytes(), Base64.DEFAULT));
					type = "new";
				}

				if (callback != null) {
					// The bundle keys are no, cch_data, type and url; no and cch_data come from
					// my_order_no and partner_data.
					Bundle b = new Bundle();
					b.putString("no", no);
					b.putString("cch_data", cch_data);
					b.putString("type", type);
					b.putString("url", url);
					callback.onSuccess(b);
				}

			} else {
				callback.onFail("支付数据为空");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFail("支付时发生错误");
		}
	}

	/**
	 * 解析游戏激活响应
	 */
	public void handleGameActiveResponse(String response, HttpCallBack callback) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			// The active value is passed on as a string, so 1 becomes "1"; a missing data object
			// ends in the catch.
			int activeStatus = getIntValue(data, "active");
			if (callback != null) {
				callback.onSuccess(activeStatus + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFail(-1, "获取游戏激活状态失败");
		}
	}

	/**
	 * 解析激活码信息响应
	 */
	public void handleUserActiveResponse(String response, HttpCallBack callback) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			// Here active is read directly from the JSONObject, so a missing or non-numeric value
			// throws and ends in onFail.
			int activeState = data.getInt("active");
			if (callback != null) {
				callback.onSuccess(activeState + "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFail(-1, "获取用户激活码数据失败");
		}
	}



	/**
	 * 解析登录响应
	 */
	public void handleLoginResponse(String response, MsdkCallback callback) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = getJsonObject(json, "data");
			String uinfo = getStringValue(data, "uinfo");
			// uinfo goes through SdkHelper.getSdkString, and the result must be JSON text that
			// holds uid, uname, vname and pwd.
			String sdkData = SdkHelper.getSdkString(context, uinfo);
			JSONObject jObj = new JSONObject(sdkData);

			SdkPrefs.setUserId(context, getStringValue(jObj, "uid"));
			SdkPrefs.setUserName(context, getStringValue(jObj, "uname"));
			SdkPrefs.setUserVname(context, getStringValue(jObj, "vname"));
			SdkPrefs.setUserPassword(context, getStringValue(jObj, "pwd"));

			String token = getStringValue(data, "access_token");
			// The token saved here is what later order, role and active-code requests send as
			// access_token.
			SdkPrefs.setUserToken(context, token);


            // UserInfo is filled by reading back from SdkPrefs the values just stored, then passed
            // to the callback dialog.
            UserInfo userInfo=new UserInfo();
            userInfo.setName(SdkPrefs.getUserName(context));
            userInfo.setVname(SdkPrefs.getUserVname(context));
            userInfo.setPassword(SdkPrefs.getUserPassword(context));

			SdkHelper.showCallbackDialog(context, userInfo);
			String type = "old";
			// A pending new login after channel sets type to "new" and also sets the plain
			// new-login flag; otherwise type stays "old" and the flags are left unchanged.
			if (MConfigManager.getIsNewLoginAfterChannel(context)) {
				type = "new";
				//更新登陆状态为true
				MConfigManager.setIsNewLogin(context, true);
			}
			String dialog = getStringValue(data, "dialog");
			String cch_data = getStringValue(data, "cch_data");
			String appActive = getStringValue(data, "app_active");

			// The bundle keys are token, type, dialog, cch_data and app_active, and each value is
			// a string taken from data.
			Bundle bundle = new Bundle();
			bundle.putString("token", token);
			bundle.putString("type", type);
			bundle.putString("dialog", dialog);
			bundle.putString("cch_data", cch_data);
			bundle.putString("app_active", appActive);
			callback.onSuccess(bundle);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFail("登录时解析数据发生错误.");
		}
	}

    /**
     * 解析激活码检查响应
     */

    public void handleActiveCodeResponse(String response,final MsdkCallback callback) {
        try {
            JSONObject json = new JSONObject(response);
            // state is read from the top level of the response, not from a data object; only "1"
            // yields the url, a_qq_group_key and code_id bundle, and anything else fails with a
            // fixed message.
            String state = getStringValue(json, "state");
            if ("1".equals(state)){
                String target_url = getStringValue(json, "target_url");
                String a_qq_group_key = getStringValue(json, "a_qq_group_key");
                String code_id = getStringValue(json, "code_id");
                Bundle bundle = new Bundle();
                bundle.putString("url", target_url);
                bundle.putString("a_qq_group_key", a_qq_group_key);
                bundle.putString("code_id", code_id);
                callback.onSuccess(bundle);
            }else {
                callback.onFail("不需要激活码");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error is reported with an empty message.
            callback.onFail("");
        }
    }

	// ========== 辅助方法 ==========

	private JSONObject getJsonObject(JSONObject json, String key)
			throws JSONException {
		return JsonUtil.getJsonObject(json, key);
	}

	private String getStringValue(JSONObject json, String key)
			throws JSONException {
		return JsonUtil.getString(json, key);
	}

	/**
	 * getIntValue is public and static, unlike the two helpers above, so it can be called without
	 * a parser instance.
	 */
	public static int getIntValue(JSONObject json, String key) throws JSONException {
		return JsonUtil.getInt(json, key);
	}

}
