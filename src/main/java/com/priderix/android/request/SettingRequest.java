/*
 * Reads user settings with a GET and writes the disabled modules with a PUT, both at SETTING_URL,
 * and logs tab visits with a GET.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.Disabled_Modules;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

import java.net.URLEncoder;

public class SettingRequest extends HuaxiaBaseRequest {

	private static final String TAG_REQUEST_UPDATE_SETTING = "Update_Setting";
	private static final String TAG_REQUEST_TABLOG = "tab_log";

	/**
	 * The caller supplies the tag here, unlike the other two methods, which use fixed tags.
	 */
	public void getSetting(String TAG_REQUEST_GET_SETTING,NewcgListener listener) {
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET, GlobalPamas.SETTING_URL,null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_GET_SETTING);
		queue.add(request);
	}

	public void tabLog(String tab, NewcgListener listener) {
		// Form-encodes the tab name with the platform default charset, so spaces become "+". For
		// example, "my tab" is sent as "my+tab", appended directly to TAB_LOG_URL.
		String urlEncode = URLEncoder.encode(tab);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.GET,
				GlobalPamas.TAB_LOG_URL + urlEncode,null,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_TABLOG);
		queue.add(request);
	}

	/**
	 * The array is wrapped in Disabled_Modules and serialized with Gson, so the body's field names
	 * follow that model class.
	 */
	public void updateSettings(int[] DisabledModulesArr, NewcgListener listener) {
		Disabled_Modules object = new Disabled_Modules(DisabledModulesArr);
		Gson gson = new Gson();
		String modulesJsonStr = gson.toJson(object);
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.PUT,
				GlobalPamas.SETTING_URL, modulesJsonStr,
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST_UPDATE_SETTING);
		queue.add(request);
	}
}
