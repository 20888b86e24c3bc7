/*
 * Encrypts a string with AES, keyed by the UTF-8 bytes of key, and returns the ciphertext as
 * Base64 text.
 */
package com.ralnozo.ecloud.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptData {

    /**
     * AES/ECB/PKCS5Padding，key 为 16 个字符；结果为 Base64 文本（不换行）
     */
    public static String aesEncrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's byte length must be 16, 24 or 32, or init throws InvalidKeyException.
        // Non-ASCII characters take several bytes each in UTF-8, so 16 characters are 16 bytes
        // only when they are all ASCII.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the output free of line breaks so it fits in a single field.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
