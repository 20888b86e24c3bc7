/*
 * Central place for the app's external-storage paths and file I/O: path constants, existence
 * checks that return "" for missing files, image decoding with power-of-two downsampling,
 * recursive size and delete, and byte copying. readUserAlbum and ImageUtil build on readImageFile,
 * which reads the image bounds first and only then decodes at a reduced size. Failures mostly show
 * up as null, "" or the original path rather than as exceptions.
 */
package com.ralnozo.ecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * IM 本地文件的目录与读写。
 * 根目录 ecloud_root 下：usercode/chatid/images|voices|videos/ 存聊天附件，usercode/files/ 存文件，
 * album/ 存头像（userid 为头像，"big"+userid 为大图，"small"+userid 为缩小的缓存）。
 */
public class FileHelper {
    /**
     * Computed once, when the class loads, from the primary external storage directory.
     */
    public static final String ecloud_root = Environment.getExternalStorageDirectory().getPath() + "/CTX/";
    public static final String ecloud_album = ecloud_root + "album/";
    /** 参数：usercode, chatid */
    public static final String ECLOUD_IMAGE = ecloud_root + "%s/%s/images/";
    public static final String ECLOUD_VOICE = ecloud_root + "%s/%s/voices/";
    public static final String ECLOUD_VIDEO = ecloud_root + "%s/%s/videos/";
    /** 参数：usercode */
    public static final String ECLOUD_FILE = ecloud_root + "%s/files/";

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡剩余空间，单位MB
     */
    public static long getSDFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates, so 1,600,000 free bytes reports 1 MB.
        return stat.getAvailableBytes() / 1024 / 1024;
    }

    /**
     * 头像文件路径，没有头像时为 ""
     */
    public static String getAlbum(int userid) {
        return existing(ecloud_album + userid);
    }

    /**
     * 大头像文件路径，没有时为 ""
     */
    public static String getBigAlbum(int userid) {
        return existing(ecloud_album + "big" + userid);
    }

    public static void deleteUserAlbum(String name) {
        File file = new File(ecloud_album + name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 读取头像。type 为 1 时使用缩小的缓存 "small"+userid：没有缓存就按 width x height 缩小头像并存为缓存；
     * 其他 type 直接按 width x height 读取头像。没有头像时返回 null
     */
    public static Bitmap readUserAlbum(int userid, int width, int height, int type) {
        File album = new File(ecloud_album + userid);
        // Any type other than 1 neither reads nor writes the small cache file.
        if (type != 1) {
            return readImageFile(album, width, height);
        }
        File small = new File(ecloud_album + "small" + userid);
        if (small.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(small.getPath());
            // A small file that fails to decode falls through and is rebuilt from the full avatar,
            // overwriting it.
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = readImageFile(album, width, height);
        if (bitmap != null) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(small);
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(out);
            }
        }
        return bitmap;
    }

    public static Bitmap readImageFile(String path, int width, int height) {
        return readImageFile(new File(path), width, height);
    }

    /**
     * 按不小于 width x height 的最大缩小倍数解码，文件不存在或无法解码时返回 null
     */
    public static Bitmap readImageFile(File file, int width, int height) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the sample while the halved image would still cover both width and height. For
        // example, 4000x3000 at 480x800: sample 2 passes (2000 >= 480, 1500 >= 800), sample 4
        // fails (750 < 800), so the decode is 2000x1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when BitmapFactory cannot decode the file as an image.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * 复制到 dir 下（同名），返回新路径；复制失败时返回原路径
     */
    public static String copyAudioFile(File file, String dir) {
        return copyFile(file, dir);
    }

    public static String copyImageFile(File file, String dir) {
        return copyFile(file, dir);
    }

    /**
     * 文件或目录（含子目录）的字节数
     */
    public static long getFileSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            // listFiles returns null for an unreadable directory, which then counts as 0.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getFileSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * 例如 512 得到 "512B"，1536 得到 "1.50KB"，3145728 得到 "3.00MB"
     */
    public static String getFormatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The thresholds are powers of 1024, and each larger unit is formatted to two decimals.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024) + "MB";
        }
        return df.format(size / 1024.0 / 1024 / 1024) + "GB";
    }

    /**
     * 删除目录及其下所有内容
     */
    public static void deleteDir(File dir) {
        // Children go first because File.delete fails on a non-empty directory; for a plain file
        // listFiles is null, so only the file itself is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    private static String existing(String path) {
        // Returns "" rather than null, so callers can test the length or pass the value straight
        // on.
        return new File(path).exists() ? path : "";
    }

    private static String copyFile(File file, String dir) {
        File target = new File(dir, file.getName());
        // Copying a file onto itself would truncate it when the output stream opens, so the same
        // path returns early.
        if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
            return target.getAbsolutePath();
        }
        new File(dir).mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the source path is returned, so the caller keeps using the source file.
            return file.getAbsolutePath();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Swallows close errors so it can be called in finally blocks with streams that may be null.
     */
    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
