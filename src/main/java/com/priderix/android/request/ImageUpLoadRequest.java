/*
 * Posts a string body to an upload endpoint through NewcgStringRequest, either the fixed
 * GlobalPamas.IMAGE_UPLOAD_URL or a URL the caller supplies. Both methods use the ImageUpLoad tag,
 * so cancelling that tag affects requests from either method.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class ImageUpLoadRequest extends HuaxiaBaseRequest {

	/** 文件上传 */
	private static final String TAG_REQUEST_POST = "ImageUpLoad";

	public void imageUpLoad(String text, NewcgListener newcgListener) {
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, GlobalPamas.IMAGE_UPLOAD_URL, text,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_POST);
		queue.add(newcgStringRequest);
	}

	/**
	 * 上传至指定地址
	 */
	public void imageUpLoadUrl(String text, String url,
			NewcgListener listener) {
		// Unlike most request classes here, no JsonObject is built: text becomes the POST body
		// exactly as given.
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, url, text,
				listener.SuccessListener(),
				listener.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_POST);
		queue.add(newcgStringRequest);
	}

}
