/*
 * Bitmap helpers for sharing: one shrinks a JPEG encoding toward a size limit and decodes it back,
 * and the other encodes to PNG bytes.
 */
package com.ralnozo.ecloud.ec.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ShareUtil {

    /**
     * 以 JPEG 压缩到不超过 maxKb（质量最低 10），返回压缩后解码出的图
     */
    public static Bitmap compress(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is checked in whole kilobytes by integer division, so with maxKb 32 an encoding of
        // 33000 bytes counts as 32 and ends the loop; quality steps 100, 90, ... 10, so there are
        // at most nine retries.
        while (baos.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        // The input bitmap is left as it is; the caller gets a new bitmap decoded from the JPEG
        // bytes.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * PNG 编码；needRecycle 为 true 时编码后回收 bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (needRecycle) {
            // Recycling happens after compress has written the bytes, so the returned array stays
            // valid.
            bitmap.recycle();
        }
        return baos.toByteArray();
    }
}
