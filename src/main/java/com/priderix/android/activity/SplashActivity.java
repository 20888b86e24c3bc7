/*
 * Runs the launch screen. It may show a cached or server-chosen full-screen ad while, in parallel,
 * it checks the app version and picks the login screen or the main screen. For an auto-login user
 * it first refreshes the profile and the contact data. The two tracks meet through adStatus,
 * isCheckOK, isAdClicked and the shared intent: passToLogin and passToMain fill intent and set
 * isCheckOK, and setADImageCheck or handler message 300 start it only once the ad is absent or
 * finished and its page is not open. Network callbacks, timers and the unzip thread report back by
 * posting codes to mHandler, and codes 104, 302, 2002 and 3 all fall back to toMainOrLogin.
 */
package com.priderix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.TableUtils;
import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.Logic.ADimageLogic;
import com.priderix.android.Logic.CheckVersionLogic;
import com.priderix.android.Logic.ContactAllLogic;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.Logic.HomeLogic;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.Logic.MyProfileLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.control.MOAVersion;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.ADImageEntity;
import com.priderix.android.model.ADImageListEntity;
import com.priderix.android.model.ContactsJsonParseEntity;
import com.priderix.android.model.GestureLockEntity;
import com.priderix.android.model.HomeEntity;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.MyProfileEntity;
import com.priderix.android.model.response.CheckVersionResult;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.ADUtility;
import com.priderix.android.utility.AssetsDatabaseManager;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Downloader;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;
import com.priderix.android.utility.UpdateContactDeptThread;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.ADModuleView;
import com.priderix.android.view.DialogRelativeLayout;
import com.priderix.android.view.NoticeModuleView;
import com.umeng.analytics.MobclickAgent;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import pl.droidsonroids.gif.GifImageView;

/**
 * app, isNeedLogin, the preference helpers (getSave*Data, saveData, getSP) and the dialog helpers
 * used below are not declared here and come from the superclass chain.
 */
public class SplashActivity extends BaseActivity {

    private RelativeLayout layout_splash;
    private Timer requestAdTimer;
    /**
     * Created in setADImge only when an ad image is actually put on screen; the click handlers
     * cancel it, since the ad views only become visible after it exists.
     */
    private Timer skipTimer;
    private GifImageView iv_ad;
    private Button bt_skip;
    private DialogRelativeLayout layout_dialog;

    private LoginInfo loginInfo;
    /**
     * Request code for the ad web page. onActivityResult compares against the literal 300, which
     * is the same value; it also equals handler code 300, but the two are separate channels.
     */
    private final int INTENT_TAG_ADWEB = 300;
    public final String TAG = "SplashActivity";

    /**
     * Ad states: UNINIT before any lookup, NO_AD when neither the cache nor the server gave one,
     * SHOWING while the image and skip button are up, HAS_SHOWN once it ended, was skipped or
     * clicked, or failed to load. REQUEST_TIMEOUT is set only by RequestAdTimerTask.
     */
    private static final int AD_STATUS_UNINIT = 1001;
    private static final int AD_STATUS_REQUEST_TIMEOUT = 1002;
    private static final int AD_STATUS_NO_AD = 1003;
    private static final int AD_STATUS_SHOWING = 1004;
    private static final int AD_STATUS_HAS_SHOWN = 1005;

    /**
     * Written both from Timer threads (SkipTimerTask) and from the UI thread, and read by
     * setADImageCheck and the ad-request callback.
     */
    private int adStatus = AD_STATUS_UNINIT;
    /**
     * Becomes true in passToLogin and passToMain once intent holds the destination; cleared when
     * the splash actually starts it from setADImageCheck or message 300.
     */
    private boolean isCheckOK = false;
    /**
     * True while the ad web page started for result is open; it stops message 300 and the
     * HAS_SHOWN branch of setADImageCheck from leaving, so onActivityResult does the navigation
     * instead.
     */
    private boolean isAdClicked = false;
    /**
     * Starts as an empty entity so the analytics maps built on click, skip or timer can read an id
     * before any ad is chosen.
     */
    private ADImageEntity adImageEntity = new ADImageEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log(TAG, "开始");

        // When the system only brought an existing task forward, this copy closes at once and
        // skips everything else, including the CAN_EVENT change at the end.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The tab extra defaults to 1, so Notification_TAG records whether it was present at all;
        // that lets a real tab 1 be told apart from a missing extra.
        GlobalPamas.Notification_TAB = getIntent().getIntExtra("tab", 1);
        GlobalPamas.Notification_TAG = getIntent().hasExtra("tab");

        // False means the welcome pages were never completed; the splash then hands over to
        // WelcomeActivity and does none of the ad or login work.
        boolean isLoadDemo = getSaveBooleanData("wel", false);
        if (!isLoadDemo) {
            Intent intentlogo = new Intent(SplashActivity.this, WelcomeActivity.class);
            startActivity(intentlogo);
            finish();
        } else {

            View view = View.inflate(getApplicationContext(), R.layout.activity_splash, null);
            setContentView(view);

            layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
            layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

            iv_ad = (GifImageView) findViewById(R.id.iv_ad);
            bt_skip = (Button) findViewById(R.id.bt_skip);
            layout_dialog = (DialogRelativeLayout) findViewById(R.id.layout_dialog);

            iv_ad.setOnClickListener(clickListener);
            bt_skip.setOnClickListener(clickListener);

            isNeedLogin = false;

            // Restores cached hotline and update_pass values; getProfile later overwrites them
            // only when the server returns different ones.
            Constants.hotline = getSaveStringData("hotline", "");
            Constants.update_pass = getSaveStringData("update_pass", "");

            saveData("gesturelock_time", -1L);

            // The ad lookup starts before the version check so the ad can cover the network
            // round-trips; the two tracks then race and meet in setADImageCheck.
            getADimage();

            checkFirstLogin();

        }

        // Kept false for the life of the splash; onDestroy sets it back to true.
        TahoeMOAApplication.CAN_EVENT = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user came back from the ad page. If the destination is already chosen, it is started
        // and all activities are closed. Otherwise the ad is hidden, and the later passToLogin or
        // passToMain reaches setADImageCheck with HAS_SHOWN and isAdClicked now false, so it
        // leaves from there.
        if (requestCode == 300) {
            isAdClicked = false;
            if (isCheckOK) {
                startActivity(intent);
                app.finishAllActivity();
            }else {
                iv_ad.setVisibility(View.GONE);
                bt_skip.setVisibility(View.GONE);

                layout_splash = (RelativeLayout) findViewById(R.id.layout_splash);
                // Reapplies the same full-screen flags set in onCreate after the other activity
                // has been in front.
                layout_splash.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Both buttons record an analytics event carrying the ad id and the action ("click" or "skip")
     * before doing anything else.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.iv_ad:

                    HashMap<String,String> map = new HashMap<>();
                    map.put("ads_is",""+adImageEntity.id);
                    map.put("action","click");
                    MobclickAgent.onEvent(app,"full_screen_ads",map);

                    String url = adImageEntity.ad_url;
                    // An ad with no link does nothing on click apart from the analytics event; its
                    // skip timer keeps running.
                    if (!TextUtils.isEmpty(url)){
                        // Cancelling the timer and marking HAS_SHOWN before opening the page stops
                        // SkipTimerTask from posting 300 while the page is open. isAdClicked keeps
                        // setADImageCheck from navigating underneath it.
                        skipTimer.cancel();
                        adStatus = AD_STATUS_HAS_SHOWN;

                        isAdClicked = true;
                        Intent intenWeb = new Intent(app, HtmlViewActivity.class);
                        intenWeb.putExtra("gotoURL",adImageEntity.ad_url);
                        intenWeb.putExtra("moduleName",adImageEntity.ad_desc);
                        intenWeb.putExtra("isgetsetting",false);
                        intenWeb.putExtra("isSendWX", true);

                        startActivityForResult(intenWeb, INTENT_TAG_ADWEB);

                        // Reports the click to the server after the page has been launched.
                        ADimageLogic adLogic = new ADimageLogic();
                        adLogic.adclicks(adImageEntity.id);
                    }
                    break;
                case R.id.bt_skip:

                    HashMap<String,String> u_map = new HashMap<>();
                    u_map.put("ads_is",""+adImageEntity.id);
                    u_map.put("action","skip");
                    MobclickAgent.onEvent(app,"full_screen_ads",u_map);

                    // If the destination is ready, the splash leaves now. Otherwise the ad is
                    // hidden and the pending passToLogin or passToMain navigates through the
                    // HAS_SHOWN branch of setADImageCheck.
                    skipTimer.cancel();
                    adStatus = AD_STATUS_HAS_SHOWN;
                    if (isCheckOK) {
                        startActivity(intent);
                        app.finishAllActivity();
                    }else {
                        iv_ad.setVisibility(View.GONE);
                        bt_skip.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    /**
     * Built without a Looper argument, so it binds to the thread creating the activity and every
     * case runs on the UI thread; that also serializes the resul_size counting. Codes: 2 unzip,
     * 104/302/2002/3 fall back to toMainOrLogin, 105 desktop, 106 update thread, 2001 push time,
     * GET_HOME module done, 301 load modules, 300 ad finished.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 103:
                    int nowprogress = msg.arg1;
                    break;
                case 2: //下载成功  进行解压
                    // Unzipping and importing run on their own thread to keep the database work
                    // off the UI thread; the outcome comes back as 104 or 106.
                    Thread mThread = new Thread(ziprunnable);
                    mThread.start();
                    break;

                case 104:
                    dismissDialog();
                    toMainOrLogin();
                    break;
                case 105: //获取工作台数据
                    getDeskTop();
                    break;
                case 106: //全部导入成功后开始更新
                    UpdateContactDeptThread updateContactDeptThread = new UpdateContactDeptThread(getApplicationContext(), mHandler);
                    updateContactDeptThread.start();
                    break;

                case 302:
                    // Resets the module counter so a failed home load leaves no partial count,
                    // then falls back to the local login decision.
                    resul_size = 0;
                    dismissDialog();
                    toMainOrLogin();
                    break;

                case 2001:

                    // Carries the newest message time from MessageUtil.saveMessage, stored per
                    // user so the next byDate request in getHome starts from it. It relies on
                    // Constants.loginInfo, which pass sets before getProfile.
                    String time = msg.obj.toString();
                    if (!TextUtils.isEmpty(time)){
                        saveData("msg_push_time"+Constants.loginInfo.userID,time);
                    }

                    break;

                case 2002:
                    dismissDialog();
                    toMainOrLogin();
                    break;

                case 3:
                    toMainOrLogin();
                    break;

                case GET_HOME:

                    // Each module posts one GET_HOME. When the count reaches list.size() (taken
                    // before any removal), the dropped modules are removed and the rest are saved
                    // as JSON with a timestamp. Example: three server modules plus the 901 end
                    // marker give size 4, so the fourth message triggers the save and passToMain.
                    resul_size++;
                    if (resul_size == list.size()){
                        // Removal has to come after the size check, because removing first would
                        // change the target the count is compared with.
                        list.removeAll(del_list);

                        Gson gson = new Gson();
                        String slist = gson.toJson(list);

                        saveData("homeList" + Constants.loginInfo.userID, slist);
                        String hometime = Utils.dateToString(new Date(), "yyyy-MM-dd HH:mm");
                        saveData("home_push_time_diff" + Constants.loginInfo.userID, hometime);

                        resul_size = 0;

                        passToMain();

                    }

                    break;

                case 301:
                    getHomeList();
                    break;

                case 300:
                    // The ad ended through its timer, a failed image or a request timer. If the
                    // destination is ready and the ad page is not open, the splash leaves now;
                    // otherwise it only hides the ad views and setADImageCheck leaves later.
                    Log.log(TAG, "isCheckOK = " + isCheckOK);
                    if (!isAdClicked && isCheckOK) {
                        startActivity(intent);
                        finish();
                        // Cleared after launching, so a later 300 finds isCheckOK false and only
                        // hides views instead of starting the destination again.
                        isCheckOK = false;
                    }else {
                        iv_ad.setVisibility(View.GONE);
                        bt_skip.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Sizes from the last full import: persons, departments and their total. The total and the
     * department count are handed to the DAOs together with the handler.
     */
    private int zippersons = 0;
    private int zipdepts = 0;
    private int zipcoun = 0;
    /**
     * Archive name from versionnumSucess; the unzip thread opens Constants.PATH_ALLZIP_DIR +
     * zipName.
     */
    public String zipName;

    /**
     * 解压通讯录全量包并重新导入人员和部门
     */
    Runnable ziprunnable = new Runnable() {
        @Override
        public void run() {
            // Every non-directory entry is appended to this one buffer, so several files in the
            // archive would be joined into a single string before parsing.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String zipPath = Constants.PATH_ALLZIP_DIR + zipName;
            ZipFile zf = null;
            ZipInputStream zin = null;
            try {
                // Entries are listed through the ZipInputStream but read through
                // ZipFile.getInputStream; the FileInputStream chain is closed together with zin.
                zf = new ZipFile(zipPath);
                InputStream in = new BufferedInputStream(new FileInputStream(zipPath));
                zin = new ZipInputStream(in);
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null) {
                    if (!ze.isDirectory()) {
                        InputStream br = zf.getInputStream(ze);
                        byte[] b = new byte[1024];
                        int len = 0;
                        while ((len = br.read(b)) != -1) {
                            baos.write(b, 0, len);
                            baos.flush();
                        }
                        br.close();
                    }
                }
                zin.closeEntry();
                String json = new String(baos.toByteArray(), "utf-8");
                baos.close();
                Gson gson = new Gson();
                ContactsJsonParseEntity result = gson.fromJson(json, ContactsJsonParseEntity.class);

                DatabaseHelper helper = DatabaseHelper.getInstance();
                if (helper == null) {
                    helper = DatabaseHelper.getInstance(getApplicationContext());
                }
                // Both tables are dropped and recreated so the import replaces every contact and
                // department instead of merging. A parse failure above jumps to 104 before this
                // point and leaves the old tables untouched.
                TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
                TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
                TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);

                // Example: 40 departments and 500 persons give zipcoun 540. Departments are
                // written with start 0 and persons with start 40, both with total 540 and the
                // handler.
                zippersons = result.persons.size();
                zipdepts = result.depts.size();
                zipcoun = zippersons + zipdepts;
                mHandler.sendEmptyMessage(102);

                ContactDao contactDao = new ContactDao(SplashActivity.this);
                DeptDao deptDao = new DeptDao(SplashActivity.this);
                deptDao.addDept2(result.depts, 0, zipcoun, mHandler);
                contactDao.addContact2(result.persons, zipdepts, zipcoun, mHandler);
                // This time is what isAll sends on the next launch to ask whether a full package
                // is needed.
                saveData("update_contact_time", result.time);

                Message m = mHandler.obtainMessage();
                m.what = 106;
                mHandler.sendMessage(m);
            } catch (Exception e) {
                Message m = mHandler.obtainMessage();
                m.what = 104;
                mHandler.sendMessage(m);
                e.printStackTrace();
            } finally {
                FileHelper.close(zin);
                FileHelper.close(zf);
            }
        }
    };

    /**
     * Runs on the Timer thread and posts 300 in both branches; it marks TIMEOUT only when an ad
     * lookup had already set a status other than UNINIT.
     */
    class RequestAdTimerTask extends TimerTask{

        @Override
        public void run() {
            if (adStatus==AD_STATUS_UNINIT){
                Log.log("adtag","ad timer完毕，广告状态：uinit");
                mHandler.sendEmptyMessage(300);
            }else {
                Log.log("adtag","ad timer完毕，广告状态："+adStatus);
                adStatus = AD_STATUS_REQUEST_TIMEOUT;
                mHandler.sendEmptyMessage(300);
            }
        }
    }

    /**
     * Fires stand_time seconds after the ad appeared. It records an "over" event and marks the ad
     * finished, then posts 300 so the handler continues on the UI thread.
     */
    class SkipTimerTask extends TimerTask{
        @Override
        public void run() {
            HashMap<String,String> map = new HashMap<>();
            map.put("ads_is",""+adImageEntity.id);
            map.put("action","over");
            MobclickAgent.onEvent(app,"full_screen_ads",map);

            adStatus = AD_STATUS_HAS_SHOWN;
            mHandler.sendEmptyMessage(300);
        }
    }

    /**
     * Shows an ad only from a local file named by the MD5 of its image URL under Constants.AD_PHOT
     * and never downloads it here. A missing file posts 300 with HAS_SHOWN so the flow is not held
     * up.
     */
    private void setADImge(){
        String adImgUrl = adImageEntity.ad_img_src;
        String adImgUrlMD5 = Utils.encryptByMD5(adImgUrl);
        String adImgPath = Constants.AD_PHOT+adImgUrlMD5;

        File file = new File(adImgPath);

        if (!file.exists()){
            adStatus = AD_STATUS_HAS_SHOWN;
            mHandler.sendEmptyMessage(300);
        }else {
            // The show time and the incremented GlobalPamas.adShowNum are saved per ad id before
            // the image is decoded, so they count even when decoding then fails.
            saveData("adtime"+adImageEntity.id, Utils.getTimeLong());

            saveData("adshow"+adImageEntity.id, ++GlobalPamas.adShowNum);
            // The decoded bitmap only checks that the file is a readable image. Display goes
            // through the file URI so GifImageView can play animated files.
            Bitmap bitmap = BitmapFactory.decodeFile(adImgPath);
            if(bitmap != null){
                try {
                    iv_ad.setImageURI(Uri.fromFile(file));
                    iv_ad.setVisibility(View.VISIBLE);
                    bt_skip.setVisibility(View.VISIBLE);

                    skipTimer = new Timer();
                    SkipTimerTask skipTimerTask = new SkipTimerTask();
                    // stand_time is in seconds: a stand_time of 3 schedules the task after 3000
                    // ms.
                    skipTimer.schedule(skipTimerTask, adImageEntity.stand_time * 1000);

                    ADimageLogic adLogic = new ADimageLogic();
                    adLogic.adshowcount(adImageEntity.id);

                } catch (Exception e) {
                    e.printStackTrace();

                    // The unusable cached file is deleted so the next launch does not try it
                    // again.
                    file.delete();

                    adStatus = AD_STATUS_HAS_SHOWN;
                    mHandler.sendEmptyMessage(300);
                }
            } else {
                adStatus = AD_STATUS_HAS_SHOWN;
                mHandler.sendEmptyMessage(300);
            }
        }
    }

    /**
     * Called once the destination is set. UNINIT, TIMEOUT and NO_AD leave at once; SHOWING waits
     * for message 300; HAS_SHOWN leaves unless the ad page is open, in which case onActivityResult
     * leaves.
     */
    private void setADImageCheck(){
        switch (adStatus){
            case AD_STATUS_UNINIT:
                Log.log(TAG,"check完毕，广告状态：uninit");
                startActivity(intent);
                isCheckOK = false;
                finish();
                break;
            case AD_STATUS_REQUEST_TIMEOUT:
                Log.log(TAG,"check完毕，广告状态：timeout");
                startActivity(intent);
                isCheckOK = false;
                finish();
                break;
            case AD_STATUS_NO_AD:
                Log.log(TAG,"check完毕，广告状态：no ad");
                isCheckOK = false;
                startActivity(intent);
                finish();
                break;
            case AD_STATUS_SHOWING:
                Log.log(TAG,"check完毕，广告状态：showing");
                break;
            case AD_STATUS_HAS_SHOWN:
                Log.log(TAG,"check完毕，广告状态：has shown");
                if (!isAdClicked){
                    startActivity(intent);
                    isCheckOK = false;
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cached ad list under "admag" is tried first, and ADUtility.analyzeAD picks one from it
     * using the preferences, or returns null. The server is then asked in every case.
     */
    private void getADimage(){
        String sp_adMsg = getSaveStringData("admag",null);
        if (sp_adMsg==null){
            adStatus = AD_STATUS_NO_AD;
        }else {
            Gson gson = new Gson();
            ADImageListEntity adistMsg = gson.fromJson(sp_adMsg,ADImageListEntity.class);

            ADUtility adUtility = new ADUtility();
            ADImageEntity msg = adUtility.analyzeAD(adistMsg,this,getSP());
            if (msg==null){
                adStatus = AD_STATUS_NO_AD;
            }else {
                adStatus = AD_STATUS_SHOWING;
                adImageEntity = msg;

                setADImge();

            }
        }

        ADimageLogic adimage = new ADimageLogic(){
            @Override
            public void getADSucess(int isShow, ADImageEntity adMsg) {
                super.getADSucess(isShow, adMsg);

                Log.log(TAG,"广告请求成功 isShow = "+isShow);

                // Once the request has timed out the splash may already have left, so a late
                // answer is ignored; so is one after the splash has left, or while the cached ad
                // is on screen or has been shown (it would show and count it again).
                if (adStatus==AD_STATUS_NO_AD && !isFinishing()){
                    // With isShow 0 and the destination already chosen, setADImageCheck leaves
                    // straight away. With isShow 1 the server's ad is shown through the same
                    // local-file path as a cached one.
                    if (isShow==0){
                        adStatus = AD_STATUS_NO_AD;

                        if (isCheckOK) {
                            setADImageCheck();
                        }
                    }else if (isShow==1){
                        adStatus = AD_STATUS_SHOWING;
                        adImageEntity = adMsg;
                        setADImge();
                    }
                }
            }
        };
        adimage.getAD(this);
    }

    /**
     * Reads first_Import_database and continues with checkVersion whichever value it holds.
     */
    public void checkFirstLogin() {
        Log.log("SplashActivity", "checkFirstLogin");
        boolean first = getSaveBooleanData("first_Import_database", true);
        if (first){
            checkVersion();
        }else {
            checkVersion();
        }
    }

    /**
     * 拷贝数据库到data/data目录下
     */
    public void copyDataBase() {
        // The manager has to be initialised before getManager can return it; the bundled database
        // is then opened by name.
        AssetsDatabaseManager.initManager(getApplication());// 初始化数据库管理器

        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();// 获取数据库管理器
        mg.getDatabase("TahoeMobileOA.db");// 获取相应的数据库

    }

    /**
     * Reads the whole "all" asset into memory, parses it as contacts JSON, inserts persons and
     * then departments, and shows a confirmation. Only an IOException is caught here.
     */
    public void loadAllDataOrmlite() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = getAssets().open("all", AssetManager.ACCESS_BUFFER);
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = in.read(b)) != -1) {
                baos.write(b, 0, len);
                baos.flush();
            }
            String json = new String(baos.toByteArray(), "utf-8");
            baos.close();
            Gson gson = new Gson();
            ContactsJsonParseEntity result = gson.fromJson(json, ContactsJsonParseEntity.class);
            ContactDao contactDao = new ContactDao(this);
            DeptDao deptDao = new DeptDao(this);
            contactDao.addContact(result.persons);
            deptDao.addDept(result.depts);
            showConfirmDialog("预制数据库成功");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileHelper.close(in);
        }
    }

    /**
     * 检查版本
     */
    public void checkVersion() {
        Log.log("SplashActivity", "checkVersion");
        // Success goes on to judgeVersion. Failure dismisses the progress dialog and shows the
        // server's error and message through showConfirmFinishDialog.
        CheckVersionLogic ckLogic = new CheckVersionLogic() {
            @Override
            public void updateUIBySucess(CheckVersionResult result) {
                judgeVersion(result);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                showConfirmFinishDialog(result.error, result.msg, SplashActivity.this);
            }
        };
        ckLogic.check();
    }

    /**
     * 判断是否需要更新
     *
     * @param result
     */
    private void judgeVersion(CheckVersionResult result) {
        // Both overridden outcomes, upgrade declined for now and already newest, continue into
        // pass().
        MOAVersion version = new MOAVersion(this, result) {
            @Override
            public void TemporarilynotUpgrade() {
                pass(); //有新版本
            }

            @Override
            public void isNewestVersion() {
                pass(); //无新版本
            }
        };
        version.check();
    }

    /**
     * 检查token是否过期
     *
     * @param expire
     */
    @SuppressLint("SimpleDateFormat")
    public boolean checkTokenExpire(String expire) {
        Log.log("SplashActivity", "检查token是否过期");
        // Both sides are cut to minute precision, since the current time is formatted and then
        // parsed back. Example: expiry at 10:05 and now 10:04:59 give 10:04, a difference of 60000
        // ms, so not expired; at 10:05:30 the difference is 0, so expired. An unparseable expiry
        // also counts as expired.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String curTime = df.format(new Date());
        boolean isExpire;
        try {
            Date expireTime = df.parse(expire);
            Date current = df.parse(curTime);
            long dValue = expireTime.getTime() - current.getTime();
            if (dValue > 0) {
                isExpire = false;
            } else {
                isExpire = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            isExpire = true;
        }
        return isExpire;
    }

    /**
     * 根据自动登录状态判断是否enter app or enter login page
     */
    public void pass() {
        // A missing saved user, or one without auto-login, goes to the login screen. An auto-login
        // user either goes to login or, otherwise, starts the profile, contacts and desktop
        // refresh.
        LoginDao dao = new LoginDao(this);
        loginInfo = dao.getCurrentUser();
        if (loginInfo == null) {
            passToLogin(false);
        } else {
            if (loginInfo.isAutoLogin == 1) {
                // Defaults to 0 here but to 1 in toMainOrLogin. A stored login_time of 0 is
                // replaced by now, so the window is measured from the first launch that finds
                // none.
                int autoDate = getSaveIntData("auto_login_date", 0);
                long loginTime = getSaveLongData("login_time", 0);
                if (loginTime==0){
                    loginTime = Utils.getTimeLong();
                    saveData("login_time",loginTime);
                }

                // Goes to login when autoDate is positive and Utils.isTimeExceedD(loginTime,
                // autoDate) returns false; every other case continues with the data refresh.
                if (autoDate > 0 && !Utils.isTimeExceedD(loginTime, autoDate)) {
                    passToLogin(true);
                } else {
                    // Keeps the later of the stored time and Utils.getMessageTime() by
                    // String.compareTo, which follows time order only when both strings share one
                    // fixed-width format.
                    String spmsgtime = getSaveStringData("msg_push_time"+loginInfo.userID, "0");
                    String msgtime = Utils.getMessageTime();
                    if (spmsgtime.compareTo(msgtime) < 0) {
                        saveData("msg_push_time"+loginInfo.userID, msgtime);
                    }
                    // Must be set before getProfile, because later handler cases and getHome build
                    // preference keys from its userID.
                    Constants.loginInfo = loginInfo;
                    getProfile();
                }
            } else {
                passToLogin(false);
            }
        }
    }

    public void isAll() {
        ContactAllLogic contactAllLogic = new ContactAllLogic() {
            @Override
            public void isAllSucess(String result) {
                // "0" means an incremental update is enough. Any other answer asks versionnum for
                // the name of the full archive.
                if (result.equals("0")) {   //增量更新的情况下无需判断
                    UpdateContactDeptThread updateContactDeptThread = new UpdateContactDeptThread(getApplicationContext(), mHandler);//增量更新通讯录
                    updateContactDeptThread.start();
                } else {
                    versionnum();
                }
            }

            @Override
            public void isAllError(RequestBaseResult result) {
                dismissDialog();
                toMainOrLogin();
            }

            @Override
            public void versionnumSucess(String response) {
                // If that archive is already on disk, the update thread starts directly and no
                // unzip or re-import happens.
                zipName = response;

                File file = new File(Constants.PATH_ALLZIP_DIR + zipName);
                if (file.exists() && file.isFile()) { //判断文件是否存在
                    UpdateContactDeptThread updateContactDeptThread = new UpdateContactDeptThread(getApplicationContext(), mHandler);
                    updateContactDeptThread.start();
                } else {
                    // Old archives are cleared before downloading; handler case 2 then unzips the
                    // new one.
                    Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                    downloaderAllzip(mHandler, response);
                }
            }

            @Override
            public void versionnumError(RequestBaseResult result) {
                dismissDialog();
                toMainOrLogin();
            }
        };
        // The time of the last full import, or GlobalPamas.DEFALUT_TIME if none was stored.
        String update_contact_time = getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME);
        contactAllLogic.isAll(update_contact_time);

    }

    /**
     * Points intent at LoginActivity with an isAutoLogin extra of true, marks the check as done,
     * and leaves the timing to setADImageCheck.
     */
    protected void passToLogin(boolean isAutoLogin) {
        dismissDialog();
        intent.setClass(this, LoginActivity.class);
        intent.putExtra("isAutoLogin", true);
        isCheckOK = true;
        setADImageCheck();
    }

    protected void passToMain() {
        dismissDialog();

        // is_face is saved by getProfile. When the user's face data file is missing, it is
        // downloaded on a background task, and navigation does not wait for it.
        int isFace = getSaveIntData("is_face", 0);
        if (isFace == 1) {
            LoginDao loginDao = new LoginDao(this);
            LoginInfo info = loginDao.getCurrentUser();
            final String currentUser = info.userName;
            String faceTXT = Constants.FACE_PATH + "/" + currentUser + ".data";
            File face = new File(faceTXT);
            if (!face.exists()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        Downloader loader = new Downloader();
                        loader.downloadFaceData(false, currentUser, GlobalPamas.DOWNLOAD_FACE_URL + "?person_id_mdm=" + currentUser);
                        return null;
                    }
                }.execute();
            }
        }
        // The shared intent is retargeted, and setADImageCheck decides whether to start it now or
        // after the ad.
        intent.setClass(this, MainActivity.class);
        isCheckOK = true;
        setADImageCheck();
    }

    /**
     * intent to Main page
     */
    private void intentToMain() {
        // Starts MainActivity directly and does not consult the ad state; both COMPANY branches
        // set the same class.
        dismissDialog();
        if (GlobalPamas.COMPANY.equals("1")) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
    /**
     * logged in pass self check go to target page
     */
    public void toMainOrLogin() {
        // Fallback after failures. Unlike pass it makes no network calls: it defaults
        // auto_login_date to 1 and checks the saved token expiry locally, and an expired token
        // goes to login.
        LoginDao dao = new LoginDao(this);
        loginInfo = dao.getCurrentUser();
        if (loginInfo == null) {
            passToLogin(false);
        } else {
            if (loginInfo.isAutoLogin == 1) {
                int autoDate = getSaveIntData("auto_login_date", 1);
                long loginTime = getSaveLongData("login_time", 0);
                if (loginTime==0){
                    loginTime = Utils.getTimeLong();
                    saveData("login_time",loginTime);
                }
                if (autoDate > 0 && !Utils.isTimeExceedD(loginTime, autoDate)) {
                    passToLogin(true);
                } else {
                    if (checkTokenExpire(loginInfo.tokenExpire)) {
                        passToLogin(false);
                    } else {
                        passToMain();
                    }
                }
            } else {
                passToLogin(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the skip timer stops SkipTimerTask from posting 300 to a destroyed activity;
        // CAN_EVENT is restored here.
        super.onDestroy();
        Log.log("SplashActivity","结束");
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        TahoeMOAApplication.CAN_EVENT = true;
    }

    /**
     * Collects modules to drop. The GET_HOME case removes them from list only after every module
     * has reported.
     */
    List<HomeModuleEntity> del_list = new ArrayList<>();
    private final int GET_HOME = 205;
    private int resul_size = 0;
    /**
     * Every module has to produce exactly one GET_HOME through setUI, or a 302, because otherwise
     * the count never reaches list.size() and passToMain is never reached.
     */
    private void getHomeList(){

        for (int i = 0 ; i < list.size(); i++) {
            HomeModuleEntity entity = list.get(i);

            // Hidden modules are dropped but still counted.
            if (entity.is_hide==1){
                del_list.add(entity);
                setUI();
                continue;
            }

            switch (entity.type) {
                case 1:
                    if (entity.native_mark.equals("todo")) {
                        List<MessageModel> msgmode = new ArrayList<>();
                        MessageOperateDao dao = new MessageOperateDao(getApplicationContext());
                        List<MessageModel> ll = dao.getOAMessage(1, Constants.loginInfo.userID, 1L, 3L, false);
                        msgmode.addAll(ll);
                        if (msgmode.size() > 0) {
                            HomeModuleEntity hm = new HomeModuleEntity();
                            // hm now refers to entity itself, so the messages are added to that
                            // entity's own list, which is then set back at index i.
                            hm = entity;
                            hm.homeList.toDoModule.addAll(msgmode);
                            list.set(i, hm);
                        } else {
                            del_list.add(entity);
                        }

                        setUI();

                    }else {

                        // finalI lets the asynchronous callback replace the module at the index it
                        // was loaded for.
                        final int finalI = i;
                        HomeLogic logic = new HomeLogic(entity){
                            @Override
                            public void updateUIBySucess(HomeModuleEntity hm, String result) {

                                try {
                                    // native_mark decides the JSON shape: "ad" is a list of
                                    // ADModule, "module" a list of string ids, "news" a list of
                                    // NoticeModule. An empty list, an unknown mark or a parse
                                    // error drops the module.
                                    if (hm.native_mark.equals("ad")) {
                                        Gson gson = new Gson();
                                        hm.homeList.adModule = gson.fromJson(result,
                                                new TypeToken<List<ADModuleView.ADModule>>() {
                                                }.getType());

                                        if (hm.homeList.adModule.size() > 0) {
                                            list.set(finalI, hm);
                                        } else {
                                            del_list.add(hm);
                                        }
                                    } else if (hm.native_mark.equals("module")) {

                                        hm.homeList.ids = new Gson().fromJson(result, new TypeToken<List<String>>() {
                                        }.getType());

                                        if (hm.homeList.ids.size() > 0) {
                                            list.set(finalI, hm);
                                        } else {
                                            del_list.add(hm);
                                        }

                                    } else if (hm.native_mark.equals("news")) {
                                        Gson gson = new Gson();
                                        hm.homeList.noticeModule = gson.fromJson(result,
                                                new TypeToken<List<NoticeModuleView.NoticeModule>>() {
                                                }.getType());
                                        if (hm.homeList.noticeModule.size() > 0) {
                                            list.set(finalI, hm);
                                        } else {
                                            del_list.add(hm);
                                        }
                                    } else {
                                        del_list.add(hm);
                                    }
                                } catch (Exception e){
                                    del_list.add(hm);
                                    e.printStackTrace();
                                }

                                setUI();
                            }

                            @Override
                            public void updateUIByError(RequestBaseResult result) {
                                // A network failure on any single module aborts the whole home
                                // load through 302.
                                super.updateUIByError(result);
                                Message msg = new Message();
                                msg.what = 302;
                                mHandler.sendMessage(msg);
                            }
                        };
                        logic.getModule(entity.api_address);
                    }
                    break;
                // Type 2 modules and the 901 end marker are kept as they are.
                case 2:
                    setUI();
                    break;
                case 901:
                    setUI();
                    break;
                default:
                    del_list.add(entity);
                    setUI();
                    break;
            }

        }
    }
    
    /**
     * Only posts GET_HOME so the handler can count one more finished module.
     */
    public void setUI(){
        Message msg = new Message();
        msg.what = GET_HOME;
        mHandler.sendMessage(msg);
    }

    /**
     * 启动获取首页数据
     */
    private List<HomeModuleEntity> list = new ArrayList<>();
    /**
     * Fetches new messages first and the home modules only after they have been saved.
     */
    private void getHome(){
        HomeLogic logic = new HomeLogic(){
            @Override
            public void updateUIHomeSucess(HomeEntity result) {
                super.updateUIHomeSucess(result);

                if (result==null){
                    Message msg = new Message();
                    msg.what = 302;
                    mHandler.sendMessage(msg);
                }else {
                    // The type-901 end marker makes list non-empty, so at least one GET_HOME is
                    // always posted even when the server sends no modules.
                    list = result.data;
                    HomeModuleEntity end = new HomeModuleEntity();
                    end.type = 901;
                    list.add(end);
                    Message msg = new Message();
                    msg.what = 301;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                super.updateUIByError(result);

                Message msg = new Message();
                msg.what = 302;
                mHandler.sendMessage(msg);
            }
        };

        MessagesLogic msgLogic = new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagesResult result) {
                
                // saveMessage gets the handler and the codes 2001 and 2002 to report with; the
                // home request starts immediately after it.
                MessageUtil.saveMessage(getApplicationContext(), result, mHandler, 2001, 2002);

                logic.getHome();

            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                
                mHandler.sendEmptyMessage(2002);
                
            }
        };
        // Uses GlobalPamas.MESSAGE_TIME when no push time is stored for this user.
        String date = getSaveStringData("msg_push_time"+ Constants.loginInfo.userID, GlobalPamas.MESSAGE_TIME);
        msgLogic.byDate(date);

    }
    
    /**
     * Shared destination intent: filled by passToLogin and passToMain, and started from
     * setADImageCheck, message 300, the skip button or onActivityResult.
     */
    Intent intent = new Intent();
    /**
     * The desktop result itself is ignored: success goes to passToMain, failure posts 104.
     */
    private void getDeskTop(){
        DesktopLogic workPlatformLogic = new DesktopLogic() {
            @Override
            public void updateUIBySucess(String result) {
                passToMain();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                Message msg = new Message();
                msg.what = 104;
                mHandler.sendMessage(msg);
            }
        };
        workPlatformLogic.workPlatform(getApplicationContext());
    }

    private void getProfile(){
        MyProfileLogic mProfileLogic = new MyProfileLogic(this) {
            @Override
            public void updateUIBySucess(MyProfileEntity result) {
                // The contact sync starts before the settings are saved, and it runs even when the
                // profile result is null.
                isAll();
                if (result != null) {
                    GestureLockEntity gestureLockEntity = new GestureLockEntity();

                    saveData("gesturelock_time", -1L);
                    SettingFest.jobLevel = result.level_auth;
                    saveData("level_auth" + BaseConstants.loginInfo.userID, result.level_auth);

                    if (result.gesture != null) {
                        GestureLockEntity gesture = result.gesture;
                        // Saves the gesture secret and the whole gesture as JSON; when the profile
                        // has no gesture, both keys are removed so an old lock is not applied.
                        saveData("gesturelock", gesture.secret_key);
                        saveData("module_list_lock", new Gson().toJson(gesture));
                    } else {
                        getSP().edit().remove("gesturelock").commit();
                        getSP().edit().remove("module_list_lock").commit();
                    }
                    saveData("sp_is_login_out", false);
                    saveData("reset_todo", result.reset_todo);
                    saveData("auto_login_date", result.auto_login_date);
                    saveData("is_face", result.is_face);
                    saveData("CurrentUser", result.person_id_mdm);
                    // Writes to preferences only when the value actually changed.
                    if (!result.hotline.equals(Constants.hotline)) {
                        Constants.hotline = result.hotline;
                        saveData("hotline", Constants.hotline);
                    }
                    if (!result.update_pass.equals(Constants.update_pass)) {
                        Constants.update_pass = result.update_pass;
                        saveData("update_pass", Constants.update_pass);
                    }
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                // A profile failure posts 104, so toMainOrLogin decides from the locally saved
                // token instead.
                Message msg = new Message();
                msg.what = 104;
                mHandler.sendMessage(msg);
            }
        };
        mProfileLogic.profile();
    }
}
