/*
 * Handles push-connection events through one shared instance, inst, created by the nested Holder
 * class. Connect and disconnect events are logged both to logcat and through DBLog.
 */
package com.ralnozo.ecloud;

import android.content.Context;
import android.util.Log;

import com.ralnozo.ecloud.utils.DBLog;

public class HuaweiPushManager {
    private static class Holder {
        private static HuaweiPushManager holder = new HuaweiPushManager();
    }

    public static HuaweiPushManager inst = Holder.holder;

    private static final String TAG = HuaweiPushManager.class.getSimpleName();

    public void init(Context app) {

    }

    public void onConnected() {
        Log.i(TAG, "HuaweiApiClient 连接成功");
        DBLog.writeLoseMesage("HuaweiPushManager 连接成功");
        // Normal message delivery is enabled before the token request.
        setReceiveNormalMsg(true);
        getTokenAsyn();
    }

    private void getTokenAsyn() {
    }

    private void setReceiveNormalMsg(boolean enable) {
    }

    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "HuaweiApiClient 连接断开");
        DBLog.writeLoseMesage("HuaweiApiClient 连接断开");
    }

    public void logout() {
        // Errors while deleting the token are caught and printed, so logout never throws to its
        // caller.
        try {
            deleteToken();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteToken() {
    }

}
