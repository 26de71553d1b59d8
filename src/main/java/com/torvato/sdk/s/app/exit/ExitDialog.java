/*
 * Shows an exit confirmation dialog with an optional advertising image. The constructor records
 * the screen size. onCreate applies the theme, sets the layout, sizes the content box from the
 * screen width, and registers a dismiss listener. The exit button sets exitClicked, calls
 * callBack.exit, then dismisses. Any other dismissal, such as a cancel, makes the dismiss listener
 * call callBack.close instead. If an ad image URL is configured, the image loads asynchronously
 * and the ad area appears once it arrives. Tapping the image opens the ad link.
 */
package com.torvato.sdk.s.app.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.ImageUtil;
import com.torvato.sdk.s.core.config.SdkConfig;
import com.torvato.sdk.s.core.web.WebLauncher;

public class ExitDialog extends Dialog {

	private ImageView starLogo;
	private ImageView bgImage;
	private Button exitButton;
	private boolean exitClicked;
	private Context context;
	private ExitCallBack callBack;
	private RelativeLayout contentLayout;
	private RelativeLayout adLayout;
	
	private int screenWidth;
	private int screenHeight;
	
	public ExitDialog(Context context, ExitCallBack callBack) {
		super(context);
		this.context = context;
		this.callBack = callBack;
		// Screen size is captured once, here, so a rotation after construction is not reflected in
		// the sizing done in initViews.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		//屏幕宽度
		DisplayMetrics outMetrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(outMetrics); 
		screenWidth = outMetrics.widthPixels; 
		screenHeight = outMetrics.heightPixels;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is looked up by name and set before setContentView, so inflation of the layout
		// uses it.
		getContext().setTheme(
				CommonUtil.getResourcesID("torvato_dialog_theme", "style",
						context));
		setContentView(CommonUtil.getResourcesID("torvato_dialog_exitgame",
				"layout", context));
		initViews();
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// exitClicked tells a confirmed exit apart from any other dismissal, so each
				// dismissal reports exactly one of exit or close.
				if (!exitClicked) {
					callBack.close();
				}
			}
		});
	}
	
	private void initViews() {
		contentLayout = (RelativeLayout) this.findViewById(CommonUtil
				.getResourcesID("mContent", "id", context));
		FrameLayout.LayoutParams params = null;
		if (CommonUtil.isScreenLandscape(context)) {
			// Height is derived from width, keeping a 10:7 box. Landscape with width 1920 gives
			// 1152 × (int)806.4 = 806. Portrait with width 1080 gives 972 × (int)680.4 = 680.
			params = new FrameLayout.LayoutParams((int)(screenWidth*0.6d),(int)(screenWidth*0.6d*0.7d));
		} else {
			params = new FrameLayout.LayoutParams((int)(screenWidth*0.9d),
					(int)(screenWidth*0.9d*0.7d));
		}
		params.gravity = Gravity.CENTER;
		
		contentLayout.setLayoutParams(params);
		
		starLogo = (ImageView) this.findViewById(CommonUtil.getResourcesID(
				"exitdialog_starlogo", "id", context));
		
		bgImage = (ImageView) this.findViewById(CommonUtil.getResourcesID(
						"exitdialog_bg", "id", context));
		exitButton = (Button) this.findViewById(CommonUtil.getResourcesID(
				"exitdialog_exitbtn", "id", context));
		adLayout = (RelativeLayout) this.findViewById(CommonUtil.getResourcesID(
				"exitdialog_ad_view", "id", context));
		
		// With no URL the ad area keeps the visibility set in the layout. On failure nothing
		// changes. Only a successful load makes it visible and fills bgImage.
		if (!TextUtils.isEmpty(SdkConfig.exitAdImageUrl)) {
			ImageUtil imageUtil = new ImageUtil(context);
			imageUtil.loadImage(SdkConfig.exitAdImageUrl, new ImageUtil.ImageCallback() {
				@Override
				public void onSuccess(Bitmap bitmap, String path) {
				    adLayout.setVisibility(View.VISIBLE);
					bgImage.setImageBitmap(bitmap);
				}

				@Override
				public void onFail(String error) {
				}

			});
		} 
		
		// The click listener is attached even when no ad loaded. A tap then does nothing unless
		// exitAdLinkUrl is non-empty.
		bgImage.setOnClickListener(new AdClickListener());
		exitButton.setOnClickListener(new ExitConfirmListener());
	}
	
	class ExitConfirmListener implements View.OnClickListener {
		public void onClick(View v) {
			// The flag must be set before dismiss, because dismiss triggers the dismiss listener,
			// which would otherwise also call close.
			exitClicked = true;
			callBack.exit();
			dismiss();
		}
	}
	
	class AdClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (!TextUtils.isEmpty(SdkConfig.exitAdLinkUrl)) {
				WebLauncher.openUrl(context, SdkConfig.exitAdLinkUrl);
			}
		}
	}
	
	public interface ExitCallBack {
		void exit();
		void close();
	}
}
