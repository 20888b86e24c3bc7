/*
 * Appends timestamped, tagged lines to a per-day text file on external storage; each public writer
 * picks a file suffix and a tag, while ln only goes to logcat. Four writers share one daily file
 * and differ only by tag; writeRalnozoMesage uses a separate daily file. Each call opens, appends
 * and closes the file, so nothing stays open between calls.
 */
package com.ralnozo.ecloud.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件：每天一个，位于 FileHelper.ecloud_root 下，名为 yyyy-MM-dd-log.txt（泰信云平台为
 * yyyy-MM-dd-ralnozo_log.txt），每条一行。ChatActivity 按同样的名字取出日志发送。
 */
public class DBLog {
    /**
     * SimpleDateFormat is not thread-safe; both formatters are used only inside the synchronized
     * write, which serializes access to them.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static void ln(String msg) {
        Log.i("ln", msg);
    }

    public static void writeLoseMesage(String msg) {
        write("-log.txt", "lose", msg);
    }

    public static void writeV10Mesage(String msg) {
        write("-log.txt", "v10", msg);
    }

    public static void writeTagMesage(String msg) {
        write("-log.txt", "tag", msg);
    }

    public static void writeHuaXiatMesage(String msg) {
        write("-log.txt", "huaxia", msg);
    }

    public static void writeRalnozoMesage(String msg) {
        write("-ralnozo_log.txt", "ralnozo", msg);
    }

    private static synchronized void write(String suffix, String tag, String msg) {
        // Nothing is written, and no error is raised, when external storage is not mounted.
        if (!FileHelper.isSDCardMounted()) {
            return;
        }
        // One Date feeds both the file name and the line stamp, so a line always lands in the file
        // for the day printed on it.
        Date now = new Date();
        File file = new File(FileHelper.ecloud_root + DAY.format(now) + suffix);
        // Creates the root directory on first use; mkdirs returns false when it already exists,
        // and that result is ignored.
        file.getParentFile().mkdirs();
        Writer writer = null;
        try {
            // The true flag opens in append mode, so earlier lines of the same day are kept.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(TIME.format(now) + " [" + tag + "] " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
