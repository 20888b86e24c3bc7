/*
 * Polls the server for pushed messages on a repeating two-minute alarm while the user is logged
 * in. Each start schedules the next alarm and requests messages newer than the per-user last time
 * stored in TAHOE_SP. A successful reply advances that time and posts notifications. Certain error
 * codes set the "sp_is_login_out" flag. Every request path ends in stopSelf. onDestroy schedules
 * the alarm again unless the logout flag is set, so that flag is what ends the cycle.
 */
package com.priderix.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.model.response.MessagePushResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.NotificationUtil;
import com.priderix.android.utility.Utils;

public class NoticeService extends Service {

    private final String TAG = NoticeService.class.getSimpleName();

    /**
     * 2 * 60 * 1000 = 120000 ms between polls.
     */
    private long timeInMillis = 2 * 60 * 1000;//2分钟
    /**
     * The same id is passed to every startAlarm4Service call, in both onStartCommand and
     * onDestroy.
     */
    private int pendingReqId = 89059;
    private SharedPreferences sp;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // sp must be ready before onStartCommand and onDestroy, because both read the logout flag
        // from it.
        sp = getSharedPreferences("TAHOE_SP", MODE_PRIVATE);
        super.onCreate();
        Log.log(TAG, "Service-onCreate()！");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!sp.getBoolean("sp_is_login_out", false)) {
            // When Constants.isMoni is true, the service neither schedules an alarm nor polls, and
            // it does not stop itself here.
            if (!Constants.isMoni) {
                Utils.startAlarm4Service(this, timeInMillis, pendingReqId);
                getNoticePush();
            }
        } else {
            NoticeService.this.stopSelf();
        }
        Log.log(TAG, "Service-onStartCommand()！");
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;//service后台运行但是用户登出就不能启动了,
    }

    private void getNoticePush() {
        final int userID = LoginInfo.getCurrentUserID(this);

        final MessagesLogic mLogic = new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagePushResult resu) {
                if (resu != null) {
                    Log.log("MessagesLogic","轮询成功！"+resu.Messages.size());
                    // The key includes the user id, so each user on the device keeps a separate
                    // last-fetch time.
                    sp.edit().putString("sp_message_push_last_time" + userID, resu.LastTime).commit();
                    NotificationUtil mNotificationUtil = new NotificationUtil(NoticeService.this, resu.Messages);
                    mNotificationUtil.send();
                }
                NoticeService.this.stopSelf();

            }

            @Override
            public void updateUIByError(RequestBaseResult resu) {
                // The listed codes mark the user as logged out, which stops further alarms. Any
                // other code is only logged before the service stops.
                switch (resu.error){
                    case 100000:
                    case 100001:
                    case 100005:
                    case 100008:
                    case 100013:
                        sp.edit().putBoolean("sp_is_login_out", true).commit();
                }
                Log.log("MessagesLogic",resu.msg);
                NoticeService.this.stopSelf();
            }
        };
        String time = Utils.getMessageTime();
        String spNptime = sp.getString("sp_message_push_last_time" + userID, "0");
        // The stored time is raised to the current message time whenever it sorts lower as a
        // string. On the first run, the default "0" is replaced whenever time sorts after it. The
        // read that follows therefore returns the later of the two values.
        if (spNptime.compareTo(time) < 0) {
            sp.edit().putString("sp_message_push_last_time" + userID, time).commit();
        }
        time = sp.getString("sp_message_push_last_time" + userID, time);
        LoginDao lDao = new LoginDao(this);
        String token = lDao.getToken();
        // Without a saved token no request is sent and the service stops, although onDestroy still
        // schedules the next alarm.
        if (!TextUtils.isEmpty(token)) {
            mLogic.push(time);
        } else {
            NoticeService.this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // The alarm is scheduled again on every destroy, including the stopSelf calls after
        // success, error or a missing token, unless the user is flagged as logged out.
        if (!sp.getBoolean("sp_is_login_out", false)) {
            Utils.startAlarm4Service(this, timeInMillis, pendingReqId);
        }
        Log.log(TAG, "Service-onDestroy()！");
        super.onDestroy();
    }

}
