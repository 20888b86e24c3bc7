/*
 * Moves AIDL onEdited calls from the binder thread onto mHandler, which calls the overridable
 * onEdited(int) with the result code on the looper of the thread that created this object.
 */
package com.ralnozo.ecloud.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.ralnozo.ecloud.service.aidl.IRoamDataEditCallback;

public class RoamDataEditCallback {
public static final int LISTEN_ACTION = 1;
	
	public void onEdited(int result){
		
	}
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case LISTEN_ACTION:
				onEdited(msg.arg1);
				break;
			}
		}
		
	};
	public IRoamDataEditCallback callback = new IRoamDataEditCallback.Stub() {
		
		@Override
		public void onEdited(int code) throws RemoteException {
			// The code travels in arg1; handleMessage reads it back.
			Message.obtain(mHandler, LISTEN_ACTION, code, 0).sendToTarget();
			
		}
	};
}
