/*
 * Uploads a file as a multipart POST on a new thread and reports progress, the resulting token or
 * an error to the listener. When params carries a token that the server still holds, no bytes are
 * sent and that token is reported directly. Otherwise doUpload signs the URL, streams a
 * fixed-length body made of head, file bytes and tail, and returns the trimmed response body as
 * the token, or null on any failure.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 把聊天附件以 multipart/form-data（字段 "file"）POST 到文件服务器（R.string.fileupload_url），
 * 地址带 ChatContentDownLoad.new_newUrlSuffix 的签名参数。服务器以 200 和正文中的文件token作答。
 * 上传在后台线程进行，监听也在该线程上被调用。
 */
public class FileUploader {
    /**
     * Frames the single part: head opens it, and tail closes it with the trailing "--".
     */
    private static final String BOUNDARY = "----ECloudFileUploader";

    private final UploadListener listener;
    /**
     * Passed into the signed URL suffix built by doUpload.
     */
    private final int fileType;

    /**
     * @param fileType 0 图片，2 其他文件
     */
    public FileUploader(UploadListener listener, int fileType, Context context) {
        this.listener = listener;
        this.fileType = fileType;
    }

    /**
     * @param params 续传时带 "url"（已有的文件token）；新上传为 null
     */
    public void upload(final Map<String, String> params, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = params == null ? null : params.get("url");
                // a file the server already holds (a forwarded one) is not sent again
                String url = token != null && ChatContentDownLoad.isFileValidInServer(token) ? token
                        : doUpload(new File(filePath), token);
                if (url == null) {
                    listener.onError();
                } else {
                    listener.onSuccess(url);
                }
            }
        }).start();
    }

    private String doUpload(File file, String token) {
        HttpURLConnection http = null;
        try {
            String fileName = file.getName();
            long fileSize = file.length();
            // The name is URL-encoded for the query string but written raw into the
            // Content-Disposition header below.
            String suffix = ChatContentDownLoad.new_newUrlSuffix(file.getPath(), URLEncoder.encode(fileName, "UTF-8"),
                    fileSize, fileType, token);
            URL url = new URL(ECloudApp.i().GetProperURL(R.string.fileupload_url) + "/?" + suffix);

            byte[] head = ("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(10 * 1000);
            http.setReadTimeout(60 * 1000);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Declares the exact body size so the body streams without being buffered in memory;
            // the bytes written must add up exactly to head, fileSize and tail.
            http.setFixedLengthStreamingMode(head.length + fileSize + tail.length);

            DataOutputStream out = new DataOutputStream(http.getOutputStream());
            InputStream in = new FileInputStream(file);
            try {
                out.write(head);
                byte[] buffer = new byte[4096];
                long sent = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    // Computed in long to avoid overflow on large files; the zero guard avoids
                    // division by zero. A percent is sent only when it changes; for example, a
                    // 10000-byte file read in 4096-byte chunks reports 40, 81 and 100.
                    int percent = fileSize == 0 ? 100 : (int) (sent * 100 / fileSize);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onTransferred(percent);
                    }
                }
                out.write(tail);
                out.flush();
            } finally {
                in.close();
                out.close();
            }

            // Read only after the whole body has been written and the stream closed, so it
            // reflects the completed request.
            int code = http.getResponseCode();
            if (code != 200) {
                DBLog.writeLoseMesage("FileUploader http Response Code:" + code);
                return null;
            }
            InputStream response = http.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = response.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            } finally {
                response.close();
            }
            // The token is the whole trimmed body; an empty body counts as failure.
            String fileToken = body.toString("UTF-8").trim();
            return fileToken.length() == 0 ? null : fileToken;
        } catch (IOException e) {
            e.printStackTrace();
            DBLog.writeLoseMesage("FileUploader " + e.getMessage());
            return null;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Each upload started by upload ends with a call to onSuccess or to onError.
     */
    public interface UploadListener {
        /** 已发送的百分比 */
        void onTransferred(int num);

        /** url 为服务器返回的文件token */
        void onSuccess(String url);

        void onError();

        void onCancel();
    }
}
