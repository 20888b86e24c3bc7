/*
 * Binder callback with two calls that each carry a schedule id, one for a schedule notice and one
 * for its deletion; implementations extend Stub, which returns itself from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScheduleNoticeCallback extends IInterface {
	void onScheduleNotice(String scheduleId) throws RemoteException;

	void onScheduleDeleteNotice(String scheduleId) throws RemoteException;

	abstract class Stub extends Binder implements IScheduleNoticeCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
