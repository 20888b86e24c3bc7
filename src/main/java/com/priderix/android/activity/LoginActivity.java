/*
 * Drives the sign-in screen: it collects a user name and password, or runs fingerprint or face
 * recognition, and then calls the login service. A successful login starts a chain of asynchronous
 * steps. The session is saved and the profile is fetched; the contact and department data is then
 * synced, from a full zip download or an incremental update. Next come the dashboard, the settings
 * and the home modules, and finally MainActivity opens. Each step's callback starts the next one,
 * either directly or through mHandler's message codes. The activity keeps shared state in its
 * fields, in Constants.loginInfo and in GlobalPamas, and the wait dialog stays open across all the
 * steps until MainActivity starts or an error closes it.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.TableUtils;
import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.Logic.ContactAllLogic;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.Logic.HomeLogic;
import com.priderix.android.Logic.LoginLogic;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.Logic.MyProfileLogic;
import com.priderix.android.Logic.SettingLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.db.FaceDB;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.model.ContactsJsonParseEntity;
import com.priderix.android.model.GestureLockEntity;
import com.priderix.android.model.HomeEntity;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.MyProfileEntity;
import com.priderix.android.model.response.LoginResult;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.SettingsResult;
import com.priderix.android.utility.AssetsDatabaseManager;
import com.priderix.android.utility.BadgeUtils;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Downloader;
import com.priderix.android.utility.FingerprintCore;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;
import com.priderix.android.utility.UpdateContactDeptThread;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.ADModuleView;
import com.priderix.android.view.NoticeModuleView;
import com.ralnozo.ecloud.manager.IMManager;
import com.umeng.analytics.MobclickAgent;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity {
    /**
     * Result codes that DetecterFaceActivity returns for request pass_Face_Code. The same numbers,
     * 2001 and 2002, are also passed to MessageUtil.saveMessage in getHome, so mHandler's face_ok
     * and face_err cases handle the outcome of saving messages.
     */
    public static final int face_ok = 2001;
    public static final int face_err = 2002;
    public final String TAG = "LoginActivity";

    private EditText et_username;
    private EditText et_password;
    private CheckBox isAutoLogin;
    private LinearLayout usernameDelete;
    private LinearLayout passwordDelete;
    private Button bt_login;
    private RelativeLayout login_pwd;
    private RelativeLayout login_fingerprint;
    private RelativeLayout login_face;
    private RelativeLayout fingerprint_discern;
    private TextView fingerprint_discern_hint;


    private LoginDao loginDao;
    private LoginInfo info;
    private LoginResult loginResult;
    private MyProfileLogic mProfileLogic;
    private DesktopLogic workPlatformLogic;
    private SettingLogic sLogic;
    /**
     * Opened on Constants.FACE_PATH in setView; loadFaces fills mRegister, which is searched for a
     * face registered under currentUser.
     */
    FaceDB mFaceDB;
    /**
     * Set only when a saved face matches currentUser, and later passed to
     * Downloader.downloadFaceData in intoMainActivity.
     */
    boolean isFaceNew = false;//本地是否有人脸  true 有人脸 false 没有

    /**
     * Read per user from the "fingerprint_lock" + user name preference key, and only on an
     * auto-login launch.
     */
    boolean isFingerprint_lock = false;//本地是否有指纹   true 有 false 没有
    private String currentUser = "";
    /**
     * Handler message code: FCoreTask posts it so that startFingerprint runs on the main thread.
     */
    private final int startFingerprint = 30001;
    /**
     * Passed to LoginLogic.login and used in showDeclarationDialog to choose the analytics event;
     * startFingerprint, onActivityResult and setView change it.
     */
    private int loginMode = 1;//默认账号密码登录   1 账号密码，2 人脸，3 指纹

    private FingerprintCore fingerprintCore;
    /**
     * Button labels sent to SelectLoginDialog; each switch offers the two modes other than the one
     * the user came from.
     */
    private String tv_pwd = "账号密码登录";
    private String tv_fingerprint = "指纹识别登录";
    private String tv_face = "面部识别登录";

    /**
     * Request codes for startActivityForResult: pass_Login_Code for the mode picker and
     * pass_Face_Code for face detection.
     */
    private int pass_Login_Code = 1001;
    private int pass_Face_Code = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();
        currentUser = getSaveStringData("CurrentUser", "");

        // Starts a fresh global LoginInfo that holds only the last saved user name; saveLoginInfo
        // replaces it after a successful login.
        Constants.loginInfo = new LoginInfo();
        Constants.loginInfo.userName = currentUser;
        loginDao = new LoginDao(this);
        setUserNamePasswordListener();
        // Resets the per-launch flags to their defaults and drops any stored gesture lock secret,
        // so a gesture lock from an earlier session does not carry over to this one.
        saveData("all_switch", true);
        saveData("all_gesturelock", false);
        saveData("RED_PACKET_IS_CARD", 0);
        getSP().edit().remove("gesturelock").commit();
        getSP().edit().remove("FaceGuide_time").commit();
        // isNeedLogin is inherited from BaseActivity and is cleared because this screen is the
        // login itself.
        isNeedLogin = false;
        // Removes the web cookies and the WebView database left over from the previous session
        // before a new user signs in.
        clearWebViewCache();
        // Must run after findView and after currentUser is read, since it fills et_username and
        // may switch panels.
        setView();
        new BadgeUtils(this).clearBadgeCount();


    }

    private void findView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        isAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        usernameDelete = (LinearLayout) findViewById(R.id.iv_username);
        passwordDelete = (LinearLayout) findViewById(R.id.iv_password);
        bt_login = (Button) findViewById(R.id.bt_login);
        login_pwd = (RelativeLayout) findViewById(R.id.login_pwd);
        login_fingerprint = (RelativeLayout) findViewById(R.id.login_fingerprint);
        login_face = (RelativeLayout) findViewById(R.id.login_face);
        fingerprint_discern_hint = (TextView) findViewById(R.id.fingerprint_discern_hint);

        fingerprint_discern = (RelativeLayout) findViewById(R.id.fingerprint_discern);
        fingerprint_discern_hint = (TextView) findViewById(R.id.fingerprint_discern_hint);
        // The button stays disabled until the focus and text listeners see text in both fields.
        bt_login.setEnabled(false);
        // With Constants.isMoni set, only the user name is asked for; validate and login skip the
        // password in that case.
        if (Constants.isMoni) {
            et_password.setVisibility(View.INVISIBLE);
            isAutoLogin.setVisibility(View.INVISIBLE);
        }

    }


    private void setView() {
        info = new LoginInfo();
        Log.log(TAG, "登录者:" + currentUser);
        et_username.setText(currentUser);
        // Fingerprint support is prepared here, before any FCoreTask fires, so that
        // startFingerprint always has a fingerprintCore to use.
        fingerprintCore = new FingerprintCore(this);
        fingerprintCore.setFingerprintManager(mResultListener);
        mFaceDB = new FaceDB(Constants.FACE_PATH);
        // With no remembered user, the screen shows the default password panel and face and
        // fingerprint stay off.
        if (TextUtils.isEmpty(currentUser)) {
            loginMode = 1;
            isFaceNew = false;
            isFingerprint_lock = false;
        } else {
            try {
                // Ends any IM session still open for the remembered user; a failure here is logged
                // and does not stop the login screen.
                IMManager.getInstance().imLogout(currentUser, true);//退出IM
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fingerprint or face login is offered only when the launching intent asks for
            // auto-login; otherwise loginMode keeps its default of 1.
            boolean is_autologin = getIntent().getBooleanExtra("isAutoLogin", false);
            if (is_autologin) {
                // Fingerprint takes priority over face: the face check runs only when this
                // per-user flag is false.
                isFingerprint_lock = getSaveBooleanData("fingerprint_lock" + currentUser, false);
                if (isFingerprint_lock) {
                    //指纹登录
                    loginMode = 3;
                    login_pwd.setVisibility(View.GONE);
                    login_face.setVisibility(View.GONE);
                    login_fingerprint.setVisibility(View.VISIBLE);

                    // The start of authentication is delayed by 300 ms; the TimerTask runs on a
                    // timer thread and so goes through mHandler to touch the views.
                    Timer timer = new Timer();
                    FCoreTask fCoreTask = new FCoreTask();
                    timer.schedule(fCoreTask, 300);

                } else if (getSaveIntData("is_face", 0) == 1) {
                    // Face login needs the server flag "is_face" to equal 1 and a locally
                    // registered face whose name matches currentUser exactly.
                    if (mFaceDB.loadFaces()) {
                        for (FaceDB.FaceRegist frface : mFaceDB.mRegister) {
                            if (frface.mName.equals(currentUser)) {
                                isFaceNew = true;
                                loginMode = 2;
                                login_pwd.setVisibility(View.GONE);
                                login_fingerprint.setVisibility(View.GONE);
                                login_face.setVisibility(View.VISIBLE);
                                // Stops at the first match; if no face matches, the password panel
                                // and loginMode 1 stay in place.
                                return;
                            }
                        }
                    }
                } else {
                    // Neither fingerprint nor face is enabled, so the screen falls back to
                    // password login.
                    loginMode = 1;
                    isFaceNew = false;
                    isFingerprint_lock = false;
                }
            }
        }
    }

    private void clearWebViewCache() {
        //顺便清除其他关于webview的信息
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, cookies are removed asynchronously and flushed to storage;
            // older versions need the CookieSyncManager sequence in the else branch.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // CookieSyncManager must be created before its getInstance can be used for sync.
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
        }
        // The manager is initialised before getManager is called, so that deleteWebViewDB has an
        // instance to run on.
        AssetsDatabaseManager.initManager(getApplication());
        AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
        mg.deleteWebViewDB();
    }

    // 解析跳转到zoom的会议
    public void selectmeeting(Uri u, String et_message) {
        // Reads the meeting action and id from the deep-link URI; et_message is passed through to
        // the start and join calls.
        String action = u.getQueryParameter("action");
        String meetingID = u.getQueryParameter("id");
        Log.log(TAG, "ZOOM会议action" + "=" + action + "," + "id" + "=" + meetingID);
        // "start" also needs the uid and token parameters; every other action is treated as
        // joining the meeting.
        if (action.equals("start")) {
            // 开始会议操作的
            String or_uID = u.getQueryParameter("uid");
            String token = u.getQueryParameter("token");
            startMeeting(or_uID, token, meetingID, et_message, "");
        } else {
            // 参加会议操作的
            joinMeeting(meetingID, et_message, "", "");
        }
        // Clears the pending scheme so that the same link is not handled twice.
        GlobalPamas.SCHEME = null;

    }

    public void setUserNamePasswordListener() {
        // Login becomes enabled only when both fields hold text. Losing focus in either field
        // disables it; when focus moves to the other field, that field's handler checks both and
        // enables the button again.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the clear icon shows if the field has text, and the button is
                // enabled if the other field is also non-empty.
                if (hasFocus) {
                    if (et_username.getText().toString().length() > 0) {
                        usernameDelete.setVisibility(View.VISIBLE);
                        if (et_password.getText().length() > 0) {
                            bt_login.setAlpha(1);
                            bt_login.setEnabled(true);
                        }
                    }
                    // The watcher keeps the clear icon and the button in step with edits. For
                    // example, deleting the last character hides the icon, sets the alpha to 0.5
                    // and disables login.
                    et_username.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0,
                                                      int arg1, int arg2, int arg3) {
                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                            // The field's state is read from et_username rather than from the
                            // Editable argument; the result is the same.
                            if (et_username.getText().toString().length() > 0) {
                                usernameDelete.setVisibility(View.VISIBLE);
                                if (et_password.getText().length() > 0) {
                                    bt_login.setAlpha(1);
                                    bt_login.setEnabled(true);
                                }
                            } else {
                                bt_login.setAlpha((float) 0.5);
                                bt_login.setEnabled(false);
                                usernameDelete.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // Blur resets the button to half transparent and disabled and hides this
                    // field's clear icon.
                    bt_login.setAlpha((float) 0.5);
                    bt_login.setEnabled(false);
                    usernameDelete.setVisibility(View.GONE);
                }
            }
        });
        // Mirrors the user-name listener, with the roles of the two fields swapped.
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (et_password.getText().toString().length() > 0) {
                        passwordDelete.setVisibility(View.VISIBLE);
                        if (et_username.getText().length() > 0) {
                            bt_login.setAlpha(1);
                            bt_login.setEnabled(true);
                        }
                    }
                    et_password.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (et_password.getText().toString().length() > 0) {
                                passwordDelete.setVisibility(View.VISIBLE);
                                if (et_username.getText().length() > 0) {
                                    bt_login.setAlpha(1);
                                    bt_login.setEnabled(true);
                                }
                            } else {
                                bt_login.setAlpha((float) 0.5);
                                bt_login.setEnabled(false);
                                passwordDelete.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    bt_login.setAlpha((float) 0.5);
                    bt_login.setEnabled(false);
                    passwordDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onClick(int vId) {
        // View ids come from the BaseActivity click dispatch; ids without a case are ignored.
        switch (vId) {

            case R.id.iv_username:
                if (et_username != null) {
                    et_username.setText("");
                }
                break;
            case R.id.iv_password:
                if (et_password != null) {
                    et_password.setText("");
                }
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, HtmlViewActivity.class);
                intent.putExtra("gotoURL", GlobalPamas.LOGINHELP_URL);
                intent.putExtra("moduleName", getString(R.string.login_help));
                intent.putExtra("isgetsetting", false);
                intent.putExtra("help", true);
                startActivity(intent);
                break;
            // The password path checks the input first; the fingerprint and face paths reach
            // login() without validate.
            case R.id.bt_login:
                if (validate()) {
                    login();
                }
                break;
            case R.id.switchover_pwd:
                selectLogin(R.id.switchover_pwd);
                break;
            case R.id.fingerprint_login:
                startFingerprint();
                break;
            case R.id.switchover_fingerprint:
                selectLogin(R.id.switchover_fingerprint);
                break;
            // Hides the recognition overlay and its hint, and then stops any authentication still
            // in progress.
            case R.id.fingerprint_discern_cancel:// 指纹识别中取消按钮
                fingerprint_discern.setVisibility(View.GONE);
                fingerprint_discern_hint.setVisibility(View.GONE);
                cancelFingerprintRecognition();
                break;
            // Face login first asks for the camera permission with request code 10014;
            // onEventGranted starts detection once it is granted.
            case R.id.face_login:
                checkPermission(this, "android.permission.CAMERA", 10014);
                break;
            case R.id.switchover_face:
                selectLogin(R.id.switchover_face);
                break;
        }
    }

    /**
     * 切换登陆方式
     */
    private void selectLogin(int vid) {
        // The mode picker needs a non-empty trimmed user name, because fingerprint and face login
        // act for that user.
        String name = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), "当前用户名无效", Toast.LENGTH_SHORT).show();
        } else {
            currentUser = name;
            // The typed name becomes both currentUser and the global login name before the picker
            // opens.
            Constants.loginInfo.userName = currentUser;

            Intent intent = new Intent(this, SelectLoginDialog.class);
            intent.putExtra("currentUser", currentUser);
            // vid is the current mode's switch button. The dialog's two buttons are labelled with
            // the other two modes, and their ids are returned as the result code.
            switch (vid) {
                case R.id.switchover_pwd:
                    intent.putExtra("tv_but1",  tv_fingerprint);
                    intent.putExtra("tv_but2",  tv_face);
                    intent.putExtra("result1",  R.id.switchover_fingerprint );
                    intent.putExtra("result2",  R.id.switchover_face);
                    break;
                case R.id.switchover_fingerprint:
                    intent.putExtra("tv_but1",  tv_face);
                    intent.putExtra("tv_but2",  tv_pwd);
                    intent.putExtra("result1",  R.id.switchover_face);
                    intent.putExtra("result2",  R.id.switchover_pwd);
                    break;
                case R.id.switchover_face:
                    intent.putExtra("tv_but1",  tv_fingerprint);
                    intent.putExtra("tv_but2",  tv_pwd);
                    intent.putExtra("result1",  R.id.switchover_fingerprint);
                    intent.putExtra("result2",  R.id.switchover_pwd);
                    break;
            }
            // onActivityResult receives one of the switchover ids as resultCode and applies that
            // mode.
            startActivityForResult(intent, pass_Login_Code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the picker, resultCode is a view id rather than RESULT_OK; any other value leaves
        // the screen unchanged.
        if (pass_Login_Code == requestCode) {
            switch (resultCode) {
                case R.id.switchover_pwd:
                    loginMode = 1;
                    login_fingerprint.setVisibility(View.GONE);
                    login_face.setVisibility(View.GONE);
                    login_pwd.setVisibility(View.VISIBLE);
                    break;
                // startFingerprint sets loginMode 3 and switches the panel itself.
                case R.id.switchover_fingerprint:
                    startFingerprint();
                    break;
                case R.id.switchover_face:
                    loginMode = 2;
                    login_pwd.setVisibility(View.GONE);
                    login_fingerprint.setVisibility(View.GONE);
                    login_face.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (pass_Face_Code == requestCode) {
            // Face detection succeeded, so login runs with the current loginMode, which is 2 once
            // the face panel is shown.
            if (face_ok == resultCode) {
                login();
            } else if (face_err == resultCode) {
                // A failed face detection returns the screen to the password panel.
                loginMode = 1;
                login_fingerprint.setVisibility(View.GONE);
                login_face.setVisibility(View.GONE);
                login_pwd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives permission results over EventBus; only request code 10014, the camera request from
     * face_login, is acted on.
     */
    @Subscribe
    public void onEventGranted(PermissionEventGrantedEvent event) {
        switch (event.requestCode) {
            case 10014:
                startFace();
                break;
            default:
                break;

        }
    }

    /**
     * The result comes back in onActivityResult under pass_Face_Code as face_ok or face_err.
     */
    private void startFace() {
        Intent startFace = new Intent(this, DetecterFaceActivity.class);
        startActivityForResult(startFace, pass_Face_Code);
    }

    /**
     * Switches to the fingerprint panel even when the device cannot be used, and shows a dialog
     * asking the user to enroll a fingerprint in system settings.
     */
    private void startFingerprint() {
        loginMode = 3;
        login_pwd.setVisibility(View.GONE);
        login_face.setVisibility(View.GONE);
        login_fingerprint.setVisibility(View.VISIBLE);
        // 切换到指纹识别登陆
        if (fingerprintCore.isSupport() && fingerprintCore.isHasEnrolledFingerprints()) {
            // Avoids starting a second authentication while one is already running, for example
            // after repeated taps.
            if (!fingerprintCore.isAuthenticating()) {
                fingerprintCore.startAuthenticate();
            }
        } else {
            // Shown when the hardware is missing or no fingerprint is enrolled on the device.
            showConfirmDialog("您当前设备没有指纹，请先在手机系统录入指纹识别");
        }
    }

    /**
     * Stops a running authentication; it does nothing when none is active.
     */
    private void cancelFingerprintRecognition() {
        if (fingerprintCore.isAuthenticating()) {
            fingerprintCore.cancelAuthenticate();
        }
    }

    private boolean validate() {
        boolean valid = false;
        String userName = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showConfirmDialog(getString(R.string.login_etDia_title), getString(R.string.login_et_user));
            et_username.requestFocus();
        } else {
            // A different user name from the one already in info logs the previous user out first,
            // through the inherited userQuit.
            if (info.userName != null && !userName.equals(info.userName)) {
                userQuit();
            }

            info.userName = userName;
            currentUser = userName;
            // Without Constants.isMoni, the password must also be non-empty; the dialog and focus
            // point the user at the missing field.
            if (!Constants.isMoni) {
                String passWord = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(passWord)) {
                    showConfirmDialog(getString(R.string.login_etDia_title), getString(R.string.login_et_pwd));
                    et_password.requestFocus();
                } else {
                    info.userPWD = passWord;
                    valid = true;
                }
            } else {
                valid = true;
            }
        }
        // True only when a name is present and either a password is present or Constants.isMoni is
        // set.
        return valid;
    }

    /**
     * 登陆
     */
    private void login() {
        // The wait dialog opened here stays up through the whole post-login chain;
        // intoMainActivity or an error handler closes it.
        waitDialog = showWaitDialog(getString(R.string.login_dia_loading));
        // Success keeps the result and continues with showDeclarationDialog; errors close the
        // dialog and show the server message.
        LoginLogic loginLogic = new LoginLogic() {

            @Override
            public void updateUIBySucess(LoginResult result) {
                // Kept in a field because saveLoginInfo and modifiedOtherLoginInfo read it after
                // this callback.
                loginResult = result;
                showDeclarationDialog(result.user_id);
            }

            /**
             * 登陆错误时关闭dialog，并提示
             */
            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg("", result, false);
            }
        };
        // With Constants.isMoni set, the login is simulated from the user name alone and
        // auto-login is forced off.
        if (Constants.isMoni) {
            info.isAutoLogin = 0; //0：false ,1: true
            loginLogic.simulate(info.userName);
        } else {
            info.isAutoLogin = isAutoLogin.isChecked() ? 1 : 0; //0：false ,1: true
            // Face and fingerprint logins send currentUser together with whatever info.userPWD
            // currently holds, along with the mode number.
            loginLogic.login(currentUser, info.userPWD, loginMode);
        }
    }

    private void showDeclarationDialog(final int userID) {
        // Records one analytics success event per login mode; a mode outside 1 to 3 records
        // nothing.
        switch (loginMode) {
            case 1:
                MobclickAgent.onEvent(getApplicationContext(), "account_pwd_login_success");
                break;
            case 2:
                MobclickAgent.onEvent(getApplicationContext(), "face_login_success");
                break;
            case 3:
                MobclickAgent.onEvent(getApplicationContext(), "fingerprint_login_success");
                break;
        }


        // The stored push time defaults to "0" and is moved forward only when the current message
        // time sorts after it as a string. The comparison is lexicographic, so it follows time
        // order only for equal-length values in the same format.
        String spmsgtime = getSaveStringData("msg_push_time" + userID, "0");
        String msgtime = Utils.getMessageTime();
        if (spmsgtime.compareTo(msgtime) < 0) {
            saveData("msg_push_time" + userID, msgtime);
        }
        saveData("login_time", Utils.getTimeLong().longValue());
        // saveLoginInfo must run first, because it sets Constants.loginInfo, which the later steps
        // read for the user id.
        saveLoginInfo(loginResult);
        // Marks every other saved account as not current, so only this user's row keeps
        // isCurrentUser equal to 1.
        modifiedOtherLoginInfo(loginResult);
        // The profile request continues the chain: the contact sync, the dashboard, the settings
        // and then the home modules.
        getProfile();

    }

    private void getProfile() {
        mProfileLogic = new MyProfileLogic(this) {
            @Override
            public void updateUIBySucess(MyProfileEntity result) {
                // The contact sync starts before the profile fields are stored, and it starts even
                // when result is null.
                isAll();
                if (result != null) {
                    new GestureLockEntity();
                    // Resets the gesture lock timestamp; the secret and the locked module list are
                    // then stored, or removed when the profile has no gesture.
                    saveData("gesturelock_time", -1L);
                    SettingFest.jobLevel = result.level_auth;
                    saveData("level_auth" + BaseConstants.loginInfo.userID, result.level_auth);
                    if (result.gesture != null) {
                        GestureLockEntity gesture = result.gesture;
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
                    // The hotline and the update_pass value are written to both the global
                    // constant and the preferences only when the server value differs.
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
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_profile_error), result, false);
            }
        };
        mProfileLogic.profile();
    }

    /**
     * Reached from mHandler's 104 and 105 cases after the contact sync; on success it continues
     * with getSettings.
     */
    public void getDashboard() {
        waitDialog.updateMessage(getString(R.string.text_msg_loading));
        workPlatformLogic = new DesktopLogic() {
            @Override
            public void updateUIBySucess(String result) {
                getSettings();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_work_error), result, false);
            }

        };
        workPlatformLogic.workPlatform(this);
    }

    public void getSettings() {
        sLogic = new SettingLogic() {

            @Override
            public void updateUIBySucess(SettingsResult result) {
                // A cached home list for this user lets the flow skip the message and home-module
                // downloads and open MainActivity directly.
                String slist = getSaveStringData("homeList" + Constants.loginInfo.userID, "");
                if (TextUtils.isEmpty(slist)) {
                    getHome();
                } else {
                    intoMainActivity();
                }

            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.login_dia_set_error), result, false);
            }
        };
        sLogic.get();

    }


    public void isAll() {
        // first_versionCode is 0 until a full contact zip has been processed once. For example, a
        // stored value of 0 fetches the zip version; a stored value of 12 with app version 13
        // saves 13 and runs the incremental update.
        int firstCode = getSaveIntData("first_versionCode", 0);
        int vc = Utils.getVersionCode();
        ContactAllLogic isAll = new ContactAllLogic() {
            @Override
            public void isAllSucess(String result) {

                // The service's "0" answer leads to the incremental update; any other answer asks
                // for the zip version name.
                if (result.equals("0")) {
                    updatedContactorsData();
                } else {
                    versionnum();
                }
            }

            @Override
            public void isAllError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }

            @Override
            public void versionnumSucess(String response) {
                // zipName is shared with ziprunnable, which opens Constants.PATH_ALLZIP_DIR +
                // zipName.
                zipName = response;
                File file = new File(Constants.PATH_ALLZIP_DIR + zipName);
                // An already downloaded zip of the same name is not fetched again.
                if (file.exists() && file.isFile()) {
                    updatedContactorsData();
                } else {
                    // Old zips are removed before the download; mHandler's case 2 later starts
                    // ziprunnable to import the file.
                    Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
                    downloaderAllzip(mHandler, response);
                }
                // The stored version is raised only when the app version is newer, so a stored
                // value is never lowered.
                if (vc > firstCode) {
                    saveData("first_versionCode", vc);
                }

            }

            @Override
            public void versionnumError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }
        };

        // The branches differ only in the first step: a first run goes through versionnum, and any
        // other run updates directly.
        if (firstCode == 0) {
            isAll.versionnum();
        } else {
            if (vc > firstCode) {
                saveData("first_versionCode", vc);
            }
            getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME);
            updatedContactorsData();
        }

    }

    /**
     * 更新组织机构通讯录数据
     */
    public void updatedContactorsData() {
        // The thread reports to mHandler, where codes 104 and 105 continue to getDashboard.
        new UpdateContactDeptThread(this, mHandler).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching outside the inputs hides the soft keyboard, but only while a focused view has a
        // window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 隐藏键盘
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyboard();
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * 指纹识别初始化监听
     */
    private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
        // Callbacks from FingerprintCore; a successful match logs in at once with loginMode 3,
        // without going through validate.
        @Override
        public void onAuthenticateSuccess() {
            fingerprint_discern.setVisibility(View.GONE);
            fingerprint_discern_hint.setVisibility(View.GONE);
            login();
        }

        @Override
        public void onAuthenticateFailed(int helpId) {
            fingerprint_discern_hint.setVisibility(View.VISIBLE);
            fingerprint_discern_hint.setText("验证失败，请再试一次");
        }

        @Override
        public void onAuthenticateError(int errMsgId) {
            // Only error code 7 shows the too-many-attempts hint; other errors leave the hint
            // unchanged.
            if (errMsgId == 7) {
                fingerprint_discern_hint.setVisibility(View.VISIBLE);
                fingerprint_discern_hint.setText("尝试次数过多，请稍后重试");
            }
        }

        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {
            if (isSuccess) {
                // The overlay shows only after authentication has actually started.
                fingerprint_discern.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @SuppressWarnings("deprecation")
    private void intoMainActivity() {
        // End of the login chain: the wait dialog closes, the navigation state in GlobalPamas
        // resets, and IM is initialised.
        waitDialog.dismiss();
        // Clears the selected department and scroll positions so that MainActivity opens in its
        // default state.
        GlobalPamas.deptID = 0;//进入主界面后就需要清空选中的部门ID
        GlobalPamas.changeId = 0;
        GlobalPamas.click_position = -1;
        GlobalPamas.scroll_right_position = 0;
        GlobalPamas.scroll_position = 0;
        saveData("unReadCount", 0);
        saveData("sp_is_login_out", false);
        //  登陆IM聊天服务器
        IMManager mIMmanager = IMManager.getInstance();
        // Signs in to IM with the login name and SettingFest.IM_pwd, and MainActivity is passed to
        // the IM manager as its class.
        mIMmanager.initIMManager(app, Constants.loginInfo.userName, SettingFest.IM_pwd,
                MainActivity.class);
        saveData("prestrain_web" + Constants.loginInfo.userID, true);
        // When face login is enabled on the server, the user's face data is downloaded on a
        // background thread. isFaceNew tells the downloader whether a local face already exists.
        if (getSaveIntData("is_face", 0) == 1) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Downloader downloader = new Downloader();
                    downloader.downloadFaceData(isFaceNew, currentUser, GlobalPamas.DOWNLOAD_FACE_URL + "?person_id_mdm=" + currentUser);
                    return null;
                }
            }.execute();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the login screen, so back from MainActivity does not return here.
        finish();

    }

    //将登陆后的信息进行存储
    public void saveLoginInfo(LoginResult result) {
        // 登陆后将已经登录的用户删除
        loginDao.deleteUser(result.user_id);
        // The row for this user id is deleted just before this line, so createOrupdate below
        // writes a fresh record.
        currentUser = result.username;
        saveData("CurrentUser", result.username);
        // Joins the cookies as key=value pairs, each followed by a semicolon. For example, a=1 and
        // b=2 give "a=1;b=2;"; a null list gives "".
        StringBuffer cookieSB = new StringBuffer();
        if (result.cookie != null) {

            for (int i = 0; i < result.cookie.size(); i++) {
                cookieSB.append(result.cookie.get(i).key + "="
                        + result.cookie.get(i).value);
                cookieSB.append(";");

            }
        }
        info.userID = result.user_id;
        info.userName = result.username;
        info.token = result.access_token;
        info.tokenExpire = result.token_expires_in;
        info.cookie = cookieSB.toString();
        info.cookieExpire = result.cookie_expires_in;
        info.isCurrentUser = 1;
        // The global login info now points at this same object, so later changes to info are also
        // seen through Constants.loginInfo.
        Constants.loginInfo = info;
        loginDao.createOrupdate(info);

    }

    /**
     * 修改其他登录信息
     */
    public void modifiedOtherLoginInfo(LoginResult result) {
        // Fetches every saved account except the current user id and clears their current-user
        // flag one row at a time; a null list is only logged.
        List<LoginInfo> list = loginDao.getOtherLoginUser(result.user_id);
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                LoginInfo info = list.get(i);
                info.isCurrentUser = 0;
                loginDao.update(info);
                Log.log(TAG, "修改其他登录信息中的iscurrentUser"
                        + list.get(i).userID);
            }
        } else {
            Log.e(TAG, "修改其他登录信息中的iscurrentUser");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this screen. It closes a showing wait dialog, or otherwise sends
        // the user to the home screen.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出app
            if (waitDialog != null && waitDialog.isShowing()) {
                dismissDialog();
            } else {
                // Starting the HOME category leaves the task alive in the background, so the login
                // screen stays in the back stack.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    /**
     * Message code sent once for each home module that has finished, whether it was kept or
     * dropped.
     */
    private final int GET_HOME = 205;
    /**
     * Counts GET_HOME messages. When it reaches list.size(), every module, including the 901 end
     * marker, has reported and the list is saved.
     */
    private int resul_size = 0;
    /**
     * Home modules from getHome, with a type-901 end entry appended; async callbacks replace
     * entries by index.
     */
    private List<HomeModuleEntity> list = new ArrayList<>();
    /**
     * Collects the modules that are hidden, empty, failed or of an unknown type.
     */
    List<HomeModuleEntity> del_list = new ArrayList<>();

    private void getHomeList() {
        // Every entry must lead to exactly one setUI call. Otherwise resul_size never equals
        // list.size() and MainActivity is never opened.
        for (int i = 0; i < list.size(); i++) {
            HomeModuleEntity entity = list.get(i);
            // Hidden modules count as finished right away.
            if (entity.is_hide == 1) {
                del_list.add(entity);
                setUI();
                continue;
            }
            // Type 1 modules are loaded from a local source or a remote one; types 2 and 901 need
            // no loading; any other type is dropped.
            switch (entity.type) {
                case 1:
                    if (entity.native_mark.equals("todo")) {
                        List<MessageModel> list_msg = new ArrayList<>();
                        // Queries local OA messages for the current user; the fixed arguments 1,
                        // 1, 3L and false are passed as they are.
                        list_msg = new MessageOperateDao(getApplicationContext()).getOAMessage(1, Constants.loginInfo.userID, 1, 3L, false);
                        if (list_msg.size() > 0) {
                            HomeModuleEntity hm = new HomeModuleEntity();
                            hm = entity;
                            hm.homeList.toDoModule.addAll(list_msg);
                            list.set(i, hm);
                        } else {
                            del_list.add(entity);
                        }
                        setUI();
                        break;
                    }
                    // The loop index is captured so that the async callback can replace the right
                    // entry.
                    final int finalI = i;
                    // Each remote module is loaded from its own api_address, and its callback
                    // replaces or drops the entry.
                    HomeLogic logic = new HomeLogic(entity) {
                        @Override
                        public void updateUIBySucess(HomeModuleEntity hm, String result) {
                            try {
                                // The response is parsed by native_mark: "ad" gives ad items,
                                // "module" gives id strings, and "news" gives notices. An empty
                                // list, an unknown mark or a parse failure drops the module.
                                if (hm.native_mark.equals("ad")) {
                                    hm.homeList.adModule = new Gson().fromJson(result, new TypeToken<List<ADModuleView.ADModule>>() {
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
                                    hm.homeList.noticeModule = new Gson().fromJson(result, new TypeToken<List<NoticeModuleView.NoticeModule>>() {
                                    }.getType());
                                    if (hm.homeList.noticeModule.size() > 0) {
                                        list.set(finalI, hm);
                                    } else {
                                        del_list.add(hm);
                                    }
                                } else {
                                    del_list.add(hm);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                del_list.add(hm);
                            }
                            // Runs after every branch, including after the catch, so each remote
                            // module is counted once.
                            setUI();


                        }

                        @Override
                        public void updateUIByError(RequestBaseResult result) {
                            super.updateUIByError(result);
                            dismissDialog();
                            // An error resets the counter, and since no setUI follows, the home
                            // flow stops with the error dialog.
                            resul_size = 0;
                            dealErrorMsg(getString(R.string.text_tishi), result, false);
                        }

                    };
                    // Starts the request; the rest of this module's handling happens in the
                    // callback above.
                    logic.getModule(entity.api_address);
                    break;
                case 2:
                    setUI();
                    break;
                // The appended end entry counts as one completion.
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
     * Posts GET_HOME through mHandler so that the counter changes only on the main thread, even
     * when module callbacks come from elsewhere.
     */
    public void setUI() {
        Message msg = new Message();
        msg.what = GET_HOME;
        mHandler.sendMessage(msg);
    }


    private void getHome() {
        // Messages are fetched before the home layout, in byDate's success callback below.
        HomeLogic logic = new HomeLogic() {
            @Override
            public void updateUIHomeSucess(HomeEntity result) {
                super.updateUIHomeSucess(result);
                // A null result posts 302, which shows the login-failed dialog; otherwise the list
                // gets a type-901 end entry and 301 starts getHomeList.
                if (result == null) {
                    Message msg = new Message();
                    msg.what = 302;
                    mHandler.sendMessage(msg);
                } else {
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
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }

        };

        //先拉去消息，再去拉去首页
        MessagesLogic msgLogic = new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagesResult result) {
                // Saves the fetched messages and reports to mHandler with codes 2001 and 2002,
                // then asks for the home layout.
                MessageUtil.saveMessage(getApplicationContext(), result, mHandler, 2001, 2002);
                logic.getHome();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }
        };
        // Messages are requested from the user's last stored push time, or from
        // GlobalPamas.MESSAGE_TIME when none is saved.
        String date = getSaveStringData("msg_push_time" + Constants.loginInfo.userID,
                GlobalPamas.MESSAGE_TIME);

        msgLogic.byDate(date);
    }

    /**
     * Main-thread dispatcher for the login chain: it collects the results of the contact sync, the
     * zip import, the message save, the fingerprint start and the home modules.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // In this use, msg.obj carries a message time, which is stored as the user's push
                // time when it is non-empty.
                case face_ok:
                    String time = msg.obj.toString();
                    if (!TextUtils.isEmpty(time)) {
                        saveData("msg_push_time" + Constants.loginInfo.userID, time);
                    }
                    break;
                // Cases face_err, 3 and 302 all stop the chain with a login-failed dialog.
                case face_err:
                    dismissDialog();
                    showConfirmDialog("登录失败，请重试");
                    break;
                case 3:
                    dismissDialog();
                    showConfirmDialog("登录失败，请重试");
                    break;
                // Codes 104 and 105 continue to the dashboard; ziprunnable also sends 104 when the
                // import fails, so login continues even then.
                case 104:
                    getDashboard();
                    break;
                case 105:
                    getDashboard();
                    break;
                // Sent by ziprunnable after a full import; an update pass then runs on top of the
                // imported data.
                case 106:
                    waitDialog.updateMessage(getString(R.string.text_up_loading));
                    new UpdateContactDeptThread(getApplicationContext(), mHandler).start();
                    break;
                // Shown once the zip contents are parsed and the import begins at 0%.
                case 102:
                    waitDialog.updateMessage(getString(R.string.text_up_loading)
                            + "0%");
                    waitDialog.startAnim();
                    break;
                // arg1 carries the import percentage reported by the DAO inserts.
                case 103:
                    int percent = msg.arg1;
                    if (waitDialog != null)
                        waitDialog.updateMessage(getString
                                (R.string.text_up_loading)
                                + percent + "%");
                    break;
                // Starts the zip import on a worker thread, because it reads files and writes the
                // database.
                case 2:
                    new Thread(ziprunnable).start();
                    break;
                case startFingerprint:

                    startFingerprint();
                    break;
                case 301:
                    getHomeList();
                    break;
                case 302:
                    resul_size = 0;
                    dismissDialog();
                    showConfirmDialog("登录失败，请重试");
                    break;
                // For example, a list of three modules plus the end marker completes on the fourth
                // GET_HOME. The list is then saved as JSON with a timestamp, and MainActivity
                // opens.
                case GET_HOME:
                    resul_size++;
                    if (resul_size == list.size()) {
                        String slist = new Gson().toJson(list);
                        saveData("homeList" + Constants.loginInfo.userID, slist);
                        String hometime = Utils.dateToString(new Date(), "yyyy-MM-dd HH:mm");
                        saveData("home_push_time_diff" + Constants.loginInfo.userID, hometime);
                        resul_size = 0;
                        intoMainActivity();
                    }
                    break;

            }
        }
    };

    /**
     * The number of persons and departments in the imported zip and their sum; the DAOs report
     * progress against the sum.
     */
    private int zippersons = 0;
    private int zipdepts = 0;
    private int zipcoun = 0;

    /**
     * Set in versionnumSucess before the download, and read by ziprunnable to find the file.
     */
    public String zipName;

    /**
     * Imports the downloaded contact zip: it joins the entries into one JSON text, rebuilds the
     * contact and department tables, and reports progress and the result through mHandler.
     */
    Runnable ziprunnable = new Runnable() {
        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // 从ZIP文档读取单个文件
            String zippath = Constants.PATH_ALLZIP_DIR + zipName;
            ZipFile mainFile = null;
            ZipInputStream zis = null;
            try {
                // ZipFile gives random access to each entry's data, while the ZipInputStream below
                // is used only to go through the entry list.
                mainFile = new ZipFile(zippath);

                InputStream inputStream = new BufferedInputStream(new FileInputStream(zippath));
                zis = new ZipInputStream(inputStream);

                ZipEntry entry;
                // The contents of all non-directory entries go into one buffer in order, so the
                // result parses as JSON only when the archive holds a single JSON document.
                while ((entry = zis.getNextEntry()) != null) {

                    // 如果是目录, 则略过
                    if (entry.isDirectory()) {
                        continue;
                    }

                    Log.e(TAG, "file - " + entry.getName() + " : "
                            + entry.getSize() + " bytes");

                    // Each entry is read in 1024-byte chunks and its stream is closed even when a
                    // read fails.
                    InputStream singleTXTIS = mainFile.getInputStream(entry);

                    try {
                        int len = -1;
                        byte[] buff = new byte[1024];
                        while ((len = singleTXTIS.read(buff)) != -1) {
                            baos.write(buff, 0, len);
                            baos.flush();
                        }
                    } finally {
                        singleTXTIS.close();
                    }
                }
                zis.closeEntry();
                // The bytes are decoded as UTF-8 before the Gson parse.
                String jsonStr = new String(baos.toByteArray(), "utf-8");
                baos.close();
                Gson gson = new Gson();
                // The parse runs before any table is dropped, so malformed JSON leaves the
                // existing tables as they are and goes to the catch.
                ContactsJsonParseEntity mList = gson.fromJson(jsonStr, ContactsJsonParseEntity.class);
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                if (databaseHelper == null) {
                    databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                }
                // Both tables are dropped and recreated empty, so the import replaces all contact
                // and department rows rather than merging with them.
                TableUtils.dropTable(databaseHelper.getConnectionSource(), Contact.class, true);
                TableUtils.dropTable(databaseHelper.getConnectionSource(), Dept.class, true);
                TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), Contact.class);
                TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), Dept.class);
                zippersons = mList.persons.size();
                zipdepts = mList.depts.size();
                zipcoun = zippersons + zipdepts;
                // Code 102 sets the progress text to 0% and starts the dialog animation.
                mHandler.sendEmptyMessage(102);
                ContactDao contactDao = new ContactDao(LoginActivity.this);
                DeptDao deptDao = new DeptDao(LoginActivity.this);
                // Departments are inserted first, with progress offset 0. Contacts follow at
                // offset zipdepts, so the percentage covers both runs: 20 departments and 80
                // persons give zipcoun 100, and contacts start at 20.
                deptDao.addDept2(mList.depts, 0, zipcoun, mHandler);
                contactDao.addContact2(mList.persons, zipdepts, zipcoun, mHandler);
                // The zip's time value is stored as the base for later incremental contact
                // updates.
                saveData("update_contact_time", mList.time);
                Message m = mHandler.obtainMessage();
                // Code 106 triggers UpdateContactDeptThread after a successful import.
                m.what = 106;
                mHandler.sendMessage(m);
            } catch (Exception e) {
                // Any failure, from reading the zip to inserting rows, sends 104, which goes on to
                // getDashboard without the new contact data.
                Message message = mHandler.obtainMessage();
                message.what = 104;
                mHandler.sendMessage(message);
                e.printStackTrace();
            } finally {
                // Both zip readers are closed on every path.
                FileHelper.close(zis);
                FileHelper.close(mainFile);
            }


        }
    };

    /**
     * Used by setView's Timer to start fingerprint authentication 300 ms after launch.
     */
    class FCoreTask extends TimerTask {

        @Override
        public void run() {
            // Posts to the main thread, where the startFingerprint case calls startFingerprint,
            // because it changes views.
            mHandler.sendEmptyMessage(startFingerprint);
        }
    }


}
