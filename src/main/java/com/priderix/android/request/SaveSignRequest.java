/*
 * Posts a caller-built body to a caller-chosen URL under a caller-chosen tag, so the caller can
 * cancel it by that tag; the result reaches only the listener's callbacks.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class SaveSignRequest extends HuaxiaBaseRequest {

	public void save(String TAG_REQUEST_SAVE_SIGN,String url ,String lightSignBody, NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST, url,
				lightSignBody, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG_REQUEST_SAVE_SIGN);
		queue.add(request);
	}

}
