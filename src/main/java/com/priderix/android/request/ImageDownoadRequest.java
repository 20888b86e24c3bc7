/*
 * Queues authenticated image downloads on the request queue inherited from HuaxiaBaseRequest, and
 * results arrive as Bitmaps through the caller's listeners. downLoadImage puts
 * GlobalPamas.BASE_DOWNLOAD_URL in front of a relative path, while downLoadImage2 takes the full
 * URL as given.
 */
package com.priderix.android.request;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.ImageRequestWithAuth;

public class ImageDownoadRequest extends HuaxiaBaseRequest {

	/** 文件下载 */
	public static void downLoadImage(String TAG, String imageUrl, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
		ImageRequestWithAuth imageRequestWithAuth = new ImageRequestWithAuth(GlobalPamas.BASE_DOWNLOAD_URL + imageUrl, listener, 0, 0,
				Bitmap.Config.RGB_565, errorListener);
		// Tagging with the caller's TAG lets every pending download from that caller be cancelled
		// together by that tag.
		imageRequestWithAuth.setTag(TAG);
		queue.add(imageRequestWithAuth);
	}

	/** 文件下载 */
	public static void downLoadImage2(String TAG, String imageUrl, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
		ImageRequestWithAuth imageRequestWithAuth = new ImageRequestWithAuth(imageUrl, listener, 0, 0, Bitmap.Config.RGB_565,
				errorListener);
		imageRequestWithAuth.setTag(TAG);
		queue.add(imageRequestWithAuth);
	}

}
