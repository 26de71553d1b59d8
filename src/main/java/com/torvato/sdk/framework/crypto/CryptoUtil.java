/*
 * Turns text into Base64 ciphertext and back. The 16-byte digest makes an AES-128 key from any key
 * string, with a null key treated as empty. getParam decrypts with a given key, and getString with
 * the game key stored in preferences.
 */
package com.torvato.sdk.framework.crypto;

import android.content.Context;
import android.util.Base64;

import com.torvato.sdk.framework.model.SpStorage;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding keyed with MD5 of the key text, carried as Base64. The server encrypts the
 * fields it sends with the game key.
 */
public class CryptoUtil {

    public static String getParam(String data, String key) {
        return decrypt(data, key);
    }

    public static String getString(Context context, String data) {
        return decrypt(data, SpStorage.SdkPrefs.getGameKey(context));
    }

    /**
     * Returns an empty string on any failure; a real result is never empty, because padding always
     * adds at least one block.
     */
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns an empty string on any failure, such as bad Base64, a wrong key or bad padding, so
     * an empty result can mean failure or an empty plaintext.
     */
    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }
}
