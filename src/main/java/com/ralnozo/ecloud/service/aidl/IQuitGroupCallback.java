/*
 * Declares the results of removing a member and of quitting a group, each as an int result plus
 * the group id; the Stub returns itself as binder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IQuitGroupCallback extends IInterface {
	void onRemoveMember(int result, String groupid) throws RemoteException;

	void onQuitGroup(int result, String groupid) throws RemoteException;

	abstract class Stub extends Binder implements IQuitGroupCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
