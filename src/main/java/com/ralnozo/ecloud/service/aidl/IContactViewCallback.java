/*
 * Declares one callback carrying the int result of a contact-info request; the Stub is a Binder
 * returning itself from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IContactViewCallback extends IInterface {
	void onGetContactInfo(int result) throws RemoteException;

	abstract class Stub extends Binder implements IContactViewCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
