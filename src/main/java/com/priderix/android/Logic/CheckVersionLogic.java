/*
 * Asks the server for the latest version information, parses the JSON into CheckVersionResult, and
 * passes it to updateUIBySucess. Both hooks are empty here and meant to be overridden by the
 * caller.
 */
package com.priderix.android.Logic;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.CheckVersionResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.CheckVersionRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

public class CheckVersionLogic {
	public static final String TAG="CheckVersionLogic";
	
	@SuppressLint("NewApi")
	public void check() {
		CheckVersionRequest ckRequest = new CheckVersionRequest();
		ckRequest.checkVersion(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				Log.log(TAG,"checkVersion=="+response);
				CheckVersionResult result=null;
				try{
					// An empty body, or a parse exception, leaves result null. That case is
					// reported as an error built by the listener's getBaseErrorResult from
					// GlobalPamas.HTTP_ERROR_SERVER_RETURN, so callers only see the error hook.
					if (!response.isEmpty()) {
						Gson g = new Gson();
						result = g.fromJson(response, CheckVersionResult.class);
						Log.log(TAG,"md5的值："+result.md5);
					}
				}catch (Exception e) {
					Log.log(TAG,e);
				}
				if(result !=null)
					updateUIBySucess(result);
				else
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log(TAG,"handlerError=="+result.msg);
				updateUIByError(result);
			}
		});

	}

	public void updateUIBySucess(CheckVersionResult result) {};
	public void updateUIByError(RequestBaseResult result) {};
}
