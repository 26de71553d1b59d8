/*
 * An Android activity that builds a demo screen of six buttons in code, each driving one account
 * SDK call through the shared AccountManager singleton held in sdk, and shows every outcome as a
 * toast. onCreate must run first. It sets up the HTTP helper, calls sdk.init with the app key, and
 * registers the switch and logout listeners before the content view exists, so no button can be
 * pressed before them. The lifecycle overrides forward onResume, onPause and onStop to sdk, which
 * onCreate has already assigned. The back key and the exit button both go through userExit and
 * close the screen only on its success callback.
 */
package com.torvato.sdk.demo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvato.open.main.OpenHttpUtils;
import com.torvato.sdk.framework.callback.DataCleaner;
import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.framework.interfaces.SdkResultCallback;
import com.torvato.sdk.framework.pay.PayInfo;
import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.s.core.data.entity.RoleInfo;
import com.torvato.sdk.s.core.config.SdkConfig;

public class IFoxDemoActivity extends Activity {
	/**
	 * Read once, as the key argument of sdk.init in onCreate.
	 */
	private String appKey = "YOUR_APP_KEY";
	/**
	 * Assigned from AccountManager.getInstance() in onCreate; every listener and lifecycle
	 * override below dereferences it.
	 */
	private AccountManager sdk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Given the Application rather than this activity, and called before sdk.init.
		OpenHttpUtils.getInstance().init(getApplication());
		sdk = AccountManager.getInstance();
		// The init outcome is only shown as a toast; the buttons below are wired whatever the
		// result, so they stay clickable after a failed init.
		sdk.init(this, appKey, new ResultCallback() {
			@Override
			public void onSuccess() {
				Toast.makeText(IFoxDemoActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(String errMsg) {
				Toast.makeText(IFoxDemoActivity.this, "初始化失败:" + errMsg, Toast.LENGTH_SHORT).show();
			}
		});

		// Fires for account switches not started by the buttons here; getString returns null for a
		// missing key, so an absent uid, uname, vname or token shows as "null" in the toast.
		sdk.setUserSwitchCallback(new SdkResultCallback() {

			@Override
			public void onSuccess(Bundle msg) {
				Toast.makeText(IFoxDemoActivity.this, "切换帐号监听："+"成功" + "\n uid: " + msg.getString("uid") + "\n uname: " + msg.getString("uname") + "\n vname: " + msg.getString("vname") + "\n token: " + msg.getString("token"), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(String errMsg) {
				Toast.makeText(IFoxDemoActivity.this, "switch fail:" + errMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(String errMsg) {
				Toast.makeText(IFoxDemoActivity.this, "switch cancel:" + errMsg, Toast.LENGTH_SHORT).show();
			}
		});

		// A successful logout immediately starts userSwitch so the player can sign in again;
		// onCancel is empty, so a cancelled logout gives no feedback.
		sdk.setUserLogoutCallback( new SdkResultCallback() {//注销成功回调

			@Override
			public void onSuccess(Bundle msg) {
				Toast.makeText(IFoxDemoActivity.this, "注销成功，请重新发起登录操作.", Toast.LENGTH_SHORT).show();

				sdk.userSwitch(IFoxDemoActivity.this, new SdkResultCallback() {
					@Override
					public void onSuccess(Bundle msg) {
						Toast.makeText(IFoxDemoActivity.this, "主动切换帐号成功" + "\n uid: " + msg.getString("uid") + "\n uname: " + msg.getString("uname") + "\n vname: " + msg.getString("vname") + "\n token: " + msg.getString("token"), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFail(String errMsg) {
						Toast.makeText(IFoxDemoActivity.this, "logout fail:" + errMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel(String errMsg) {
						Toast.makeText(IFoxDemoActivity.this, "logout cancel:" + errMsg, Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onFail(String errMsg) {
				Toast.makeText(IFoxDemoActivity.this, "注销失败，无需操作", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(String errMsg) {

			}
		});


		// Every button uses full width and wrapped height, and is stacked by the vertical
		// container built near the end of onCreate.
		Button login = new Button(this);
		login.setText("登录|注册");
		login.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting to the main looper defers userLogin to a later pass of the UI thread,
				// after this click handler has returned.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						sdk.userLogin(IFoxDemoActivity.this, new SdkResultCallback() {
							@Override
							public void onSuccess(Bundle msg) {
								Toast.makeText(IFoxDemoActivity.this, "登录或者注册成功" + "\n uid: " + msg.getString("uid") + "\n uname: " + msg.getString("uname") + "\n vname: " + msg.getString("vname") + "\n token: " + msg.getString("token"), Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFail(String fail) {
								Toast.makeText(IFoxDemoActivity.this, "fail:" + fail, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onCancel(String cancel) {
								Toast.makeText(IFoxDemoActivity.this, "cancel:" + cancel, Toast.LENGTH_SHORT).show();
							}
						});

					}
				});

			}
		});


		Button b_switch = new Button(this);
		b_switch.setText("切换账号");
		b_switch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same call and success toast as the switch started after logout, but with plain
				// fail and cancel prefixes.
				sdk.userSwitch(IFoxDemoActivity.this, new SdkResultCallback() {
					@Override
					public void onSuccess(Bundle msg) {
						Toast.makeText(IFoxDemoActivity.this, "主动切换帐号成功" + "\n uid: " + msg.getString("uid") + "\n uname: " + msg.getString("uname") + "\n vname: " + msg.getString("vname") + "\n token: " + msg.getString("token"), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFail(String errMsg) {
						Toast.makeText(IFoxDemoActivity.this, "fail:" + errMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel(String errMsg) {
						Toast.makeText(IFoxDemoActivity.this, "cancel:" + errMsg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		Button b_roleInfo = new Button(this);
		b_roleInfo.setText("录入角色");
		b_roleInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b_roleInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every field is a fixed string, including numeric-looking ones such as level "88"
				// and balance "100".
				RoleInfo roleInfo = new RoleInfo();
				roleInfo.setRoleId("007");// "角色ID"
				roleInfo.setRoleName("詹姆斯邦德");// "角色名"
				roleInfo.setRoleLevel("88");// "角色等级"
				roleInfo.setServerId("001");//"服务器ID"
				roleInfo.setServerName("开天辟地");// "服务器名"
				roleInfo.setRoleCamp("7");// "属于哪个阵营"
				roleInfo.setRoleBalance("100");//"此角色拥有的游戏钱币数额"
				roleInfo.setGuildName("地球人一家亲");//"帮会或社团"
				roleInfo.setExtension("拓展字段");//"拓展字段"
				// No callback is passed, so this button shows nothing on success or failure.
				sdk.submitRoleInfo(roleInfo);
			}
		});
		
		Button b_clearData = new Button(this);
		b_clearData.setText("清除数据");
		b_clearData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b_clearData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The success toast follows clearData unconditionally; no result from the cleaner
				// is checked.
				DataCleaner dataCleaner = new DataCleaner(IFoxDemoActivity.this);
				dataCleaner.clearData(IFoxDemoActivity.this);
				Toast.makeText(IFoxDemoActivity.this, "清除数据成功", Toast.LENGTH_SHORT).show();				
			}
		});
		
		
		Button b_exit = new Button(this);
		b_exit.setText("退出游戏");
		b_exit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here userExit is called from a new worker thread, while the back key calls it
				// directly from onKeyDown.
				new Thread(new Runnable() {
					@Override
					public void run() {
						sdk.userExit(IFoxDemoActivity.this, new SdkResultCallback() {
							@Override
							public void onSuccess(Bundle msg) {
								
								// Only success closes the activity; fail and cancel leave the
								// screen open with a toast.
								finish();
							}

							@Override
							public void onFail(String msg) {
								Toast.makeText(IFoxDemoActivity.this, "fail:" + msg, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onCancel(String msg) {
								Toast.makeText(IFoxDemoActivity.this, "cancel:" + msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).start();
			}
		});


		Button b_pay = new Button(this);
		b_pay.setText("支付");
		b_pay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		b_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A no-argument Handler binds to the looper of the calling thread, which inside
				// onClick is the main thread, so this behaves like the post used by the login
				// button.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						PayInfo info = new PayInfo();
						// The amount is passed as a string, "0.01", not as a number.
						info.setMoney("0.01");
						// The order number is the prefix plus the current epoch milliseconds, so
						// clicks at clock values 1000 and 1001 give "s_oder_1000" and
						// "s_oder_1001".
						info.setOrderNo("s_oder_" + System.currentTimeMillis());
						info.setOrderName("一毛钱都不给我");
						info.setOrderExt("!*()");
						info.setRoleId("110");
						info.setRoleName("张三李四");
						info.setRoleLevel("12");
						info.setServerId("131415");
						info.setServerName("梦回大唐");

						sdk.userPay(IFoxDemoActivity.this, info, new SdkResultCallback() {
							@Override
							public void onSuccess(Bundle msg) {
								// These toasts use the application context instead of the
								// activity.
								Toast.makeText(getApplicationContext(), "支付成功，请CP发货", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFail(String msg) {
								Toast.makeText(getApplicationContext(), "fail:" + msg, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onCancel(String msg) {
								Toast.makeText(getApplicationContext(), "cancel:" + msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}

		});

		// The addView calls set the on-screen order: login, switch, role, pay, exit, clear data.
		// This differs from the order the buttons were created.
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		container.setGravity(Gravity.CENTER);
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(login);
		container.addView(b_switch);
		container.addView(b_roleInfo);
		container.addView(b_pay);
		container.addView(b_exit);
		container.addView(b_clearData);
		container.setBackgroundColor(Color.WHITE);
		this.setContentView(container);

		// The run ID is the MD5 of the device ID concatenated with the current time, so each
		// onCreate sets a new value; it is set after the view is built.
		SdkConfig.setSdkRunID(this, CommonUtil.Md5(CommonUtil.getMobileDevId(this) + System.currentTimeMillis()));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle override calls super first and then forwards the same event to sdk.
		sdk.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause();
	}

	/**
	 * Only the superclass runs here; activity results are not passed on to sdk.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not close the
		// activity; it closes only when userExit reports success.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sdk.userExit(IFoxDemoActivity.this, new SdkResultCallback() {

				@Override
				public void onSuccess(Bundle msg) {
					IFoxDemoActivity.this.finish();
				}

				@Override
				public void onFail(String msg) {
					Toast.makeText(IFoxDemoActivity.this, "Fail:" + msg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(String msg) {
					Toast.makeText(IFoxDemoActivity.this, "Cancel:" + msg, Toast.LENGTH_SHORT).show();

				}
			});
			return true;
		}
		// Every other key falls through to the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}
