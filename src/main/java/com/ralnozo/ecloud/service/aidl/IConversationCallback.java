/*
 * Declares the conversation-list events: a chat arriving with its content and times, a group title
 * or notice update, leaving a group, a full reload, and user status changes as a raw Map. The Stub
 * returns itself from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IConversationCallback extends IInterface {
	void onChatArrived(String chatid, String content, int chattime, int contenttype, int grouptime) throws RemoteException;

	void onUpdateGroupTitle(String groupid, String groupname, String notice, int moditime, int type) throws RemoteException;

	void onGroupQuit(String groupid) throws RemoteException;

	void onReload() throws RemoteException;

	void onUserStatusChange(Map userStatus) throws RemoteException;

	abstract class Stub extends Binder implements IConversationCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
