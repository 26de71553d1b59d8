/*
 * Stand-in for the maker's utility library (not served by any registry): form POST and GET over
 * HttpURLConnection on a background thread, every answer delivered on the main looper.
 */
package com.torvato.open.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvato.open.http.OpenHttpParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenHttpUtils {
    private static OpenHttpUtils instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private OpenHttpParams params = new OpenHttpParams();

    public interface OpenCallBack {
        void onSuccess(String result);

        void onFail(int code, String msg);
    }

    public static synchronized OpenHttpUtils getInstance() {
        if (instance == null) {
            instance = new OpenHttpUtils();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void reset(OpenHttpParams params) {
        this.params = params;
    }

    public void post(String url, HashMap<String, String> params, OpenCallBack callBack) {
        request("POST", url, encode(params), callBack);
    }

    public void get(String url, HashMap<String, String> params, OpenCallBack callBack) {
        String query = encode(params);
        if (!query.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        request("GET", url, null, callBack);
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                try {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ignored) {
                }
            }
        }
        return sb.toString();
    }

    private void request(final String method, final String url, final String body, final OpenCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    final int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    final String text = in == null ? "" : read(in);
                    conn.disconnect();
                    if (params.isDebug()) {
                        Log.d("OpenHttpUtils", method + " " + url + " -> " + code + " " + text);
                    }
                    if (code >= 200 && code < 300) {
                        deliver(new Runnable() {
                            public void run() {
                                callBack.onSuccess(text);
                            }
                        });
                    } else {
                        deliver(new Runnable() {
                            public void run() {
                                callBack.onFail(code, "HTTP " + code);
                            }
                        });
                    }
                } catch (final Exception e) {
                    deliver(new Runnable() {
                        public void run() {
                            callBack.onFail(-1, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private void deliver(Runnable runnable) {
        mainHandler.post(runnable);
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
