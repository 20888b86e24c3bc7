package com.priderix.android.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.R;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.dbDao.SettingDao;
import com.priderix.android.model.MessagePush;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns a batch of pushes into system notifications, one per module ID, skipping modules the user
 * switched off or that have no desktop entry.
 */
public class NotificationUtil {

    /**
     * 消息推送写入本地SharedPreferences
     *
     * 根据消息类型，设置不同的未读数目
     */

    private final String TAG="NotificationUtil";
    private List<MessagePush> pushs;
    private Context context;
    private SharedPreferences sp;
    private int userID;
    private SettingDao dao;
    private DesktopDao deskTopDao;

    public NotificationUtil(Context context, List<MessagePush> pushs) {
        this.pushs = pushs;
        this.context = context;
        this.sp = context.getSharedPreferences("TAHOE_SP",
                Context.MODE_PRIVATE);
        userID = LoginInfo.getCurrentUserID(context);
        dao = new SettingDao(context);
        deskTopDao = new DesktopDao(context);
    }

    public void send() {
       // Only the last push in the batch gets vibration, sound and the broadcast. If that last
       // push is skipped, no push in this batch gets them.
       for(int i=0;i<pushs.size();i++){
           /**
            * 如果设置为不推送，不进行操作
            */
           int moduleID = pushs.get(i).data.get("m");
           if (!SettingIsOpen(moduleID)) {
               continue;
           }
           /**
            * 如果数据库中没有对应模块，不进行操作
            */
           Desktop desktop = null;
           // A database error is only printed; desktop stays null and the push is skipped below.
           try {
               desktop = deskTopDao.getMessageDesktopAttr(moduleID);
           } catch (SQLException e) {
               e.printStackTrace();
           }
           if (desktop==null)
               continue;
           String msg=pushs.get(i).message;
           boolean vib=(i==(pushs.size()-1));
           String moduleName=desktop.getName();
           int tab=pushs.get(i).tab;
           createNotification(moduleID,msg,moduleName,tab,vib);
       }
    }

    /**
     * 判断是否设置了点动提示
     *
     * @param moduleID
     * @return True表示开启设置了点动提示，false表示没有设置提示
     */
    public boolean SettingIsOpen(int moduleID) {
        return dao.getIsOpen(moduleID);
    }

    /**
     * The notification ID is the module ID, so a newer push for the same module replaces the one
     * already shown.
     */
    public void createNotification(int moduleID, String msg,String moduleName,int tab,boolean vib) {
        Log.log(TAG,("moduleID="+moduleID+";msg="+msg+";moduleName="+moduleName+";tab="+tab+";userID="+userID+";vib="+vib));
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notification = new Notification.Builder(context);
        PendingIntent contentIntent;
        /**
         * 如果主程序处于后台状态
         */
        if (TahoeMOAApplication.isBackground()) {
            Intent intent = new Intent("action_message_receiver");
            contentIntent =PendingIntent.getActivity(context, 0, intent, 0);
            notification.setVibrate(new long[] { 0, 200, 300, 200 });
            notification.setDefaults(Notification.DEFAULT_SOUND);
            notification.setDefaults(Notification.DEFAULT_LIGHTS);
            notification.setContentIntent(contentIntent);
            notificationManager.notify(moduleID, notification.build());
            /**
             *  如果主程序处于前台状态
             */
        } else {
            // Per-user, per-module unread counter. For user 12 and module 5 the key is
            // "12sp_module_num5", and it goes up by one for each notification.
            int nowModulenum = sp.getInt(userID
                    + "sp_module_num" + moduleID, 0) + 1;
            sp.edit().putInt(userID + "sp_module_num" + moduleID, nowModulenum)
                    .commit();
            //保存一份该用户有通知的模块ID列表
            Set<String> set=new HashSet<String>(sp.getStringSet("sp_module_num" + userID, new HashSet<String>()));
            set.add(moduleID+"");
            sp.edit().putStringSet("sp_module_num" + userID, set)
                    .commit();
            // 通知图标 必须设置项
            notification.setSmallIcon(R.drawable.app_icon);
            notification.setTicker(msg);
            /**
             * 提示音与震动 每批消息只发送一次系统提示
             */
            if (vib) {
                notification.setVibrate(new long[] { 0, 200, 300, 200 });
                notification.setDefaults(Notification.DEFAULT_SOUND);
                notification.setDefaults(Notification.DEFAULT_LIGHTS);
                Intent intent = new Intent("action_message_receiver");
                context.sendBroadcast(intent);
            }
            notification.build().flags = Notification.FLAG_AUTO_CANCEL;
            // 设置打开该通知，该通知自动消失
            CharSequence contentTitle ="您有"+nowModulenum+"条"+ moduleName + "未读消息";
            CharSequence contentText = msg;
            Intent notificationIntent = new Intent();
            notificationIntent.setClass(context, MainActivity.class);
            notificationIntent.putExtra("Notification_TAG", true);
            notificationIntent.putExtra("tab", tab);
            // With flags 0, an existing PendingIntent for the same module is reused, so its extras
            // such as "tab" stay as they were first set.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置PendingIntent
            //设置requestCode为模块ID，保证同一个Activity或BroadCast可以发送多条不同未读消息PendingIntent
            contentIntent = PendingIntent.getActivity(context, moduleID,
                    notificationIntent, 0);
            notification.setContentTitle(contentTitle);
            notification.setContentText(contentText);
            notification.setContentIntent(contentIntent);
            notification.setAutoCancel(true);
            notificationManager.notify(moduleID,notification.build());
        }
    }
}
