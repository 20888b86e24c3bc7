/*
 * Builds JSON login bodies and posts them through NewcgStringRequest on the inherited queue. login
 * sends the username, the mode and the OS version, and adds an encrypted password only for mode 1.
 * simulate posts just the username to GlobalPamas.MONI_URL. Both methods share the Login tag.
 */
package com.priderix.android.request;

import android.util.Base64;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;
import com.priderix.android.utility.Utils;

public class LoginRequest extends HuaxiaBaseRequest {

	/** 登录 */
	private static final String TAG_REQUEST = "Login";

	public void login(String name, String pwd, int mode, NewcgListener newcgListener) {
		// The lower-cased string from Utils.encryptByMD5 of the username is turned into bytes and
		// passed as the key argument to Utils.encryptAES below.
		String date = Utils.encryptByMD5(name).toLowerCase();
		byte[] datebyte = date.getBytes();
		String osVersion = Utils.getSystemVersion();
		JsonObject loginInfo = new JsonObject();
		loginInfo.addProperty("username", name);
		// Only mode 1 carries a password; any other mode sends username, loginMode and osversion
		// with no password field at all.
		if (mode == 1) {
			byte[] pwdbyte = pwd.getBytes();
			String pwdStr = "";
			try {
				pwdStr = Base64.encodeToString(Utils.encryptAES(pwdbyte, datebyte),Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			loginInfo.addProperty("password", pwdStr);
		}
		loginInfo.addProperty("loginMode", mode);
		loginInfo.addProperty("osversion", osVersion);
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, GlobalPamas.BASE_URL + "/user/login",
				loginInfo.toString(), newcgListener.SuccessListener(),
				newcgListener.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST);
		queue.add(newcgStringRequest);
	}

	public void simulate(String name, NewcgListener newcgListener) {
		JsonObject loginInfo = new JsonObject();
		loginInfo.addProperty("username", name);

		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, GlobalPamas.MONI_URL, loginInfo.toString(),
				newcgListener.SuccessListener(), newcgListener.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST);
		queue.add(newcgStringRequest);
	}
}
