/*
 * Handles push-service callbacks. A new token is logged, saved under "hwtoken" in the app's
 * private preferences and rebroadcast with type 1. Pass-through messages and connection state are
 * only logged.
 */
package com.ralnozo.ecloud.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.utils.DBLog;

/**
 * 华为PUSH消息接收器
 **/

public class HuaweiReceiver{
	public final static String TAG = "HuaweiReceiver";
	private SharedPreferences mPrefs;
	
	public void onToken(Context context, String token, Bundle extras) {
		// extras must be non-null, since it is read before anything else.
		String belongId = extras.getString("belongId");
		String content = "belongId为:" + belongId;
		Log.i(TAG, content);
		Log.i(TAG, "Token为:" + token);
		DBLog.writeLoseMesage("HuaweiReceiver Token为:"+token);
		// The preferences file name comes from the packagename string resource, and commit writes
		// it synchronously.
		mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		mPrefs.edit().putString("hwtoken", token).commit();
		Intent intent = new Intent();
		intent.setAction("com.wanda.ecloud.im.huaweitoken");
		intent.putExtra("type", 1);
		intent.putExtra("token", token);
		context.sendBroadcast(intent);
	}
	
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
	    try {
	    	String content = new String(msg, "UTF-8");
			Log.i(TAG, "收到PUSH透传消息,消息内容为:" + content);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        // Returns false whether or not decoding succeeded.
        return false;
	}
	
	public void onPushState(Context context, boolean pushState) {
		Log.i("TAG", "Push连接状态为:" + pushState);
	}
}
