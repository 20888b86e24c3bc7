/*
 * Fetches the end-flow record, stores the parsed EndFlowEntity in the shared
 * GlobalPamas.endFlowEntity, then passes the raw body to getBySucess; oaDelete sends a delete for
 * one mid. Results surface only through the empty hook methods, which callers override.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.EndFlowEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.EndFlowRequest;
import com.priderix.android.requestclient.NewcgListener;

public class EndFlowLogic {
	public static final String TAG = "EndFlowLogic";
	
	public EndFlowLogic() {
		
	}
	
	public void getEndFlow() {
		EndFlowRequest endFlowRequest = new EndFlowRequest();
		endFlowRequest.getEndFlow(new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				getByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				// Starting from an empty entity means a body that throws during parsing still
				// replaces the global, with a blank object instead of the earlier value.
				EndFlowEntity entity = new EndFlowEntity();
				try {
					entity = new Gson().fromJson(result, EndFlowEntity.class);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				GlobalPamas.endFlowEntity = entity;
				getBySucess(result);
			}
		});
	}
	
	public void oaDelete(String mid) {
		EndFlowRequest endFlowRequest = new EndFlowRequest();
		endFlowRequest.oaDelete(mid, new NewcgListener() {

			// Both outcomes call oaDeleteSucess, so the hook cannot tell a failed delete from a
			// successful one.
			@Override
			public void handlerError(RequestBaseResult result) {
				oaDeleteSucess();
			}

			@Override
			public void handlerSuccess(String result) {
				oaDeleteSucess();
			}
			
		});
	}
	
	public void oaDeleteSucess() {
		
	}
	
	public void getBySucess(String response) {		
		
	}
	
	public void getByError(RequestBaseResult result) {		
		
	}
	
}
