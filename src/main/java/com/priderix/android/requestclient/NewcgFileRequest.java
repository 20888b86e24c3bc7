/*
 * Builds a multipart/form-data upload body in memory from a list of parts and returns the server's
 * reply as a string. getBody writes one part per entity, taking its content from a byte array,
 * from a zip made on the fly, or from the file itself, and then closes with the final boundary.
 * The boundary strings and the line break are inherited from FileRequest. parseNetworkResponse
 * decodes the reply with the charset named in the response, or UTF-8 when none is named.
 */
package com.priderix.android.requestclient;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.priderix.android.model.FormFileEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 上传文件 multipart/form-data，每个 FormFileEntity 一个 part，返回原始字符串
 */
public class NewcgFileRequest extends FileRequest<String> {

    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Parts in upload order; the list is read again each time getBody runs.
     */
    private final List<FormFileEntity> files;

    public NewcgFileRequest(int method, String url, List<FormFileEntity> files,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        this.files = files;
    }

    @Override
    public byte[] getBody() {
        // The whole body, file contents included, is held in memory before it is sent.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (FormFileEntity f : files) {
                String fileName = f.fileName;
                if (f.isZIP) {
                    // The zip is left beside the file as filePath + ".zip"; the caller deletes it
                    // after a successful upload.
                    fileName = fileName + ".zip";
                }
                // Each part is written as boundary, Content-Disposition, Content-Type, a blank
                // line, the content, then CRLF. For example, name "file" with fileName "a.log" and
                // isZIP set gives filename="a.log.zip".
                writeString(body, boundaryLine);
                writeString(body, "Content-Disposition: form-data; name=\"" + f.mName
                        + "\"; filename=\"" + fileName + "\"" + STR_CR_LF);
                writeString(body, "Content-Type: " + f.type + STR_CR_LF + STR_CR_LF);
                // isByte is tested first, so its data is sent as is even when isZIP is also set.
                if (f.isByte) {
                    body.write(f.data);
                } else if (f.isZIP) {
                    copyFile(zip(new File(f.filePath)), body);
                } else {
                    copyFile(new File(f.filePath), body);
                }
                writeString(body, STR_CR_LF);
            }
            writeString(body, boundaryEnd);
        } catch (IOException e) {
            // Volley hands an exception thrown here to the error listener.
            throw new IllegalStateException("multipart body: " + e.getMessage(), e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Header text, including non-ASCII file names, goes out as UTF-8 bytes.
     */
    private static void writeString(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(PROTOCOL_CHARSET));
    }

    /**
     * Closes only the input; the output belongs to the caller, which is either the body or the zip
     * stream.
     */
    private static void copyFile(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * For example, /x/log.txt becomes /x/log.txt.zip holding one entry named log.txt; an existing
     * zip of that name is overwritten.
     */
    private static File zip(File src) throws IOException {
        File zipFile = new File(src.getPath() + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            out.putNextEntry(new ZipEntry(src.getName()));
            copyFile(src, out);
            out.closeEntry();
        } finally {
            out.close();
        }
        return zipFile;
    }
}
