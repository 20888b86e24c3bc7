// Stand-in for transferee's ImageLoader: the app-supplied loader the image viewer shows pictures through.
package com.hitomi.tilibrary.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    /** Status for SourceCallback.onDelivered: the image was put into the view; anything else is a failure. */
    int STATUS_DISPLAY_SUCCESS = 1;

    /** Loads the thumbnail at uri and passes it (or null) to callback. */
    void loadImageAsync(String uri, ThumbnailCallback callback);

    /** Returns the thumbnail at uri if it can be had at once, else null. */
    Drawable loadImageSync(String uri);

    /** Shows the full image at uri in imageView, with thumbnail as placeholder, reporting to callback. */
    void showImage(String uri, ImageView imageView, Drawable thumbnail, SourceCallback callback);

    boolean isLoaded(String uri);

    void clearCache();

    interface ThumbnailCallback {
        void onFinish(Drawable drawable);
    }

    interface SourceCallback {
        void onDelivered(int status);

        void onFinish();
    }
}
