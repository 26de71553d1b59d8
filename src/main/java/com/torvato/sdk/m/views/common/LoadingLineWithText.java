/*
 * Draws a horizontal progress bar: a grey track across the whole view, an orange fill from the
 * left in proportion to the value, and the value as centred text. setValue clamps the value and
 * redraws.
 */
package com.torvato.sdk.m.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar filled to a percent, with the "NN%" text on it.
 */
public class LoadingLineWithText extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;

    public LoadingLineWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        barPaint.setColor(Color.rgb(0xff, 0x96, 0x00));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 times scaledDensity gives 12sp, so the label follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setValue(int value) {
        // The value is clamped to 0..100, so 130 becomes 100 and -5 becomes 0, and the fill never
        // passes the view's edge.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        // Float division keeps partial pixels: 37 percent of a 250 px view fills 92.5 px.
        canvas.drawRect(0, 0, w * value / 100f, h, barPaint);
        // Ascent is negative and descent positive, so subtracting their average from the middle
        // centres the text vertically.
        float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(value + "%", w / 2f, baseline, textPaint);
    }
}
