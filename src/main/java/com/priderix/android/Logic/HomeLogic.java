/*
 * Loads the home module list and the contents of single modules, passing results to empty hooks
 * that callers override. The hm field is handed back with each getModule response, pairing the
 * body with a module. It is read only when the response arrives, so calling setHm while a request
 * is pending changes what is passed.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priderix.android.model.HomeEntity;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.HomeRequest;
import com.priderix.android.requestclient.NewcgListener;

import java.util.List;

public class HomeLogic {

	private String HomeLogic_TAG = "HomeLogic";
	/**
	 * 一点通 模板数据对象
	 */
	private HomeModuleEntity hm;
	
	public HomeLogic() {
		
	}
	
	public HomeLogic(HomeModuleEntity hm) {
		this.hm = hm;
	}
	
	public void getHome() {
		HomeRequest homeRequest= new HomeRequest();
		homeRequest.getHome(new NewcgListener() {
			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				HomeEntity homeEntity = new HomeEntity();
				List<HomeModuleEntity> hme = null;
				try {
					// Expects a JSON array; an exception thrown from an override of
					// updateUIHomeSucess is also caught here and leads to a second call with null.
					hme = new Gson().fromJson(result, new TypeToken<List<HomeModuleEntity>>(){}.getType());
					homeEntity.data = hme;
					updateUIHomeSucess(homeEntity);
				}catch(Exception e) {
					e.printStackTrace();
					updateUIHomeSucess(null);
				}
			}
		});
	}
	
	public void getModule(String moduleUrl) {
		HomeRequest homeRequest = new HomeRequest();
		homeRequest.getModule(moduleUrl, new NewcgListener() {
			
			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
			
			@Override
			public void handlerSuccess(String result) {				
				// Both overloads run, the two-argument one first, so an override may use either.
				updateUIBySucess(hm, result);
				updateUIBySucess(result);
			}
		});
	}
	
	public void cancelRequest() {
		HomeRequest homeRequest = new HomeRequest();
		homeRequest.cancelRequest();
	}
	
	public void updateUIHomeSucess(HomeEntity result) {
		
	}
	
	public void updateUIBySucess(String result) {
		
	}
	
	public void updateUIBySucess(HomeModuleEntity hm, String result) {
		
	}
	
	public void updateUIByError(RequestBaseResult result) {
		
	}

	public void setHm(HomeModuleEntity hm) {
		this.hm = hm;
	}
	
	
	
}
