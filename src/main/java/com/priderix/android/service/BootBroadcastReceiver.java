/*
 * Starts the notice service through Utils.startNoticeService on every broadcast this receiver
 * gets, without checking the intent's action, then logs at error level.
 */
package com.priderix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = "BootBroadcastReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.startNoticeService(context);
        Log.e(TAG, "开机自动服务自动启动.....");
    }
}
