/*
 * Static helpers for the SDK covering device identifiers, resource and asset lookup, package
 * queries, display metrics, the clipboard, intents, hashing and random strings. getPhoneIMEI and
 * getMacAddress follow the same chain: SharedPreferences, then a file kept by DeviceIdStore, then
 * a platform API only while allowApiDeviceInfo is true (false by default), then getUniqueID. Each
 * of them writes the result back to both stores. getMobileDevId caches its value in
 * SharedPreferences in a similar way. Many lookups catch their own exceptions and return a default
 * such as 0, "", null or an empty object instead of throwing.
 */
package com.torvato.sdk.framework.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torvato.open.utils.AppUtils;
import com.torvato.open.utils.DeviceUtils;
import com.torvato.open.utils.NetworkUtils;
import com.torvato.open.utils.PhoneUtils;
import com.torvato.sdk.framework.codec.HexEncoder;
import com.torvato.sdk.framework.model.DeviceIdStore;
import com.torvato.sdk.framework.model.SpStorage.SdkPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 是否允许获取一些敏感信息(设备信息)
     */
    public static boolean allowApiDeviceInfo = false;

    public static int getOSVersionId() {
        return DeviceUtils.getSDKVersion();
    }

    /**
     * Returns the id cached in SdkPrefs. Only when that is null or empty is DeviceIdStore asked
     * for one, and the result is written back so later calls skip DeviceIdStore.
     */
    public static String getMobileDevId(Context context) {
        // 先取SP中保存的值，没有则生成并保存
        String devid = SdkPrefs.getMobileDevid(context);
        if (TextUtils.isEmpty(devid)) {
            DeviceIdStore deviceIdStore = new DeviceIdStore(context);
            devid = deviceIdStore.loadOrCreateId();
            SdkPrefs.setMobileDevid(context, devid);
        }
        return devid;
    }

    /**
     * The source label only feeds the console line below. The returned value is the first
     * non-empty one found, in the order SP, local file, API, generated.
     */
    public static String getPhoneIMEI(Context context) {
        DeviceIdStore deviceIdStore = new DeviceIdStore(context);
        //获取SP的值
        String source = "sp";
        String imei = SdkPrefs.getMobileIMEI(context);
        //SP的为空，则获取本地保存的值
        if (TextUtils.isEmpty(imei)) {
            source = "local";
            imei = deviceIdStore.readImeiFile();
        }
        //本地也没有，且允许读取设备信息时，尝试通过API获取的值
        if (TextUtils.isEmpty(imei) && allowApiDeviceInfo) {
            source = "api";
            imei = PhoneUtils.getIMEI(context);
        }
        //以上方法都获取不到设备信息后，则生成唯一值作为设备标识
        if (TextUtils.isEmpty(imei)) {
            source = "build";
            // Last resort. The generated value differs on every call, which is why it is persisted
            // below.
            imei = getUniqueID();
        }
        //清理值
        imei = imei.replaceAll("[^\\w]", "");

        // The value is written back to both stores on every call, so a value found in one store is
        // copied to the other. The cleaning keeps only letters, digits and underscore, so
        // "35-12:ab" is stored as "3512ab".
        SdkPrefs.setMobileIMEI(context, imei);
        deviceIdStore.saveImeiFile(imei);
        System.out.println("-->-->IMEI:" + imei + "-->" + source);
        return imei;
    }

    public static String getMacAddress(Context context) {
        DeviceIdStore deviceIdStore = new DeviceIdStore(context);
        String source = "sp";
        String mac = SdkPrefs.getMobileMac(context);
        if (TextUtils.isEmpty(mac)) {
            source = "local";
            mac = deviceIdStore.readMacFile();
        }
        if (TextUtils.isEmpty(mac) && allowApiDeviceInfo) {
            source = "api";
            mac = DeviceUtils.getMacAddress(context);
        }
        if (TextUtils.isEmpty(mac)) {
            source = "build";
            mac = getUniqueID();
        }
        //清理值
        mac = mac.replaceAll("[^\\w]", "");
        // Same chain and write-back as getPhoneIMEI; an address such as "aa:bb:cc:dd:ee:ff" is
        // stored as "aabbccddeeff".
        SdkPrefs.setMobileMac(context, mac);
        deviceIdStore.saveMacFile(mac);
        System.out.println("-->-->Mac:" + mac + "-->" + source);
        return mac;
    }

    public static String getManufacturer() {
        return DeviceUtils.getManufacturer();
    }

    /**
     * 手机网络是否开启
     */
    public static boolean isNetConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /**
     * 判断app是否安装
     */
    public static boolean isInstallApp(Context context, String packageName) {
        return AppUtils.isInstallApp(context, packageName);
    }

    /**
     * @Description 安装app
     */
    public static void installApp(Context context, String filePath) {
        AppUtils.installApp(context, filePath);
    }

    /**
     * @Description 启动app
     */
    public static void launchApp(Context context, String packageName) {
        AppUtils.launchApp(context, packageName);
    }

    /**
     * Builds 16 bytes from the current second, the low 32 bits of nanoTime and two random ints,
     * each laid out big-endian by ByteConverter, and returns them hex-encoded. Nothing comes from
     * the device, so two calls give different results.
     */
    public static String getUniqueID() {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        int nano = (int) System.nanoTime();
        Random random1 = new Random();
        int rN1 = random1.nextInt();
        Random random2 = new Random();
        int rN2 = random2.nextInt();

        byte[] secondsBytes = ByteConverter.intToBytes(seconds);
        byte[] nanoBytes = ByteConverter.intToBytes(nano);
        byte[] randomByte1 = ByteConverter.intToBytes(rN1);
        byte[] randomByte2 = ByteConverter.intToBytes(rN2);


        // Layout: bytes 0-3 hold the seconds, 4-7 nanoTime, and 8-11 and 12-15 the two random
        // ints.
        byte[] id = new byte[16];

        System.arraycopy(secondsBytes, 0, id, 0, 4);
        System.arraycopy(nanoBytes, 0, id, 4, 4);
        System.arraycopy(randomByte1, 0, id, 8, 4);
        System.arraycopy(randomByte2, 0, id, 12, 4);
        return HexEncoder.encode(id);

    }

    /**
     * Looks only in the app's own package. getIdentifier reports an unknown name as 0, and the
     * catch also yields 0, so callers must treat 0 as not found.
     */
    public static int getResourcesID(String name, String type, Context mContext) {
        int resourcesID = 0;
        try {
            resourcesID = mContext.getResources().getIdentifier(name, type,
                    mContext.getPackageName());
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println(" type:" + type + ",name:" + name
                    + " NOT FOUND!");
        }
        return resourcesID;
    }

    public static String getStringByName(String name, Context mContext) {
        int stringId = 0;
        try {
            stringId = mContext.getResources().getIdentifier(name, "string",
                    mContext.getPackageName());
            // An id of 0 makes getString throw, and the catch turns that into an empty string.
            return mContext.getResources().getString(stringId);
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println(" type:string,name:" + name + " NOT FOUND!");
        }
        return "";
    }

    public static ColorStateList getColorByName(String name, Context mContext) {
        int stringId = 0;
        try {
            stringId = mContext.getResources().getIdentifier(name, "color",
                    mContext.getPackageName());
            // As with strings, a missing colour throws here and the method returns null, so
            // callers must handle null.
            return mContext.getResources().getColorStateList(stringId);
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println(" type:color,name:" + name + " NOT FOUND!");
        }
        return null;
    }

    /**
     * The view only supplies the window token the keyboard is attached to.
     */
    public static void hideSystemKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
    }

    /**
     * Returns null rather than an empty Properties when the asset is missing or unreadable. The
     * stream is closed by try-with-resources either way.
     */
    public static Properties readPropertites(Context context, String fileName) {

        Properties properties;
        try (InputStream is = context.getResources().getAssets().open(fileName)) {
            properties = new Properties();
            properties.load(is);
        } catch (IOException e) {
            properties = null;
        }
        return properties;

    }

    /**
     * Reads an asset as text in the platform default charset.
     */
    public static String getFromAssets(Context context, String fileName) {
        String Result = "";
        try (InputStreamReader inputReader = new InputStreamReader(context
                .getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            // readLine drops line breaks and none are added back, so "a\nb" comes back as "ab". On
            // an exception, whatever text was read so far is returned.
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * startActivity throws if no activity handles ACTION_VIEW for this URI, and nothing here
     * catches that.
     */
    public static void toUri(Context context, String url) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context, such as the application context, start an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * Copies str to the system clipboard; str2 is not read. Returns false for null or empty text,
     * or when the clipboard call throws.
     */
    @SuppressWarnings("deprecation")
    public static boolean copyString2System(Context context, String str,
                                            String str2) {
        boolean bCopyResult = false;
        if (null == str || "".equals(str)) {
            return false;
        }

        // 复制到系统剪贴板
        try {
            // Above API 11 the content ClipboardManager receives the trimmed text under the label
            // "code". Otherwise the older text ClipboardManager receives the untrimmed text.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("code", str.trim());
                clipboard.setPrimaryClip(clip);

            } else {
                android.text.ClipboardManager clip = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(str);
            }
            bCopyResult = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bCopyResult;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.75
        // is 27.5, plus 0.5 gives 28px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100px at density 3 is 33.33, plus 0.5 truncates to 33dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 是否横屏
     */
    public static boolean isScreenLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE gives true; portrait and any other value give false.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * 给定时间是否尚未到达.
     */
    public static boolean isDisplayLoginLogo(String display_time) {
        // Parses in the device's default time zone. A string that cannot be parsed returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(display_time);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        long lDate = date.getTime();

        // Inclusive check: a time equal to the current millisecond still counts as not yet
        // reached.
        if (lDate >= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    // 应用值信息获取
    public static AppUtils.AppInfo getAppInfo(Context context) {
        return AppUtils.getAppInfo(context);
    }

    public static String getOSVersion() {
        return DeviceUtils.getSDKVersionName();
    }

    public static String getModel() {
        return DeviceUtils.getModel();
    }

    /**
     * Any type not listed in the switch leaves the empty string.
     */
    public static String getNetWorkTypeName(Context context) {
        String netTypeName = "";
        NetworkUtils.NetworkType networkestate = NetworkUtils.getNetworkType(context);
        switch (networkestate) {
            case NETWORK_WIFI:
                netTypeName = "WIFI";
                break;
            case NETWORK_4G:
                netTypeName = "4G";
                break;
            case NETWORK_3G:
                netTypeName = "3G";
                break;
            case NETWORK_2G:
                netTypeName = "2G";
                break;
            case NETWORK_UNKNOWN:
                netTypeName = "UNKNOWN";
                break;
            case NETWORK_NO:
                netTypeName = "NO_NETWORK";
                break;
            default:
                break;
        }
        return netTypeName;
    }

    /**
     * Returns "" rather than "{}" for a null or empty map. Key order in the JSON follows HashMap
     * iteration and is not fixed.
     */
    public static String mapToJson(HashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        Iterator<String> it = map.keySet().iterator();
        String keyname;
        String keyvalue;
        JSONObject jsonobject = new JSONObject();
        while (it.hasNext()) {
            try {
                keyname = it.next();
                keyvalue = map.get(keyname);
                jsonobject.put(keyname, keyvalue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonobject.toString();
    }

    /**
     * Trims every value in place. A put on an existing key only replaces the value, so the keySet
     * iteration is not disturbed.
     */
    public static void mapToMapTrim(HashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        for (String key : map.keySet()) {
            String value = map.get(key).trim();
            map.put(key, value);
        }
    }

    /**
     * 从assets文件夹中获取图片
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // Returns null when the asset is missing or cannot be decoded as an image.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        InputStream is;
        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of txt, two characters per byte.
     */
    public static String Md5(String txt) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] md5HashBytes = m.digest(txt.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(md5HashBytes.length * 2);
            for (byte b : md5HashBytes) {
                int i = (b & 0xFF);
                // Pads values below 16, so byte 0x0a becomes "0a" rather than "a".
                if (i < 0x10) sb.append('0');
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException neverHappen) {
            throw new RuntimeException("Huh, MD5 should be supported?", neverHappen);
        } catch (UnsupportedEncodingException neverHappen) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", neverHappen);
        }
    }

    /**
     * Starts a new thread per call and reports through the handler: what 1 with the Bitmap as obj
     * on HTTP 200, and what -1 on any other status or an IOException.
     */
    public static void downLoadBitmap(final String urlString, final Handler mHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL mURL = new URL(urlString);
                    conn = (HttpURLConnection) mURL.openConnection();
                    conn.setConnectTimeout(5000);//设置超时
                    conn.setRequestMethod("GET");
                    // Only the connect timeout is set. If the body cannot be decoded, the bitmap
                    // is null and is still sent with what 1.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//响应成功
                        Bitmap b;
                        try (InputStream in = conn.getInputStream()) {
                            b = BitmapFactory.decodeStream(in);
                        }
                        mHandler.obtainMessage(1, b).sendToTarget();
                    } else {
                        mHandler.obtainMessage(-1).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(-1).sendToTarget();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取指定包名的包信息，获取不到时返回空的PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // A package that is not found yields a new PackageInfo with default fields, so callers
        // check fields such as packageName rather than null.
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) {
            return new PackageInfo();
        }
        return info;
    }

    /**
     * 获取屏幕分辨率
     *
     * @return 宽*高
     */
    private static String getScreenResolution(Context context) {
        // Returns "width*height", for example "1080*2340"; getWpixels and getHpixels split that
        // string back into numbers.
        int h = 0,w=0;
        try {
            h = context.getResources().getDisplayMetrics().heightPixels;
            w = context.getResources().getDisplayMetrics().widthPixels;
            System.out.println("Run2 Calibration  resolution:" + w + "*" + h);
        } catch (Exception e) {
            // On failure the width is 0 and the height is whatever was read before the exception.
            return "0*" + h;
        }
        return w + "*" + h;
    }

    public static int getWpixels(Context ctx) {
        String sr = getScreenResolution(ctx);
        // Takes the text before '*': "1080*2340" gives 1080.
        return Integer.valueOf(sr.substring(0, sr.indexOf("*")));
    }

    public static int getHpixels(Context ctx) {
        String sr = getScreenResolution(ctx);
        // Takes the text after '*': "1080*2340" gives 2340.
        return Integer.valueOf(sr.substring(sr.indexOf("*") + 1));
    }

    /**
     * @return sd卡下的download目录，sd卡不存在时返回null
     */
    public static String getSDPath(Context ctx) {
        // Returns the absolute path of a download folder on primary external storage, or null when
        // that storage is not mounted; ctx is not read.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            File sdPath = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + "download" + "/");
            try {
                if (!sdPath.exists() || sdPath.isDirectory()) {
                    sdPath.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sdPath.getAbsolutePath();
        } else {
            return null;
        }

    }

    /**
     * 根据包名，检测应用是否安装
     */
    public static boolean checkPackInstalled(Context context, String packageName) {
        // The not-found exception is swallowed and means false.
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return pinfo != null;
    }

    /**
     * 获取当前应用的版本号
     */
    public static int getVersionCode(Context context) {

        // Returns 0 if the app's own package cannot be looked up.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * 获取当前应用的真实版本名称.
     */
    public static String getVersionName(Context context) {

        String versionName = "1.0.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前应用的图标，自适应图标等也画成BitmapDrawable返回.
     */
    public static Drawable getAppIcon(Context context) {
        Drawable icon = AppUtils.getAppInfo(context).getIcon();
        if (icon instanceof BitmapDrawable) {
            return icon;
        }
        // The size is the system app icon dimension in pixels. setBounds must come before draw so
        // the icon fills the whole square bitmap.
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 获取当前应用的名字.
     */
    public static String getAppName(Context context) {
        return AppUtils.getAppInfo(context).getName();
    }

    /**
     * Same check as isNetConnected.
     */
    public static boolean isNetworkConnected(Context ctx) {
        return NetworkUtils.isConnected(ctx);
    }

    /**
     * 根据路径打开apk安装界面
     */
    public static boolean installApkByPath(Context context,String apkpath){
        // Returns true only when the file exists, its path ends in ".apk" and startActivity did
        // not throw. A missing file or any other extension returns false without starting
        // anything.
        boolean success=false;
        try {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            File apkfile = new File(apkpath);
            if (!apkfile.exists()) {
            } else if (apkpath.endsWith(".apk")) {
                i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                context.startActivity(i);
                success=true;
            }
        } catch (Exception e) {
            success=false;
        }
        return success;
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获得一定长度的数字.
     */
    public static String getRandNumber(int length) {
        // Each of the length digits is drawn independently, so leading zeros can occur; a length
        // of 0 or less gives "".
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            String num = "0123456789";
            sb.append(num.charAt(random.nextInt(num.length())));
        }
        return sb.toString();
    }

    /**
     * 获得一定长度的小写字母.
     */
    public static String getRandLetter(int length) {
        // Same scheme as getRandNumber, drawn from a-z, so length 3 might give "qzb".
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            String num = "abcdefghijklmnopqrstuvwxyz";
            sb.append(num.charAt(random.nextInt(num.length())));
        }
        return sb.toString();
    }
}
