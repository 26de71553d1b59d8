/*
 * Runs Runnables on one background HandlerThread, which is started when the class loads.
 * postDelayed and removeCallbacks forward to a Handler bound to that thread's looper, and they do
 * nothing while that Handler is null.
 */
package com.torvato.sdk.framework.web.webview;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * HTML页面加载 辅助工具类
 */
public class BackgroundHandler {
    private static HandlerThread handlerThread;
    private static Handler handler;

    static {
        handlerThread = new HandlerThread("HandlerThread");
        startHandlerThread();
    }

    public static void startHandlerThread() {
        synchronized (handlerThread) {
            handlerThread.start();
            try {
                // Blocks until the started thread notifies on its own monitor, so getLooper has a
                // looper to return. An interrupt skips creating the Handler, which leaves handler
                // null.
                handlerThread.wait();
                handler = new Handler(handlerThread.getLooper());
            } catch (InterruptedException e) {

            }
        }
    }

    public static void postDelayed(Runnable runnable, long delayInMills) {
        if (null != handler) {
            handler.postDelayed(runnable, delayInMills);
        }
    }

    public static void removeCallbacks(Runnable runnable) {
        if (null != handler) {
            handler.removeCallbacks(runnable);
        }
    }
}
