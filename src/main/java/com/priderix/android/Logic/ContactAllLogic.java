/*
 * Two server queries used to decide how contact data is refreshed. isAll sends a date and asks
 * whether a full update is needed, and versionnum fetches the current data version. Each call
 * routes its raw response to its own pair of success and error hooks, which are empty here and
 * meant to be overridden, so their results never mix.
 */
package com.priderix.android.Logic;

import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.ContactAllRequest;
import com.priderix.android.requestclient.NewcgListener;

/** 判断数据是否需要全部更新 获取全部数据版本的接口 **/
public class ContactAllLogic {
	public final static String TAG = "ContactAllLogic";

	/**
	 * 判断数据是否需要全部更新
	 * 
	 */
	public void isAll(String date) {
		// The date string is forwarded unchanged; its expected format is set by ContactAllRequest.
		ContactAllRequest request = new ContactAllRequest();
		request.isAll(date,new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				isAllSucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				isAllError(result);
			}

		});
	}

	/**
	 * 获取当前版本
	 * 
	 */
	public void versionnum() {
		ContactAllRequest request = new ContactAllRequest();
		request.versionnum(new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				versionnumSucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				versionnumError(result);
			}
		});
	}

	// 判断是不是需要更新所有
	public void isAllSucess(String response) {

	}

	public void isAllError(RequestBaseResult result) {

	}

	// 获取当前版本
	public void versionnumSucess(String response) {

	}

	public void versionnumError(RequestBaseResult result) {

	}
}
