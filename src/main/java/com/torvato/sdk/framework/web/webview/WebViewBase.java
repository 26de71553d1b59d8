/*
 * A WebView subclass whose three constructors all run the same fixed settings. JavaScript is on,
 * the HTTP cache is bypassed, zoom buttons are hidden and file access is allowed. Plugins, DOM
 * storage, the database and the app cache are switched on by calling setters by name through
 * ReflectionUtil. On gaining focus it resets a private default-scale field. After
 * setEnableHardwareAccelerated(false), onDraw moves the view to a software layer whenever it is
 * drawn on a hardware-accelerated canvas.
 */
package com.torvato.sdk.framework.web.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvato.open.utils.ReflectionUtil;

import java.lang.reflect.Field;

public class WebViewBase extends WebView {
    /**
     * Starts as true, so onDraw leaves the layer type alone until
     * setEnableHardwareAccelerated(false) is called.
     */
    private boolean hardwareAccelerationEnabled = true;

    public WebViewBase(Context context) {
        super(context);
        // Only the one-argument constructor tags the view, with the WebView class object; views
        // inflated from XML get no tag.
        setTag(WebView.class);
        initWebSettings();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings();
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // A scale of 0 tells WebView to use its default initial zoom.
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        requestFocusFromTouch();
        requestFocus();
        setFocusable(true);
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setNeedInitialFocus(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        ReflectionUtil.invoke(settings,"setPluginsEnabled",new Object[]{true});
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        // 开启 DOM storage API 功能
        ReflectionUtil.invoke(settings,"setDomStorageEnabled",new Object[]{Boolean.TRUE});

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ReflectionUtil.invoke(settings,"setNavDump",new Object[]{Boolean.TRUE});
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ReflectionUtil.invoke(settings,"setPageCacheCapacity",new Object[]{20});
        }

        // 开启 database storage API 功能
        ReflectionUtil.invoke(settings,"setDatabaseEnabled",new Object[]{Boolean.TRUE});
        // The database path is the app-private "database" directory from getDataBasePath.
        ReflectionUtil.invoke(settings,"setDatabasePath",new Object[]{getDataBasePath()});

        // 配置缓存
        ReflectionUtil.invoke(settings,"setAppCacheMaxSize",new Object[]{8388608L});
        // This works with the size limit set just above, 8388608 bytes (8 × 1024 × 1024). The
        // cache location is the application cache directory returned by getAppCachePath.
        ReflectionUtil.invoke(settings,"setAppCacheEnabled",new Object[]{Boolean.TRUE});
        ReflectionUtil.invoke(settings,"setAppCachePath",new Object[]{getAppCachePath()});

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        // Reaches a private field of WebView by reflection and sets it to 1.0 each
                        // time the view gains focus. Any failure, such as the field not existing
                        // on the running platform, is swallowed, and focus handling goes on.
                        Field mDefaultScale = WebView.class.getDeclaredField("mDefaultScale");
                        mDefaultScale.setAccessible(true);
                        mDefaultScale.setFloat(WebViewBase.this, 1.0f);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 关闭硬件加速时，在硬件加速的画布上改用软件图层绘制
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDraw(Canvas canvas) {
        // This is checked on every draw. Turning the flag back on does not undo a software layer
        // that has already been set.
        if (!hardwareAccelerationEnabled) {
            applyHardwareLayer(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * 是否开启硬解码
     */
    public void setEnableHardwareAccelerated(boolean enabled) {
        // Only stores the flag; any layer change happens in a later onDraw.
        if (hardwareAccelerationEnabled != enabled) {
            hardwareAccelerationEnabled = enabled;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyHardwareLayer(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Only a hardware-accelerated canvas triggers the switch; a software canvas is drawn
            // as it is.
            if (canvas.isHardwareAccelerated()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private String getAppCachePath() {
        return getContext().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    private String getDataBasePath() {
        // getDir creates the private "database" directory under the app's data folder if it is not
        // there yet.
        return getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    }
}
