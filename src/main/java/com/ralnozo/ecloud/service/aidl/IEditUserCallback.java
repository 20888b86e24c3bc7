/*
 * Declares one callback reporting a user-info edit with a result, the edit type and its content;
 * the Stub returns itself as its binder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEditUserCallback extends IInterface {
	void onSuccess(int result, int type, String content) throws RemoteException;

	abstract class Stub extends Binder implements IEditUserCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
