/*
 * Binder callback carrying a sent message's integer result with its local message id;
 * implementations extend Stub, which is its own IBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IYhwyChatMessageCallback extends IInterface {
	void onMessageSent(int result, int localmsgid) throws RemoteException;

	abstract class Stub extends Binder implements IYhwyChatMessageCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
