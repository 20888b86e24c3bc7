package com.priderix.android;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the GIF library (pl.droidsonroids.gif), registered for every test in
 * robolectric.properties: its native decoder ships only for Android, and the JVM cannot load it.
 * GifImageView.setImageURI tries that decoder first; on a device an image that is no GIF (the
 * splash ad is a PNG) fails it and falls back to ImageView's own setImageURI, which this does at once.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setGifImageUri(ImageView view, Uri uri) {
        return false;
    }
}
