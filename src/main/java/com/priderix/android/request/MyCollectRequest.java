/*
 * Sends favorite requests to BASE_URL plus /favorite. POST adds an entry built from a
 * MyCollectEntity, GET lists entries after a date, and DELETE removes one entry by id. Each method
 * has its own tag and adds to HuaxiaBaseRequest.queue.
 */
package com.priderix.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;
import com.priderix.android.utility.Log;

public class MyCollectRequest extends HuaxiaBaseRequest {
	/** 收藏Logic */
	private static final String TAG = "MyCollectRequest";
	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL
			+ "/favorite";
	/** 收藏POST */
	private static final String TAG_REQUEST_POST = "MyCollectPOST";
	/** 收藏GET */
	private static final String TAG_REQUEST_GET = "MyCollectGET";
	/** 收藏DELETE */
	private static final String TAG_REQUEST_DELETE = "MyCollectDELETE";

	/**
	 * The Context is neither used nor stored.
	 */
	public MyCollectRequest(Context mContext) {
	}

	/**
	 * 上传收藏
	 * 
	 * @param collect
	 * @param newcgListener
	 */
	public void postCollect(MyCollectEntity collect,
			NewcgListener newcgListener) {
		// The entity fields are serialized into their own JSON object, which is then embedded as a
		// string. The body is therefore {"content":"{...escaped...}"} rather than a nested object.
		JsonObject content = new JsonObject();

		JsonObject contentObj = new JsonObject();
		contentObj.addProperty("collectionTime", collect.collectionTime);
		contentObj.addProperty("detailUrl", collect.detailUrl);
		contentObj.addProperty("source", collect.source);
		contentObj.addProperty("title", collect.title);
		content.addProperty("content", contentObj.toString());
		Log.log(TAG, "上传收藏POST==" + content.toString());
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, MY_PROFILE_URL, content.toString(),
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_POST);
		HuaxiaBaseRequest.queue.add(newcgStringRequest);
	}

	/**
	 * 获取更新收藏
	 * 
	 * @param date
	 * @param newcgListener
	 */
	public void getCollect(String date, NewcgListener newcgListener) {
		Log.log(TAG, "上次更新收藏时间：" + date);
		// date is appended unchecked, so a null date becomes the literal text ?date=null, unlike
		// MessagesRequest, which omits an empty date.
		String MY_PROFILE_URL_GET = MY_PROFILE_URL + "/list?date=" + date;
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MY_PROFILE_URL_GET, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_GET);
		HuaxiaBaseRequest.queue.add(newcgStringRequest);
	}

	/**
	 * 删除收藏
	 * 
	 * @param id
	 * @param newcgListener
	 */
	public void deleteCollect(String id, NewcgListener newcgListener) {
		// The id goes in the query string of the base favorite URL, so id 7 gives /favorite?id=7;
		// no body is sent.
		String MY_PROFILE_URL_DELETE = MY_PROFILE_URL + "?id=" + id;
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.DELETE, MY_PROFILE_URL_DELETE, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_DELETE);
		HuaxiaBaseRequest.queue.add(newcgStringRequest);
	}
}
