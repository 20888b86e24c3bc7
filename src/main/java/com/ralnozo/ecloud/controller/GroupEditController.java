/*
 * Adds members to an existing group chat through CommunicationService and reports the result once
 * to a caller callback. addGroupMember stores the request and sends it at once if the service is
 * bound. Otherwise onServiceConnected sends it after registering mCallback. Results arrive on a
 * binder thread and are posted to mHandler, where notifyResult compares them with mGroupId. init
 * must run before the other methods, since they use the bound context.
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

import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.link.method.Callback2;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IGroupChatCallback;

public class GroupEditController {

	private Context mContext = null;
	private Callback2<Integer, String> mGroupCallback;
	private String mGroupId;
	private int[] mUserList;
	private ICommunicationService iCommunicationService;
	private Handler mHandler = new Handler();

	public void init(Context context) {
		this.mContext = context;
		mContext.bindService(new Intent(context, CommunicationService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Sends the group id, the fixed value 0 and the user ids. The same three values are stored so
	 * that onServiceConnected can repeat the call if the binding is not ready yet.
	 */
	public void addGroupMember(String groupid, int[] users, Callback2<Integer, String> callback) {
		this.mGroupCallback = callback;
		this.mGroupId = groupid;
		this.mUserList = users;
		if (iCommunicationService != null) {
			try {
				iCommunicationService.editChatGroupMember(groupid, 0, users);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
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
			// A stored user list means addGroupMember was called, and the same request is sent on
			// each connection.
			if (mUserList != null) {
				try {
					iCommunicationService.editChatGroupMember(mGroupId, 0, mUserList);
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
	 * Only a result whose group id equals mGroupId is treated as this request's outcome. A
	 * non-zero result shows a Toast when the context is an Activity, and the callback is then
	 * cleared. Results for other groups are passed on as code 8 without clearing the callback.
	 */
	private void notifyResult(final int result, final String groupid) {
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				if (groupid.equals(mGroupId)) {
					if (result != 0 && (mContext instanceof Activity)) {
						Toast.makeText(mContext,
								Result.ResultMessage.get(result), Toast.LENGTH_SHORT).show();
					}
					if (mGroupCallback != null) {
						mGroupCallback.callback(result, groupid);
					}
					mGroupCallback = null;
				} else {
					if (mGroupCallback != null) {
						mGroupCallback.callback(8, groupid);
					}
				}
			}

		});
	}
	
	/**
	 * Unregisters only if a service was connected. Pending posted results are removed after
	 * unbinding, so no queued result reaches the caller afterwards.
	 */
	public void onDestroy() {
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mContext.unbindService(mServiceConnection);
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
