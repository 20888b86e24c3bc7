/*
 * Declares a single callback carrying the int login result; its Stub is a Binder returning itself
 * from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILoginCallback extends IInterface {
	void onLogin(int result) throws RemoteException;

	abstract class Stub extends Binder implements ILoginCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
