package com.ralnozo.ecloud.communication.impl;

import android.content.Context;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the dispatcher which IM server to use.
 *
 * Request: GET http://{R.string.master_ip}:{R.string.master_port}/dispatch?user={user}&version={app version}&terminal=1
 * Answer (HTTP 200, JSON):
 *   {"serviceip": "10.0.0.5", "serviceport": 8001, "version": "1.02.03", "url": "http://.../app.apk", "result": 0}
 *   serviceip/serviceport: the IM socket server; version/url: the newest client and where to get it;
 *   result: a Result code (0 ok, 14 server overloaded, 17 client too old: forced upgrade).
 */
public class ECloudMessengerFactory {

	private static final int TIMEOUT = 15000;
	private static ECloudMessengerFactory instance;

	private String user;
	private String serviceip;
	private int serviceport;
	private String upgradeVer;
	private String upgradeUrl;
	private int accessResult;

	public static synchronized ECloudMessengerFactory getInstance() {
		if (instance == null) {
			instance = new ECloudMessengerFactory();
		}
		return instance;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/** Returns whether the dispatcher answered; the answer is then available through the getters. */
	public boolean initService(Context context) {
		HttpURLConnection conn = null;
		try {
			String address = "http://" + context.getString(R.string.master_ip) + ":"
					+ context.getString(R.string.master_port) + "/dispatch?user="
					+ URLEncoder.encode(user == null ? "" : user, "UTF-8") + "&version="
					+ URLEncoder.encode(ECloudApp.i().getCurrentVersion(), "UTF-8") + "&terminal=1";
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			serviceip = json.optString("serviceip");
			serviceport = json.optInt("serviceport");
			upgradeVer = json.optString("version");
			upgradeUrl = json.optString("url");
			accessResult = json.optInt("result");
			ECloudApp.i().setNeedUpgrade(accessResult == Result.RESULT_CLIENT_VERSION_TOO_LITTLE);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getServiceip() {
		return serviceip;
	}

	public int getServiceport() {
		return serviceport;
	}

	public String getUpgradeVer() {
		return upgradeVer;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public int getAccessResult() {
		return accessResult;
	}
}
