/*
 * Declares one callback reporting a schedule publish with a result, the schedule id and an
 * operation type; the Stub returns itself as its binder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPublicshSheduleCallback extends IInterface {
	void onPublisSchedule(int result, String scheduleId, int operType) throws RemoteException;

	abstract class Stub extends Binder implements IPublicshSheduleCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
