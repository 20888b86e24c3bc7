/*
 * Background service that keeps one call-state listener registered with the telephony service
 * while it runs. onCreate sets isRunning and registers the listener; onStartCommand forwards the
 * ringing broadcast that started the service; onDestroy unregisters the listener and clears the
 * flag.
 */
package com.priderix.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 来电显示：监听来电状态，来电号码在通讯录中时显示来电人信息（CustomPhoneStateListener）
 */
public class PhoneListenService extends Service {
    /** 服务在运行时为 true，AutoStartReceiver 据此不再重复启动 */
    public static boolean isRunning = false;

    private TelephonyManager telephonyManager;
    private CustomPhoneStateListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        listener = new CustomPhoneStateListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 由来电广播启动时，广播里的来电号码交给监听处理（监听注册前的这次来电）
        if (intent != null && TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null) {
                listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number);
            }
        }
        // Sticky: if the system kills the process, the service is recreated with a null intent,
        // which the check above accepts.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE removes the listener, so it stops receiving call states once the service is
        // gone.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        isRunning = false;
        super.onDestroy();
    }
}
