/*
 * Routes JPush broadcasts by their action. Registration, rich-push and connection events are only
 * logged. A received notification increases the badge count. It also posts a home-list refresh,
 * but only if the app is in the foreground, MainActivity is on top, the home fragment is showing
 * and the extra JSON has a non-empty url. An opened notification reads tab and url from the extra
 * JSON. It then reopens MainActivity on the IM tab, or opens HtmlViewActivity, or on Huawei
 * devices posts a sticky event for a subscriber to handle.
 */
package com.priderix.android.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.event.JumpHtmlViewEvent;
import com.priderix.android.event.RefreshHomeListEvent;
import com.priderix.android.fragment.FragmentHome;
import com.priderix.android.utility.BadgeUtils;
import com.priderix.android.utility.Logger;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @SuppressLint("ApplySharedPref")
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception in a branch is caught below and logged. This covers null extras,
        // missing JSON keys and a failed task lookup, so the notification then has no effect.
        try {
            Bundle bundle = intent.getExtras();
            // Every extra is dumped to the log before dispatch, so the log shows the raw payload
            // for every action, including unhandled ones.
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The registration id is only logged and is not stored anywhere.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt returns 0 when the id key is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                BadgeUtils mBadgeUtils = new BadgeUtils(context);
                // The badge is increased before the foreground checks, so every received
                // notification adds to it even when the app is in the background.
                mBadgeUtils.setBadgeNum();//增加消息标记
                //刷新主页
                if(!TahoeMOAApplication.isBackground){
                    if(isActivityTop(MainActivity.class,context)){
                        if(FragmentHome.isShow==true){
                            Logger.d(TAG, "[MyReceiver] 刷新首页");
                            String strEx = bundle.getString("cn.jpush.android.EXTRA");
                            JSONObject jsonEx = new JSONObject(strEx);
                            // A refresh is posted only for a non-empty url. For example, an extra
                            // of {"url":""} posts nothing.
                            if(!jsonEx.getString("url").isEmpty()) {
                                EventBus.getDefault().post(new RefreshHomeListEvent());
                            }
                        }
                    }
                }


            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
                String str = bundle.getString("cn.jpush.android.EXTRA");
                JSONObject ex = new JSONObject(str);
                // Every opened notification's extra must contain "tab". Without it, getInt throws
                // before the url branch is reached, and the notification has no effect.
                Logger.d(TAG,"tab: "+ex.getInt("tab"));
                if (ex.getInt("tab")==2){//点击通知进入im第二个tab
                    // A tab-2 notification opened while the app is in the foreground starts
                    // nothing.
                    if(TahoeMOAApplication.isBackground){
                        Intent mintent = new Intent(context, MainActivity.class);
                        mintent.putExtra("JUMP_TO_IM", ex.getInt("tab"));
                        // NEW_TASK is needed to start an activity from a receiver context.
                        // REORDER_TO_FRONT brings an existing MainActivity back instead of
                        // stacking a new one. The static MainActivity.isJump is set before the
                        // start.
                        mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainActivity.isJump=true;
                        context.startActivity(mintent);
                    }
                }else if(ex.getString("url")!=null&&!ex.getString("url").isEmpty()) {

                    String url = ex.getString("url");
                    // module_name is read with getString, so an extra that has a url but no
                    // module_name throws here and opens nothing.
                    String moduleName = ex.getString("module_name");


                    // On Huawei devices no activity is started here. The sticky event is kept by
                    // EventBus, so a subscriber that registers later still receives the url and
                    // module name.
                    if(Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                        EventBus.getDefault().postSticky(new JumpHtmlViewEvent(url,moduleName));
                    }else {
                        // If HtmlViewActivity is already on top, no new activity is started and
                        // the new url is not shown.
                        if (!isActivityTop(HtmlViewActivity.class, context)) {
                            Intent i = new Intent(context, HtmlViewActivity.class);
                            i.putExtra("gotoURL", url);
                            if (!moduleName.isEmpty()) {
                                i.putExtra("moduleName", moduleName);
                            } else {
                                i.putExtra("moduleName", "");
                            }
                            // CLEAR_TOP removes any activities above an existing HtmlViewActivity
                            // in the task so that this intent reaches it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        }
                    }
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // A missing connection flag is reported as false.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }catch (Exception e){
            Logger.e(TAG, "[MyReceiver] onReceive error: " + e);
        }

    }

    // 判断指定的Activity是否在栈顶
    private boolean isActivityTop(Class cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        String cmpNameTemp = runningTaskInfo.topActivity.getClassName();
        return cmpNameTemp.equals(cls.getName());
    }
    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA is skipped with an info log rather than parsed.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {

                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +  myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
