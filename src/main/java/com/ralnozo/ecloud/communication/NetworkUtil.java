/*
 * Reports the device's current connection type as one of three strings, checking Wi-Fi before
 * mobile data.
 */
package com.ralnozo.ecloud.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnozo.ecloud.ECloudApp;

/**
 * 网络状态工具类
 * 
 */
public final class NetworkUtil {
	public static final String WIFI = "wifi";
	public static final String MOBILE = "mobile";
	public static final String NONE = "none";

	/**
	 * Uses the application context from ECloudApp.i(). When both networks are connected Wi-Fi wins
	 * and "wifi" is returned; "none" covers neither being connected, including devices lacking
	 * both types.
	 */
	public static String isNetworkAvailable() {
		ConnectivityManager conMan = (ConnectivityManager) ECloudApp.i()
				.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network
		NetworkInfo mobNetInfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// wifi
		NetworkInfo wifiNetInfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 设备不支持某种网络类型时 getNetworkInfo 返回 null
		if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
			return WIFI;
		} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
			return MOBILE;
		} else {
			return NONE;
		}
	}
}
