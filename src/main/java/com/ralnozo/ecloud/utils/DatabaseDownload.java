/*
 * Fetches the database file over HTTP on a new thread and reports the result to the handler as a
 * message code. The bytes go first to a "_part" sibling file, which replaces the database only
 * after the stream has been read to the end, so a broken transfer never leaves a truncated file at
 * DB_NAME. IO errors and non-200 responses are logged through DBLog and count as failure.
 */
package com.ralnozo.ecloud.utils;

import android.os.Handler;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 首次登录时从服务器（R.string.databasedownload_url）下载本地数据库文件 DB_NAME，
 * 完成后向 handler 发一条空消息，what 为拷贝进度：成功为 1；失败为 3（不再等待，通讯录由登录后的同步建立）。
 */
public class DatabaseDownload {
    /** 须与 store.DatabaseHelper 打开的数据库同名 */
    public static final String DB_NAME = "ecloud.db";

    private final ECloudApp app;
    private final Handler handler;

    public DatabaseDownload(ECloudApp app, Handler handler) {
        this.app = app;
        this.handler = handler;
    }

    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // sendEmptyMessage delivers to the handler's looper, so the receiver runs on that
                // thread, not on this worker.
                handler.sendEmptyMessage(download() ? 1 : 3);
            }
        }).start();
    }

    private boolean download() {
        File target = app.getDatabasePath(DB_NAME);
        // On a first run the database directory may not exist yet, hence mkdirs.
        target.getParentFile().mkdirs();
        File temp = new File(target.getPath() + "_part");
        HttpURLConnection http = null;
        try {
            String fileUrl = app.GetProperURL(R.string.databasedownload_url) + "/?act=db"
                    + ChatContentDownLoad.new_newUrlSuffix_down();
            http = (HttpURLConnection) new URL(fileUrl).openConnection();
            http.setConnectTimeout(10 * 1000);
            http.setReadTimeout(60 * 1000);
            // Any status other than 200, redirects included, counts as failure; no temp file has
            // been created at this point.
            int code = http.getResponseCode();
            if (code != 200) {
                DBLog.writeLoseMesage("DatabaseDownload http Response Code:" + code);
                return false;
            }
            InputStream in = http.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // Reached only after a complete read. The rename result becomes the success flag, so a
            // failed rename reports code 3.
            target.delete();
            return temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            DBLog.writeLoseMesage("DatabaseDownload " + e.getMessage());
            // Removes any partial download so the next attempt starts with no leftover file.
            temp.delete();
            return false;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
