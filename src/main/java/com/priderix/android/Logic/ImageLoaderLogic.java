/*
 * Declares only the ImageCache contract: a url-keyed get and put for decoded Bitmaps.
 */
package com.priderix.android.Logic;

import android.graphics.Bitmap;

/**
 * 图片加载
 */
public class ImageLoaderLogic {

    /**
     * 图片内存缓存，key 为图片地址
     */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }
}
