/*
 * Shows an exit dialog that recommends three games, using the same flow as ExitDialog. Screen size
 * is taken at construction. onCreate applies the theme, sets the layout, sizes the box from the
 * screen width and registers a dismiss listener. Confirming exit calls callBack.exit, and any
 * other dismissal calls callBack.close. gameList must hold at least three items, because initViews
 * and the three icon listeners read indices 0, 1 and 2 directly. Icons load asynchronously and are
 * hidden if loading fails. Tapping an icon opens that game's link through SdkWebManager.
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
import android.widget.TextView;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.utils.ImageUtil;
import com.torvato.sdk.framework.web.SdkWebManager;
import com.torvato.sdk.s.core.data.model.GameItem;

import java.util.List;

public class ExitDialogForSecond extends Dialog {

	private ImageView starLogo;
	private ImageView firstGameIcon;
	private ImageView secondGameIcon;
	private ImageView thirdGameIcon;
	private TextView firstGameName;
	private TextView firstGameType;
	private TextView secondGameName;
	private TextView secondGameType;
	private TextView thirdGameName;
	private TextView thirdGameType;
	private Button exitButton;
	private boolean exitClicked;
	private Context context;
	private ExitDialogCallBack callBack;
	private RelativeLayout contentLayout;
	private List<GameItem> gameList;
	
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * 	带有应用推荐信息的退出提示
	 */
	public ExitDialogForSecond(Context context,List<GameItem> gameList,ExitDialogCallBack callBack) {
		super(context);
		this.context = context;
		this.callBack = callBack;
		this.gameList = gameList;
		// Screen size is read once, here; initViews sizes the dialog from this width.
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
		// The theme is resolved by name and set before setContentView, so the layout is inflated
		// with it.
		getContext().setTheme(CommonUtil.getResourcesID("torvato_dialog_theme", "style", context));
		setContentView(CommonUtil.getResourcesID("torvato_dialog_exitgame_second", "layout", context));
		initViews();
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only a dismissal not caused by the exit button reaches close, so callers get
				// exactly one of exit or close.
				if (!exitClicked) {
					callBack.close();
				}
			}
		});
	}
	
	private void initViews() {
		contentLayout = (RelativeLayout) this.findViewById(CommonUtil.getResourcesID("mContent", "id", context));
		FrameLayout.LayoutParams params = null;
		if (CommonUtil.isScreenLandscape(context)) {
			// Landscape uses half the width. For a width of 1920 that gives 960 × (int)672.0 =
			// 672. Portrait uses 0.9, so a width of 1080 gives 972 × 680.
			params = new FrameLayout.LayoutParams((int)(screenWidth*0.5d),(int)(screenWidth*0.5d*0.7d));
		} else {
			params = new FrameLayout.LayoutParams((int)(screenWidth*0.9d),(int)(screenWidth*0.9d*0.7d));
		}
		params.gravity = Gravity.CENTER;
		
		contentLayout.setLayoutParams(params);
		
		starLogo = (ImageView) this.findViewById(CommonUtil.getResourcesID("exitdialog_starlogo", "id", context));
		
		firstGameIcon = (ImageView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_firstgame_icon", "id", context));
		secondGameIcon = (ImageView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_secondgame_icon", "id", context));
		thirdGameIcon = (ImageView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_thirdgame_icon", "id", context));
		
		firstGameName = (TextView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_firstgame_gamename", "id", context));
		firstGameType = (TextView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_firstgame_gametype", "id", context));
		secondGameName = (TextView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_secondgame_gamename", "id", context));
		secondGameType = (TextView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_secondgame_gametype", "id", context));
		thirdGameName = (TextView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_thirdgame_gamename", "id", context));
		thirdGameType = (TextView) this.findViewById(CommonUtil.getResourcesID("torvato_exitdialog_thirdgame_gametype", "id", context));
		
		exitButton = (Button) this.findViewById(CommonUtil.getResourcesID("exitdialog_exitbtn", "id", context));
		// Each get throws IndexOutOfBoundsException if the list has fewer than three items.
		loadGameIcon(context, gameList.get(0).getIconUrl(), firstGameIcon);
		loadGameIcon(context, gameList.get(1).getIconUrl(), secondGameIcon);
		loadGameIcon(context, gameList.get(2).getIconUrl(), thirdGameIcon);
		
		firstGameName.setText(gameList.get(0).getName());
		firstGameType.setText(gameList.get(0).getType());
		secondGameName.setText(gameList.get(1).getName());
		secondGameType.setText(gameList.get(1).getType());
		thirdGameName.setText(gameList.get(2).getName());
		thirdGameType.setText(gameList.get(2).getType());
		// Only the icons take taps; the name and type text views have no listener.
		firstGameIcon.setOnClickListener(new FirstGameClickListener());
		secondGameIcon.setOnClickListener(new SecondGameClickListener());
		thirdGameIcon.setOnClickListener(new ThirdGameClickListener());
		exitButton.setOnClickListener(new ExitConfirmListener());
	}
	
	/**
	 * An empty or null URL returns early, leaving the icon with whatever image the layout gives
	 * it, still visible. A failed load hides only the icon, while its name and type text stay
	 * shown.
	 */
	private void loadGameIcon(Context context,String url,final ImageView icon) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageUtil imageUtil = new ImageUtil(context);
		imageUtil.loadImage(url, new ImageUtil.ImageCallback() {
			@Override
			public void onSuccess(Bitmap bitmap, String path) {
				icon.setImageBitmap(bitmap);
			}

			@Override
			public void onFail(String error) {
				icon.setVisibility(View.GONE);
			}

		});
	}
	
	class ExitConfirmListener implements View.OnClickListener {
		public void onClick(View v) {
			// Setting the flag before dismiss stops the dismiss listener from also calling close.
			exitClicked = true;
			callBack.exit();
			dismiss();
		}
	}
	
	class FirstGameClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// A game with an empty link does nothing when tapped.
			if (!TextUtils.isEmpty(gameList.get(0).getLinkUrl())) {
				SdkWebManager.showWebActivity(context, gameList.get(0).getLinkUrl());
			}
		}
	}
	
	class SecondGameClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (!TextUtils.isEmpty(gameList.get(1).getLinkUrl())) {
				SdkWebManager.showWebActivity(context, gameList.get(1).getLinkUrl());
			}
		}
	}
	
	class ThirdGameClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (!TextUtils.isEmpty(gameList.get(2).getLinkUrl())) {
				SdkWebManager.showWebActivity(context, gameList.get(2).getLinkUrl());
			}
		}
	}
	
	public interface ExitDialogCallBack {
		void exit();
		void close();
	}
}
