/*
 * Issues a GET with no body to GlobalPamas.LEVELAUTH_URL and hands the raw string reply to the
 * caller's success or error listener; the LevelAuthRequest tag lets it be cancelled by tag.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class LevelAuthRequest extends HuaxiaBaseRequest {
	/** 机密等级获取 */
	private static final String TAG_REQUEST_GET = "LevelAuthRequest";

	public void getLevelAuth(NewcgListener newcgListener) {
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, GlobalPamas.LEVELAUTH_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_GET);
		queue.add(newcgStringRequest);
	}
}
