/*
 * Posts the caller's feedback string as the raw body to BASE_URL plus /message/feedback, tagged
 * MyFeedback, and reports the reply through the given listeners.
 */
package com.priderix.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class MyFeedbackRequest extends HuaxiaBaseRequest {

	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/message/feedback";

	/** 我要反馈POST */
	private static final String TAG_REQUEST_POST = "MyFeedback";

	/**
	 * The Context argument is unused; the constructor keeps no state.
	 */
	public MyFeedbackRequest(Context mContext) {
	}

	/**
	 * 我要反馈
	 * 
	 * @param content
	 * @param newcgListener
	 */
	public void myFeedBack(String content, NewcgListener newcgListener) {

		// content is sent exactly as given, with no JSON wrapping here.
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, MY_PROFILE_URL, content,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_POST);
		queue.add(newcgStringRequest);
	}

}
