/*
 * Requests mail info, parses it into MailInfoResult, saves it as unread mail for the given userID
 * through UnreadMessageOperateDao and then calls updateUIBySucess. The request carries TAG_LOGIC,
 * the same tag cancelRequestMail cancels by.
 */
package com.priderix.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.UnreadMessageOperateDao;
import com.priderix.android.model.response.MailInfoResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.GetMailRequest;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

public class GetMailInfoLogic {

	public static final String TAG_LOGIC = "GetMailInfoLogic";

	@SuppressLint("NewApi")
	public void get(final Context context, final int userID) {
		GetMailRequest mailRequest = new GetMailRequest();
		mailRequest.get(TAG_LOGIC, new NewcgListener() {
			@Override
			public void handlerError(RequestBaseResult result) {

				Log.log(TAG_LOGIC, "" + result.msg);
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String result) {
				Log.log(TAG_LOGIC, "" + result);
				// mResult stays null for an empty body, for a body Gson maps to null, or after a
				// parse exception, and each of these falls through to the error hook with the
				// server-return error code.
				MailInfoResult mResult = null;
				try {
					if (!result.isEmpty()) {
						Gson g = new Gson();
						mResult = g.fromJson(result, MailInfoResult.class);
					}
				} catch (Exception e) {
					Log.log(TAG_LOGIC, e);
				}
				if (mResult != null) {
					// Saving happens before the hook runs, so an override already finds the mail
					// stored.
					new UnreadMessageOperateDao(context).saveUnreadMail(mResult,
							userID);
					updateUIBySucess(mResult);
				} else {
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}

			}
		});
	}

	public void cancelRequestMail() {
		HuaxiaBaseRequest.cancelRequest(TAG_LOGIC);
	}

	public void updateUIBySucess(MailInfoResult result) {

	}

	public void updateUIByError(RequestBaseResult result) {

	}

}
