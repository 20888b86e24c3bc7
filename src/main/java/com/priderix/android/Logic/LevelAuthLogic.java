/*
 * Requests level-auth data and reports a parsed LevelAuthResult to getLevelAuthSucess or a
 * RequestBaseResult to getLevelAuthError, both empty hooks that take effect when overridden.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.LevelAuthResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.LevelAuthRequest;
import com.priderix.android.requestclient.NewcgListener;

public class LevelAuthLogic {
	public static final String RESULT_TAG = "LevelAuthLogic";
	
	public void getLevelAuth() {
		LevelAuthRequest levelAuthRequest = new LevelAuthRequest();
		levelAuthRequest.getLevelAuth(new NewcgListener() {
			
			@Override
			public void handlerSuccess(String result) {
				// Only a null body takes the error path, built from the server-return error code;
				// an empty body parses to null and reaches getLevelAuthSucess as null.
				if (result != null) {
					LevelAuthResult levelAuthResult = new Gson().fromJson(result, LevelAuthResult.class);
					getLevelAuthSucess(levelAuthResult);
				} else {
					getLevelAuthError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}
			
			@Override
			public void handlerError(RequestBaseResult result) {
				getLevelAuthError(result);
			}
		});
	}
	
	public void getLevelAuthError(RequestBaseResult result) {
		
	}
	
	public void getLevelAuthSucess(LevelAuthResult result) {
		
	}
	
	
}
