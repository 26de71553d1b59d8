/*
 * A small bubble that shows one line of "new message" text, inflated into this LinearLayout from a
 * layout found by name. setOrientationBackground swaps the bubble background between a left and a
 * right drawable and returns this view so calls can be chained.
 */
package com.torvato.sdk.app.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvato.sdk.framework.utils.CommonUtil;

public class FloatMessageView extends LinearLayout{

	private static FloatMessageView sInstance = null;
	private Context context;
	private View messageView;
	private TextView messageText;
	private LinearLayout messageLayout;
	
	public FloatMessageView(Context cContext) {
		super(cContext);
		this.context = cContext;
		initViews();
	}
	/**AttributeSet是属性集*/
	public FloatMessageView(Context cContext, AttributeSet attrs) {
		super(cContext, attrs);
		this.context = cContext;
		initViews();
	}
	
	/**
	 * Only LEFT picks the left drawable. RIGHT, or any other value including null, falls through
	 * to the right-hand one.
	 */
	public View setOrientationBackground(Orientaion orientation){
		if (orientation == Orientaion.LEFT) {
			messageLayout.setBackgroundResource(CommonUtil.getResourcesID("torvato_floatbutton_message_left", "drawable", context));
		} else {
			messageLayout.setBackgroundResource(CommonUtil.getResourcesID("torvato_floatbutton_message_right", "drawable", context));
		}
		return this; 
	}
	
	private void initViews() {
		// Inflating with this view as root attaches the layout and returns this view, so
		// messageView ends up referring to this.
		if (messageView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Looks the layout up with getIdentifier under the app's own package name, rather than
			// through CommonUtil like the other lookups here.
			messageView = inflater.inflate(context.getResources().getIdentifier("torvato_float_message_view", 
					"layout", context.getPackageName()), this);
		}
		
		messageLayout = (LinearLayout) messageView.findViewById(CommonUtil.getResourcesID("torvato_float_message_layout", "id", context));
		messageText = (TextView) messageView.findViewById(CommonUtil.getResourcesID("torvato_float_message_txt", "id", context));
		// Keeps the message on a single line however long the localized string is.
		messageText.setSingleLine();
		messageText.setText(CommonUtil.getStringByName("torvato_float_window_new_message", context));
	}
	
	public enum Orientaion{
		LEFT,RIGHT
	}
}
