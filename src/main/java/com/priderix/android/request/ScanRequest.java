/*
 * Sends the scan check as a GET and the signature placement as a POST, each tagged and added to
 * the inherited queue with the listener's callbacks.
 */
package com.priderix.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.SignBody;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class ScanRequest extends HuaxiaBaseRequest {
	private static final String TAG_REQUEST_GET= "SCAN SUCCESS";
	private static final String TAG_REQUEST_SIGN = "SCAN_SIGN_SUCCESS";
	private static final String SCAN_SUCCESS = GlobalPamas.SCAN_SUCCESS;
	/**
	 * The Context argument is neither stored nor used.
	 */
	public ScanRequest(Context mContext) {

	}
	
	/**
	 * 扫一扫请求
	 */
	public void getScan(NewcgListener listener){
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, SCAN_SUCCESS, null
				, listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_GET);
		queue.add(request);
	}

	/**
	 *签名
	 */
	public void getSign(String url ,double xaxis , double yaxis ,String position , NewcgListener listener ){
		SignBody signBody = new SignBody();
		signBody.xaxis = xaxis ;
		signBody.yaxis = yaxis;
		signBody.position = position;
		Gson gson = new Gson();
		String signGsonBody = gson.toJson(signBody);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST, url, signGsonBody,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_SIGN);
		queue.add(request);
	}
}
