/*
 * Declares the events a chat client receives: new, sent, received and failed messages, group
 * updates and quits, read notices and user status changes. Its Stub is a Binder returning itself
 * from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IChatMessageCallback extends IInterface {
	void onNewMessageArrive() throws RemoteException;

	void onMessageSent(int result, int localmsgid, int type) throws RemoteException;

	void onMessageReceive(int id, String chatid) throws RemoteException;

	void onSendFail() throws RemoteException;

	void onGroupUpdate(String groupid, String groupname) throws RemoteException;

	void onGroupQuit(int type) throws RemoteException;

	void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException;

	/**
	 * A raw Map: this interface fixes no key or value types.
	 */
	void onUserStatusChange(Map users) throws RemoteException;

	abstract class Stub extends Binder implements IChatMessageCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
