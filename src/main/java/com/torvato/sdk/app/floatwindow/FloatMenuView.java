/*
 * Builds the floating menu panel by inflating a layout into this LinearLayout and looking up seven
 * entry rows by resource name. Six rows open web pages, and each is shown only when both its
 * FloatConfig switch is on and its SdkConfig URL is non-empty. The change-account row is shown
 * only when the SdkData switch flag is "1". One shared listener handles every tap. A tap on a link
 * row opens its URL through WebLauncher, or shows a toast if the URL is empty. A tap on the
 * change-account row checks LoginState before handing off to AccountManager. Visibility is decided
 * once, at construction.
 */
package com.torvato.sdk.app.floatwindow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.demo.app.AccountManager;
import com.torvato.sdk.s.core.LoginState;
import com.torvato.sdk.s.core.config.SdkConfig;
import com.torvato.sdk.s.core.data.SdkData;
import com.torvato.sdk.s.core.web.WebLauncher;

public class FloatMenuView extends LinearLayout {
	private static FloatMenuView sInstance = null;
	private Context context;
	private View popView;
	private RelativeLayout userLayout;
	private RelativeLayout msgLayout;
	private RelativeLayout bbsLayout;
	private RelativeLayout giftLayout;
	private RelativeLayout csLayout;
	private RelativeLayout changeUserLayout;

	private RelativeLayout gameLayout;
	private FloatConfig floatConfig;

	/**
	 * getPopWindow must run before initViews, because initViews looks up every row through
	 * popView.
	 */
	public FloatMenuView(Context cContext) {
		super(cContext);
		this.context = cContext;
		getPopWindow();
		initViews();
	}

	public FloatMenuView(Context cContext, AttributeSet attrs) {
		super(cContext, attrs);
		this.context = cContext;
		getPopWindow();
		initViews();
	}

	/**
	 * Inflates only once. Because this view is passed as the root, the layout is attached to it
	 * and inflate returns the root, so popView is this view itself.
	 */
	public View getPopWindow() {
		if (popView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popView = inflater.inflate(getResourceId(
					"torvato_float_popwindow", "layout", context), this);
		}
		return popView;
	}

	private void initViews() {
		// Opens the same preference file that FloatConfig writes, so switches saved elsewhere are
		// seen here when the menu is built.
		floatConfig = new FloatConfig(context);

		userLayout = (RelativeLayout) popView.findViewById(getResourceId(
				"torvato_float_user", "id", context));
		msgLayout = (RelativeLayout) popView.findViewById(getResourceId(
				"torvato_float_msg", "id", context));
		giftLayout = (RelativeLayout) popView.findViewById(getResourceId(
				"torvato_float_gift", "id", context));
		csLayout = (RelativeLayout) popView.findViewById(getResourceId(
				"torvato_float_cs", "id", context));
		bbsLayout = (RelativeLayout) popView.findViewById(getResourceId(
				"torvato_float_bbs", "id", context));
		gameLayout = (RelativeLayout) popView.findViewById(getResourceId(
				"torvato_float_game", "id", context));

		changeUserLayout = (RelativeLayout) popView.findViewById(getResourceId(
				"torvato_float_changeuser", "id", context));
		
		// 切换帐号功能，默认不开放，开关为"1"时才显示。
		if("1".equals(SdkData.getSwitchUserFlag(context))) {
			changeUserLayout.setVisibility(View.VISIBLE);
		} else {
			changeUserLayout.setVisibility(View.GONE);
		}
		
		// 判断各功能是否开启，未开启或地址为空则隐藏
		if (floatConfig.isUcenterEnabled()&&
				!TextUtils.isEmpty(SdkConfig.userCenterUrl)) {
			userLayout.setVisibility(View.VISIBLE);
		} else {
			userLayout.setVisibility(View.GONE);
		}
		if (floatConfig.isMsgEnabled()&&
				!TextUtils.isEmpty(SdkConfig.messageUrl)) {
			msgLayout.setVisibility(View.VISIBLE);
		} else {
			msgLayout.setVisibility(View.GONE);
		}

		if (floatConfig.isGiftEnabled()&&
				!TextUtils.isEmpty(SdkConfig.giftUrl)) {
			giftLayout.setVisibility(View.VISIBLE);
		} else {
			giftLayout.setVisibility(View.GONE);
		}

		if (floatConfig.isCsEnabled()&&
				!TextUtils.isEmpty(SdkConfig.customerServiceUrl)) {
			csLayout.setVisibility(View.VISIBLE);
		} else {
			csLayout.setVisibility(View.GONE);
		}

		if (floatConfig.isBbsEnabled()&&
				!TextUtils.isEmpty(SdkConfig.bbsUrl)) {
			bbsLayout.setVisibility(View.VISIBLE);
		} else {
			bbsLayout.setVisibility(View.GONE);
		}
		
		if (floatConfig.isGameEnabled()&&
				!TextUtils.isEmpty(SdkConfig.gameUrl)) {
			gameLayout.setVisibility(View.VISIBLE);
		} else {
			gameLayout.setVisibility(View.GONE);
		}

		// Rows hidden with GONE still get the listener, but they cannot be tapped while hidden.
		userLayout.setOnClickListener(clickListener);
		msgLayout.setOnClickListener(clickListener);
		giftLayout.setOnClickListener(clickListener);
		csLayout.setOnClickListener(clickListener);
		bbsLayout.setOnClickListener(clickListener);
		gameLayout.setOnClickListener(clickListener);
		changeUserLayout.setOnClickListener(clickListener);
		// No puts were made on this editor here, so this only writes anything left pending on it.
		floatConfig.commit();
	}

	/**
	 * Matches the tapped view by reference against each row field. A view equals at most one
	 * field, so at most one branch runs even though the checks are not chained with else. The
	 * empty-URL toast matters because a URL may have been cleared after the row was made visible.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == userLayout) {
				if (TextUtils.isEmpty(SdkConfig.userCenterUrl)) {
					showToast(CommonUtil.getStringByName(
							"torvato_tips_url_not_exit", context));
				} else {
					WebLauncher.openUrl(context, SdkConfig.userCenterUrl);
				}
			}
			if (v == msgLayout) {
				if (TextUtils.isEmpty(SdkConfig.messageUrl)) {
					showToast(CommonUtil.getStringByName(
							"torvato_tips_url_not_exit", context));
				} else {
					WebLauncher.openUrl(context, SdkConfig.messageUrl);
				}
			}
			if (v == giftLayout) {
				if (TextUtils.isEmpty(SdkConfig.giftUrl)) {
					showToast(CommonUtil.getStringByName(
							"torvato_tips_url_not_exit", context));
				} else {
					WebLauncher.openUrl(context, SdkConfig.giftUrl);
				}
			}

			if (v == csLayout) {
				if (TextUtils.isEmpty(SdkConfig.customerServiceUrl)) {
					showToast(CommonUtil.getStringByName(
							"torvato_tips_url_not_exit", context));
				} else {
					WebLauncher.openUrl(context, SdkConfig.customerServiceUrl);
				}
			}

			if (v == bbsLayout) {
				if (TextUtils.isEmpty(SdkConfig.bbsUrl)) {
					showToast(CommonUtil.getStringByName(
							"torvato_tips_url_not_exit", context));
				} else {
					WebLauncher.openUrl(context, SdkConfig.bbsUrl);
				}
			}
			if (v == gameLayout) {
				if (TextUtils.isEmpty(SdkConfig.gameUrl)) {
					showToast(CommonUtil.getStringByName(
							"torvato_tips_url_not_exit", context));
				} else {
					WebLauncher.openUrl(context, SdkConfig.gameUrl);
				}
			}
			// Needs both LoginState.callback and LoginState.context to be set. The callback is
			// checked first, and each missing value shows its own toast and returns before any
			// switch. The switch itself is given this view's context, not LoginState.context.
			if (v == changeUserLayout) {
				if (LoginState.callback == null) {
					Toast.makeText(
							context,
							CommonUtil.getStringByName(
									"torvato_tips_switch_no_callback", context),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (LoginState.context == null) {
					Toast.makeText(context,
							CommonUtil.getStringByName(
									"torvato_tips_need_context", context),
							Toast.LENGTH_SHORT).show();
					return;
				}
				AccountManager.getInstance().userSwitch(context, LoginState.callback);
			}
		}
	};

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves resources by name and type at runtime through CommonUtil instead of compiled R
	 * constants.
	 */
	private int getResourceId(String name, String type, Context context) {
		return CommonUtil.getResourcesID(name, type, context);
	}

}
