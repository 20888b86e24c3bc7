/*
 * Registers this device's identifier with the server by a PUT whose body is {"device_token":
 * Utils.getUuid()}, tagged with the caller's tag.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;
import com.priderix.android.utility.Utils;

public class SendDeviceTokenRequest extends HuaxiaBaseRequest {
	/**
	 * Built once, when the class loads, from BASE_URL followed by "/my/device_token".
	 */
	private static String SDT_URL = GlobalPamas.BASE_URL + "/my/device_token";

	public void send(String TAG_REQUEST, NewcgListener listener) {
		JsonObject json = new JsonObject();
		json.addProperty("device_token", Utils.getUuid());
		NewcgStringRequest request = new NewcgStringRequest(Request.Method.PUT, SDT_URL,json.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG_REQUEST);
		queue.add(request);
	}
}
