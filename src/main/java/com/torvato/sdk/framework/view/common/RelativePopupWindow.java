/*
 * Shows a popup at one of nine spots around an anchor view. It measures the content without
 * limits, picks an on-screen x and y from the anchor's position and size, and can clamp them into
 * the visible window frame. It then shows the popup at that exact point.
 */
package com.torvato.sdk.framework.view.common;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow placed relative to an anchor view.
 */
public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * vertPos: 0 centred on the anchor's height, 1 above it, 2 below it. horizPos: 0 centred on
     * the anchor, 1 to its left, 2 to its right. fitInScreen keeps the popup on the screen.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        View content = getContentView();
        // UNSPECIFIED on both axes yields the content's natural size, which the placement needs
        // before the popup is shown.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int x;
        // Any horizPos other than 1 or 2 centres the popup, as does any vertPos other than 1 or 2.
        // For example, an anchor at x 100 with width 200 and a popup 80 wide gives 100 + (200 -
        // 80) / 2 = 160.
        switch (horizPos) {
            case 1:
                x = location[0] - width;
                break;
            case 2:
                x = location[0] + anchor.getWidth();
                break;
            default:
                x = location[0] + (anchor.getWidth() - width) / 2;
                break;
        }
        int y;
        switch (vertPos) {
            case 1:
                y = location[1] - height;
                break;
            case 2:
                y = location[1] + anchor.getHeight();
                break;
            default:
                y = location[1] + (anchor.getHeight() - height) / 2;
                break;
        }
        // Clamping keeps the popup's whole box inside the frame. If the popup is wider than the
        // frame, min gives frame.right - width, which is left of frame.left, and max then puts the
        // popup at frame.left.
        if (fitInScreen) {
            Rect frame = new Rect();
            anchor.getRootView().getWindowVisibleDisplayFrame(frame);
            x = Math.max(frame.left, Math.min(x, frame.right - width));
            y = Math.max(frame.top, Math.min(y, frame.bottom - height));
        }
        // Clipping is off only when fitInScreen is false, so an unclamped popup may extend past
        // the screen edge where it was placed.
        setClippingEnabled(!fitInScreen);
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
    }
}
