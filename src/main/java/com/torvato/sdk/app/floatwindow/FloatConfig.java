/*
 * Keeps the floating window's settings in a private SharedPreferences file: the last saved X/Y
 * position, a touched flag, and on/off switches for each menu feature. The constructor creates one
 * editor, and all the setters share it. Each setter commits right after its put, so the value is
 * written before the call returns. Getters read straight from prefs. Position defaults to 0 when
 * never saved, and each feature switch defaults to true, so a feature stays on until a setter
 * stores false.
 */
package com.torvato.sdk.app.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatConfig {

	/**
	 * Name of the preference file; changing it leaves earlier saved values behind in the old file.
	 */
	private final String configFileName = "torvato_float_config";
	/**
	 * Only markTouched writes this key, always as true.
	 */
	private String touchKey = "is_touch";
	private String lastXKey = "float_last_x";
	private String lastYKey = "float_last_y";

	// ！！！ 除了touch标志位，其它标志位定义时圆环都设为true（标记默认是true）！！
	private final String ballKey = "torvato_float_ball";
	/**
	 * Renaming any of these keys abandons the values stored under the old name, so the matching
	 * getter falls back to its default of true.
	 */
	private final String ucenterKey = "torvato_float_ucenter";
	private final String msgKey = "torvato_float_msg";
	private final String giftKey = "torvato_float_gift";
	private final String csKey = "torvato_float_cs";
	private final String bbsKey = "torvato_float_bbs";
	private final String gameKey = "torvato_float_game";
	private final String extraKey = "torvato_float_extra";

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Created once and shared by every setter, so any commit writes whatever puts are pending on
	 * it.
	 */
	private SharedPreferences.Editor editor;

	public FloatConfig(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(configFileName,
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void setLastX(float x) {
		editor.putFloat(lastXKey, x);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	public float getLastX() {
		// Returns 0 until setLastX has stored a value, so a first placement starts at x = 0.
		return prefs.getFloat(lastXKey, 0);
	}

	public void setLastY(float y) {
		editor.putFloat(lastYKey, y);
		editor.commit();
	}

	public float getLastY() {
		return prefs.getFloat(lastYKey, 0);
	}

	public void markTouched() {
		editor.putBoolean(touchKey, true);
		editor.commit();
	}

	/**
	 * Writes any puts pending on the shared editor; with none pending nothing new is stored.
	 */
	public void commit() {
		editor.commit();
	}

	public void setBallEnabled(boolean isBallEnabled) {
		editor.putBoolean(ballKey, isBallEnabled);
		editor.commit();
	}

	public boolean isBallEnabled() {
		// True when never written, so the ball counts as enabled until setBallEnabled(false) is
		// committed.
		return prefs.getBoolean(ballKey, true);
	}

	public void setUcenterEnabled(boolean isUcenterEnabled) {
		editor.putBoolean(ucenterKey, isUcenterEnabled);
		editor.commit();
	}

	public boolean isUcenterEnabled() {
		return prefs.getBoolean(ucenterKey, true);
	}

	public void setMsgEnabled(boolean isMsgEnabled) {
		editor.putBoolean(msgKey, isMsgEnabled);
		editor.commit();
	}

	public boolean isMsgEnabled() {
		return prefs.getBoolean(msgKey, true);
	}

	public void setGiftEnabled(boolean isGiftEnabled) {
		editor.putBoolean(giftKey, isGiftEnabled);
		editor.commit();
	}

	public boolean isGiftEnabled() {
		return prefs.getBoolean(giftKey, true);
	}

	public void setCsEnabled(boolean isCsEnabled) {
		editor.putBoolean(csKey, isCsEnabled);
		editor.commit();
	}

	public boolean isCsEnabled() {
		return prefs.getBoolean(csKey, true);
	}

	public void setBbsEnabled(boolean isBbsEnabled) {
		editor.putBoolean(bbsKey, isBbsEnabled);
		editor.commit();
	}

	public boolean isBbsEnabled() {
		return prefs.getBoolean(bbsKey, true);
	}

	public void setGameEnabled(boolean isGameEnabled) {
		editor.putBoolean(gameKey, isGameEnabled);
		editor.commit();
	}

	public boolean isGameEnabled() {
		return prefs.getBoolean(gameKey, true);
	}

}
