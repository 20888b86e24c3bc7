/*
 * Fetches workbench data over the network and passes results to hook methods that are empty here,
 * so a caller sees responses only by overriding them. workPlatform is the path that persists data:
 * its success body goes through saveDeskTopData into DesktopDao under the current user. getMarkNum
 * later writes counts onto those stored rows by key through saveMarkNumData. Every network error
 * in this class is routed to updateUIByError.
 */
package com.priderix.android.Logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.DesktopRequest;
import com.priderix.android.request.GetDesktopRequest;
import com.priderix.android.request.HideDesktopRequest;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DesktopLogic {

	/**
	 * Log tag for the response bodies logged in workPlatform and getMeeting.
	 */
	public String TAG = "DesktopLogic";
	// 请求工作平台主页面数据
	public String DESKTOP_REQUEST_TAG = "get_desktop_request_tag";
	// 请求工作平台平台任务中心的数据
	public String GET_BADGE_REQUEST_TAG = "get_desktopbadge_request_tag";
	// 请求工作平台会议引导数据
	public String GET_MEETING_REQUEST_TAG = "get_desktopmeeting_request_tag";
	// 隐藏平台任务
	public String HIDE_BADGE_REQUEST_TAG = "hide_desktopbadge_request_tag";

	/**
	 * 验证token
	 */
	public void VerifyToken() {

		// Sends the same request as workPlatform under the same tag but stores nothing; the raw
		// body goes straight to updateUIBySucess.
		DesktopRequest request = new DesktopRequest();
		request.get(DESKTOP_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				updateUIBySucess(result);
			}

		});
	}

	/**
	 * 请求工作平台数据
	 */
	public void workPlatform(final Context context) {

		DesktopRequest request = new DesktopRequest();
		request.get(DESKTOP_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				Log.log(TAG, "请求工作平台数据==" + result);
				// updateUISucess(true) fires only when the body parsed and was stored, while
				// updateUIBySucess runs on every success, so an override of both sees the
				// stored-flag call first.
				if (saveDeskTopData(context, result)) {
					updateUISucess(true);
				}
				updateUIBySucess(result);
			}

		});

	}

	public void updateUISucess(boolean result) {
	}

	/**
	 * Shared error hook for every request in this class; errors are dropped unless it is
	 * overridden.
	 */
	public void updateUIByError(RequestBaseResult result) {

	}

	public void updateUIBySucess(String result) {

	}

	/**
	 * 解析工作平台数据,并保存到数据库中
	 * 
	 * @param result
	 * @return true 保存数据成功 false 保存数据失败
	 */
	public boolean saveDeskTopData(Context context, String result) {
		// Stored rows are cleared only after the result parses. An empty, null or malformed
		// result keeps the stored rows and returns false.
		boolean flag = false;
		DesktopDao deskDao = new DesktopDao(context);
		List<Desktop> list = new ArrayList<Desktop>();
		Gson localgson = new Gson();
		if (!TextUtils.isEmpty(result)) {
			// Expects a JSON array of Desktop objects.
			try {
				list = localgson.fromJson(result,
						new TypeToken<List<Desktop>>() {
						}.getType());
			} catch (JsonParseException e) {
				e.printStackTrace();
				return false;
			}
			deskDao.delete();
			// The inserted rows are tied to the user ID of the current login.
			int userID = LoginInfo.getCurrentUserID(context);
			deskDao.insert(list, userID);
			flag = true;
		}
		return flag;
	}

	/**
	 * 解析待办事项，的未读消息数和未完成任务数,并保存到数据库中
	 * 
	 * @param result
	 * @return true 保存数据成功 false 保存数据失败
	 */
	public boolean saveMarkNumData(Context context, String result) {
		boolean flag = false;
		try {
			Gson locagson = new Gson();
			// Expects a flat JSON object, e.g. {"k":"3"} sets num to "3" on the row that
			// getDesktop("k") returns. An empty body parses to null here, the check below then
			// skips the loop, and the method still returns true.
			Map<String, String> map = locagson.fromJson(result,
					new TypeToken<HashMap<String, String>>() {
					}.getType());
			DesktopDao deskDao = new DesktopDao(context);
			Gson localgson = new Gson();
			if (!TextUtils.isEmpty(result)) {
				Set<String> set = map.keySet();
				for (String str : set) {
					Desktop desk = deskDao.getDesktop(str);
					// Keys with no stored row are skipped, so counts only reach rows already in
					// the table.
					if (desk != null) {
						desk.num = map.get(str);
						deskDao.update(desk);
					}
				}
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return flag;
	}

	/**
	 * 待办事项的请求
	 */
	public void getMarkNum(final Context context) {

		GetDesktopRequest request = new GetDesktopRequest();
		request.getMarkNum(new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				// MarkNumDataSucess gets the save outcome, not the body; network errors bypass it
				// and go to updateUIByError.
				if (saveMarkNumData(context, result)) {
					MarkNumDataSucess(true);
				} else {
					MarkNumDataSucess(false);
				}
			}

		});

	}

	public void MarkNumDataSucess(boolean result) {
	}

	/**
	 * 工作平台 任务中心的请求 （系统审查/问题整改）
	 */
	public void getDesktopBadgeView() {

		GetDesktopRequest request = new GetDesktopRequest();
		// Badge and meeting responses are neither parsed nor stored; their bodies go unchanged to
		// updateUIBySucess.
		request.get(GET_BADGE_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				updateUIBySucess(result);
			}

		});

	}

	/**
	 * 工作平台会议引导请求
	 */
	public void getMeeting() {

		GetDesktopRequest request = new GetDesktopRequest();
		request.getMeeting(GET_MEETING_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				Log.log(TAG, "工作平台会议列表==" + result);
				updateUIBySucess(result);
			}

		});

	}

	/**
	 * 工作平台 -任务中心-隐藏平台任务
	 */
	public void hideDesktopBadgeView(String id) {

		HideDesktopRequest request = new HideDesktopRequest();
		// The id travels with the request, and the response body is forwarded unparsed.
		request.get(HIDE_BADGE_REQUEST_TAG, id, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				updateUIBySucess(result);
			}

		});

	}

	/**
	 * 取消工作平请求
	 */
	public void cancelRequest() {
		// Cancels only requests tagged DESKTOP_REQUEST_TAG, which VerifyToken and workPlatform
		// use; badge, meeting and hide requests carry other tags and are not matched by this call.
		HuaxiaBaseRequest.cancelRequest(DESKTOP_REQUEST_TAG);
	}

}
