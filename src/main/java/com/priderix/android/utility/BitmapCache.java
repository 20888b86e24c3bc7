/*
 * Provides one shared LruCache of bitmaps behind a reference-counted singleton. Each getInstance
 * call adds a user and each release removes one; at zero, release clears the cache and drops the
 * singleton, so every getInstance must be matched by exactly one release. A reference kept after
 * teardown holds a null cache, so getBitmap returns null and putBitmap does nothing, and the next
 * getInstance builds a fresh cache.
 */
package com.priderix.android.utility;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.priderix.android.Logic.ImageLoaderLogic;

public class BitmapCache implements ImageLoaderLogic.ImageCache {
    private static final String TAG = "BitmapCache";
    private static BitmapCache bitmapCache;
    private static int useCount = 0;

    public static BitmapCache getInstance() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }
        useCount++;
        Log.log(TAG, "getInstance-" + useCount + "处正在使用！");
        return bitmapCache;
    }

    private BitmapCache() {
        // 申请图片最大内存
        final int MAX_SIZE = 1024 * 1024 * 10;//申请10m空间
        cache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    private LruCache<String, Bitmap> cache;

    @Override
    public Bitmap getBitmap(String key) {
        return TextUtils.isEmpty(key) || cache == null ? null : cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        if (cache != null) {
            // Keeps the first bitmap stored under a key and ignores later ones. LruCache.put
            // throws on a null key or null bitmap.
            if (cache.get(key) == null)
                cache.put(key, bitmap);
        }
    }

    public void release() {
        useCount--;
        if (useCount <= 0) {
            Log.log(TAG, "release-" + "0处使用，开始释放资源！");
            if (cache != null) {
                if (cache.size() > 0)
                    cache.evictAll();
                cache = null;
            }
            bitmapCache = null;
        } else {
            Log.log(TAG, "release-" + useCount + "处还正在使用！");
        }
    }
}
