package com.priderix.android.utility;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Loads an image by its path on the OA server (authenticated Volley request tagged with tag,
     * see ImageDownloadLogic.cancelRequest). A view whose tag holds another path by then (a
     * recycled row) is left alone. With gender other than -1 a failure shows the default avatar.
     */
    public static void loadPathIcon(String tag, final String path, final ImageView iv, final int gender) {
        new ImageDownloadLogic(tag, BitmapCache.getInstance()) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                if (bitmap == null) {
                    UpdateUIByError(null);
                } else if (isStillFor(iv, path)) {
                    iv.setImageBitmap(bitmap);
                }
            }

            @Override
            public void UpdateUIByError(VolleyError error) {
                if (gender != -1 && isStillFor(iv, path)) {
                    iv.setImageResource(R.drawable.default_no_sex);
                }
            }
        }.downloadImage(path);
    }

    private static boolean isStillFor(ImageView iv, String path) {
        Object tag = iv.getTag();
        return !(tag instanceof String) || tag.equals(path);
    }

    public static void loadImage(String url, ImageView iv, int defaultRes) {
        loadImage(url, iv, null, defaultRes);
    }

    /**
     * Shows url (universal-image-loader). With savePath the image is read from that file when it
     * exists, else downloaded and then copied there. defaultRes (-1: none) shows for an empty url
     * or a failure.
     */
    public static void loadImage(String url, ImageView iv, String savePath, int defaultRes) {
        display(url, iv, savePath, options(defaultRes, false));
    }

    /**
     * Like loadImage, with defaultRes also shown while the image loads.
     */
    public static void loadImage2(String url, ImageView iv, String savePath, int defaultRes) {
        display(url, iv, savePath, options(defaultRes, true));
    }

    private static DisplayImageOptions options(int defaultRes, boolean whileLoading) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (defaultRes != -1) {
            builder.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
            if (whileLoading) {
                builder.showImageOnLoading(defaultRes);
            }
        }
        return builder.build();
    }

    private static void display(String url, ImageView iv, final String savePath, DisplayImageOptions options) {
        if (savePath != null && new File(savePath).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(savePath), iv, options);
            return;
        }
        SimpleImageLoadingListener saver = null;
        if (savePath != null) {
            saver = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    File cached = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    if (cached != null && cached.exists()) {
                        copy(cached, new File(savePath));
                    }
                }
            };
        }
        ImageLoader.getInstance().displayImage(url, iv, options, saver);
    }

    private static void copy(File from, File to) {
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out;
            try {
                out = new FileOutputStream(to);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            to.delete();
        }
    }

    /**
     * The bitmap scaled to width x height.
     */
    public static Bitmap compressImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Downloads url into savePath: 0 failed, 1 the file already exists, 2 downloaded. With inThread
     * the download runs on a new thread and 2 is returned at once.
     */
    public static int downloadURLImage(final String savePath, final String url, boolean inThread) {
        if (new File(savePath).exists()) {
            return 1;
        }
        if (inThread) {
            new Thread() {
                @Override
                public void run() {
                    new Downloader().downloadWithoutHandler(savePath, url);
                }
            }.start();
            return 2;
        }
        return new Downloader().downloadWithoutHandler(savePath, url) ? 2 : 0;
    }
}
