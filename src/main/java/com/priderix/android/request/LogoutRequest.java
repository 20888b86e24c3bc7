/*
 * Sends a GET with no body to BASE_URL plus /user/logout, tagged Logout, and reports the string
 * result to the caller's listeners.
 */
package com.priderix.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class LogoutRequest extends HuaxiaBaseRequest {

	/** 登出 */
	private static final String TAG_REQUEST_GET = "Logout";
	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/user/logout";

	/**
	 * The Context argument is neither read nor stored, so the instance holds no state and any
	 * value, including null, is accepted.
	 */
	public LogoutRequest(Context mContext) {

	}

	public void userOut(NewcgListener newcgListener) {
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MY_PROFILE_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_GET);
		queue.add(newcgStringRequest);
	}
}
