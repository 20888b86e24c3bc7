/*
 * Keeps one shared manager that binds to CommunicationService, runs a two-stage IM login and
 * reports outcomes as broadcasts. initIMManager binds the service. onServiceConnected then calls
 * imLogin, which initializes the messenger factory on a worker thread and posts the outcome to
 * managerHandler. The handler saves the server settings, starts the service, registers
 * mLoginCallback and calls login on another thread; the callback broadcasts the final code. A
 * ContentObserver on the chat table, avatar and group-chat waits (threads blocking on a Vector
 * until a callback or timeout), cache sizing and cleanup, and preference setters share the same
 * context, settings and service reference.
 */
package com.ralnozo.ecloud.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.ralnozo.ecloud.CommonActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.NetworkUtil;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.communication.impl.ECloudMessengerFactory;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.FileHelperActivity;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.method.Callback;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IEditUserCallback;
import com.ralnozo.ecloud.service.aidl.IGroupChatCallback;
import com.ralnozo.ecloud.service.aidl.ILoginCallback;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.AlbumDownLoad;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.L;
import com.ralnozo.ecloud.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Holds the app-wide context, bound service proxy, credentials and login flags that every method
 * below reads.
 */
@SuppressLint("HandlerLeak")
public class IMManager implements IMInterface {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static IMManager manager;

    private static final String TAG="IMManager";
    /**
     * Carries the login outcome in the "code" extra: 0 from a successful service login, 9 when
     * messenger initialization fails, or Result.RESULT_SYSTEM_OVERLOAD.
     */
    public static final String INTENT_ACTION_IMLOGIN = "com.wanda.ecloud.im.login";
    public static final String INTENT_ACTION_HICK = "com.wanda.ecloud.im.kick";
    /**
     * Carries the avatar file path in the "image" extra; an empty string means the download
     * failed.
     */
    public static final String INTENT_ACTION_PORTRAIT = "com.wanda.ecloud.im.getportrait";
    /**
     * Carries the avatar upload result in "code": 0 on success, 1 on failure or when the 30 s wait
     * expires.
     */
    public static final String INTENT_ACTION_PORTRAIT_EDIT = "com.wanda.ecloud.im.setportrait";
    public static final String INTENT_ACTION_UNREAD = "com.im.ljth.im.unread";
    public static final String ACTION_HUAXIA_REFRESH_RECEVIER = "com.wx.huaxia.refreshrecevier.action";
    public static final String ACTION_HUAXIA_LOGIN = "com.im.ljth.login";
    public static final String ACTION_HUAXIA_TO_OA_USERINFO_RECEVIER = "com.im.ljth.oauerinfo.action";
    public static final String ACTION_HUAXIA_NET_MEETING_RECEVIER = "com.im.ljth.netmeeting.action";
    public static final String ACTION_HUAXIA_GETAVATAR = "com.im.ljth.getavatar.action";
    public static final String HUAXIA_USERIDS = "userids";
    public static final String HUAXIA_CHATID = "chatid";
    public static final String GROUD_CREATORID = "creatorid";
    public static final String HUAXIA_FORWARD = "forward";
    public static final String ACTION_USER_LOGIN_REPEAT = "com.ralnozo.ecloud.login.repeat";

    public static final String INTENT_ACTON = "Fragment";
    public static final String INTENT_ACTON_VIEW = "ConversationFragment";
    public static final String INTENT_ACTON_FROM_OA = "isFromOA";
    public static final String ACTION_HUAXIA_FORWARD_RECEVIER = "com.wx.huaxia.forward.action";
    public static final String ACTION_HUAXIA_CONTACT_RECEVIER = "com.im.ljth.contactrecevier.action";

    private Class<? extends Activity> mainFragment = null;

    private Class<? extends Activity> mOALaunchActivity = null;

    /**
     * managerHandler routes on msg.arg1 using these values and reads the result from msg.what, so
     * the two fields are the reverse of what their local names in the handler suggest.
     */
    private static final int MESSAGE_ARG1_IMLOGIN = 1;
    private static final int MESSAGE_ARG1_UNREAD = 3;
    private static final int MESSAGE_ARG1_ALUMB = 2;
    private static final int MESSAGE_ARG1_ALUMB_EDIT = 4;

    private ICommunicationService iCommunicationService;
    private NewChatMessageListener chatMessageListener;
    private ChatGroupHandler chatGroupHandler;
    private ChatGroupThread chatGroupThread;
    private Context context;
    private SharedPreferences settings;

    /**
     * Group id that mCallback matches incoming results against and that ChatGroupHandler puts into
     * the chat intents.
     */
    private String chatid;

    private boolean mIsNotify = true;
    private boolean isInit = false;
    private boolean isRefreshingContacts;
    /**
     * Highest full-contact-update timestamp already offered to the user; imLogin resets it to 0,
     * so the first notice after each login shows the dialog again.
     */
    private int entireUpdateTimestamp;
    private String name;
    private String pass;
    /**
     * True while a messenger initialization started by imLogin is in flight; a second imLogin in
     * that window returns 8, and managerHandler clears it when the result arrives.
     */
    private boolean isLogin;
    private ProgressDialog progressDialog;

    private ChatServiceConnection mServiceConnection;
    private ECloudApp app;

    /**
     * Waits for albumuploadCallback to report an avatar upload result or for its timeout to
     * expire.
     */
    private AlbumUploadTimeoutThread timeoutThread;

    private Activity activity;

    public boolean isRpOpen = false;

    /**
     * context stays null until initIMManager runs, so calls that use context or settings need
     * initIMManager first.
     */
    private IMManager() {
        super();
        context = null;
        chatMessageListener = null;
        app = ECloudApp.i();
        timeoutThread = null;
        activity = null;

        isRefreshingContacts = false;
        entireUpdateTimestamp = 0;
        isLogin = false;
    }

    /**
     * The first caller also creates managerHandler, whose no-argument Handler constructor binds to
     * the calling thread's Looper, so that thread must have one.
     */
    public static IMManager getInstance() {
        if (manager == null) {
            manager = new IMManager();
        }
        return manager;
    }

    /**
     * Stores the credentials and launch activity, then binds CommunicationService; the login
     * itself starts only when ChatServiceConnection.onServiceConnected fires and calls imLogin.
     */
    public void initIMManager(Context context, String username, String password, Class<? extends Activity> launchActivity) {
        DBLog.writeLoseMesage("IMManager initIMManager(): enter");
        isInit=false;
        if (!isInit) {
            isInit = true;
            mOALaunchActivity = launchActivity;
            name = username;
            pass = password;
            // Unbinds the earlier connection from the earlier context so that repeated
            // initialization does not leave a second binding alive.
            if (mServiceConnection != null && this.context != null) {
                this.context.unbindService(mServiceConnection);
            }
            this.context = context;
            // The preferences file name comes from the packagename string resource; imLogin,
            // imLogout and the sync methods read and write this same file.
            settings = context.getSharedPreferences(context.getResources().getString(R.string.packagename), 0);
            Intent i = new Intent(context, CommunicationService.class);
            mServiceConnection = new ChatServiceConnection();
            // BIND_AUTO_CREATE creates the service if it is not running, so the connection
            // callback can arrive even on a cold start.
            context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

            // Unregisters any earlier observer before registering a new one, so only one observer
            // delivers chat-table changes.
            if (chatMessageListener != null) {
                this.context.getContentResolver().unregisterContentObserver(chatMessageListener);
            }
            chatMessageListener = new NewChatMessageListener(managerHandler);
            this.context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatMessageListener);
        }
    }

    public Class<? extends Activity> getOALaunchActivity() {
        return mOALaunchActivity;
    }

    public Class<? extends Activity> getMainFragment() {
        return this.mainFragment;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Watches the chat table and posts an unread-count message on every change.
     */
    private static class NewChatMessageListener extends ContentObserver {

        /**
         * The same handler is passed to super, so onChange runs on its thread, and it also
         * receives the posted message.
         */
        private Handler handler;

        public NewChatMessageListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * Every change under Chat.CONTENT_URI (descendants included) posts what=0 with
         * arg1=MESSAGE_ARG1_UNREAD to managerHandler.
         */
        @Override
        public void onChange(boolean selfChange) {
            System.out.println("----------------\u6d88\u606f\u6709\u53d8\u4e86");
            Message msg;
            msg=handler.obtainMessage();
            msg.what = 0;
            msg.arg1 = MESSAGE_ARG1_UNREAD;
            handler.sendMessage(msg);

        }

    }

    /**
     * Returns 0 when the "started" flag is set and the app is already connected, 8 when another
     * login is still initializing, or 100 once the background initialization has started; the real
     * outcome arrives later as an INTENT_ACTION_IMLOGIN broadcast.
     */
    @Override
    public int imLogin(String username, String password, boolean isCombineTerminal) {

        int result = 0;

        if (!isInit) {
            try {
                DBLog.writeLoseMesage("IMManager imLogin(): IMManager isn\u2019t initialized");
                throw new Exception("IMManager isn\u2019t initialized");


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        L.test("IM LOGIN");
        // Reloads the preferences from the current context, since initIMManager may have replaced
        // it.
        settings = context.getSharedPreferences(context.getResources().getString(R.string.packagename), 0);

        if (chatMessageListener != null) {
            this.context.getContentResolver().unregisterContentObserver(chatMessageListener);
        }
        chatMessageListener = new NewChatMessageListener(managerHandler);
        this.context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatMessageListener);


        LogUtil.i(TAG, "imLogin---------------------------------start");
        entireUpdateTimestamp = 0;
        name = username;
        pass = password;
        DBLog.writeLoseMesage("IMManager imLogin(): enter");
        L.test("IMManager imLogin(): enter");
        // "started" is cleared by imLogout and read by getAppLinkStatus; here it decides whether a
        // fresh login is needed.
        boolean mStarted = settings.getBoolean("started", false);
        settings.edit().putBoolean("sysboot", false).commit();

        // Clears the stored invalid-user marker so a previous rejection does not carry into this
        // attempt.
        settings.edit().remove("invaliduser").commit();
        L.test("\u5f00\u59cb\u521d\u59cb\u5316....");

        if (mStarted && ECloudApp.i().isConnect()) {
            LogUtil.S(TAG, "IM\u8fde\u63a5\u6210\u529f....Result.RESULT_SUCCESS");
            return result;
        } else {
            L.test("isLogin: " + isLogin);

            if (isLogin) {
                L.test("login repeat");
                return 8;
            }

            // Set before the thread starts so that a call arriving while initialization runs takes
            // the return-8 branch above.
            isLogin = true;

            L.test("\u521d\u59cb\u5316\u670d\u52a1\u5668...");

            // initService runs off the calling thread, and its boolean result is posted back as
            // what=1 (success) or what=0 (failure), with arg1=MESSAGE_ARG1_IMLOGIN selecting the
            // handler branch.
            new Thread(new Runnable() {
                public void run() {
                    L.test(String.format("init IMManager %s", name));
                    ECloudMessengerFactory messengerFactory = ECloudMessengerFactory.getInstance();
                    messengerFactory.setUser(name);
                    boolean ret = messengerFactory
                            .initService(context);
                    Message msg;
                    if (ret) {
                        msg = managerHandler.obtainMessage(1, MESSAGE_ARG1_IMLOGIN, 0);
                        managerHandler.sendMessage(msg);
                    } else {
                        msg = managerHandler.obtainMessage(0, MESSAGE_ARG1_IMLOGIN, 0);
                        managerHandler.sendMessage(msg);
                    }
                }
            }).start();

            result = 100;
            return result;
        }
    }

    /**
     * Login result from the service: stores the credentials on success and broadcasts the result code.
     */
    private ILoginCallback.Stub mLoginCallback = new ILoginCallback.Stub() {
        @Override
        public void onLogin(int result) throws RemoteException {
            DBLog.writeLoseMesage("\u767b\u5f55\u8fd4\u56de\u7801:" + result);
            // Only result 0 stores the credentials and clears the logout flag; the database copy
            // of the login info is skipped while isLoginAndWait is set.
            if (result == 0) {
                ECloudApp app = ECloudApp.i();
                app.getLoginInfo().setLoginName(name);
                app.getLoginInfo().setLoginPassword(pass);
                app.setLogout(false);
                if (!ECloudApp.i().isLoginAndWait) {
                    OrganizationDAO dao = OrganizationDAO.getInstance();
                    dao.SaveLoginInfo(app.getLoginInfo().getUserid(), app.getLoginInfo().getUsercode(),
                            app.getLoginInfo().getCompanyid(), name, pass, true);
                }
            }
            // Every result code, success or failure, is rebroadcast unchanged under
            // INTENT_ACTION_IMLOGIN.
            Intent intent = new Intent();
            intent.setAction(INTENT_ACTION_IMLOGIN);
            intent.putExtra("code", result);
            context.sendBroadcast(intent);
            DBLog.writeLoseMesage("IMManager mLoginCallback result:" + result);
            // The callback removes itself after one result; managerHandler registers it again on
            // the next successful initialization.
            iCommunicationService.unregisterLoginCallback(mLoginCallback);
        }
    };

    /**
     * Dispatches on msg.arg1 (the MESSAGE_ARG1_* value) and treats msg.what as the result;
     * MESSAGE_ARG1_UNREAD matches no case and falls to default.
     */
    private Handler managerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int type = msg.arg1;
            int arg1 = msg.what;
            switch (type) {
                case MESSAGE_ARG1_IMLOGIN:
                    // Resets the overload flag on every initialization result so that an earlier
                    // overload does not persist.
                    ECloudApp.i().setServerOverload(false);
                    Intent intent1;
                    if (arg1 == 1) { // init succeed
                        ECloudMessengerFactory messengerFactory = ECloudMessengerFactory
                                .getInstance();
                        // server overloaded
                        if (messengerFactory.getAccessResult() == Result.RESULT_SYSTEM_OVERLOAD) {
                            ECloudApp.i().setServerOverload(true);
                            intent1 = new Intent();
                            intent1.setAction(INTENT_ACTION_IMLOGIN);
                            intent1.putExtra("code", Result.RESULT_SYSTEM_OVERLOAD);
                            context.sendBroadcast(intent1);
                            isLogin = false;
                            return;
                        }
                        // Persists the endpoint and upgrade details returned by the factory so
                        // that later code can read them from preferences.
                        settings.edit()
                                .putString("serviceip",
                                        messengerFactory.getServiceip())
                                .putInt("serviceport",
                                        messengerFactory.getServiceport())
                                .putString("version", messengerFactory.getUpgradeVer())
                                .putString("upgradeurl", messengerFactory.getUpgradeUrl()).commit();


                        ChatDAO.getInstance().getHideStatus(ECloudApp.i().getHideStatus());


                        // startService keeps the service running on its own, apart from the
                        // binding made in initIMManager.
                        Intent i = new Intent(context, CommunicationService.class);
                        context.startService(i);



                        System.out.println("\u521d\u59cb\u6210\u529f");


                        try {
                            Log.i(TAG,"2iCommunicationService=====>>>"+String.valueOf(iCommunicationService));
                           // Depends on iCommunicationService having been set in
                           // onServiceConnected, which is the normal route because that callback
                           // is what triggers imLogin; any exception here is caught and only
                           // printed.
                           iCommunicationService.registerLoginCallback(mLoginCallback);

                            // The blocking login binder call runs on its own thread; its result
                            // comes back through mLoginCallback.onLogin.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        iCommunicationService.login(name, pass);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Initialization failure is reported with code 9, and the app is marked as
                        // no longer connecting.
                        intent1 = new Intent();
                        intent1.setAction(INTENT_ACTION_IMLOGIN);
                        intent1.putExtra("code", 9);
                        context.sendBroadcast(intent1);
                        ECloudApp.i().setConnecting(false);
                    }
                    L.test("isLogin: " + isLogin);
                    // Clears the in-flight guard after both the success and failure paths, so the
                    // next imLogin can start again.
                    isLogin = false;
                    break;
                case MESSAGE_ARG1_ALUMB:
                    Intent intent;
                    // For avatar messages arg2 holds the user id; what=1 asks for a download (with
                    // the server update time in obj as an Integer), what=2 means the cached file
                    // is already current.
                    int userid = msg.arg2;

                    if (1 == arg1) {
                        // With no SD card mounted nothing is downloaded and no broadcast is sent.
                        if (FileHelper.isSDCardMounted()) {
                            final int sertime = (Integer) msg.obj;
                            new Thread(new Runnable() {
                                public void run() {
                                    boolean isDone;
                                    AlbumDownLoad albumDownLoad = new AlbumDownLoad(context);
                                    isDone = albumDownLoad.download(app.getLoginInfo().getUserid(), userid, 1);
                                    // Only a successful download records the server time; a
                                    // failure broadcasts an empty path so listeners can stop
                                    // waiting.
                                    if (isDone) {
                                        OrganizationDAO.getInstance().saveAlbumUpdateTime(userid, sertime);
                                        String path = FileHelper.getAlbum(userid);
                                        Intent intent = new Intent();
                                        intent.setAction(INTENT_ACTION_PORTRAIT);
                                        intent.putExtra("image", path);
                                        context.sendBroadcast(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(INTENT_ACTION_PORTRAIT);
                                        intent.putExtra("image", "");
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }).start();
                        }
                    } else if (2 == arg1) {
                        String path = FileHelper.getAlbum(userid);
                        intent = new Intent();
                        intent.setAction(INTENT_ACTION_PORTRAIT);
                        intent.putExtra("image", path);
                        context.sendBroadcast(intent);
                    }
                    break;
                // Forwards the upload result posted by AlbumUploadTimeoutThread as the "code"
                // extra.
                case MESSAGE_ARG1_ALUMB_EDIT:
                    intent = new Intent();
                    intent.setAction(INTENT_ACTION_PORTRAIT_EDIT);
                    intent.putExtra("code", arg1);
                    context.sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks the app as logged out, clears "started", tells the service the client is exiting,
     * empties the ChatDAO cache and drops the chat observer; it always returns 1.
     */
    @Override
    public int imLogout(String username, boolean isCombineTerminal) {
    	DBLog.writeLoseMesage("IMManager imlogout");
        LogUtil.i(TAG, "IM LOGOUT---------- Starts");
        ECloudApp.i().setLogout(true);
        isInit=false;
        // Clearing "started" makes the next imLogin run the full initialization instead of
        // returning 0 at once.
        settings.edit().putBoolean("started", false).commit();

        try {
            iCommunicationService.clientExit();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (ChatDAO.getInstance() != null) {
            ChatDAO.getInstance().clear();
        }

        if (chatMessageListener != null) {
            context.getContentResolver().unregisterContentObserver(chatMessageListener);
            chatMessageListener = null;
        }


        LogUtil.i(TAG, "IM LOGOUT Complete");
        return 1;
    }

    @Override
    public int launchChat(String[] ids, String message, int type, boolean isSelect) {
        return 0;
    }

    @Override
    public int getOnlineStatus(String[] sUserid) {
        return 0;
    }

    /**
     * Re-registers the chat observer on the given context, then returns the unread count for folk,
     * passed to ChatDAO as a decimal string.
     */
    @Override
    public int getUnReadCount(Context context, int folk) {
        if (chatMessageListener != null) {
            context.getContentResolver().unregisterContentObserver(chatMessageListener);
        }
        chatMessageListener = new NewChatMessageListener(managerHandler);
        context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatMessageListener);

        return ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(folk));
    }

    /**
     * Sums bytes under FileHelper.ecloud_root: type 1 images only, 2 everything except images, 3
     * all files; any other type gives 0. Folders named album are excluded by each filter.
     */
    @Override
    public float GetIMBufferSize(int bufferType) {
        float length = 0;
        File root = new File(FileHelper.ecloud_root);

        switch (bufferType) {
            case 1:
                length = getFileSize(root, imgFilter);
                break;
            case 2:
                length = getFileSize(root, fileFilter);
                break;
            case 3:
                length = getFileSize(root, allFilter);
                break;
            default:
                break;
        }
        // Converts bytes to megabytes rounded to two decimals: 1,000,000 bytes gives 0.9537 MB,
        // times 100 gives 95.37, which rounds to 95, so the result is 0.95.
        return Math.round(length / 1024.0F / 1024.0F * 100.0F) / 100.0F;
    }

    @Override
    public void CleanIMBuffer(boolean bImage, boolean bFile) {
        File root = new File(FileHelper.ecloud_root);

        if (bImage && !bFile) {
            deleteFile(root, imgFilter);
        } else if (!bImage && bFile) {
            deleteFile(root, fileFilter);
        } else if (bImage && bFile) {
            // With a null filter every entry is listed, but deleteFile still skips any folder
            // whose path ends in "album".
            deleteFile(root, null);
        }
    }

    /**
     * item and settings are parallel arrays: item 1 sets both "playbytang" and "playbyshake", 2
     * sets only "playbytang", 3 sets only "playbyshake"; a setting of 1 stores true and any other
     * value stores false. Other item codes are ignored, and it returns 0.
     */
    @Override
    public int setProfile(int[] item, int[] settings) {
        for (int i = 0; i < item.length; i++) {
            SharedPreferences mPrefs = context.getSharedPreferences(app.getResources().getString(R.string.packagename), 0);
            if (item[i] == 1) {
                if (settings[i] == 1) {
                    mPrefs.edit().putBoolean("playbytang", true).commit();
                    mPrefs.edit().putBoolean("playbyshake", true).commit();
                } else {
                    mPrefs.edit().putBoolean("playbytang", false).commit();
                    mPrefs.edit().putBoolean("playbyshake", false).commit();
                }
            } else if (item[i] == 2) {
                if (settings[i] == 1) {
                    mPrefs.edit().putBoolean("playbytang", true).commit();
                } else {
                    mPrefs.edit().putBoolean("playbytang", false).commit();
                }
            } else if (item[i] == 3) {
                if (settings[i] == 1) {
                    mPrefs.edit().putBoolean("playbyshake", true).commit();
                } else {
                    mPrefs.edit().putBoolean("playbyshake", false).commit();
                }
            }
        }
        return 0;
    }

    /**
     * Locale numbers are 1-based but stored 0-based, so locale 2 writes index 1; nothing changes
     * unless isDatabaseOK returns true.
     */
    @Override
    public void setLanguage(int locale) {
        if (isDatabaseOK())
        {
            settings.edit().putInt("lang_select_index", locale - 1).commit();
            app.SetCurrnetLang(locale - 1);
        }
    }

    /**
     * Returns 0 when the "started" flag is set and 1 otherwise.
     */
    @Override
    public int getAppLinkStatus() {
        boolean mStarted = settings.getBoolean("started", false);
        int linkflag = mStarted ? 0 : 1;

        return linkflag;
    }

    /**
     * CommonActivity is opened with the extra "wangxin" set to 1.
     */
    @Override
    public void openIMSetting(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("wangxin", 1);
        context.startActivity(intent);
    }


    /**
     * Newer activities go to the front of the list that finishAllRTXActivity later finishes.
     */
    public void onCreate(Activity activity) {
        ECloudApp.activityList.addFirst(activity);
    }

    /**
     * Records the tag and sends the BACKGROUND action to the service, since the list holds at
     * least the tag just added.
     */
    public void onResume(String ActivityTag) {
        ECloudApp.activitys.add(ActivityTag);
    	if(ECloudApp.activitys.size()>0)
        {
        	Intent i = new Intent(context, CommunicationService.class);
        	i.setAction("com.wanda.ecloud.communication.BACKGROUND");
            context.startService(i);
        }
	}

	/**
	 * When the last tag is removed and the user has not logged out, the service gets the
	 * FOREGROUND action.
	 */
	public void onStop(String ActivityTag) {
		ECloudApp.activitys.remove(ActivityTag);

		if(!ECloudApp.i().isLogout() && ECloudApp.activitys.size()==0) {
    		Intent i = new Intent(context, CommunicationService.class);
    		i.setAction("com.wanda.ecloud.communication.FOREGROUND");
			context.startService(i);
    	}
	}

	public void onDestroy(Activity activity) {
		ECloudApp.activityList.remove(activity);
	}


	/**
	 * Walks the tree recursively and applies the filter at every level, so the filter has to
	 * accept directories for subfolders to be counted; a plain file passed in directly is counted
	 * whatever the filter says. A null listFiles result counts as empty.
	 */
	private long getFileSize(File file, FileFilter filter) {
		long size = 0;
		if (file.isDirectory()) {
			File[] files = null;
			if (filter == null) {
				files = file.listFiles();
			} else {
				files = file.listFiles(filter);
			}
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.isDirectory()) {
						size += getFileSize(f, filter);
					} else {
						size += f.length();
					}
				}
			}
		} else {
			size += file.length();
		}
		return size;
	}

    /**
     * Accepts files ending in jpg, jpeg, gif, bmp or png (all lower or all upper case) and every
     * directory, but nothing directly inside a folder named album. For example "a.png" and "B.PNG"
     * pass while "c.Png" and "d.pdf" do not.
     */
    private FileFilter imgFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (("album").equals(pathname.getParentFile().getName())) {
                return false;
            } else {
                return pathname.getName().matches("^.*?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)$") || pathname.isDirectory();
            }
        }
    };
    /**
     * The complement of imgFilter for files (non-image names pass) while still accepting
     * directories and still rejecting entries inside a folder named album.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (("album").equals(pathname.getParentFile().getName())) {
                return false;
            } else {
                return !pathname.getName().matches("^.*?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)$") || pathname.isDirectory();
            }
        }
    };
    /**
     * Accepts every entry except those whose parent folder is named album.
     */
    private FileFilter allFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (("album").equals(pathname.getParentFile().getName())) {
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Recursively deletes the files the filter accepts, leaves any directory whose absolute path
     * ends with "album" untouched, and removes a directory only once it has no entries left at
     * all.
     */
    private void deleteFile(File file, FileFilter filter) {
        if (file.isDirectory()) {
            String filePath = file.getAbsolutePath();
            if (filePath.endsWith("album")) {
                return;
            }

            File[] files = null;
            if (filter == null) {
                files = file.listFiles();
            } else {
                files = file.listFiles(filter);
            }
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteFile(f, filter);
                    } else {
                        f.delete();
                    }
                }
                //delete folder after clean up its files
                if (file.listFiles().length == 0) {
                    file.delete();
                }
            } else {
                //delete folder because it is empty
                if (file.listFiles().length == 0) {
                    file.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * Checks whether the local database is ready for use.
     * @return true once the database is encrypted and copied
     */
    private boolean isDatabaseOK()
    {
        boolean isFirstLogin = false;
        SharedPreferences mPrefs = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);

        // Returns true only when databaseEncrypted is nonzero and either logintimes is above 0 or
        // databasecopyed is nonzero; for example, Encrypted=1, logintimes=0 and databasecopyed=1
        // gives true, while Encrypted=0 gives false whatever the others hold.
        int Encrypted = mPrefs.getInt("databaseEncrypted", 0);
        if (Encrypted != 0)
        {
            int loginTimes = mPrefs.getInt("logintimes", 0);
            if (loginTimes > 0)
            {
                isFirstLogin = true;
            }
            else
            {
                int databaseCopied = mPrefs.getInt("databasecopyed", 0);
                if (databaseCopied != 0) {
                    isFirstLogin = true;
                }
            }
        }
        return isFirstLogin;
    }

    /**
     * Finishes each tracked activity that is not already finishing, then empties the list so the
     * same activities are not finished twice.
     */
    @Override
    public void finishAllRTXActivity() {
        if (ECloudApp.activityList == null || ECloudApp.activityList.size() == 0)
            return;

        for (Activity activity : ECloudApp.activityList) {
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            activity.finish();
        }
        ECloudApp.activityList.clear();
    }


    @Override
    public void launchFileHelper() {
        Intent intent = new Intent(context.getApplicationContext(), FileHelperActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even when it is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * onServiceDisconnected does nothing, so iCommunicationService keeps the proxy from the last
     * connection.
     */
    private final class ChatServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, final IBinder service) {

            try {
                iCommunicationService = ICommunicationService.Stub
                        .asInterface(service);
                DBLog.writeHuaXiatMesage("iCommunicationService=====>>>"+String.valueOf(iCommunicationService));
                LogUtil.i(TAG, "iCommunicationService=====>>>"+String.valueOf(iCommunicationService));
                // Each connection, including one made by a later initIMManager, starts a login
                // with the credentials stored by initIMManager.
                imLogin(name, pass, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a toast when a group operation fails, or on success either broadcasts a forward
     * request or opens ChatActivity; what is the operation (0 create, otherwise add members), arg1
     * the result, arg2 the origin.
     */
    class ChatGroupHandler extends Handler {
        private Context context;
        private ChatModel model;
        String value;
        int filesize;
        String name, url;

        public ChatGroupHandler(Context context) {
            this.context = context;
        }

        public ChatGroupHandler(Context context, ChatModel model, String value, int filesize, String name, String url) {
            this.context = context;
            this.model = model;
            this.value = value;
            this.filesize = filesize;
            this.name = name;
            this.url = url;
        }

        public void handleMessage(Message msg) {

            int type = msg.what;
            int rst = msg.arg1;
            int from = msg.arg2;
            String subject;

            // Any nonzero result, including the 1 sent when ChatGroupThread's wait expires, takes
            // this branch; type 0 picks the create-failed text and any other type the
            // invite-failed text.
            if (rst != 0) {
            	String mess = "";
                if (type == 0) {
                    mess = context.getResources().getString(R.string.create_group_chat_fail);
                } else {
                    mess = context.getResources().getString(R.string.invate_contact_fail);
                }
                Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
                return;
            }

            // Origin 1 broadcasts the group's member names as the subject for the forward receiver
            // instead of opening a chat screen.
            if (from == 1) {
                subject = ChatDAO.getInstance().getChatMemberName(chatid);
                Intent intent = new Intent();
                intent.setAction(ACTION_HUAXIA_FORWARD_RECEVIER);
                intent.putExtra("subject", subject);
                intent.putExtra("chattype", 1);
                intent.putExtra("chatid", chatid);
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
                intent.putExtra("chatid", chatid);
                intent.putExtra("chattype", 1);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ChatActivity in the task and clears
                // the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Both group callbacks pass the result to chatGroupThread only when the group id matches
     * chatid; results for other groups are ignored.
     */
    private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {

		@Override
		public void onGroupCreated(int result,
				String groupid) throws RemoteException {

			if (groupid.equals(chatid)) {
				chatGroupThread.notifyGroup(result);
			}
		}

		@Override
		public void onGroupMemberEdit(int result,
				String groupid) throws RemoteException {
			
			if (groupid.equals(chatid)) {
				chatGroupThread.notifyGroup(result);
			}
		}
	};

    /**
     * Creates a group or adds members, then waits for the service callback with a timeout.
     */
    private class ChatGroupThread extends Thread {

        private int type;
        private HashMap<Integer, String> users;
        /**
         * Serves both as the lock for wait/notify and as the queue that notifyGroup fills with the
         * service result.
         */
        private Vector<Integer> notifier = new Vector<Integer>();
        private int from;

        public ChatGroupThread(int type, HashMap<Integer, String> m, int from) {

            this.type = type;
            this.users = m;
            this.from = from;
        }

        public void run() {

            // Builds the group subject from the caller's username plus other members' names while
            // the text is under 10 characters. For example "aa" gives "aa," (3), adding "bbbb"
            // gives "aa,bbbb," (8), adding "cccc" gives "aa,bbbb,cccc," (13), later names are
            // skipped, and the final trim yields "aa,bbbb,cccc". HashMap order decides which names
            // appear.
            StringBuffer sb = new StringBuffer();
            sb.append(ECloudApp.i().getLoginInfo().getUsername());
            sb.append(",");
            int[] userids = new int[users.size()];
            int index = 0;
            for (Integer userid : users.keySet()) {
                userids[index++] = userid;
                if ((sb.length() < 10) && (userid != ECloudApp.i().getLoginInfo().getUserid())) {
                    sb.append(users.get(userid));
                    sb.append(",");
                }
            }
            // Drops the trailing comma left by the last append.
            sb.setLength(sb.length() - 1);
            LogUtil.S(TAG, "101\u6dfb\u52a0\u4eba\u5458\u6d4b\u8bd5======>>>type:" + type
            		+ " userids:" + userids[0] + " length:" + userids.length);
            // Type 0 creates a group with the built subject; any other type adds members, passing
            // 0 as the second argument to editChatGroupMember.
            if (type == 0) { // create group
                try {
                    iCommunicationService.createChatGroup(chatid, sb.toString(), userids);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else { // add members
                try {
                    iCommunicationService.editChatGroupMember(chatid, 0, userids);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Waits up to 35 s for notifyGroup. If the result arrives before the wait begins, the
            // notify is missed but the result is already queued, so it is still delivered once the
            // timeout ends. An empty queue is reported as result 1.
            synchronized (notifier) {
                // timeout: 35s
                try {
                    notifier.wait(35000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (notifier.isEmpty()) {
                    if (chatGroupHandler != null) {
                        android.os.Message msg = chatGroupHandler.obtainMessage();
                        msg.what = type;
                        msg.arg1 = 1;
                        msg.arg2 = from;
                        chatGroupHandler.sendMessage(msg);
                    }
                } else {
                    if (chatGroupHandler != null) {
                        int rst = notifier.remove(0);
                        android.os.Message msg = chatGroupHandler.obtainMessage();
                        msg.what = type;
                        msg.arg1 = rst;
                        msg.arg2 = from;
                        chatGroupHandler.sendMessage(msg);
                    }
                }

            }
        }

        /**
         * Unregisters mCallback, then queues the result and wakes run, so each ChatGroupThread
         * handles one result.
         */
        public void notifyGroup(int rst) {
            try {
                iCommunicationService.unregisterGroupChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            synchronized (notifier) {
                notifier.add(rst);
                notifier.notify();
            }
        }
    }

    /**
     * Opens ChatActivity with chattype 2, using the given userId as the chat id, and returns a
     * separate intent with "finish"=true for the caller to use.
     */
    @Override
    public Intent addMember(Context context, String userId) {
        int chattype = 2;
        Intent intent = new Intent();
        intent.putExtra("finish", true);
        String chatid = userId;

        Intent i = new Intent(context, ChatActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("chatid", chatid);
        i.putExtra("chattype", chattype);
        context.startActivity(i);
        return intent;
    }

    /**
     * Sets message sync: "1" turns it on, "0" turns it off.
     *
     * @param visibility
     */
    @Override
    public void setMsgSys(String visibility) {
        try {
        	System.out.println("\u540c\u6b65\u6d88\u606fvalue=====>>>"+visibility);
            // Sends the value to the service as user-info field 12 before storing it locally under
            // the current user id plus "syncvalue", for example "42syncvalue" for user 42; values
            // other than "1" or "0" are sent but not stored.
            iCommunicationService.editUserInfo(12, visibility);
            if (visibility.equals("1")) {
                settings
                        .edit()
                        .putInt(String.valueOf(app.getLoginInfo().getUserid())
                                + "syncvalue", 1).commit();
            } else if (visibility.equals("0")) {
                settings
                        .edit()
                        .putInt(String.valueOf(app.getLoginInfo().getUserid())
                                + "syncvalue", 0).commit();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the message sync state.
     *
     * @return 1 when sync is on, otherwise 0
     */
    @Override
    public int getMsgSys() {

        // Any stored value other than 1, including a missing key, is reported as 0.
        int syncvalue = settings.getInt(
                String.valueOf(app.getLoginInfo().getUserid()) + "syncvalue",
                0);
        if (syncvalue != 1) {
            syncvalue = 0;
        }
        return syncvalue;
    }

    /**
     * Parses each entry as an integer and skips entries that are not numeric.
     */
    @Override
    @Deprecated
    public void forward(String[] sForward) {
        L.test("forward");
        List<Integer> userContactList = new ArrayList<Integer>();
        if (sForward != null) {
            for (String uId : sForward) {
                try {
                    userContactList.add(Integer.parseInt(uId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Hands the chosen user ids and the optional callback to the user proxy from LinkManager.
     */
    public void notifyContactResult(Activity context, List<Integer> userIdList, @Nullable Callback<Integer> callback){
        L.test("notifyContactResult");
        LinkManager.getUserProxy().notifyContactResult(context,userIdList, callback);
    }

    /**
     * Lets the user proxy release what it holds once the contact screen is gone.
     */
    public void onContactDestroy(){
        L.test("onContactDestroy");
        LinkManager.getUserProxy().recycle();
    }

    /**
     * Reads login purview parameter 1 from the current login info.
     */
    public int getMaxGroupPurview() {
        return  ECloudApp.i().getLoginInfo().getPurviewParam(1);
    }

    @Override
    public int launchChat(String[] userIds) {
        return 0;
    }

    /**
     * Uses the user's name as the chat subject, or a fixed fallback text when the proxy returns no
     * UserInfo, and opens ChatActivity with chattype 0 and the numeric id as the chat id.
     */
    public void launchChat(Context context, int uid) {
        UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context, uid);

        Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
        intent.putExtra("subject", userInfo == null ? "\u672a\u77e5\u7528\u6237" : userInfo.getUserName());
        intent.putExtra("chatid", String.valueOf(uid));
        intent.putExtra("chattype", 0);

        context.startActivity(intent);

    }

    @Override
    public int launchChatWithChatId(String[] sChatUserId, String sChatId) {
        return 0;
    }

    /**
     * Passes the avatar result for the user id on to the avatar proxy from LinkManager.
     */
    public void notifyAvatarSuccess(int userid) {
        LinkManager.getAvatarProxy().onAvatarSuccess(userid);
    }

    public void notifyAvatarFailed(int userid) {
        LinkManager.getAvatarProxy().onAvatarFailed(userid);
    }

    /**
     * Waits up to 30 s for albumuploadCallback, then posts the result (or 1 on timeout) to
     * managerHandler as MESSAGE_ARG1_ALUMB_EDIT, which rebroadcasts it as
     * INTENT_ACTION_PORTRAIT_EDIT. As in ChatGroupThread, a result queued before the wait begins
     * is still delivered after the timeout.
     */
    private class AlbumUploadTimeoutThread extends Thread {
        private Vector<Integer> notifier = new Vector<Integer>();

        public void run() {

            synchronized (notifier) {
                // timeout: 30s
                try {
                    notifier.wait(30000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (notifier.isEmpty()) {
                    android.os.Message msg = managerHandler.obtainMessage(1, MESSAGE_ARG1_ALUMB_EDIT, 0);
                    managerHandler.sendMessage(msg);
                } else {
                    int rst = notifier.remove(0);
                    android.os.Message msg = managerHandler.obtainMessage(rst, MESSAGE_ARG1_ALUMB_EDIT, 0);
                    managerHandler.sendMessage(msg);

                }

            }
        }

        /**
         * Queues the result and wakes run; called from albumuploadCallback with 0 for success and
         * 1 for failure.
         */
        public void notifySetting(int rst) {
            synchronized (notifier) {
                notifier.add(rst);
                notifier.notify();
            }
        }
    }

    private IEditUserCallback.Stub albumuploadCallback = new IEditUserCallback.Stub() {

        @Override
        public void onSuccess(int result, int op, String code)
                throws RemoteException {
            // Only result 0 with operation 15 updates local avatar files; every result 0 reports
            // success and any other result reports failure, and the callback then unregisters
            // itself.
            if (result == 0) {
                if (op == 15) {
                    // save the avatar update time
                    OrganizationDAO.getInstance().saveAlbumUpdateTime(app.getLoginInfo().getUserid(), Integer.parseInt(code));
                    // The uploaded image waits as "temp" plus the user id, for example "temp42",
                    // and is renamed to "42" so it becomes the current avatar.
                    File temp = new File(FileHelper.ecloud_album + "temp" + app.getLoginInfo().getUserid());
                    if (temp.exists()) {
                        File album = new File(FileHelper.ecloud_album + app.getLoginInfo().getUserid());
                        temp.renameTo(album);
                    }
                    // drop the cached small avatar
                    FileHelper.deleteUserAlbum("small" + app.getLoginInfo().getUserid());
                }
                timeoutThread.notifySetting(0);
            } else {
                timeoutThread.notifySetting(1);
            }
            iCommunicationService.unregisterUserSetting(albumuploadCallback);
        }
    };

    /**
     * The new-message indicator is shown by default; pass false to hide it.
     *
     * @param type
     */
    public void setIsNotify(boolean type) {
        mIsNotify = type;
    }

    public boolean isNotify() {
        return mIsNotify;
    }

    /**
     * The activity becomes the owner of the dialogs opened by updateNoticeBroadCast; while it is
     * null, full-update notices are ignored.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getUserId(String sUserCode) {
        // Looks up the user id for a user code in ChatDAO.
        return ChatDAO.getInstance().getUserIdForUserCode(sUserCode);
    }

    /**
     * Listens for forced full contact updates and asks the user to refresh.
     */
    private BroadcastReceiver updateNoticeBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intentRST) {
            if(activity==null)
            {
                return;
            }
            if(intentRST==null)
            {
                return;
            }
            try{
                if (intentRST.getAction()
                        .equals("com.wanda.ecloud.im.entireupdate.notice")) {
                    int timeStamp = intentRST.getIntExtra("timeStamp", 0);
                    // Only a timestamp newer than the last one shows the dialog: with 0 stored, a
                    // notice with 5 is shown and stores 5, and a repeated 5 is ignored.
                    if (entireUpdateTimestamp < timeStamp) {
                        entireUpdateTimestamp = timeStamp;

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(ECloudApp.i().getResources().getString(R.string.txt_setting_refresh_contact));
                        // A "mobile" network type selects the message that warns about downloading
                        // without Wi-Fi.
                        if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                            builder.setMessage(ECloudApp.i().getResources().getString(R.string.inform_refresh_contact_not_wifi));
                        } else {
                            builder.setMessage(ECloudApp.i().getResources().getString(R.string.inform_refresh_contact));
                        }
                        builder.setPositiveButton(ECloudApp.i().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The flag lets downloadStepBroadCast know that a refresh started
                                // from this dialog is running, and the non-cancelable progress
                                // dialog stays until step 0 arrives.
                                isRefreshingContacts = true;
                                progressDialog = ProgressDialog.show(
                                        activity,
                                        null,
                                        ECloudApp.i().getResources().getString(R.string.refreshing_contact),
                                        false, false);

                                try {
                                    iCommunicationService.refreshContacts();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton(ECloudApp.i().getResources().getString(R.string.refresh_contact_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    // Cancelling still reports the update as done for this
                                    // timestamp, so the service is not left waiting on it.
                                    iCommunicationService.entireUpdateDone(ECloudApp.i().getLoginInfo().getUserid(), entireUpdateTimestamp);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.show();
                    }
                }
            } catch (Exception e){
                // Any exception while building or showing the dialog is printed and the notice is
                // dropped.
                e.printStackTrace();
            }
        }
    };


    /**
     * Tracks the contact download steps while a refresh is running.
     */
    private BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intentRST) {
            if (intentRST == null) {
                return;
            }
            if (intentRST.getAction()
                    .equals("com.wanda.ecloud.im.download.step")) {
                // Steps are ignored unless a refresh was started from the dialog; step 0 ends it
                // by closing the progress dialog, clearing the flag and reporting the timestamp as
                // done.
                if (isRefreshingContacts) {
                    int step = intentRST.getIntExtra("step", 0);
                    if (step == 0) {
                        progressDialog.dismiss();
                        isRefreshingContacts = false;
                        try {
                            iCommunicationService.entireUpdateDone(ECloudApp.i().getLoginInfo().getUserid(), entireUpdateTimestamp);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
}
