/*
 * Fetches the advertisement list from the server under the AD_TAG request tag, picks one
 * advertisement to show, and reports the choice through the getADSucess hook, which is empty here
 * for subclasses to override. A response whose msg is "ok" is cached as raw JSON in the "TAHOE_SP"
 * SharedPreferences under "admag". On a request error, or when msg is anything else, the cached
 * JSON is parsed instead. ADUtility.analyzeAD makes the actual choice from the list and receives
 * the same SharedPreferences. adclicks and adshowcount send reports and ignore the outcome.
 */
package com.priderix.android.Logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.priderix.android.model.ADImageEntity;
import com.priderix.android.model.ADImageListEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.ADimageRequest;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.ADUtility;
import com.priderix.android.utility.Log;

/**
 * 
 * 获取新的AD数据
 * 
 * 
 */
public class ADimageLogic {
	private static final String				AD_TAG			= "AD_Logic";
	private SharedPreferences				sp;

	/**
	 * 获取新的AD数据
	 * 
	 * @param mcontext
	 *            上下文
	 */
	public void getAD(final Context mcontext) {
		ADimageRequest request = new ADimageRequest();
		// sp is reassigned on each getAD call, and both the listener and analyzeAD read this
		// field. analyzeAD is only reached after this assignment.
		sp = mcontext.getSharedPreferences("TAHOE_SP", mcontext.MODE_PRIVATE);
		request.get(AD_TAG, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				// With no cached payload, the hook gets isShow 0. Otherwise the last good response
				// is replayed, so the ad shown can still come from cached data while the network
				// is down.
				String sp_adMsg = sp.getString("admag", null);
				if (sp_adMsg == null) {
					getADSucess(0, null);
				} else {
					// 获取SP数据跟后台数据进行比较并及时更新广告展示
					ADImageListEntity adistMsg = new Gson().fromJson(sp_adMsg,ADImageListEntity.class);
					ADImageEntity msg = new ADUtility().analyzeAD(adistMsg,
							mcontext, sp);
					if (msg == null) {
						getADSucess(0, null);
					} else {
						getADSucess(1, msg);
					}
				}

			}

			@Override
			public void handlerSuccess(String response) {
				// Any exception from parsing or choosing, including a malformed body or a missing
				// msg field, ends up reporting isShow 0.
				try {
					analyzeAD(response, mcontext);
				} catch (Exception e) {
					e.printStackTrace();
					getADSucess(0, null);
				}

			}

		});
	}

	/** 更新某个广告的点击率 **/
	public void adclicks(int  ad_id) {
		ADimageRequest request = new ADimageRequest();
		// Both callbacks are empty, so a failed click report is neither retried nor surfaced.
		request.adclicks(ad_id, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {

			}

			@Override
			public void handlerSuccess(String response) {

			}

		});
	}

	/** 更新某个广告的展示 **/
	public void adshowcount( int  ad_id  ) {
		ADimageRequest request = new ADimageRequest();
		request.adshowcount(ad_id, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {

			}

			@Override
			public void handlerSuccess(String response) {

			}

		});
	}

	// JSON解析
	private void analyzeAD(String adMsg, Context mcontext) {
		ADImageListEntity adistMsg = new Gson().fromJson(adMsg,ADImageListEntity.class);
		// equals is called on msg, so a response without msg throws here. handlerSuccess catches
		// that and reports isShow 0.
		if (adistMsg.msg.equals("ok")) {
			ADImageEntity msg = new ADUtility().analyzeAD(adistMsg, mcontext,sp);
			if (msg == null) {
				getADSucess(0, null);
			} else {
				getADSucess(1, msg);
			}
			// The raw string is stored, not the parsed object, so the fallback paths can parse it
			// again the same way. The cache is written after the hook runs.
			sp.edit().putString("admag", adMsg).commit();
		} else {
			// 获取SP数据跟后台数据进行比较并及时更新广告展示
			String sp_adMsg = sp.getString("admag", null);
			if (sp_adMsg == null) {
				getADSucess(0, null);
			} else {
				ADImageListEntity adistMsg1 = new Gson().fromJson(sp_adMsg, ADImageListEntity.class);
				ADImageEntity msg = new ADUtility().analyzeAD(adistMsg1,mcontext, sp);
				if (msg == null) {
					getADSucess(0, null);
				} else {
					getADSucess(1, msg);
				}
			}
		}

	}

	public void cancelRequest() {
		HuaxiaBaseRequest.cancelRequest(AD_TAG);
	}
	
	/**
	 * Called with isShow 1 and the advertisement to display, or with isShow 0 and null when there
	 * is nothing to show.
	 */
	public void getADSucess(int isShow, ADImageEntity admsg) {

	}

	public void getADError(RequestBaseResult result) {
	}
	
	/** 请求接口时、切页面可使用此方法取消请求**/
	public static void cancelRequestADImage() {
		// Being static, this can cancel without a logic instance. It targets the same AD_TAG as
		// cancelRequest.
		Log.log(AD_TAG, "取消请求新消息");
			HuaxiaBaseRequest.cancelRequest(AD_TAG);
		}

}
