/*
 * Forwards SDK lifecycle, registration, payment and role events to the TeaAgent analytics library,
 * echoing most of them to the platform log through IFoxMsdk.getPlatform().sendLog. LogInit must
 * run first, since it configures TeaAgent from the bundled ini file. LogResume and LogPause use
 * the context given to the constructor rather than one passed per call, and several hooks are
 * empty.
 */
package com.torvato.sdk.m.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.m.IFoxMsdk;
import com.torvato.sdk.m.interfaces.PlatformLogInterface;
import com.torvato.sdk.m.model.bean.MsdkBean;
import com.torvato.sdk.m.model.constant.MsdkConstant;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PlatformLogger implements PlatformLogInterface {

  /**
   * Name of the properties file that LogInit reads its settings from.
   */
  private String CONFIG_FILE_NAME = "torvatoMsdk.ini";
  // 公共参数
  private Context mContext;

  public PlatformLogger(Context mContext) {
    this.mContext = mContext;
  }

  @Override
  public void LogInit(Context context) {
    // Settings come from torvatoMsdk.ini: extra1 is the app name, extra2 the aid and sdk the
    // channel.
    MsdkBean msdkBean = MsdkBean
        .inflactBean(context, CommonUtil.readPropertites(context, CONFIG_FILE_NAME));
    String appname = msdkBean.getExtra1();
    String aid = msdkBean.getExtra2();
    int channel = msdkBean.getSdk();
    IFoxMsdk.getPlatform().sendLog("\u4eca\u65e5\u5934\u6761LOG\uff1a\u521d\u59cb\u5316"+ appname + "|" +aid+"|"+channel);
    TeaAgent.init(
        TeaConfigBuilder.create(context)
            .setAppName(appname)
            .setChannel(channel + "")
            .setAid(Integer.parseInt(aid))
            .createTeaConfig());
  }

  /**
   * 上报注册
   */
  @Override
  public void LogRegister(Bundle bundle) {
    String loginType = bundle.getString("loginType");
    // Only a state of exactly "success" reports; any other value, or no state, is ignored. Calling
    // equals on the literal keeps a missing state from dereferencing null.
    if ("success".equals(bundle.getString("state"))) {
      IFoxMsdk.getPlatform().sendLog("\u4eca\u65e5\u5934\u6761LOG\uff1a\u4e0a\u62a5\u6ce8\u518c"+ bundle.toString());
      EventUtils.setRegister(loginType, true);
    }
  }

  /**
   * 上报登陆成功
   */
  @Override
  public void LogLogin(Bundle bundle) {
    String loginType = bundle.getString("loginType");
    // Unlike LogRegister, a successful login is only written to the platform log; no analytics
    // event is sent.
    if ("success".equals(bundle.getString("state"))) {
      IFoxMsdk.getPlatform().sendLog("\u4eca\u65e5\u5934\u6761LOG\uff1a\u4e0a\u62a5\u767b\u5f55"+ bundle.toString());
    }
  }

  /**
   * 上报支付完成
   */
  @Override
  public void LogPayFinish(Bundle bundle) {
    // Any failure inside, such as a money value that is not a whole number, is caught and printed,
    // and then nothing is reported.
    try {
      String payType = bundle.getString("payType");
      String money = bundle.getString("money");
      String order_no_m = bundle.getString("order_no_m");
      String order_name = bundle.getString("order_name");

      String role_id = bundle.getString("role_id");
      String role_name = bundle.getString("role_name");
      String role_level = bundle.getString("role_level");
      String server_id = bundle.getString("server_id");
      String server_name = bundle.getString("server_name");
      if ("success".equals(bundle.getString("state"))) {
        // money must be an integer string: "6" reports 6, while "6.00" or a missing value throws
        // and skips both the event and the log line. Quantity is fixed at 1 and currency at RMB.
        EventUtils.setPurchase("\u8d2d\u4e70\u9053\u5177", order_name, order_no_m, 1, payType, "RMB", true,  Integer.valueOf(money));
        IFoxMsdk.getPlatform().sendLog("\u4eca\u65e5\u5934\u6761LOG:\u4e0a\u62a5\u652f\u4ed8\u4fe1\u606f"+bundle.toString());
      }
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  @Override
  public void LogRoleCreate(HashMap<String, String> infos) {
    // The key is role_id, the same string as SUBMIT_ROLE_ID, so it matches role maps built with
    // either constant.
    String role_id = infos.get(MsdkConstant.PAY_ROLE_ID);
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("gamerole_id", role_id);
      AppLogNewUtils.onEventV3("create_gamerole", jsonObject);
      IFoxMsdk.getPlatform().sendLog("\u4eca\u65e5\u5934\u6761LOG\uff1a\u4e0a\u62a5\u89d2\u8272\u521b\u5efa" + jsonObject.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  @Override
  public void LogRoleEnterGame(HashMap<String, String> infos) {
  }

  @Override
  public void LogRoleLevelUp(HashMap<String, String> infos) {
    String role_id = infos.get(MsdkConstant.PAY_ROLE_ID);
    String role_level = infos.get(MsdkConstant.PAY_ROLE_LEVEL);
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("gamerole_id", role_id);
      // The level is sent as a number. A missing or non-numeric role_level throws and is caught,
      // so no update_level event is sent.
      jsonObject.put("level", Integer.parseInt(role_level));
      AppLogNewUtils.onEventV3("update_level", jsonObject);
      IFoxMsdk.getPlatform().sendLog("\u4eca\u65e5\u5934\u6761LOG\uff1a\u4e0a\u62a5\u89d2\u8272\u5347\u7ea7" + jsonObject.toString());
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  @Override
  public void LogRestart() {
  }

  @Override
  public void LogStart() {
  }

  @Override
  public void LogResume() {
    // Uses the constructor context, so the logger must be built with a usable one before resume
    // and pause events are forwarded.
    TeaAgent.onResume(mContext);
  }

  @Override
  public void LogPause() {
    TeaAgent.onPause(mContext);
  }

  @Override
  public void LogStop() {
  }

  @Override
  public void LogActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void LogConfigurationChanged(Configuration newConfig) {
  }

  @Override
  public void LogDestroy() {
  }

  @Override
  public void LogNewIntent(Intent intent) {
  }
}
