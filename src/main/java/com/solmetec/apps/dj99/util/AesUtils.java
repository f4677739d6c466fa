package com.solmetec.apps.dj99.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Song URLs arrive as Base64 text of AES/ECB/PKCS5Padding cipher bytes under a 16-byte key; the
 * content server encrypts them with the same key.
 */
public class AesUtils {
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * Text that is not valid Base64 or not encrypted with the key gives "", which the player
     * treats as a missing URL.
     */
    public static String decryptString(String strValue) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"));
            byte[] data = cipher.doFinal(Base64.decode(strValue, Base64.DEFAULT));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
