package com.priderix.android.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.service.NoticeService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    private static final String PACKAGE_NAME = "com.priderix.android";
    /**
     * Key of the data the OA server encrypts for the app (profile uid, recharge reply).
     */
    private static final String AES_KEY = "PrdxOaAesKey2018";
    // AES/ECB/PKCS5Padding with the key bytes exactly as given (16, 24 or 32 bytes), the standard JCE transformation.
    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_MESSAGE_TIME = "yyyyMMddHHmmss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    // ------------------------------ 应用、设备 ------------------------------

    /**
     * Read statically by BaseConstants while it initialises, so it does not depend on a Context.
     */
    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = TahoeMOAApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 设备型号
     */
    public static String getDevice() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备唯一识别号：第一次调用时生成，保存在 TAHOE_SP 中
     */
    public static String getUuid() {
        SharedPreferences sp = TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidthPX(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDip(Context context) {
        return (int) (getScreenWidthPX(context) / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * File Uri for other apps: through the FileProvider "<package>.provider" from Android 7.
     */
    public static Uri getPathUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = TahoeMOAApplication.getAppContext();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 删除文件或目录（含目录下所有文件）
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    // ------------------------------ 服务 ------------------------------

    public static void startNoticeService(Context context) {
        context.startService(new Intent(context, NoticeService.class));
    }

    /**
     * Starts NoticeService again after timeInMillis; the same requestCode replaces the pending alarm.
     */
    public static void startAlarm4Service(Context context, long timeInMillis, int requestCode) {
        Intent intent = new Intent(context, NoticeService.class);
        PendingIntent pi = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeInMillis, pi);
    }

    // ------------------------------ 字符串 ------------------------------

    /**
     * 姓在前，名在后
     */
    public static String jointName(String lastName, String firstName) {
        return (lastName == null ? "" : lastName) + (firstName == null ? "" : firstName);
    }

    /**
     * Percent-encodes (UTF-8) the non-ASCII characters of a URL and leaves the rest as it is.
     */
    public static String encodeChineseUrl(String url) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < url.length()) {
            int start = i;
            while (i < url.length() && url.charAt(i) > 127) {
                i++;
            }
            if (i > start) {
                try {
                    sb.append(URLEncoder.encode(url.substring(start, i), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                sb.append(url.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    // ------------------------------ 加密 ------------------------------

    /**
     * MD5，小写十六进制
     */
    public static String encryptByMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptAES(byte[] content, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(content);
    }

    /**
     * Decrypts Base64 text that the OA server encrypted with AES_KEY; a failure is thrown as an
     * IllegalStateException.
     */
    public static String decryptAES(String content) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("decryptAES failed", e);
        }
    }

    // ------------------------------ 时间 ------------------------------

    public static Long getTimeLong() {
        return System.currentTimeMillis();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when the text cannot be parsed.
     */
    public static long getTimeLong(String time) {
        Date date = stringToDate(time, FORMAT_TIME);
        return date == null ? 0 : date.getTime();
    }

    /**
     * true while more than the given hours have passed since time (time 0: never, so true).
     */
    public static boolean isTimeExceedH(long time, int hours) {
        return System.currentTimeMillis() - time > hours * HOUR;
    }

    /**
     * true while time plus the given minutes is still ahead of now, i.e. time lies within the last
     * minutes (a time never saved, 0 or -1, gives false).
     */
    public static boolean isTimeExceedM(long time, int minutes) {
        return time + minutes * MINUTE > System.currentTimeMillis();
    }

    /**
     * true while time plus the given days is still ahead of now, i.e. time lies within the last days.
     */
    public static boolean isTimeExceedD(long time, int days) {
        return time + days * DAY > System.currentTimeMillis();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return dateToString(new Date(), FORMAT_TIME);
    }

    /**
     * 当前时间 yyyyMMddHHmmss
     */
    public static String getCurrentTime2() {
        return dateToString(new Date(), FORMAT_MESSAGE_TIME);
    }

    /**
     * 消息时间（yyyyMMddHHmmss，与服务器返回的消息时间同一格式），取当前时间
     */
    public static String getMessageTime() {
        return dateToString(new Date(), FORMAT_MESSAGE_TIME);
    }

    /**
     * 当前日期按 pattern 格式化，如 "yyyy/MM/dd"
     */
    public static String getSignDateSimple(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * null when the text does not match the pattern.
     */
    public static Date stringToDate(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shown in pattern; unparsable text comes back unchanged.
     */
    public static String getTimeString(String time, String pattern) {
        Date date = stringToDate(time, FORMAT_TIME);
        return date == null ? time : dateToString(date, pattern);
    }

    /**
     * 消息时间 yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss 显示；无法解析时原样返回
     */
    public static String convertDateString(String time) {
        Date date = stringToDate(time, FORMAT_MESSAGE_TIME);
        return date == null ? time : dateToString(date, FORMAT_TIME);
    }

    /**
     * The later of two "yyyy-MM-dd HH:mm:ss" times (a null or empty one loses).
     */
    public static String compareDate(String time1, String time2) {
        if (TextUtils.isEmpty(time1)) {
            return time2;
        }
        if (TextUtils.isEmpty(time2)) {
            return time1;
        }
        return getTimeLong(time1) >= getTimeLong(time2) ? time1 : time2;
    }

    /**
     * date1 - date2 in days (type 1), hours (type 2), minutes (type 3) or milliseconds (other).
     */
    public static long dateDiff(Date date1, Date date2, int type) {
        long diff = date1.getTime() - date2.getTime();
        switch (type) {
            case 1:
                return diff / DAY;
            case 2:
                return diff / HOUR;
            case 3:
                return diff / MINUTE;
            default:
                return diff;
        }
    }

    /**
     * How long before newTime oldTime was (both "yyyy-MM-dd HH:mm"), e.g. "5分钟前".
     */
    public static String dateDiff(String oldTime, String newTime) {
        Date oldDate = stringToDate(oldTime, "yyyy-MM-dd HH:mm");
        Date newDate = stringToDate(newTime, "yyyy-MM-dd HH:mm");
        if (oldDate == null || newDate == null) {
            return oldTime;
        }
        return new DateUtils(TahoeMOAApplication.getAppContext()).dateDiff(oldDate.getTime(), newDate.getTime());
    }

    /**
     * 消息列表时间（yyyy-MM-dd HH:mm:ss）：今天显示 HH:mm，昨天显示“昨天”，今年显示 MM-dd，更早显示 yyyy-MM-dd
     */
    public static String formatDateTime2(String time) {
        Date date = stringToDate(time, FORMAT_TIME);
        if (date == null) {
            return time == null ? "" : time;
        }
        int days = daysBeforeToday(date);
        if (days == 0) {
            return dateToString(date, "HH:mm");
        }
        if (days == 1) {
            return "昨天";
        }
        if (dateToString(date, "yyyy").equals(dateToString(new Date(), "yyyy"))) {
            return dateToString(date, "MM-dd");
        }
        return dateToString(date, "yyyy-MM-dd");
    }

    /**
     * 日期（yyyy-MM-dd）：今天显示“今天”，昨天显示“昨天”，其他原样显示
     */
    public static String getDateString(String day) {
        Date date = stringToDate(day, "yyyy-MM-dd");
        if (date == null) {
            return day == null ? "" : day;
        }
        int days = daysBeforeToday(date);
        if (days == 0) {
            return "今天";
        }
        if (days == 1) {
            return "昨天";
        }
        return day;
    }

    /**
     * Calendar days between the date and today (0 today, 1 yesterday).
     */
    private static int daysBeforeToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        for (Calendar c : new Calendar[]{today, day}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (double) DAY);
    }
}
