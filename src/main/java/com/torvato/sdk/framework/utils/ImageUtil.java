/*
 * Wraps OpenImageUtils behind the SDK's own ImageCallback. The constructor creates one loader per
 * instance, and loadImage passes the url through and relays onSuccess and onFail with their
 * arguments unchanged. log writes tagged lines to standard output.
 */
package com.torvato.sdk.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvato.open.main.OpenImageUtils;

public class ImageUtil {
    private OpenImageUtils imageLoader;

    public ImageUtil(Context context) {
        log("初始化");
        imageLoader = new OpenImageUtils(context);
    }

    /**
     * 加载图片
     */
    public void loadImage(final String url, final ImageCallback callback) {
        log("加载图片");
        // Callers depend only on ImageCallback; which thread runs it is up to OpenImageUtils.
        imageLoader.loadBitmap(url, new OpenImageUtils.OpenImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String path) {
                callback.onSuccess(bitmap, path);
            }

            @Override
            public void onFail(String error) {
                callback.onFail(error);
            }
        });
    }

    public interface ImageCallback {
        /**
         * 成功回调
         */
        void onSuccess(Bitmap bitmap, String path);

        /**
         * 失败回调
         */
        void onFail(String error);
    }

    public void log(String msg) {
        System.out.println("framework-->ImageUtils-->" + msg);
    }

}
