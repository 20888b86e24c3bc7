/*
 * Binder callback carrying a delete's integer result together with a schedule id; implementations
 * extend Stub, which returns itself from asBinder.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScheduleDeleteCallback extends IInterface {
	void onDelete(int result, String scheduleId) throws RemoteException;

	abstract class Stub extends Binder implements IScheduleDeleteCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
