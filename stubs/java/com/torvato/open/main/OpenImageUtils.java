/*
 * Stand-in for the maker's utility library (not served by any registry): fetches an image over
 * HTTP on a background thread and decodes it, answering on the main looper.
 */
package com.torvato.open.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OpenImageUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OpenImageCallback {
        void onSuccess(Bitmap bitmap, String path);

        void onFail(String error);
    }

    public OpenImageUtils(Context context) {
    }

    public void loadBitmap(final String url, final OpenImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = "decode failed";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } else {
                        error = "HTTP " + conn.getResponseCode();
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String message = error;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result, url);
                        } else {
                            callback.onFail(message);
                        }
                    }
                });
            }
        }).start();
    }
}
