/*
 * Digest and random-id helpers: the MD5 of a string or of a file's bytes as lowercase hex, and a
 * hyphen-free random UUID. Both hash paths share md5Digest and toHex.
 */
package com.ralnozo.ecloud.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 下载、上传地址签名用的摘要与随机串
 */
public class Encript {

    /**
     * 十六进制小写
     */
    public static String md5(String text) {
        MessageDigest digest = md5Digest();
        // The encoding is fixed to UTF-8, so the same text hashes the same whatever the device's
        // default charset.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 文件内容的 md5，读取失败时为 ""
     */
    public static String getFileMD5(File file) {
        MessageDigest digest = md5Digest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file is streamed through the digest in 8 KB chunks, so large files are never
            // held in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 32 位随机串（不含 "-"）
     */
    public static String getGUID() {
        // A random UUID prints as 36 characters with 4 hyphens; removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed "ff"; %02x pads
            // 10 to "0a", so 16 digest bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
