/*
 * Groups profile-related calls: reading and editing the profile at BASE_URL plus /my/profile,
 * avatar and view-record posts, location upload, to-do reset and multipart file uploads. String
 * bodies go through NewcgStringRequest, and lists of FormFileEntity go through NewcgFileRequest.
 * Each call is tagged and added to the inherited queue. The instance keeps no state of its own, so
 * either constructor serves.
 */
package com.priderix.android.request;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.FormFileEntity;
import com.priderix.android.requestclient.NewcgFileRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

import java.util.List;

public class MyProfileRequest extends HuaxiaBaseRequest {

	private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/my/profile";

	/** 查看浏览记录 */
	private static final String TAG_REQUEST_VEIWPERSON = "ViewPerson";
	/** 我的简介编辑 */
	private static final String TAG_REQUEST_PUT = "MyProfileUpdate";
	/** 推送本地头像至服务器 */
	private static final String TAG_REQUEST_MYICON = "PushMyIcon";
	/** 推sendLog至服务器 */
	private static final String TAG_REQUEST_LOG = "PushLOG";
	/** 推头像至服务器 */
	private static final String TAG_REQUEST_FACE = "PushFace";
	/** 推文件至服务器 */
	private static final String TAG_REQUEST_FILE = "PutFile";
	/** 上传位置信息 */
	private static final String TAG_REQUEST_LOCATION = "appLocation";
	/**重置todoitem*/
	private static final String TAG_RESETTODO = "ResetToDo";

	/**
	 * The Context is ignored; this behaves the same as the no-argument constructor.
	 */
	public MyProfileRequest(Context mContext) {

	}

	public MyProfileRequest() {
		super();
	}

	/**
	 * 我的简介获取
	 *
	 */
	public void myProfileGet(String TAG_REQUEST_GET, NewcgListener newcgListener) {
		// The tag comes from the caller, so only that caller's tag cancels this read.
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.GET, MY_PROFILE_URL, null,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_GET);
		queue.add(newcgStringRequest);
	}

    public void myProfilePut(String key, String valse, NewcgListener newcgListener) {
		JsonObject body = new JsonObject();
		// Exactly one field is sent per call: key k with value v gives the PUT body {"k":"v"}.
		body.addProperty(key, valse);
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.PUT, MY_PROFILE_URL, body.toString(),
				newcgListener.SuccessListener(), newcgListener.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_PUT);
		queue.add(newcgStringRequest);
	}

	/**
	 * postMyIcon 推本地头像至服务器
	 *
	 * @param text
	 * @param newcgListener
	 */
	public void postMyIcon(String text, NewcgListener newcgListener) {
		JsonObject body = new JsonObject();
		// The avatar is sent as a JSON string property under avatar, unlike pushFace, which
		// uploads file entities.
		body.addProperty("avatar", text);
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, GlobalPamas.MYICON_PUSH_URL, body.toString(),
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_MYICON);
		queue.add(newcgStringRequest);
	}

    /**
     * pushLog 推sendLog至服务器
     */
    public void postLog(List<FormFileEntity> apps, NewcgListener newcgListener) {
        // NewcgFileRequest takes the FormFileEntity list instead of a string body. postLog,
        // putFile and pushFace differ only in target URL and tag.
        NewcgFileRequest newcgFileRequest = new NewcgFileRequest(
                Request.Method.POST, GlobalPamas.LOG_PUSH_URL, apps,
                newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgFileRequest.setTag(TAG_REQUEST_LOG);
        queue.add(newcgFileRequest);
    }

	/**
	 * putFile 推文件至服务器
	 *
	 * @param url
	 * @param apps
	 * @param newcgListener
	 */
    public void putFile(String url, List<FormFileEntity> apps,
                        NewcgListener newcgListener) {
        // The request method is POST although the method is named putFile; only the target URL
        // comes from the caller.
        NewcgFileRequest newcgFileRequest = new NewcgFileRequest(
                Request.Method.POST, url, apps,
                newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgFileRequest.setTag(TAG_REQUEST_FILE);
        queue.add(newcgFileRequest);
    }


	/**
	 * pushFace 推头像至服务器
	 */
	public void pushFace(List<FormFileEntity> apps, NewcgListener newcgListener) {
		NewcgFileRequest newcgFileRequest = new NewcgFileRequest(
				Request.Method.POST, GlobalPamas.PUSH_FACE_URL, apps,
				newcgListener.SuccessListener(), newcgListener.ErrorListener());
		newcgFileRequest.setTag(TAG_REQUEST_FACE);
		queue.add(newcgFileRequest);
	}

	/**
	 * viewpersonPost•查看浏览记录
	 */
	public void postViewPerson(int id, NewcgListener newcgListener) {
		JsonObject body = new JsonObject();
		// The viewed person's id is sent as a JSON number under views_person.
		body.addProperty("views_person", id);
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, GlobalPamas.VIEW_PERSON_URL,
				body.toString(), newcgListener.SuccessListener(),
				newcgListener.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_VEIWPERSON);
		queue.add(newcgStringRequest);
	}

	/**
	 * 上传位置信息
	 */
	public void postLocation(String location, NewcgListener newcgListener) {
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.POST, GlobalPamas.LOCATION_URL, location,
				newcgListener.SuccessListener(), newcgListener
						.ErrorListener());
		newcgStringRequest.setTag(TAG_REQUEST_LOCATION);
		queue.add(newcgStringRequest);
	}

	/**
	 * 重置todo
	 * @param newcgListener
	 */
	public void resetToDo(NewcgListener newcgListener) {
		NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
				Request.Method.PUT, GlobalPamas.RESET_TODO_URL, null,
				newcgListener.SuccessListener(), newcgListener
				.ErrorListener());
		newcgStringRequest.setTag(TAG_RESETTODO);
		queue.add(newcgStringRequest);
	}

}
