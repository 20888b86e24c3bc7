package com.priderix.android.utility;

import android.os.Handler;
import android.os.Message;

import com.priderix.android.app.TahoeMOAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a URL into a file. With a handler set, download() reports: whatLength (obj = the
 * Long file length, -1 when unknown), whatProgress for each block (arg1 = bytes in the block),
 * whatComplete at the end (also after cancel(), the partial file is left for the caller) and
 * whatFail on an error (the partial file is deleted).
 */
public class Downloader {

    private Handler handler;
    private int whatLength;
    private int whatProgress;
    private int whatComplete;
    private int whatFail;
    private volatile boolean cancelled = false;

    public void setHandler(Handler handler, int whatLength, int whatProgress, int whatComplete, int whatFail) {
        this.handler = handler;
        this.whatLength = whatLength;
        this.whatProgress = whatProgress;
        this.whatComplete = whatComplete;
        this.whatFail = whatFail;
    }

    /**
     * Stops a running download after the current block.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs on the calling thread (call it from a worker thread).
     */
    public void download(String path, String url) {
        try {
            save(path, url, true);
            send(whatComplete, 0, null);
        } catch (IOException e) {
            new File(path).delete();
            send(whatFail, 0, null);
        }
    }

    /**
     * Same download without messages; false (and no file) on an error.
     */
    public boolean downloadWithoutHandler(String path, String url) {
        try {
            save(path, url, false);
            return true;
        } catch (IOException e) {
            new File(path).delete();
            return false;
        }
    }

    /**
     * Downloads the face data of the user into FACE_PATH/<userName>.data. isFaceNew true means a
     * local face of the user was already found: an existing file is then kept as it is.
     */
    public void downloadFaceData(boolean isFaceNew, String userName, String url) {
        String path = BaseConstants.FACE_PATH + userName + ".data";
        if (isFaceNew && new File(path).exists()) {
            return;
        }
        downloadWithoutHandler(path, url);
    }

    private void save(String path, String url, boolean report) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(BaseConstants.CON_TIME_OUT);
        conn.setReadTimeout(BaseConstants.READ_TIME_OUT);
        for (Map.Entry<String, String> header : HttpUtils.getHeaders(TahoeMOAApplication.getAppContext()).entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            if (report) {
                send(whatLength, 0, Long.valueOf(conn.getContentLength()));
            }
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    if (report) {
                        send(whatProgress, n, null);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void send(int what, int arg1, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, 0, obj);
            handler.sendMessage(msg);
        }
    }
}
