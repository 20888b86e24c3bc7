/*
 * Declares the results of creating a group chat and of editing its members, each with an int
 * result and the group id; the Stub returns itself as binder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGroupChatCallback extends IInterface {
	void onGroupCreated(int result, String groupid) throws RemoteException;

	void onGroupMemberEdit(int result, String groupid) throws RemoteException;

	abstract class Stub extends Binder implements IGroupChatCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
