/*
 * Declares the two events of the Yhby chat channel, a received message and a read notice. Its Stub
 * is a Binder returning itself from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IChatYhbyMessageCallback extends IInterface {
	void onMessageReceive(int userid, String chatid) throws RemoteException;

	void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException;

	abstract class Stub extends Binder implements IChatYhbyMessageCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
