/*
 * Binder callback delivering a raw Map of user statuses in one call; implementations extend Stub,
 * which returns itself from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IUserStatusCallback extends IInterface {
	void onUserStatusChange(Map userStatus) throws RemoteException;

	abstract class Stub extends Binder implements IUserStatusCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
