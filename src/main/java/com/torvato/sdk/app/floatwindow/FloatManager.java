/*
 * Keeps one draggable floating button in the window of the current Activity, with a menu popup and
 * a message popup anchored to it. show, hide and the lifecycle hooks add or remove the button
 * through the WindowManager. showFloatButton builds the popups and the button, places it, and
 * starts a 3 s HideTimer that collapses it to an edge icon through handler message 4.
 * TouchListener drags the button, snaps it to the nearer side on release, and turns short touches
 * into clicks that toggle the menu. Side tests, snapping and popup placement share posX, posY,
 * layoutParams and the cached screen size, and each move is saved in FloatConfig.
 */
package com.torvato.sdk.app.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.torvato.sdk.framework.utils.CommonUtil;
import com.torvato.sdk.framework.view.common.RelativePopupWindow;
import com.torvato.sdk.s.core.config.SdkConfig;

/**
 * Singleton that owns one floating button per process, shown on the Activity it was last given.
 */
public class FloatManager {
    /**
     * Replaced whenever getInstance sees a different Activity, and cleared by destroy.
     */
    private static FloatManager instance = null;
    private Activity activity;
    /**
     * Supplies the enabled switch and the saved last window position, which this class both reads
     * and writes.
     */
    private FloatConfig config;

    /**
     * Root of the inflated button layout that is added to and removed from the window; it stays
     * null until the first show.
     */
    private View floatButton;
    private ImageView outIcon;
    private ImageView logoIcon;
    private ImageView logoLeftIcon;
    private ImageView logoRightIcon;


    /**
     * Created once per instance; toggleMenu resets its content from menuView every time it opens.
     */
    private RelativePopupWindow menuPopup;
    private FloatMenuView menuView;
    private RelativePopupWindow messagePopup;
    private FloatMessageView messageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Recreated on each show; when it finishes it closes a showing message popup and restarts
     * hideTimer.
     */
    private RestoreTimer messageTimer;
    /**
     * Counts 3 s of inactivity before the button collapses; it is cancelled on touch down and
     * while the menu is open.
     */
    private HideTimer hideTimer;
    /**
     * Guards show and hide so that repeated calls do not add or remove the button twice.
     */
    private Boolean shown = false;
    private Boolean collapsed = false;
    /**
     * Cached by initButton on each show; used for the default position, the side test and edge
     * snapping.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    // 触屏事件记录
    private float posX;
    /**
     * posX and posY hold raw finger coordinates during a touch, and window coordinates after
     * placement or snapping; isOnRightSide and isTap read them.
     */
    private float posY;
    /**
     * Raw screen point at touch down, compared with the last posX and posY to tell a tap from a
     * drag.
     */
    private float downX;
    private float downY;
    /**
     * Finger position inside the button at touch down, subtracted during moves so the grabbed
     * point stays under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;


    /**
     * The context must be an Activity, because the cast fails for any other kind.
     */
    public FloatManager(Context context) {
        this.activity = (Activity) context;
        this.config = new FloatConfig(activity);
        if (context == null) {
            System.out.println("FloatManager Context为空");
        }
    }

    /**
     * Not synchronized, so it must be called from the main thread only; another activity gets a
     * new instance, and the old one's button is removed.
     */
    public static FloatManager getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            // hide on the old instance removes its button from the old Activity's window. Its
            // pausedWhileShown flag carries over, so the new Activity's onResume can bring the
            // button back.
            FloatManager old = instance;
            instance = new FloatManager(activity);
            if (old != null) {
                old.hide();
                instance.pausedWhileShown = old.pausedWhileShown;
            }
        }
        return instance;
    }


    /**
     * Adds the button only when FloatConfig enables it and it is not already shown.
     */
    public void show() {
        System.out.println("是否打开悬浮窗:" + (config.isBallEnabled()));
        if (config.isBallEnabled() && !shown) {
            shown = true;
            showFloatButton();
        }
    }

    public void hide() {
        if (shown) {
            shown = false;
            removeFloatButton();
        }
    }

    // A button hidden by pause or stop comes back on resume.
    private boolean pausedWhileShown;

    /**
     * hide alone never sets the flag, so only a pause while the button was shown leads to a
     * restore here.
     */
    public void onResume() {
        if (pausedWhileShown) {
            pausedWhileShown = false;
            show();
        }
    }

    public void onPause() {
        if (shown) {
            pausedWhileShown = true;
            hide();
        }
    }

    /**
     * If onPause already hid the button, shown is false and this call does nothing.
     */
    public void onStop() {
        onPause();
    }

    /**
     * Clearing the flag stops this instance's onResume from showing the button again; dropping the
     * singleton makes the next getInstance build a new one.
     */
    public void destroy(Context context) {
        hide();
        pausedWhileShown = false;
        instance = null;
    }

    //创建悬浮窗并显示
    public void showFloatButton() {
        // The order matters. addButtonToWindow needs the screen size that initButton measures and
        // the floatButton it inflates.
        collapsed = false;
        initMessage(activity);
        initMenu(activity);
        initButton(activity);
        addButtonToWindow();
        // Counts down 3000 ms with 1000 ms ticks, but only onFinish acts. It posts message 4 100
        // ms later, so the button collapses about 3.1 s after it is shown.
        hideTimer = new HideTimer(3000, 1000);
        hideTimer.start();
    }

    //销毁并释放销毁
    public void removeFloatButton() {
        try {
            // Returns quietly if the button was never added.
            if (activity == null || windowManager == null || floatButton == null) {
                return;
            }
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            // Popups anchored to the button are dismissed before the button leaves the window.
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            if (messagePopup.isShowing()) {
                messagePopup.dismiss();
            }

            // Any exception from the window manager is printed rather than thrown; shown is
            // already false by this point.
            windowManager.removeView(floatButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the menu when it is closed and closes it when it is open, closing any message popup
     * and its timer first.
     */
    @SuppressLint("NewApi")
    protected void toggleMenu() {
        if (activity == null || menuPopup == null) {
            return;
        }

        if (messagePopup != null || messagePopup.isShowing()) {
            messagePopup.dismiss();
            messageTimer.cancel();
        }

        if (messagePopup.isShowing()) {
            messageTimer.cancel();
            messagePopup.dismiss();
        }

        // Opening shrinks the button, stops the collapse countdown and switches dragging off. With
        // no touch listener, the view's own touch handling turns a tap into a click, which calls
        // back here to close the menu.
        if (!menuPopup.isShowing()) {
            playHideAnimation();
            if (hideTimer != null) {
                hideTimer.cancel();
            }

            floatButton.setOnTouchListener(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                menuPopup.setAttachedInDecor(false);
            }
            // menuView is rebuilt on every show, so the popup's content is refreshed from the
            // current view before each opening.
            menuPopup.setContentView(menuView.getPopWindow());
            // The popup is shown through handler message 2 or 3 after 100 ms. For example, on a
            // 1080 px wide screen a button at posX 900 uses message 2 with the right-side
            // animation style.
            if (isOnRightSide()) {
                handler.sendEmptyMessageDelayed(2, 100);
            } else {
                handler.sendEmptyMessageDelayed(3, 100);
            }
        } else {
            // Closing restarts the countdown, grows the button back, re-enables dragging and
            // dismisses the menu.
            if (hideTimer != null) {
                hideTimer.start();
            }
            playShowAnimation();
            floatButton.setOnTouchListener(new TouchListener());
            menuPopup.dismiss();
        }
    }

    //按钮变成吸附模式
    private void setButtonCollapsed(boolean collapsed) {
        if (activity == null || floatButton == null || windowManager == null
                || layoutParams == null) {
            return;
        }
        // Collapsing shows a single half-logo chosen by side: logoLeftIcon when the button is past
        // mid-screen, logoRightIcon otherwise. Expanding shows the full out and logo icons again.
        if (collapsed) {
            outIcon.setVisibility(View.GONE);
            logoIcon.setVisibility(View.GONE);
            if (isOnRightSide()) {
                logoLeftIcon.setVisibility(View.VISIBLE);
                logoRightIcon.setVisibility(View.GONE);
                logoLeftIcon.setAlpha(100);
            } else {
                logoLeftIcon.setVisibility(View.GONE);
                logoRightIcon.setVisibility(View.VISIBLE);
                logoRightIcon.setAlpha(100);
            }

            // Relayout failures are printed, not thrown.
            try {
                windowManager.updateViewLayout(floatButton, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.collapsed = true;
        } else {
            outIcon.setVisibility(View.VISIBLE);
            logoIcon.setVisibility(View.VISIBLE);
            logoLeftIcon.setVisibility(View.GONE);
            logoRightIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Makes a new FloatMenuView whenever a context is given, but builds the popup only on the
     * first call. The popup holds the first view until toggleMenu swaps in the current one.
     */
    private void initMenu(Context context) {
        if (context != null) {
            this.menuView = new FloatMenuView(context);
        }

        if (menuPopup == null) {
            menuPopup = new RelativePopupWindow(menuView.getPopWindow(), ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            menuPopup.setFocusable(false);
            menuPopup.setOutsideTouchable(false);

        }
    }

    /**
     * The message view and popup live for the whole instance; only the timer is renewed on each
     * show.
     */
    private void initMessage(Context context) {
        if (messageView == null) {
            messageView = new FloatMessageView(context);
        }

        messageTimer = new RestoreTimer(2000, 1000);

        if (messagePopup == null) {
            // The arrow side is fixed when the popup is first built. It reads posX before
            // addButtonToWindow sets it, so a fresh instance, with posX and screenWidth both 0,
            // gets LEFT.
            if (isOnRightSide()) {
                messagePopup = new RelativePopupWindow(messageView.setOrientationBackground(FloatMessageView.Orientaion.RIGHT),
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            } else {
                messagePopup = new RelativePopupWindow(messageView.setOrientationBackground(FloatMessageView.Orientaion.LEFT),
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            }

            messagePopup.setFocusable(false);
            messagePopup.setOutsideTouchable(false);
        }

    }

    /**
     * 初始化悬浮球
     *
     * @param activity
     */
    private void initButton(final Activity activity) {
        // The window manager is fetched once and kept for the instance.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        // The layout and view ids are looked up by name at runtime, so resources with these names
        // must exist in the host app.
        floatButton = LayoutInflater.from(activity).
                inflate(activity.getResources().getIdentifier("torvato_float_button", "layout", activity.getPackageName()), null);
        outIcon = ((ImageView) floatButton.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_out", "id", activity)));
        logoIcon = ((ImageView) floatButton.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_logo", "id", activity)));
        logoLeftIcon = ((ImageView) floatButton.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_logoleft", "id", activity)));
        logoRightIcon = ((ImageView) floatButton.findViewById(CommonUtil.getResourcesID("torvato_floatbutton_logoright", "id", activity)));



        // The touch listener consumes every event, so the click listener runs only through
        // performClick or while the touch listener is detached.
        floatButton.setOnTouchListener(new TouchListener());
        floatButton.setOnClickListener(new ClickListener());
        // Measured on each show and kept until the next one.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    private void addButtonToWindow() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // An application window tied to the Activity. Because it is not focusable and not
        // touch-modal, keys stay with the Activity and touches outside the button pass through to
        // it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The position code picks a starting point: 1 gives left middle, 2 left bottom, 3 right
        // top, 4 right middle, 5 right bottom, and any other value top-left. For example, code 4
        // on a 1080x1920 screen gives x 1080 and y 960.
        int position = SdkConfig.getSdkFloatPosition(activity);
        int defaultX = 0;
        int defaultY = 0;

        switch (position) {
            case 1:
                defaultX = 0;
                defaultY = screenHeight / 2;
                break;
            case 2:
                defaultX = 0;
                defaultY = screenHeight;
                break;
            case 3:
                defaultX = screenWidth;
                defaultY = 0;
                break;
            case 4:
                defaultX = screenWidth;
                defaultY = screenHeight / 2;
                break;
            case 5:
                defaultX = screenWidth;
                defaultY = screenHeight;
                break;
            default:
                defaultX = 0;
                defaultY = 0;
                break;
        }

        // Only a button never moved (both saved coordinates zero) takes the default position, so
        // one parked at x = 0 stays at the left edge.
        boolean moved = config.getLastX() != 0 || config.getLastY() != 0;
        posX = moved ? config.getLastX() : defaultX;
        posY = moved ? config.getLastY() : defaultY;

        // With LEFT|TOP gravity, x and y are offsets from the top-left corner of the screen.
        layoutParams.x = (int) posX;
        layoutParams.y = (int) posY;
        windowManager.addView(floatButton, layoutParams);
    }

    /**
     * Every move, including each step of a drag, is saved to FloatConfig, so the next show starts
     * where the button was last left.
     */
    private void moveTo(float x, float y) {
        if (windowManager == null || floatButton == null || layoutParams == null)
            return;

        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        windowManager.updateViewLayout(floatButton, layoutParams);
        config.setLastX(layoutParams.x);
        config.setLastY(layoutParams.y);
    }

    //判断是否是点击事件
    private boolean isTap(View v) {

        // A touch counts as a tap when the finger stayed within 12 px of the down point on both
        // axes. For example, down at (500, 800) and last seen at (508, 795) is a tap, while (520,
        // 800) is a drag.
        return Math.abs(Math.abs(downX) - Math.abs(posX)) < 12
                && Math.abs(Math.abs(downY) - Math.abs(posY)) < 12;
    }


    //判断图标是否在右侧
    private boolean isOnRightSide() {

        // Uses integer half-width: on a 1080 px screen, posX 541 counts as right and 540 as left.
        return posX > (screenWidth / 2);
    }


    //播放悬浮窗显示的动画
    private void playShowAnimation() {
        // Makes the outer ring visible, then scales it from 80% to full size around its centre
        // over 300 ms.
        outIcon.setVisibility(View.VISIBLE);
        ScaleAnimation animIn = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animIn.setDuration(300);
        outIcon.startAnimation(animIn);
    }

    //播放悬浮窗隐藏的动画
    private void playHideAnimation() {

        // Shrinks the outer ring to 80% over 300 ms, then hides it. INVISIBLE keeps its layout
        // space, so the button's size does not change.
        ScaleAnimation animOut = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animOut.setDuration(300);
        outIcon.startAnimation(animOut);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                outIcon.setVisibility(View.INVISIBLE);
            }
        });
    }

    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Touch down stops the collapse countdown and expands the button, so it is full
                // size while dragged.
                case MotionEvent.ACTION_DOWN:
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }

                    // getX and getY are relative to the view, while getRawX and getRawY are
                    // relative to the screen.
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    posX = event.getRawX();
                    posY = event.getRawY();
                    downX = event.getRawX();
                    downY = event.getRawY();

                    setButtonCollapsed(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    posX = event.getRawX();
                    posY = event.getRawY();
                    // Places the window so the grabbed point stays under the finger. For example,
                    // grabbed at (30, 40) with the finger at (600, 900), the window goes to (570,
                    // 860).
                    moveTo(posX - touchOffsetX, posY - touchOffsetY);
                    break;
                case MotionEvent.ACTION_UP:
                    // performClick is needed because this listener consumes the event, so the view
                    // never reports the click itself.
                    if (isTap(v)) {
                        floatButton.performClick();
                    } else {
                        // A drag ends by snapping to the nearer side edge at the current height,
                        // then restarts the countdown.
                        if (isOnRightSide()) {
                            posX = screenWidth;
                        } else {
                            posX = 0;
                        }

                        moveTo(posX, layoutParams.y);
                        if (hideTimer != null) {
                            hideTimer.start();
                        }

                    }

                    break;
            }

            // Consuming every event keeps the view's default touch handling from running while
            // this listener is attached.
            return true;
        }
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == floatButton) {
                config.markTouched();
                toggleMenu();
            }
        }
    }

    // 消息提示到时后关闭提示并重新开始计时
    class RestoreTimer extends CountDownTimer {

        public RestoreTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * After 2 s, if the message popup is still showing, this restores drag and click handling,
         * closes the popup and restarts the collapse countdown. Otherwise it does nothing.
         */
        @Override
        public void onFinish() {
            if (activity == null || floatButton == null) {
                return;
            }

            if (activity == null || messagePopup == null || !messagePopup.isShowing()) {
                return;
            }
            floatButton.setOnTouchListener(new TouchListener());
            floatButton.setOnClickListener(new ClickListener());

            messagePopup.dismiss();

            hideTimer.start();

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    // 3秒不操作图标变小
    class HideTimer extends CountDownTimer {

        public HideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Collapse is posted to the handler as message 4 100 ms later, rather than done inside the
         * timer callback.
         */
        @Override
        public void onFinish() {
            handler.sendEmptyMessageDelayed(4, 100);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Bound to the looper of the thread that created the manager. Messages 0 and 1 show the
     * message popup, 2 and 3 show the menu with a side-specific animation, and 4 collapses the
     * button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    messagePopup.showOnAnchor(floatButton, 0, 1, false);
                    messagePopup.update();
                    break;

                case 1:
                    messagePopup.showOnAnchor(floatButton, 0, 2, false);
                    messagePopup.update();
                    break;
                case 2: //popwindow出现在图标左侧

                    menuPopup
                            .setAnimationStyle(CommonUtil.getResourcesID("torvato_right_popwin_anim_style", "style", activity));
                    menuPopup.showOnAnchor(floatButton, 0, 1, false);
                    menuPopup.update();
                    break;
                case 3:
                    menuPopup
                            .setAnimationStyle(CommonUtil.getResourcesID("torvato_left_popwin_anim_style", "style", activity));
                    menuPopup.showOnAnchor(floatButton, 0, 2, false);
                    menuPopup.update();
                    break;
                case 4:
                    setButtonCollapsed(true);
                    break;

            }
        }
    };
}
