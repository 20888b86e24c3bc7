/*
 * Binder callback carrying a group update's integer result with the group id and name;
 * implementations extend Stub, which is its own IBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateChatCallback extends IInterface {
	void onGroupUpdate(int result, String groupid, String groupname) throws RemoteException;

	abstract class Stub extends Binder implements IUpdateChatCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
