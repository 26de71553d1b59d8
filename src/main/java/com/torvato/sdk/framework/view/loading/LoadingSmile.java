/*
 * Draws a white half-circle arc that spins for the first half of each 1.5 s cycle and then holds a
 * smile shape with two eye dots for the second half. A repeating linear ValueAnimator from 0 to 1
 * writes progress, sweepAngle and showDots and then invalidates. onDraw reads those fields
 * together with the size and insets measured in onMeasure. start() stops any previous animator
 * first, and stop() resets the fields so the next start begins in the spinning phase.
 */
package com.torvato.sdk.framework.view.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 简易笑脸Loading
 */
public class LoadingSmile extends View {
    /**
     * Side of the square drawing area: the smaller of measured width and height.
     */
    private float size = 0;
    private float dotRadius = 0;
    private float padding = 0;
    /**
     * Used as the arc's start angle, not its sweep; the sweep is fixed at 180 degrees.
     */
    private float sweepAngle = 0;
    private boolean showDots = false;
    private Paint paint;
    RectF arcRect = new RectF();
    ValueAnimator animator;
    float progress = 0.0f;

    public LoadingSmile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public LoadingSmile(Context context) {
        this(context, null);
    }

    public LoadingSmile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > getMeasuredHeight()) {
            size = getMeasuredHeight();
        } else {
            size = getMeasuredWidth();
        }
        padding = dpToPx(10);
        dotRadius = dpToPx(3);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example at density 2 in a 50dp view: size 100 and padding 20, so the arc box spans 20 to
        // 80 on both axes.
        arcRect = new RectF(padding, padding, size - padding, size - padding);
        // 绘制弧线
        paint.setStyle(Paint.Style.STROKE);//空心
        // At a start angle of 720 (the same as 0) the 180-degree arc covers the lower half,
        // because canvas angles run clockwise from three o'clock; that lower arc forms the mouth.
        canvas.drawArc(arcRect, sweepAngle, 180, false, paint);
        paint.setStyle(Paint.Style.FILL); //实心
        if (showDots) {
            // Eye dots sit at a third of the height, 1.5 radii inside the arc box; with padding 20
            // and dotRadius 6 their centres fall at x 29 and x 71.
            canvas.drawCircle(padding + dotRadius + (dotRadius / 2), size / 3, dotRadius, paint);
            canvas.drawCircle(size - padding - dotRadius - (dotRadius / 2), size / 3, dotRadius, paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dpToPx(2));
    }

    public void start() {
        stop();
        createAnimator(0, 1f, 1500);
    }

    public void stop() {
        if (animator != null) {
            this.clearAnimation();
            showDots = false;
            progress = 0.0f;
            sweepAngle = 0;
            // No invalidate follows here, so the reset fields appear only on the next redraw.
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
        }
    }

    public int dpToPx(float dip) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dip * scale + 0.5f);
    }

    private ValueAnimator createAnimator(float from, float to, long duration) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: progress 0.25 gives a start angle of 180, half a turn after 375 ms;
                // from 0.5 on, the arc holds at 720 with dots until the repeat restarts at 0.
                progress = (float) animation.getAnimatedValue();
                //绘制笑容
                if (progress < 0.5) {
                    showDots = false;
                    sweepAngle = 720 * progress;
                } else {
                    sweepAngle = 720;
                    showDots = true;
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        if (!animator.isRunning()) {
            animator.start();
        }
        return animator;
    }
}
