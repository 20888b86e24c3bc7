/*
 * Creates a group chat through CommunicationService and reports the outcome to one caller
 * callback. createGroup records the request. If the service is already bound, it sends the request
 * at once. Otherwise onServiceConnected sends it after registering mCallback. Results come back on
 * a binder thread and are posted to mHandler. notifyResult then matches them against the stored
 * chatid before calling the callback. onDestroy removes pending posts, drops the callback and
 * unbinds, so init must have run first.
 */
package com.ralnozo.ecloud.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.method.Callback2;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ConstantModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IGroupChatCallback;
import com.ralnozo.ecloud.utils.CollectionUtil;

import java.util.List;

public class CreateChatController {

	private String chatid;
	private Context mContext = null;
	private ICommunicationService iCommunicationService;
	private int mUserId;
	private List<Integer> mUserList;
	private Callback2<Integer, String> mResultCallback;
	private Handler mHandler = new Handler();

	public void init(Context context) {
		this.mContext = context;
		context.bindService(new Intent(context, CommunicationService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * The group id comes from ConstantModel and is trimmed. It is kept so that later results can
	 * be matched to this request. The user list is kept so that the request can be replayed once
	 * the service connects.
	 */
	public void createGroup(int userid, List<Integer> users, Callback2<Integer, String> callback) {
		this.mResultCallback = callback;
		this.chatid = ConstantModel.getGroupId(userid).trim();
		this.mUserId = userid;
		this.mUserList = users;
		if (iCommunicationService != null) {
			try {
				iCommunicationService.createChatGroup(chatid, buildGroupTitle(userid, users),
						CollectionUtil.toArray(users));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts with the logged-in user's name and appends other members' names while the title is
	 * under 10 characters. Example: "Ann," then "Ann,Bob," (8), then "Ann,Bob,Cy," (11) stops
	 * further names. Ids equal to id are skipped, as are users with no UserInfo.
	 */
	private String buildGroupTitle(int id, List<Integer> users) {
		StringBuffer sb = new StringBuffer();
		sb.append(ECloudApp.i().getLoginInfo().getUsername());
		sb.append(",");
		for (Integer user : users) {
			if (user != id && sb.length() < 10) {
				UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(mContext, user);
				if (userInfo != null) {
					sb.append(userInfo.getUserName());
					sb.append(",");
				}
			}
		}
		// Drops the trailing comma. It always exists, because the own name is followed by one.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// A non-null user list means createGroup has already stored a request, so the request
			// is sent once the service becomes available.
			if (mUserList != null) {
				try {
					iCommunicationService.createChatGroup(chatid, buildGroupTitle(mUserId, mUserList),
							CollectionUtil.toArray(mUserList));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {

		@Override
		public void onGroupCreated(int result, String groupid) throws RemoteException {
			notifyResult(result, groupid);
		}

		@Override
		public void onGroupMemberEdit(int result, final String groupid) throws RemoteException {
			notifyResult(result, groupid);
		}

	};

	/**
	 * Runs on mHandler's thread so that the Toast and the callback run there rather than on the
	 * binder thread. A failure shows a Toast only when the context is an Activity.
	 */
	private void notifyResult(final int result, final String groupid) {
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				if (groupid.equals(CreateChatController.this.chatid)) {
					if (result != 0 && (mContext instanceof Activity)) {
						Toast.makeText(mContext,
								Result.ResultMessage.get(result), Toast.LENGTH_SHORT).show();
					}
					if (mResultCallback != null) {
						mResultCallback.callback(result, groupid);
					}
					// Clearing the callback after a matching result means a later result for the
					// same id reaches no one.
					mResultCallback = null;
				} else {
					// Results for other group ids are reported to the caller as code 8, and the
					// callback is kept.
					if (mResultCallback != null) {
						mResultCallback.callback(8, groupid);
					}
				}
			}

		});
	}
	
	/**
	 * Catching Exception also covers a service that never connected. Removing queued runnables and
	 * clearing the callback before unbinding keeps late results from reaching the caller.
	 */
	public void onDestroy() {
		try {
			iCommunicationService.unregisterGroupChat(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.removeCallbacksAndMessages(null);
		mResultCallback = null;
		mContext.unbindService(mServiceConnection);
	}
	
}
