/*
 * Keeps a device id, plus optional MAC and IMEI values, in small encrypted text files in a hidden
 * folder on external storage. loadOrCreateId reads the stored id and, when nothing can be read,
 * builds a new one by hashing the IMEI, MAC address and a salt, then writes it back. All reads and
 * writes go through readEncryptedFile and writeEncryptedFile, which encrypt with CryptoUtil and a
 * fixed key, resolve the path through ensureFile and getStorageDir, and do nothing when external
 * storage is not mounted.
 */
package com.torvato.sdk.framework.model;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torvato.sdk.framework.crypto.CryptoUtil;
import com.torvato.sdk.framework.utils.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 本地存储管理
 */
public class DeviceIdStore {
    private Context context;
    
    private final String folderName = ".ffmmsys";
    private final String cipherKey = "YOUR_CIPHER_KEY";//密钥
    private final String md5Salt = "YOUR_MD5_SALT";// md5加盐值
    
    /**
     * 初始化
     */
    public DeviceIdStore(Context context) {
        this.context = context;
    }
    
    /**
     * 获取deviceId设备号
     */
    public String loadOrCreateId() {
        // A null or empty result covers an unmounted card, a missing or empty file and an empty
        // decryption; in each case a new id is generated and saved, and with no mounted storage
        // the save is skipped, so every call generates again.
        String deviceId = readDeviceIdFile();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateId();
            saveDeviceId(deviceId);
        }
        return deviceId;
    }
    
    /**
     * 生成deviceId
     */
    public String generateId() {
        return CommonUtil.Md5(CommonUtil.getPhoneIMEI(context) + CommonUtil.getMacAddress(context) + md5Salt);
    }
    
    /**
     * 读取存储路径DeviceId
     */
    public String readDeviceIdFile() {
        // The id file is named after the manufacturer: a manufacturer string "M" gives
        // ".ffmmsys/M" under the storage root, and an empty one gives "Device".
        return readEncryptedFile(getManufacturerName());
    }

    /**
     * 保存DeviceId 到存储路径
     */
    public void saveDeviceId(String deviceId) {
        writeEncryptedFile(getManufacturerName(), deviceId);
    }
    
    /**
     * 读取存储路径的Mac
     */
    public String readMacFile() {
        return readEncryptedFile(getMacFileName());
    }

    /**
     * 保存Mac 到存储路径
     */
    public void saveMacFile(String macAddr) {
        writeEncryptedFile(getMacFileName(), macAddr);
    }
    
    /**
     * 读取存储路径的IMEI
     */
    public String readImeiFile() {
        return readEncryptedFile(getImeiFileName());
    }

    /**
     * 保存IMEI 到存储路径
     */
    public void saveImeiFile(String imei) {
        writeEncryptedFile(getImeiFileName(), imei);
    }
    
    /**
     * 读取文件内容，并解密
     */
    public String readEncryptedFile(String fileName) {
        // Returns null, not an empty string, when storage is unmounted or the file has no content;
        // lines are joined without separators, so any newlines in the stored ciphertext are
        // dropped before decryption.
        String fvalue = "";
        String deviceID = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            // ensureFile creates an empty file when none exists, so the first read leaves an empty
            // file behind and returns null.
            File fname = ensureFile(fileName);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(fname));
                String data = null;
                while ((data = reader.readLine()) != null) {
                    fvalue += data;
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e2) {}
                }
            }

            if (!fvalue.equals("")) {
                deviceID = CryptoUtil.decrypt(fvalue, cipherKey);
            }

        }
        return deviceID;
    }

    /**
     * 把需要存储的内容加密后，存储到sd卡
     */
    public void writeEncryptedFile(String fileName, String content) {
        // The FileWriter is opened with append set to false, so each save replaces the previous
        // value; IO errors are printed and swallowed.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            try {
                File fname = ensureFile(fileName);
                FileWriter out = new FileWriter(fname.getAbsolutePath(), false);
                out.write(CryptoUtil.encrypt(content, cipherKey));
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 获取缓存文件
     */
    private File ensureFile(String fileName) {
        // Falls back to a File with an empty path when the name is empty or creation throws; the
        // caller then fails to open it and lands in its own catch.
        File fname = null;
        if (!TextUtils.isEmpty(fileName)) {
            try {

                String path = getStorageDir() + fileName;
                fname = new File(path);// 看文件是否存在
                if (!fname.exists()) {// 如果文件不存在则创建一个新的文件
                    fname.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                fname = new File("");
            }
        } else {
            fname = new File("");
        }

        return fname;
    }
    
    /**
     * 获取sd卡根目录
     */
    private String getStorageRoot() {
        String rootDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator;
        File fdir = new File(rootDir);
        try {
            if (!fdir.exists() || fdir.isDirectory()) {
                fdir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fdir.getAbsolutePath();

    }
    
    /**
     * 获取sd卡上的存储目录
     */
    private String getStorageDir() {
        File fdir = new File(getStorageRoot() + File.separator + folderName);// 文件夹名
        if (!fdir.exists()) {
            fdir.mkdir();
        }
        // The returned path always ends with a separator, so a file name can be appended directly.
        return getStorageRoot() + File.separator + folderName + File.separator;
    }
    
    /**
     * 获取需要存储的文件命名规则，默认文件格式，设备的名称
     */
    private String getManufacturerName() {
        String manufacturerName = CommonUtil.getManufacturer();
        return TextUtils.isEmpty(manufacturerName) ? "Device" : manufacturerName;
    }
    
    private String getMacFileName() {
        // A manufacturer string "M" gives "M_Mac" here and "M_Imei" below, next to the id file
        // "M".
        return getManufacturerName() + "_Mac";
    }
    
    private String getImeiFileName() {
        return getManufacturerName() + "_Imei";
    }

}
