/*
 * Memory cache for Volley's ImageLoader, keyed by URL, which evicts least recently used bitmaps by
 * total size in kilobytes.
 */
package com.ralnozo.ecloud.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存缓存，容量为最大堆的 1/8（按 KB 计）
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        // Capacity and sizeOf both count in KB, so a 256 MB heap gives 32768 KB, room for about 32
        // bitmaps of 1 MB each.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division, so a bitmap under 1 KB counts as 0 toward the capacity.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
