/*
 * Fetches one contact's picture over HTTP and stores it under the album directory. The body
 * streams into a "_part" file that is renamed to the final name only after a non-empty download.
 * Every failure path returns false; only HTTP errors are logged, and I/O errors just print their
 * stack trace.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;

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
 * 从头像服务器（R.string.albumdownload_url）下载一个用户的头像到 FileHelper.ecloud_album
 */
public class AlbumDownLoad {
    private final Context context;

    public AlbumDownLoad(Context context) {
        this.context = context;
    }

    /**
     * 下载 contactid 的头像，type 0 为大图（存为 "big"+contactid），1 为头像（存为 contactid，并删掉旧的缩小缓存）。
     * 先写入 "_part" 临时文件，完整收到后才改名。成功返回 true
     *
     * @param userid 登录用户id（地址签名用的即是它）
     */
    public boolean download(int userid, int contactid, int type) {
        if (!FileHelper.isSDCardMounted()) {
            return false;
        }
        File dir = new File(FileHelper.ecloud_album);
        dir.mkdirs();
        // For contactid 57, type 0 gives "big57" and "big57_part"; any other type gives "57".
        String name = type == 0 ? "big" + contactid : String.valueOf(contactid);
        File temp = new File(dir, name + "_part");
        File target = new File(dir, name);
        HttpURLConnection http = null;
        try {
            String fileUrl = ECloudApp.i().GetProperURL(R.string.albumdownload_url) + "/?contactid=" + contactid
                    + "&type=" + type + ChatContentDownLoad.new_newUrlSuffix_down();
            http = (HttpURLConnection) new URL(fileUrl).openConnection();
            http.setConnectTimeout(10 * 1000);
            http.setReadTimeout(30 * 1000);
            http.setRequestMethod("GET");
            int code = http.getResponseCode();
            // Any status but 200, redirects included, ends here before the temp file exists.
            if (code != 200) {
                DBLog.writeLoseMesage("AlbumDownLoad userid:" + userid + " contactid:" + contactid + " http Response Code:" + code);
                return false;
            }
            long received = 0;
            InputStream in = http.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    received += len;
                }
            } finally {
                // Both streams close even when a read or write throws, so the catch below can
                // delete the temp file.
                out.close();
                in.close();
            }
            // A zero-byte body or a failed rename discards the partial file, so a truncated
            // download never takes the target name.
            if (received == 0 || !temp.renameTo(target)) {
                temp.delete();
                return false;
            }
            // Only a type 1 download drops the scaled "small" copy, which would otherwise show the
            // old picture.
            if (type == 1) {
                FileHelper.deleteUserAlbum("small" + contactid);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
