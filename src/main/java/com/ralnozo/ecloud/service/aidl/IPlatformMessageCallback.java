/*
 * Declares two platform-message events: a notice with the sender and a message id, and a reply
 * carrying a transaction id of the int type sendPlatformMsg takes.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPlatformMessageCallback extends IInterface {
	void onPlatformMessageNotice(String fromuser, long id) throws RemoteException;

	void onPlatformMessageRsp(int transactionid) throws RemoteException;

	abstract class Stub extends Binder implements IPlatformMessageCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
