/*
 * Posts gesture-lock data, either a secret key or an int module list, and turns each success body
 * into a RequestBaseResult for updateUIBySucess, while network errors go unchanged to
 * updateUIByError. Both hooks are empty here and take effect only when overridden.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.GestureLockRequest;
import com.priderix.android.requestclient.NewcgListener;

/** 
 * @ClassName: GestureLockLogic 
 * @Description: 存储手势密码按键 
 */
public class GestureLockLogic {

	public void postSave(String secret_key) {
		GestureLockRequest gestureLockRequest = new GestureLockRequest();
		gestureLockRequest.postSave(secret_key, new NewcgListener() {
			
			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
			
			@Override
			public void handlerSuccess(String result) {
				// NewcgListener's own success handling runs before the body is parsed here.
				super.handlerSuccess(result);
				RequestBaseResult baseResult = parserRequestBaseResult(result);
				updateUIBySucess(baseResult);
			}
		});
	}

	/**
	 * 保存界面
	 * @param module_list
	 */
	public void postModule(int[] module_list) {
		GestureLockRequest gestureLockRequest = new GestureLockRequest();
		gestureLockRequest.postModule(module_list, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
			
			@Override
			public void handlerSuccess(String result) {
				super.handlerSuccess(result);
				RequestBaseResult baseResult = parserRequestBaseResult(result);
				updateUIBySucess(baseResult);
			}
		});
		
	}

	/**
	 * Parses with a fresh Gson and no try/catch, so malformed JSON throws out of the success
	 * callback; an empty body gives null, which reaches updateUIBySucess as is.
	 */
	private RequestBaseResult parserRequestBaseResult(String result) {
		Gson gson = new Gson();
		RequestBaseResult baseResult = gson.fromJson(result, RequestBaseResult.class);	
		return baseResult;
	}
	
	public void updateUIBySucess(RequestBaseResult result) {
		
	}
	
	public void updateUIByError(RequestBaseResult result) {
		
	}
}
