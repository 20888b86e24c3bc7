/*
 * Binder callback carrying an edit's integer result; implementations extend Stub, which is its own
 * IBinder, and supply onEdited.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRoamDataEditCallback extends IInterface {
	void onEdited(int result) throws RemoteException;

	abstract class Stub extends Binder implements IRoamDataEditCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
