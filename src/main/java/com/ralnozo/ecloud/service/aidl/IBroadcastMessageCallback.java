/*
 * Declares the result callback for a sent broadcast message; its Stub is a Binder whose asBinder
 * returns the object itself.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBroadcastMessageCallback extends IInterface {
	void onMessageSent(int result, long srcMessageid) throws RemoteException;

	abstract class Stub extends Binder implements IBroadcastMessageCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
