/*
 * Counts down a whole number of seconds with an Android CountDownTimer that ticks once per second,
 * reporting start, each tick and the end through an optional CountDownFeedBack; the listener must
 * be set before start for onStart to be delivered.
 */
package com.torvato.sdk.framework.model;

import android.os.CountDownTimer;

public class CountDownTool {
    private CountDownFeedBack feedBack;
    private TickTimer timer;

    private int seconds;

    public interface CountDownFeedBack {
        void onStart();

        void onEnd();

        void onTick(int second);
    }

    class TickTimer extends CountDownTimer {

        public TickTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (feedBack != null) {
                feedBack.onEnd();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (feedBack != null) {
                // The remaining milliseconds are truncated to whole seconds, so 9,990 ms left is
                // reported as 9.
                feedBack.onTick((int) millisUntilFinished / 1000);
            }
        }
    }

    public CountDownTool(int seconds) {
        this.seconds = seconds;
    }

    public void start() {
        if (feedBack != null) {
            feedBack.onStart();
        }
        // For example, a 60-second tool builds a timer of 60,000 ms with 1,000 ms steps.
        timer = new TickTimer(seconds * 1000, 1000);
        timer.start();
    }
    
    public void cancel(){
        if (timer!=null) {
            timer.cancel();
        }
        // onEnd fires on cancel as well as on a normal finish, so listeners get the same end
        // signal either way.
        if (feedBack != null) {
            feedBack.onEnd();
        }
    }

    public void setFeedBack(CountDownFeedBack feedBack) {
        this.feedBack = feedBack;
    }

}
