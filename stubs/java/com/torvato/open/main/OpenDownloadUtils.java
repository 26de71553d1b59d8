/*
 * Stand-in for the maker's utility library (not served by any registry): downloads a file into
 * the external storage's download folder on a background thread, reporting progress on the main
 * looper; pause stops a running download.
 */
package com.torvato.open.main;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OpenDownloadUtils {
    private static OpenDownloadUtils instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> paused = Collections.synchronizedSet(new HashSet<String>());

    public interface OpenDownLoadCallBack {
        void onStart();

        void onSuccess(File file);

        void onLoading(long total, long current, long speed, float percent);

        void onFail(String error);
    }

    public static synchronized OpenDownloadUtils getInstance() {
        if (instance == null) {
            instance = new OpenDownloadUtils();
        }
        return instance;
    }

    public void download(final String fileName, final String url, final OpenDownLoadCallBack callBack) {
        paused.remove(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), "download");
                    dir.mkdirs();
                    final File file = new File(dir, fileName);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    final int code = conn.getResponseCode();
                    if (code != 200) {
                        fail(callBack, "HTTP " + code);
                        return;
                    }
                    post(new Runnable() {
                        public void run() {
                            callBack.onStart();
                        }
                    });
                    final long total = conn.getContentLengthLong();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    long start = System.currentTimeMillis();
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (paused.contains(url)) {
                            in.close();
                            out.close();
                            return;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        final long size = total > 0 ? total : done;
                        post(new Runnable() {
                            public void run() {
                                callBack.onLoading(size, done, speed, size == 0 ? 100f : done * 100f / size);
                            }
                        });
                    }
                    in.close();
                    out.close();
                    post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public void pause(String url) {
        paused.add(url);
    }

    private void fail(final OpenDownLoadCallBack callBack, final String error) {
        post(new Runnable() {
            public void run() {
                callBack.onFail(error);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
