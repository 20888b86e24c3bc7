/*
 * Bitmap helpers for chat: decoding and downsampling, EXIF rotation, JPEG compression under a size
 * cap, rounded corners, grayscale, default avatars, file-type icons by extension, and a tiled
 * group avatar. Sizing goes through FileHelper.readImageFile, and the group icon reads the cached
 * small avatars through FileHelper.readUserAlbum.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.ChatMemberModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageUtil {
    /** 讨论组头像的边长 */
    private static final int GROUP_ICON_SIZE = 120;
    /** 压缩后的图片不超过 200KB */
    private static final int MAX_COMPRESSED_KB = 200;

    public static Bitmap decodeImage(String path) {
        // Full-size decode with no downsampling.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按 480x800 缩小解码，用于预览拍照或相册图片
     */
    public static Bitmap getSmallBitmap(String path) {
        // Keeps at least 480x800 when the source is that large, using a power-of-two sample.
        return FileHelper.readImageFile(path, 480, 800);
    }

    /**
     * 照片 EXIF 中的旋转角度：0、90、180 或 270
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flip and transpose orientations fall to the default case and count as 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file reports 0, the same as no rotation.
            return 0;
        }
    }

    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels; at 90 or 270 degrees the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以 JPEG 写入 dir/picName，质量从 100 起每次降 10，直到不超过 200KB（最低 10），返回文件路径；
     * 写入失败时返回 null
     */
    public static String compressImage(Bitmap bitmap, String dir, String picName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer KB truncation lets, for example, 205000 bytes (200.2 KB) count as 200 and pass.
        // At most ten encodes are tried, and the one at quality 10 is kept even if it is still
        // over the cap.
        while (baos.size() / 1024 > MAX_COMPRESSED_KB && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Only the last encoding is written; earlier attempts were discarded by reset.
        new File(dir).mkdirs();
        File file = new File(dir, picName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            baos.writeTo(out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 缩放为 width x height，文件不存在或无法解码时返回 null
     */
    public static Bitmap resizeBitmap(File file, int width, int height) {
        Bitmap bitmap = FileHelper.readImageFile(file, width, height);
        if (bitmap == null) {
            return null;
        }
        // The decode is at least the target size and is then scaled to exactly width x height, so
        // a different aspect ratio stretches the image.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 圆角，半径 pixels；bitmap 为 null 时返回 null
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // SRC_IN keeps bitmap pixels only inside the painted rounded rectangle.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 灰度图，用于离线用户的头像
     */
    public static Bitmap getGray(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 keeps only each pixel's brightness, leaving alpha as it is.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 没有头像时显示的默认头像：sex 为 0 是女，其他为男；未登录（logintype 0）用离线样式
     */
    public static int getUserStatusRes(int userid, int sex) {
        // Only logintype 0 counts as offline; every other value shows the online picture.
        boolean online = ECloudApp.i().getUserLogintype(userid) != 0;
        if (sex == 0) {
            return online ? R.drawable.lady : R.drawable.lady_offline;
        }
        return online ? R.drawable.man : R.drawable.man_offline;
    }

    /**
     * 按文件名后缀取附件图标，后缀表与打开附件时相同（R.array.fileEnding*）
     */
    public static int getFileIcon(String filename, Context context) {
        // A null name becomes "" and gets file_unknown. The checks run in order, so the first list
        // with a matching ending wins.
        String name = filename == null ? "" : filename.toLowerCase();
        if (endsWith(name, context, R.array.fileEndingWord)) {
            return R.drawable.file_doc;
        } else if (endsWith(name, context, R.array.fileEndingExcel)) {
            return R.drawable.file_xlsx;
        } else if (endsWith(name, context, R.array.fileEndingPPT)) {
            return R.drawable.file_ppt;
        } else if (endsWith(name, context, R.array.fileEndingPdf)) {
            return R.drawable.file_pdf;
        } else if (endsWith(name, context, R.array.fileEndingText)) {
            return R.drawable.file_txt;
        } else if (name.endsWith(".rar")) {
            return R.drawable.file_rar;
        } else if (name.endsWith(".zip")) {
            return R.drawable.file_zip;
        }
        return R.drawable.file_unknown;
    }

    /**
     * 讨论组头像：最多取前 4 个成员的头像（没有头像的用默认头像）拼成 120x120 的图，
     * 1 人占满，2 人左右并排，3、4 人两行两列。没有成员时返回 null
     */
    public static Bitmap createCGroupIcon(List<ChatMemberModel> members, Context context) {
        if (members == null || members.isEmpty()) {
            return null;
        }
        // Members past the fourth are ignored. Two members give 2 columns, 1 row and 60x120 cells;
        // three give 2x2 cells of 60x60, with the last cell left gray.
        int count = Math.min(members.size(), 4);
        int cols = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        int cellW = GROUP_ICON_SIZE / cols;
        int cellH = GROUP_ICON_SIZE / rows;
        Bitmap output = Bitmap.createBitmap(GROUP_ICON_SIZE, GROUP_ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The light-gray fill shows through the 1-pixel inset around each tile and in any empty
        // cell.
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        for (int i = 0; i < count; i++) {
            ChatMemberModel member = members.get(i);
            // Type 1 uses, and may create, the small cached avatar file.
            Bitmap album = FileHelper.readUserAlbum(member.getUserid(), 90, 120, 1);
            if (album == null) {
                album = BitmapFactory.decodeResource(context.getResources(),
                        getUserStatusRes(member.getUserid(), member.getSex()));
            }
            if (album == null) {
                // A member with neither an avatar nor a decodable default picture leaves its cell
                // gray.
                continue;
            }
            // Row-major placement: member i goes to column i % cols and row i / cols, so i 3 with
            // 2 columns lands at (60, 60).
            int left = (i % cols) * cellW;
            int top = (i / cols) * cellH;
            // A null source rect scales the whole avatar into the cell, ignoring its aspect ratio.
            canvas.drawBitmap(album, null, new Rect(left + 1, top + 1, left + cellW - 1, top + cellH - 1), paint);
        }
        return output;
    }

    private static boolean endsWith(String name, Context context, int arrayId) {
        for (String ending : context.getResources().getStringArray(arrayId)) {
            // Both sides are lowercased, so resource endings may be written in any case.
            if (name.endsWith(ending.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
