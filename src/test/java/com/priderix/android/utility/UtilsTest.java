package com.priderix.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UtilsTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** The password text as LoginRequest.login sends it (mode 1). */
    private static String loginPassword(String name, String pwd) throws Exception {
        byte[] key = Utils.encryptByMD5(name).toLowerCase().getBytes();
        return Base64.encodeToString(Utils.encryptAES(pwd.getBytes(), key), Base64.DEFAULT);
    }

    /** Decrypts with the key a server derives from the user name: the lower-case hex MD5 of it. */
    private static String decryptWithNameKey(String name, String sent) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            String key = String.format("%032x", new BigInteger(1, md5));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // J05 rests on it: the login password decrypts with its user name's key and with no other
    @Test
    public void loginPasswordDecryptsOnlyWithTheUsersKey() throws Exception {
        String sent = loginPassword("zhangsan", "123456");
        assertEquals("123456", decryptWithNameKey("zhangsan", sent));
        assertNotEquals("123456", decryptWithNameKey("lisi", sent));
    }

    // J33 rests on it: decryptAES reads what the OA server encrypts for the app
    @Test
    public void decryptAESReadsWhatTheOaServerEncrypts() throws Exception {
        Method encrypt = Class.forName("standin.oa.OaData").getDeclaredMethod("encryptForApp", String.class);
        encrypt.setAccessible(true);
        String plain = "{\"uid\":\"1001\",\"name\":\"张三\",\"order\":\"20180101120000000001\"}";
        assertEquals(plain, Utils.decryptAES((String) encrypt.invoke(null, plain)));
    }

    // J03 rests on it (ADUtility): an ad shows again once more than time_lag hours have passed
    // since it was last shown, and at once when it was never shown (0)
    @Test
    public void isTimeExceedHTrueOnlyAfterTheHours() {
        long now = System.currentTimeMillis();
        assertTrue(Utils.isTimeExceedH(now - 3 * HOUR - MINUTE, 3));
        assertFalse(Utils.isTimeExceedH(now - 3 * HOUR + MINUTE, 3));
        assertTrue(Utils.isTimeExceedH(0, 3));
    }

    // J07 rests on it (SplashActivity.pass/toMainOrLogin): auto-login holds while the login time
    // is within the last auto_login_date days, and after them the login screen comes
    @Test
    public void isTimeExceedDTrueOnlyWithinTheDays() {
        long now = System.currentTimeMillis();
        assertTrue(Utils.isTimeExceedD(now - 7 * DAY + MINUTE, 7));
        assertFalse(Utils.isTimeExceedD(now - 7 * DAY - MINUTE, 7));
        assertTrue(Utils.isTimeExceedD(now - 30 * DAY + MINUTE, 30));
    }

    // The gesture lock (10 minutes) and the clock-in face check (5 minutes) are skipped only
    // within the minutes after the last unlock; never unlocked (-1, 0) means they come
    @Test
    public void isTimeExceedMTrueOnlyWithinTheMinutes() {
        long now = System.currentTimeMillis();
        assertTrue(Utils.isTimeExceedM(now - 9 * MINUTE, 10));
        assertFalse(Utils.isTimeExceedM(now - 11 * MINUTE, 10));
        assertFalse(Utils.isTimeExceedM(-1L, 10));
        assertFalse(Utils.isTimeExceedM(0L, 5));
    }
}
