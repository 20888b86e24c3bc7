/*
 * Application subclass that, at process start, sets up crash handling, foreground/background
 * tracking, push, analytics and LeakCanary. It also keeps a list of activities that other code
 * adds to and removes from, so that screens can be finished in batches. init stores the static
 * instance and creates the Volley queue, so getAppContext and HuaXiaMOAVolley.getRequestQueue work
 * only after onCreate has reached it. A shared counter rises on each activity start and falls on
 * each stop; its changes from zero to one and back drive the isBackground flag.
 */
package com.priderix.android.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.squareup.leakcanary.LeakCanary;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.OALogUtil;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.manager.IMManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TahoeMOAApplication extends ECloudApp {
    public final String TAG = "TahoeMOAApplication";
    public ArrayList<Activity> acts;
    public static TahoeMOAApplication applicationContext;
    public static boolean isBackground = false;
    public static boolean CAN_EVENT = true;
    /**
     * Number of activities started but not yet stopped.
     */
    public static int count = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        // 本应用有钱包：打开 IM 聊天菜单里的红包入口
        IMManager.getInstance().isRpOpen = true;
        initCrashhandle();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the 0-to-1 change counts as coming to the foreground; starting a second
                // screen moves 1 to 2 silently.
                if (count == 0) {
                    OALogUtil.w(TAG, "**********切到前台**********");
                    Log.log("vergo", "**********切到前台**********");
                    isBackground = false;
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A value of -1 skips the preference reset, as no user is logged in.
                int uid = LoginInfo.getCurrentUserID(activity);
                if(uid != -1){
                    SharedPreferences sharedPreferences = getSharedPreferences("TAHOE_SP",Context.MODE_PRIVATE);
                    // Each stored id names a counter key; for example, uid 7 and id "3" reset
                    // "7sp_module_num3" to 0. The set is then removed, so later resumes find
                    // nothing to reset.
                    Set<String> nID = sharedPreferences.getStringSet("sp_module_num"+uid,new HashSet<String>());
                    for(String id : nID){
                        if(!TextUtils.isEmpty(id)){
                            // The parsed value is discarded; a non-numeric id throws
                            // NumberFormatException here.
                            Integer.parseInt(id);
                            sharedPreferences.edit().putInt(uid + "sp_module_num" + id,0).commit();
                        }
                    }
                    sharedPreferences.edit().remove("sp_module_num"+uid).commit();
                }
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Runs on every activity resume, so all of the app's notifications are cleared
                // whenever any screen comes back.
                notificationManager.cancelAll();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                count--;
                if(count==0){
                    OALogUtil.w(TAG, "**********切到后台**********");
                    Log.log("vergo", "**********切到后台**********");
                    isBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        init();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // In the LeakCanary analyzer process, install is skipped; since this is the last step, the
        // return skips nothing else.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        } else {
            LeakCanary.install(this);
        }
    }
    private void initCrashhandle() {
        //在Application这里注册
        CrashHandle crashHandler = CrashHandle.getInstance();
        crashHandler.init(getApplicationContext());
    }
    /**
     * Computed from the counter, not from the isBackground field: it returns true whenever count
     * is non-zero.
     */
    public static boolean isBackground(){
           return count == 0?false:true;
    }

    private void init() {

        acts = new ArrayList<Activity>();
        applicationContext = this;
        HuaXiaMOAVolley.init(applicationContext);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can load.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return applicationContext;
    }


    public void addActivity(Activity act) {

        acts.add(act);
        Log.log(TAG, "Activity进栈" + acts.size());
        OALogUtil.w(TAG, "添加页面" + act.getLocalClassName());

    }


    public void removeActivity(Activity act) {

        // Removing an activity that is not in the list does nothing.
        if (acts.contains(act)) {
            OALogUtil.w(TAG, "移除页面" + act.getLocalClassName());
            Log.log(TAG, "Activity栈内" + acts.size());
            acts.remove(act);
            Log.log(TAG, "Activity出栈" + acts.size());
        }
    }

    public void finishAllActivity() {
        // Iterates from the top down. finish does not remove entries here; they leave the list
        // only through removeActivity.
        for (int i = acts.size()-1; i>=0;i--){
            Activity act = acts.get(i);
            if(act!=null){
                act.finish();
            }
        }
    }
    public void finishWebActivity() {
        // Keeps indexes 0 and 1; with five entries, it finishes indexes 4, 3 and 2.
        for (int i = acts.size()-1; i>=2;i--){
            Activity act = acts.get(i);
            if(act!=null){
                act.finish();
            }
        }
    }

    public void finishWebActivityForCount(int count){
        int last_index=acts.size()-1;
        // With five entries and count 2, last_index is 4 and f_index is 2, so indexes 4 and 3 are
        // finished. A count above size minus one falls back to finishWebActivity.
        int f_index = last_index-count;
        if(count>acts.size()-1){
            finishWebActivity();
        }else{
            for (int i = acts.size()-1; i>f_index;i--){
                Activity act = acts.get(i);
                if(act!=null){
                    act.finish();
                }
            }
        }
    }

    public void finishNoMainActivity(){
        Activity act = null;
        Log.log(TAG,"关掉所有非MainActivity");
        for (int i = acts.size()-1; i>=0 ;i--){
            // Only the entry at the last index is left running; every other entry is finished.
            if(i!=acts.size()-1){   //非MainActivity
                act = acts.get(i);
                if(act!=null){
                    act.finish();
                }
            }

        }
    }

    public void finishHtmlViewActivity() {
        for (int i = acts.size()-1; i>=0 ;i--){
            // Finishes HtmlViewActivity entries wherever they are in the list; null entries fail
            // instanceof and are skipped.
            if(acts.get(i) instanceof HtmlViewActivity) {
                Activity act = acts.get(i);
                act.finish();
            }
        }
    }


}
