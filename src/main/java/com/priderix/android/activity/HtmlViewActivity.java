/*
 * Hosts one web page in a BridgeWebView and connects it to native features: navigation, title-bar
 * controls, downloads, photo and file uploads, contact picking, QR scanning, location, and WeChat
 * sharing and subscriptions. Pages reach native code through custom URL schemes caught in
 * shouldOverrideUrlLoading, through named bridge handlers registered in JsRegisterHandler, and
 * through @JavascriptInterface objects added in setListener. Answers go back through callHandler
 * or injected javascript: URLs. Work done off the main thread, such as page parsing, downloads and
 * the progress timer, is posted to the main-thread handler, whose message codes drive the title,
 * the progress bar and the right-hand button. Child pages open as further instances of this
 * activity for a result, and some flows also pass data through static fields of GlobalPamas and
 * Constants, so onActivityResult and onResume must read them in step with what the child set.
 */
package com.priderix.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fjykt.pwd.view.PwdDialog;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intsig.openapilib.OpenApi;
import com.intsig.openapilib.OpenApiParams;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.Logic.ImgeUpLoadLogic;
import com.priderix.android.Logic.MyCollectLogic;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.Logic.SettingLogic;
import com.priderix.android.Logic.WXLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.FileDao;
import com.priderix.android.dbDao.MyCollectDao;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.model.FileType;
import com.priderix.android.model.FormFileEntity;
import com.priderix.android.model.RightMarkListEntity;
import com.priderix.android.model.ShareMag;
import com.priderix.android.model.SubscribeMsg;
import com.priderix.android.model.SubscribePost;
import com.priderix.android.model.TitleBarView;
import com.priderix.android.model.WXContent;
import com.priderix.android.model.WXData;
import com.priderix.android.model.response.ImageUpLoadResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.SettingsResult;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.BitmapCache;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Downloader;
import com.priderix.android.utility.FileUtil;
import com.priderix.android.utility.HttpUtils;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.IntentUtil;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.OALogUtil;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.CustomAlertDialog;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.ec.brower.H5ImageViewActivity;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.FileHelper;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Each instance shows the entry URL from the gotoURL extra. Follow-on pages either load in this
 * WebView or open another instance for a result, so several instances can be stacked. Children
 * report back through result code 2, INTENT_HXOABACK and the request codes below.
 */
public class HtmlViewActivity extends BaseSwipeActivity {
    public final String TAG = "HtmlViewActivity";

    /**
     * Extra key for a JavaScript callback that a child returns with result code 2. The parent runs
     * it as javascript: instead of reloading backUrl.
     */
    private static final String BACK_CALLBACK = "back_callback";

    /**
     * Markers looked for anywhere in an intercepted URL, ignoring case. They close every web
     * instance, reload this instance's entry page, or log out and return to login.
     */
    public static final String H5_RALNOZO_H5_CLOSE = "ralnozo_h5_close";
    public static final String H5_RALNOZO_TODO_HOME = "ralnozo_todo_home";
    public static final String H5_RALNOZO_TODO_LOGIN = "ralnozo_password_modify_success";

    /**
     * Request and result codes. INTENT_DIALOG_LEFT, MIDDLE and RIGHT are both the request code and
     * the result code of the title-bar drop-down, so onActivityResult identifies the drop-down by
     * result code alone. INTENT_CURRENT_LOCATION is also used as a handler message code.
     */
    public static final int INTENT_CURRENT_LOCATION = 902;
    public static final String INTENT_DIALOG_CLICKDATA = "dialog_clickData";
    public static final String INTENT_DIALOG_DATAS = "dialog_datas";
    public static final int INTENT_DIALOG_LEFT = 888;
    public static final int INTENT_DIALOG_MIDDLE = 777;
    public static final String INTENT_DIALOG_POSITION = "dialog_position";
    public static final String INTENT_DIALOG_REQUESTCODE = "dialog_requestCode";
    public static final int INTENT_DIALOG_RIGHT = 666;
    public static final String INTENT_DIALOG_SELECTEDINDEX = "dialog_selectedIndex";
    public static final int INTENT_GESTURE_REQUESTCODE = 1001;
    public static final int INTENT_HXOABACK = 111;
    public static final int INTENT_SELECTCONTACT_REQUESTCODE = 555;
    public static final int INTENT_SELECTCONTACT_RESULTCODE = 222;
    public static final int INTENT_SELECTPHOTO_REQUESTCODE = 999;
    public static final int INTENT_SELECT_CONTACTS = 901;
    public static final int INTENT_SWEEP_REQUESTCODE = 900;
    public static final int PUT_FILE = 1007;

    /**
     * Message codes for handler. Codes 0 to 3 are handed to Downloader so it can report length,
     * progress chunks, completion and failure from its own thread.
     */
    private static final int WHAT_FILE_LENGTH = 0;
    private static final int WHAT_UPDATE_PROGRESS = 1;
    private static final int WHAT_COMPLETE = 2;

    private static final int WHAT_FAIL = 3;
    private static final int WHAT_LOAD_ERR = 4;

    /**
     * Codes 6 to 12 drive the page chrome: simulated progress ticks, and which role the right-hand
     * r_collect button takes. The same code is stored as r_collect's tag and read back in
     * initCollect to decide what a tap does.
     */
    private static final int WHAT_INIT_PROGRESS = 6;
    private static final int WHAT_INIT_FINISH = 7;
    private static final int LOAD_FINISH_TITLE_TIME = 8;
    private static final int WHAT_VISIBLE_ADD_MISSION = 9;
    private static final int WHAT_VISIBLE_CLOSE = 10;
    private static final int WHAT_VISIBLE_RIGHTMARK = 11;
    private static final int WHAT_VISIBLE_RIGHTFUNC = 12;

    /**
     * Only one of these is shown. The URL flag title=no swaps the full header for a bare back
     * control.
     */
    private LinearLayout headLayout;
    private LinearLayout noTitleBack;

    /**
     * headTitleLayout2 replaces headTitleLayout when a TitleBarView URL sets up page-defined
     * controls.
     */
    private RelativeLayout headTitleLayout;
    private RelativeLayout headTitleLayout2;

    /**
     * Page-defined title-bar slots: plain buttons, labels and drop-downs (sp) at left, middle and
     * right. Each slot holds its parsed TitleBarView as its tag, which onClick reads back to find
     * the JavaScript callback.
     */
    private Button html_btn_left;
    private Button html_btn_middle;
    private Button html_btn_right;

    private TextView html_tv_left;
    private TextView html_tv_middle;
    private TextView html_tv_right;

    private Button html_sp_left;
    private Button html_sp_middle;
    private Button html_sp_right;

    /**
     * When a back control in a TitleBarView URL sets its tag, the tag is a JavaScript callback
     * name that is handed to the parent on exit.
     */
    private Button html_btn_back;

    private BridgeWebView wv_content;
    /**
     * The page currently tracked. Several protocols overwrite it (hxoagoto, tabs, downloads), and
     * dealFile and the reload paths read it.
     */
    public String url;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_error;

    private ProgressBar pb_bar;
    /**
     * Right-hand header button whose action depends on its Integer tag; see initCollect.
     */
    private TextView r_collect;
    protected RelativeLayout errLayout;

    /**
     * Bytes received so far, summed from WHAT_UPDATE_PROGRESS messages and reset to 0 at the start
     * of each download.
     */
    private int propress;// 下载进度

    private LinearLayout back;

    /**
     * Stays true until onReceivedError sets it false. onPageFinished hides the error layout only
     * while it is true, so an error page stays covered until the user taps retry.
     */
    private boolean loadErr = true;
    /**
     * The entry URL, set once in initIntentData. It is used for home, favourites, sharing and the
     * current extra sent to the parent.
     */
    public String backUrl;

    private int INTENT_PATH_TODO = -1;
    public String title;

    /**
     * Help pages load through plain WebView.loadUrl and pass the help flag on to the children they
     * open.
     */
    private Boolean isHelp;
    /**
     * When false, ordinary http links go to the bridge client superclass instead of the hit-test
     * logic in shouldOverrideUrlLoading.
     */
    private Boolean isWebView_Loadurl = true;

    private ImageView iv_share_wx;
    private TextView htmlview_tv_close;
    /**
     * Full-screen video state. xCustomView is non-null only while a page's custom view is shown in
     * video_fullView, and inCustomView and both back handlers check it first.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private FrameLayout video_fullView;

    private myWebChromeClient xwebchromeclient;

    /**
     * Second right-hand control, filled by the MaxrockyRightMark bridge call with either text or
     * an icon. A tap goes through onClick to rightmarkGoto.
     */
    private TextView htmlview_tv_rightmark;
    private ImageView htmlview_iv_rightmark;

    /**
     * Loading animation shown from initView until page progress reaches 100.
     */
    private ImageView iv_loading;
    private AnimationDrawable rocketAnimation;

    /**
     * When true, page navigation is recorded in urlList, a page start shows the progress bar, and
     * back walks WebView history. It is false for typeID 985 and after the login page named in
     * shouldOverrideUrlLoading, and then back leaves the activity directly.
     */
    private boolean isBack = true;

    /**
     * Set by hxoatab. Children opened after that use INTENT_TAB_REQUESTCODE, so their return
     * reloads GlobalPamas.tab_url.
     */
    private boolean isTab = false;

    private boolean isClose = false;

    /**
     * Last URL carrying hxoaadd=true. Its hxinterface parameter becomes the add-mission page path.
     */
    private String isAddMissionUrl = "";

    /**
     * The typeID extra, passed unchanged to every child. The value 985 turns off progress and
     * history tracking.
     */
    private int typeID = 0;

    /**
     * Parsed to an int in intentContactsDetailsActivity, so the hxoaperson URL must carry digits
     * in that position.
     */
    private String contactsDetailId;

    private String projectName;

    /**
     * Null means addArrIcon uses the default upload endpoint. The url= parameter of hxoaphoto sets
     * it.
     */
    private String postPhotoUrl = null;// 图片上传地址
    /**
     * Photo limit passed to SelectPhotoDialog. It is 5 until an hxoaphoto URL gives count=.
     */
    private int maxNum = 5;

    /**
     * JavaScript function names and payload taken from an hxoagesture URL. The success name must
     * be non-empty for the gesture screen to open, and one of the two names is called when it
     * returns.
     */
    private String gesture_Success = "";
    private String gesture_Error = "";
    private String gesture_FunData = "";

    /**
     * Read from the scanQRCode bridge data and forwarded to CaptureActivity once camera permission
     * is granted.
     */
    private int scan_type = 0;

    private Desktop desktop;

    /**
     * Navigation record, newest first. shouldOverrideUrlLoading inserts new http URLs at index 0,
     * back handling removes index 0, and the close button is shown while more than one entry
     * exists. Gateway and wallet entry URLs are never stored.
     */
    private List<String> urlList = new ArrayList<>();

    /**
     * Menu entries for right-mark type 3, shown in SelectListViewDialog.
     */
    private ArrayList<RightMarkListEntity> listEntities;

    /**
     * Creates the WeChat API object that the share, subscribe and install checks use. It runs in
     * onCreate, before any of them can be reached.
     */
    private void regToWx() {
        wXApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        wXApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Order matters here. Views are bound before the settings and intent data use them;
     * initIntentData installs the WebView clients and starts the first load; the bridge handlers
     * are registered after that; and the location client then keeps localResult up to date in the
     * background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_view);
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
        isNeedLogin = false;
        xwebchromeclient = new myWebChromeClient();
        regToWx();
        initView();
        initHeadView();
        WebViewSettings();
        initIntentData();
        // 定位初始化
        mLocationClient = new LocationClient(app);
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        initLocation();
        mLocationClient.start();
        JsRegisterHandler();

        // Registering here lets the activity receive PermissionEventGrantedEvent, which completes
        // camera, location and phone-state requests in onEventGranted. onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Pushes cookies for the main host into the WebView before pages ask for them. getDomain
        // cuts the URL down to its host.
        HttpUtils.synCookies(app, getDomain("http://oa.example/"));
    }

    /**
     * The success result is not used. Failures are shown through dealErrorMsg. initIntentData
     * calls this unless the isgetsetting extra is false.
     */
    public void getSettings() {
        SettingLogic sLogic = new SettingLogic() {

            @Override
            public void updateUIBySucess(SettingsResult result) {
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                HtmlViewActivity.this.dealErrorMsg(getString(R.string.text_tishi), result, false);
            }
        };
        sLogic.get();
    }

    /**
     * Message built by sendReq. It is kept as a field and replaced on each share.
     */
    WXMediaMessage wxMsg;

    /**
     * Parses an hxoasubscribemsg payload into SubscribeMsg and keeps it in GlobalPamas.subMsg.
     * Scene 2 with a stored openId posts the message from here: it fetches an access token, then
     * postSubscribe sends body. Every outcome, success or failure, clears openId, so the next
     * scene-2 call sends a SubscribeMessage.Req again. Any other scene, or a missing openId, only
     * sends that request.
     */
    private void sendSubscribeMsg(String urlMsg) {
        Gson g = new Gson();
        SubscribeMsg subscribeMsg = g.fromJson(urlMsg, SubscribeMsg.class);
        GlobalPamas.subMsg = subscribeMsg;
        if (subscribeMsg.scene == 2) {
            String openId = getSaveStringData("openId", "");
            if (TextUtils.isEmpty(openId)) {
                SubscribeMessage.Req req = new SubscribeMessage.Req();
                req.scene = subscribeMsg.scene;
                req.templateID = "";
                req.reserved = "";
                wXApi.sendReq(req);
            } else {
                showWaitDialog("");
                SubscribePost subscribePost = new SubscribePost();
                WXContent wxContent = new WXContent();
                WXData wxData = new WXData();

                try {
                    wxContent.value = subscribeMsg.content.value;
                    wxContent.color = subscribeMsg.content.color;
                    wxData.content = wxContent;
                    subscribePost.touser = openId;
                    subscribePost.template_id = "";
                    subscribePost.url = subscribeMsg.url;
                    subscribePost.scene = "1";
                    subscribePost.title = subscribeMsg.title;
                    subscribePost.data = wxData;

                    // Serialized now so the token callback, which runs later, can send it
                    // unchanged.
                    body = g.toJson(subscribePost);
                    Log.log(TAG, "body==" + body);
                    WXLogic wxLogic = new WXLogic() {
                        @Override
                        public void postSubscribeError(RequestBaseResult result) {
                            HtmlViewActivity.this.saveData("openId", "");
                            HtmlViewActivity.this.showConfirmDialog(getString(R.string.text_send_error));
                        }

                        @Override
                        public void postSubscribeOk(String result) {
                            Log.log(TAG, "postSubscribeOk==" + result);
                            try {
                                // A non-zero errcode counts as failure. A reply without errcode
                                // throws, is only logged, and still clears openId and the wait
                                // dialog.
                                JSONObject jsonObject = new JSONObject(result);
                                int errcode = jsonObject.getInt("errcode");
                                if (errcode != 0) {
                                    HtmlViewActivity.this.showConfirmDialog(getString(R.string.text_send_error));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HtmlViewActivity.this.saveData("openId", "");
                            HtmlViewActivity.this.dismissDialog();
                        }

                        @Override
                        public void getAccessTokenOk(String result) {
                            // postSubscribe runs only if access_token can be read. A missing key
                            // throws and is reported as a send error.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String access_token = jsonObject.getString("access_token");
                                Log.log(TAG, "access_token received");
                                if (access_token != null) {
                                    postSubscribe(access_token, HtmlViewActivity.this.body);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                HtmlViewActivity.this.saveData("openId", "");
                                HtmlViewActivity.this.showConfirmDialog(getString(R.string.text_send_error));
                            }

                        }

                        @Override
                        public void getAccessTokenError(RequestBaseResult result) {
                            HtmlViewActivity.this.saveData("openId", "");
                            HtmlViewActivity.this.showConfirmDialog(getString(R.string.text_send_error));
                        }
                    };
                    wxLogic.getAccessToken();

                } catch (Exception e) {
                    // Any failure while assembling the post, for example a payload without
                    // content, ends in the send-error dialog before any request is made.
                    showConfirmDialog(getString(R.string.text_send_error));
                }

            }
        } else {
            SubscribeMessage.Req req = new SubscribeMessage.Req();
            req.scene = subscribeMsg.scene;
            req.templateID = "";
            req.reserved = "";
            wXApi.sendReq(req);
        }

    }

    /**
     * Holds only the latest pending subscribe post. A second call before the token arrives
     * overwrites it.
     */
    private String body;

    /**
     * Parses an hxoashare payload, asks for confirmation, then downloads imgurl through
     * ImageDownloadLogic and hands the bitmap to sendReq. If there is no bitmap, or the download
     * fails, it hands over null. flag 0 selects the chat wording; any other value selects the
     * moments wording.
     */
    private void sendWX(String urlMsg) {
        final ShareMag sMag = new Gson().fromJson(urlMsg, ShareMag.class);
        if (sMag != null) {
            Log.log(TAG, "微信分享" + sMag.url + sMag.desc);

            String desc = (sMag.flag == 0) ? getString(R.string.htmlview_sendWX) : getString(R.string.htmlview_sendWXMoments);

            // As used here, the positive button cancels and the neutral button sends.
            showAlertDialog(false, "", desc, new String[]{getString(R.string.text_cancel), getString(R.string.htmlview_sendWX_but)}, new CustomAlertDialog.DialogButtonClickListener() {
                @Override
                public void positiveButtonClick() {// 取消
                }

                @Override
                public void neutralButtonClick() {
                    BitmapCache cache = BitmapCache.getInstance();
                    ImageDownloadLogic idLogic = new ImageDownloadLogic(
                            cache) {
                        @Override
                        public void UpdateUIBySucess(Bitmap bitmap) {
                            if (bitmap != null) HtmlViewActivity.this.sendReq(sMag, bitmap);
                            else {
                                HtmlViewActivity.this.sendReq(sMag, null);
                            }
                        }

                        @Override
                        public void UpdateUIByError(VolleyError error) {
                            HtmlViewActivity.this.sendReq(sMag, null);
                        }

                    };
                    idLogic.downloadURLImage(sMag.imgurl);

                }

                @Override
                public void negativeButtonClick() {

                }
            });
        }
    }

    /**
     * Builds the WeChat message from ShareMag.type. Type 0 sends a web link with title and
     * description. Type 1 sends the bitmap as an image, and without a bitmap it shows an error
     * dialog and stops. Other types send no media object. A bitmap, when present, also becomes a
     * PNG thumbnail 150 pixels wide.
     */
    public void sendReq(ShareMag sMag, Bitmap bitmap) {

        wxMsg = new WXMediaMessage();

        switch (sMag.type) {
            case 0://链接0&图文1&文字2
                WXWebpageObject web = new WXWebpageObject();
                web.webpageUrl = sMag.url;
                wxMsg.mediaObject = web;
                wxMsg.title = sMag.title;
                wxMsg.description = sMag.desc;
                break;
            case 1:
                if (bitmap != null) {
                    WXImageObject image = new WXImageObject(bitmap);
                    wxMsg.mediaObject = image;
                } else {
                    showConfirmDialog(getString(R.string.text_update_error));
                    return;
                }
                break;
        }

        if (bitmap != null) {
            // Height keeps the aspect ratio in integer arithmetic: a 600x400 bitmap gives
            // 400*150/600 = 100, so the thumbnail is 150x100. max(1, ...) stops a very wide image
            // from giving 0. A zero width throws, is caught, and leaves the default of 150.
            int height = 150;
            try {
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                // 缩略图宽150，高按原图比例
                height = Math.max(1, h * 150 / w);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 150, height, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            wxMsg.thumbData = baos.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMsg;
        // flag 0 sends to a chat session; any other value sends to the timeline.
        req.scene = (sMag.flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wXApi.sendReq(req);
    }


    /**
     * Consumes Constants.WEBVIEWS_BACKURL. A child handling hxoaback with webviews=N sets it
     * before closing N web instances, and the surviving instance loads it once and clears it.
     * WebView timers are resumed here because onPause pauses them for every WebView in the
     * process.
     */
    @Override
    protected void onResume() {

        if (Constants.WEBVIEWS_BACKURL != null && !Constants.WEBVIEWS_BACKURL.equals("")) {
            HttpUtils.loadUrl(this, Constants.WEBVIEWS_BACKURL, wv_content);
            Constants.WEBVIEWS_BACKURL = "";
        }

        super.onResume();

        // 重新恢复定时器线程
        wv_content.onResume();
        wv_content.resumeTimers();

        // Portrait is forced unless full-screen video has switched the screen to landscape.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Binds views and starts the loading animation, which onProgressChanged stops at 100.
     * WEBVIEWS_BACKURL is cleared so a stale value from an earlier instance is not loaded by this
     * one's first onResume.
     */
    private void initView() {

        headLayout = (LinearLayout) findViewById(R.id.htmlview_headLayout);
        noTitleBack = (LinearLayout) findViewById(R.id.htmlnotitle_back);


        wv_content = (BridgeWebView) findViewById(R.id.htmlview_wv_content);
        tv_title = (TextView) findViewById(R.id.htmlview_tv_title);
        tv_time = (TextView) findViewById(R.id.htmlview_tv_time);

        tv_error = (TextView) findViewById(R.id.htmlview_tv_error);

        headTitleLayout = (RelativeLayout) findViewById(R.id.htmlview_head);
        pb_bar = (ProgressBar) findViewById(R.id.htmlview_pb_bar);
        r_collect = (TextView) findViewById(R.id.htmlview_tv_collect);
        errLayout = (RelativeLayout) findViewById(R.id.htmlview_err_layout);

        back = (LinearLayout) findViewById(R.id.htmlview_ll_back);
        iv_share_wx = (ImageView) findViewById(R.id.htmlview_iv_share_wx);
        htmlview_tv_close = (TextView) findViewById(R.id.htmlview_tv_close);
        htmlview_tv_rightmark = (TextView) findViewById(R.id.tv_rightmark);
        htmlview_iv_rightmark = (ImageView) findViewById(R.id.iv_rightmark);

        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        Constants.WEBVIEWS_BACKURL = "";

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.VISIBLE);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        rocketAnimation = (AnimationDrawable) iv_loading.getBackground();
        rocketAnimation.start();


    }

    private void initHeadView() {
        headTitleLayout2 = (RelativeLayout) findViewById(R.id.htmlview_head2);

        html_tv_left = (TextView) findViewById(R.id.htmlhead_tv_left);
        html_tv_middle = (TextView) findViewById(R.id.htmlhead_tv_middle);
        html_tv_right = (TextView) findViewById(R.id.htmlhead_tv_right);

        html_btn_left = (Button) findViewById(R.id.htmlhead_btn_left);
        html_btn_middle = (Button) findViewById(R.id.htmlhead_btn_middle);
        html_btn_right = (Button) findViewById(R.id.htmlhead_btn_right);

        html_sp_left = (Button) findViewById(R.id.htmlhead_sp_left);
        html_sp_middle = (Button) findViewById(R.id.htmlhead_sp_middle);
        html_sp_right = (Button) findViewById(R.id.htmlhead_sp_right);

        html_btn_back = (Button) findViewById(R.id.htmlhead_btn_back);
    }

    /**
     * JavaScript is needed by the bridge and by every page callback used here. Mixed content is
     * blocked from API 21, where the setting exists. DOM storage and the app cache use a private
     * app directory.
     */
    public void WebViewSettings() {
        // Webview配置
        WebSettings webSettings = wv_content.getSettings();
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 设置布局算法
        webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= 21) {
            wv_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // app cache 设置
        webSettings.setDomStorageEnabled(true); // 缓存API,本地存储
        String appCacheDir = getApplicationContext().getDir("cache", MODE_PRIVATE).getPath();
        webSettings.setAppCacheEnabled(true); // 缓存开关
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式

        webSettings.setDefaultTextEncodingName("UTF-8");

        // Messages from the page that name no registered handler go to DefaultHandler.
        wv_content.setDefaultHandler(new DefaultHandler());
        wv_content.requestFocus();
        wv_content.requestFocus(View.FOCUS_DOWN);

    }

    /**
     * Reads the launch extras and then starts the page. gotoURL must be present, because it is
     * searched for title=no at once. With typeID 985, progress and history tracking are off.
     * Otherwise simulated progress starts, the entry URL seeds urlList, and the close button
     * appears when app.acts holds more than three entries.
     */
    private void initIntentData() {
        desktop = new Desktop();
        Intent intent = getIntent();
        INTENT_PATH_TODO = intent.getIntExtra("todo_intent_flag", -1);
        url = intent.getStringExtra("gotoURL");
        OALogUtil.w(TAG, "打开Web页>" + url);
        if (url.contains("title=no")) {
            headLayout.setVisibility(View.GONE);
            noTitleBack.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            noTitleBack.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        typeID = getIntent().getIntExtra("typeID", 0);
        if (typeID == 985) {
            isBack = false;
            pb_bar.setVisibility(View.GONE);
        } else {
            pb_bar.setVisibility(View.VISIBLE);
            pb_bar.setProgress(0);
            startLoad();
            isBack = true;
            // Gateway and wallet entry URLs are not recorded, so back handling never walks back to
            // them through urlList.
            if (!url.contains("desktopgateway") && !url.contains("/wallet/moduleUrl")) {
                urlList.add(url);
            }
            if (app.acts.size() > 3) {
                Message msg_close = handler.obtainMessage();
                msg_close.what = WHAT_VISIBLE_CLOSE;
                handler.sendMessage(msg_close);
            }
        }
        backUrl = url;
        title = intent.getStringExtra("moduleName");
        isWebView_Loadurl = intent.getBooleanExtra("webview_loadurl", true);
        boolean isgetSetting = intent.getBooleanExtra("isgetsetting", true);
        isHelp = intent.getBooleanExtra("help", false);
        if (isHelp) {
        }
        // The share icon sends the entry URL as a link (type 0) to the timeline (flag 1), with the
        // app icon as thumbnail.
        if (intent.getBooleanExtra("isSendWX", false)) {
            iv_share_wx.setVisibility(View.VISIBLE);
            iv_share_wx.setImageResource(R.drawable.share_wx);
            iv_share_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean sIsWXAppInstalledAndSupported = wXApi.isWXAppInstalled();
                    if (sIsWXAppInstalledAndSupported) {
                        ShareMag sMag = new ShareMag();
                        sMag.title = title;
                        sMag.flag = 1;
                        sMag.type = 0;
                        sMag.url = backUrl;
                        sendReq(sMag, BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
                    } else {
                        showConfirmDialog(getString(R.string.htmlview_AGREEMENT_SHARE));
                    }
                }
            });
        }
        if (isgetSetting) {
            getSettings();
        }
        initWeb();
    }

    /**
     * A gotoURL that does not start with http is shown as text inside a fixed-viewport page
     * instead of being loaded. An http URL loads directly for help pages and through
     * HttpUtils.loadUrl otherwise, and then the related notification is marked read. Listeners and
     * clients are installed first so the first load already passes through them.
     */
    private void initWeb() {
        initCollect();
        setListener();
        if (!url.startsWith("http")) {
            tv_title.setText(title);
            String html = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>";
            wv_content.loadData("<html>" + html + "<p>" + url + "</p></html>", "text/html", "UTF-8");
        } else {
            if (isHelp) {
                wv_content.loadUrl(url);
            } else {
                HttpUtils.loadUrl(this, url, wv_content);
            }
            setMessageIsRead();
        }
    }

    /**
     * Uses the notificationID extra (-1 when absent) for both the server and the local read marks,
     * then adjusts unread counts from the remaining extras.
     */
    private void setMessageIsRead() {
        int msgID = getIntent().getIntExtra("notificationID", -1);
        HttpUtils.callReadInterface(msgID);
        HttpUtils.setMessageIsRead(this, msgID);
        subUnreadCount();
    }

    private void subUnreadCount() {
        int isRead = getIntent().getIntExtra("isRead", 0);
        int moduleID = getIntent().getIntExtra("bizModuleID", -1);
        int todoType = getIntent().getIntExtra("todoType", -1);
        int toUserID = getIntent().getIntExtra("toUserID", -1);
        HttpUtils.subUnreadCount(this, isRead, moduleID, todoType, toUserID);
    }

    /**
     * Back key, in this order. While tracking is on and the WebView has history, go back one page
     * and drop the newest urlList entry, finishing instead when urlList had one entry or none.
     * Next, leave full-screen video. Otherwise blank the page and report to the caller: the
     * approved-scan case only sets RESULT_OK, the oa case clears contact choices and finishes, and
     * the default returns result 2 with the entry URL and any back callback from the title bar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBack && wv_content.canGoBack()) {
                wv_content.goBack();
                if (urlList.size() > 1) {
                    urlList.remove(0);
                    if (urlList.size() == 1) {
                        htmlview_tv_close.setVisibility(View.GONE);
                    }
                    return true;
                }
                finish();
                return true;
            }
            if (inCustomView()) {
                hideCustomView();
                return true;
            }
            wv_content.loadUrl("about:blank");
            if (GlobalPamas.scan_approved_position.equals("approved")) {
                setResult(RESULT_OK);
            } else if (GlobalPamas.oa.equals("oa")) {
                clearChooseContactData();
                finish();
            } else {
                Intent intent = new Intent();
                String tag = (String) html_btn_back.getTag();
                if (tag != null) {
                    intent.putExtra(BACK_CALLBACK, tag);
                }
                intent.putExtra("current", backUrl);
                setResult(2, intent);
                overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
                finish();
            }
        }
        // Paths above that do not return, including the finish() calls in the last branch, still
        // pass the event on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    // JavaScript调用此方法拍照
    private class HandlePhotoContant {


        public void takePhoto() {
            Intent intent = new Intent(HtmlViewActivity.this,
                    SelectPhotoDialog.class);
        }
    }

    /**
     * Registered as the JavaScript object external. A call with close, in any letter case,
     * finishes the activity.
     */
    private class JSModifyPswResult {
        @JavascriptInterface
        public void ModifyPswResult(String date) {
            if (date.toLowerCase().equals("close")) {
                finish();
            }
        }
    }

    private class HandleContactDidSelected {
        @JavascriptInterface
        public void contactDidSelected(String data) {
            Log.log(TAG, "data=" + data);
        }

        public String passStr() {
            return "123445566";
        }
    }

    /**
     * Upload payload state, rebuilt on each addArrIcon call.
     */
    private JSONArray arr_icon;
    private JSONObject obj_feed;
    private int iconNum = 0;

    /**
     * Reads each chosen photo from Constants.PHOT, Base64-encodes the whole file into arr_icon,
     * and uploads {content: [...], project: projectName} to postPhotoUrl or to the default
     * endpoint. Missing files are skipped. On an I/O or JSON error the exception is logged and
     * whatever obj_feed holds is still uploaded. The returned paths go back to the page as one
     * comma-joined argument to hxPhotoPath.
     */
    public void addArrIcon(ArrayList<String> pathList) {


        arr_icon = new JSONArray();

        obj_feed = new JSONObject();
        InputStream in;
        try {
            for (int i = 0; i < pathList.size(); i++) {
                File file = new File(Constants.PHOT + pathList.get(i));
                if (file.exists()) {

                    in = new FileInputStream(file);
                    byte[] data = new byte[in.available()];
                    in.read(data);
                    in.close();
                    String imageString = Base64.encodeToString(data, Base64.DEFAULT);
                    arr_icon.put(imageString);
                    iconNum++;
                }
            }
            obj_feed.accumulate("content", arr_icon);
            obj_feed.accumulate("project", projectName);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImgeUpLoadLogic imgeUpLoadLogic = new ImgeUpLoadLogic() {

            @Override
            public void imageU(ImageUpLoadResult result) {
                List<String> liS = result.contents;
                String s = HtmlViewActivity.this.listToString(liS, ',');
                // The joined paths are placed inside single quotes in the injected script.
                wv_content.loadUrl("javascript:hxPhotoPath('" + s + "');");
            }

            @Override
            public void imageUError(RequestBaseResult result) {
            }
        };


        if (postPhotoUrl == null) {
            imgeUpLoadLogic.upLoad(obj_feed.toString());
        } else {

            imgeUpLoadLogic.upLoadUrl(obj_feed.toString(), postPhotoUrl);
        }
    }

    /**
     * Appends the separator after every item, then cuts the last character: [a, b] gives "a,b,"
     * and then "a,b". An empty list returns an empty string instead of being cut.
     */
    @NonNull
    private String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return list.isEmpty() ? "" : sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * News header text with its time label removed. getHtmlContent sets it, and dealFile uses it
     * when building the download path.
     */
    private String timeTitle;
    /**
     * Type from the last MaxrockyRightMark call. Type 3 makes rightmarkGoto open a list instead of
     * a URL.
     */
    private int rightMarkType = 0;

    // 声明JSBridge对象,和JavaScript交互
    private class HandleHtmlContent {

        /**
         * Parses the HTML with Jsoup and reads marker elements. dateString, title and header fill
         * the title bar; rightfunc and rightmark set up r_collect; hxoaclose shows the close
         * button; the article and newsTit2 classes mark OA and news pages.
         */
        @JavascriptInterface
        public void getHtmlContent(String data) {
            String dateString = "";
            String lead_date = "";
            Document document = Jsoup.parse(data); //解析HTML字符串返回一个Document实现
            Element div_date = document.getElementById("dateString"); //查找div_date
            if (div_date != null) {
                dateString = div_date.text();
                // Only the first 10 characters of the date text are kept. A 16-character text
                // shrinks to 10; a shorter one is kept whole.
                if (dateString.length() >= 10) {
                    lead_date = dateString.substring(0, 10);
                } else {
                    lead_date = dateString;
                }
            }
            String lead_title = document.getElementsByTag("title").text();
            String header = document.getElementsByTag("header").text();
            Log.log(TAG, "网页解析：时间模块dateString=" + dateString + ",title标签=" + lead_title + ",header标签=" + header);

            Element rightmark = document.getElementById("rightmark");
            Element rightfunc = document.getElementById("rightfunc");
            if (rightfunc != null) {
                rightmark_text = rightfunc.text();
                rightmark_url = rightfunc.attr("name");
                Log.log(TAG, "网页解析：rightfunc=" + rightmark_text + ",rightfunc" + rightmark_url);
                Message msg_rightfunc = handler.obtainMessage();
                msg_rightfunc.what = WHAT_VISIBLE_RIGHTFUNC;
                handler.sendMessage(msg_rightfunc);
            } else {
                // Without rightfunc the right-hand button is hidden. A rightmark element found
                // below can make it visible again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        r_collect.setVisibility(View.GONE);
                    }
                });
            }

            // rightmark is read after rightfunc and writes the same two fields. When a page has
            // both, those fields end up holding the rightmark values while both messages are
            // queued.
            if (rightmark != null) {
                rightmark_text = rightmark.text();
                rightmark_url = rightmark.attr("name");
                Log.log(TAG, "网页解析：rightmark_text=" + rightmark_text + ",rightmark_url" + rightmark_url);
                Message msg_rightmark = handler.obtainMessage();
                msg_rightmark.what = WHAT_VISIBLE_RIGHTMARK;
                handler.sendMessage(msg_rightmark);

            }
            // The order is fixed: index 0 date, 1 title, 2 header, as read back in
            // LOAD_FINISH_TITLE_TIME.
            ArrayList<String> list = new ArrayList<String>();
            list.add(lead_date);
            list.add(lead_title);
            list.add(header);
            Message msg2 = handler.obtainMessage();
            msg2.obj = list;
            msg2.what = LOAD_FINISH_TITLE_TIME;
            handler.sendMessage(msg2);
            Element div_close = document.getElementById("hxoaclose"); //查找div_close
            if (div_close != null) {
                Log.log(TAG, "网页解析：关闭按钮模块hxoaclose=" + div_close.text());
                Message msg_close = handler.obtainMessage();
                msg_close.what = WHAT_VISIBLE_CLOSE;
                handler.sendMessage(msg_close);
            }

            if (document.getElementsByClass("article").text() != null && !document.getElementsByClass("article").text().trim().equals("")) {
                String titleName = document.getElementsByClass("article").text();
                Log.log(TAG, "网页解析：OA流程 article=" + titleName);
            } else if (document.getElementsByClass("newsTit2").text() != null && !document.getElementsByClass("newsTit2").text().trim().equals("")) {//新闻
                String newsTitle = document.getElementsByClass("newsTit2").text();
                // timeTitle keeps the news header with its time label removed.
                timeTitle = newsTitle.replace("时间:", "");
                String newsTime = newsTitle.substring(0, newsTitle.indexOf(" 时间") + 1);
                Log.log(TAG, "网页解析：新闻 newsTit2====" + newsTitle);
            }

            RequestBaseResult result = null;
            // An embedded JSON error is cut from the first { to the first }, so only flat objects
            // parse. The ecode form maps ecode and emsg onto error and msg.
            if (data.contains("\"msg\":\"") && data.contains(",\"error\":1000")) {
                try {
                    String errorJson = data.substring(data.indexOf("{"), data.indexOf("}") + 1);
                    Log.log(TAG, "网页解析：errorJson====" + errorJson);
                    Gson gson = new Gson();
                    RequestBaseResult result1 = gson.fromJson(errorJson, RequestBaseResult.class);
                } catch (Exception e) {
                }
            } else if (data.contains("\"ecode\":1000")) {
                try {
                    String errorJson = data.substring(data.indexOf("{"), data.indexOf("}") + 1);
                    Log.log(TAG, "网页解析：errorJson====" + errorJson);
                    Gson gson = new Gson();
                    result = gson.fromJson(errorJson, RequestBaseResult.class);
                } catch (Exception e) {
                }

                if (result != null) {
                    result.error = result.ecode;
                    result.msg = result.emsg;
                }
            }
        }
    }

    /**
     * Registers the named bridge handlers. None of them answers through its CallBackFunction.
     * Results go back later by callHandler under a matching ...Handler name, once a permission,
     * another activity or an upload has finished. orLoadUrl calls this again after loading a page
     * in place.
     */
    public void JsRegisterHandler() {
        // scan_type keeps its last value if the data has no number. The scan itself starts after
        // camera permission; see onEventGranted.
        wv_content.registerHandler("scanQRCode", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    scan_type = object.getInt("scan_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HtmlViewActivity.this.intentSweep();
            }
        });

        // After location permission, replies with the latest localResult. It is null until the
        // location listener has run once.
        wv_content.registerHandler("currentLocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                getLocation();
            }

        });
        wv_content.registerHandler("phone_model", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                getIMEI();
            }

        });

        // select_contacts_type defaults to 1 when it is missing or unreadable.
        wv_content.registerHandler("selectContacts", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                int result = 1;
                try {
                    JSONObject object = new JSONObject(data);
                    result = object.getInt("select_contacts_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                selectContacts(result);
            }

        });

        // Url names the upload endpoint for putFile. If it is absent the value stays empty and
        // putFile sends nothing.
        wv_content.registerHandler("MaxrockySelectFile", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.log(TAG, "MaxrockySelectFile:" + data);
                String url = "";
                try {
                    JSONObject object = new JSONObject(data);
                    url = object.getString("Url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HtmlViewActivity.this.putFileUrl = url;
                HtmlViewActivity.this.SelectFile();
            }

        });

        // Opens a contact's detail page by matching personIdMdm against the fullPinYinName column.
        // Nothing happens for the mdm user or when no contact matches.
        wv_content.registerHandler("MaxrockyGetPersonInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String mdm;
                try {
                    JSONObject object = new JSONObject(data);
                    mdm = object.getString("personIdMdm");
                    if (!BaseConstants.loginInfo.userName.equals("mdm")) {
                        ContactDao dao = new ContactDao(getApplicationContext());
                        Contact contact = dao.queryContact("fullPinYinName", mdm);
                        if (contact != null)
                            intent2ContactDetail(contact);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        // showType 1 hides the header; any other value shows it.
        wv_content.registerHandler("MaxrockyHeadNavigateShow", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    int showtype = object.getInt("showType");
                    if (showtype == 1) {
                        headLayout.setVisibility(View.GONE);
                    } else {
                        headLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Checks storage first, then the imgPath list. An SD free size below 2, in FileHelper's
        // unit, stops the preview.
        wv_content.registerHandler("previewpic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ECloudApp.i();
                if (!FileHelper.isSDCardMounted()) {
                    Toast.makeText(getApplicationContext(), "SD卡未准备", Toast.LENGTH_SHORT).show();
                } else if (FileHelper.getSDFreeSize() < 2) {
                    Toast.makeText(getApplicationContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
                } else if (imgPath.size() == 0) {
                    Toast.makeText(getApplicationContext(), "您还未选择图片，无法预览", Toast.LENGTH_SHORT).show();
                } else {

                    Intent _Intent = new Intent(getApplicationContext(), H5ImageViewActivity.class);
                    _Intent.putStringArrayListExtra(H5ImageViewActivity.H5IMGTAG, imgPath);
                    startActivity(_Intent);
                }
            }
        });

        // Shows only the current image: the list is cleared and refilled with that one URL each
        // time.
        wv_content.registerHandler("previewImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    DBLog.writeV10Mesage("previewImage data========>>>" + data);
                    JSONObject object = new JSONObject(data);
                    String url = object.getString("current");
                    httpImgUrl.clear();
                    httpImgUrl.add(url);
                    Intent _Intent = new Intent(getApplicationContext(), H5ImageViewActivity.class);
                    _Intent.putStringArrayListExtra(H5ImageViewActivity.H5IMGTAG, httpImgUrl);
                    _Intent.putExtra(H5ImageViewActivity.TAGCURRENT, url);
                    startActivity(_Intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The raw data is kept in goto_data and handed back to the page through
        // MaxrockyGotoHandler when the child returns, whatever its result.
        wv_content.registerHandler("MaxrockyGoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                goto_data = data;
                try {
                    JSONObject object = new JSONObject(data);
                    String url = object.getString("url");
                    gotoHtmlView(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        wv_content.registerHandler("MaxrockyRightMark", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.log(TAG, "MaxrockyRightMark:" + data);
                rightMark(data);
            }

        });

        wv_content.registerHandler("MaxrockyKeypad", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                keyPad();
            }

        });

    }

    /**
     * Shows the password dialog for the stored phone number and the decrypted stored user id, then
     * forwards the entered password to the page's MaxrockyKeypadHandler. Any failure, including
     * during decryption, is shown as a dialog with the exception text.
     */
    private void keyPad() {
        try {
            String tel = getSaveStringData("RED_PACKET_TEL", "");
            String uid = getSaveStringData("RED_PACKET_UID", "");
            uid = Utils.decryptAES(uid);
            Log.log(TAG, "tel:" + tel);
            new PwdDialog(this).builder(tel, uid).setOnDetermineClick(new PwdDialog.CallBack() {
                @Override
                public void OnDetermineClick(String pwd) {
                    wv_content.callHandler("MaxrockyKeypadHandler", pwd, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showConfirmDialog(e.toString());
        }
    }

    /**
     * Keeps the newest fix in localResult as JSON with location, longitude and latitude. With the
     * 1000 ms scan span set in initLocation, it is refreshed each second until finish stops the
     * client.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            JSONObject jobject = new JSONObject();
            try {
                jobject.put("location", location.getAddrStr());
                jobject.put("longitude", location.getLongitude());
                jobject.put("latitude", location.getLatitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            localResult = jobject.toString();
        }


    }

    /**
     * Type 1 shows a text label. Type 2 shows an icon from the icon URL, with the more drawable as
     * fallback. Type 3 shows a menu built from list, labelled by name, or by icon when name is
     * null. Types 1 and 2 store url for rightmarkGoto, and type 3 clears it. Any other type
     * changes only rightMarkType.
     */
    private void rightMark(String data) {
        try {
            JSONObject object = new JSONObject(data);
            rightMarkType = object.getInt("type");
            String msg;
            switch (rightMarkType) {
                case 1:
                    String msg1 = object.getString("name");
                    rightmark_url = object.getString("url");
                    htmlview_iv_rightmark.setVisibility(View.INVISIBLE);
                    htmlview_tv_rightmark.setVisibility(View.VISIBLE);
                    htmlview_tv_rightmark.setText(msg1);
                    break;
                case 2:
                    msg = object.getString("icon");
                    rightmark_url = object.getString("url");
                    htmlview_tv_rightmark.setVisibility(View.INVISIBLE);
                    htmlview_iv_rightmark.setVisibility(View.VISIBLE);
                    ImageUtils.loadImage(msg, htmlview_iv_rightmark, R.drawable.more);
                    break;
                case 3:
                    rightmark_url = "";
                    String list = object.getString("list");
                    Gson gson = new Gson();
                    listEntities = gson.fromJson(list, new TypeToken<List<RightMarkListEntity>>() {
                    }.getType());

                    if (object.isNull("name")) {
                        msg = object.getString("icon");
                        htmlview_tv_rightmark.setVisibility(View.INVISIBLE);
                        htmlview_iv_rightmark.setVisibility(View.VISIBLE);
                        ImageUtils.loadImage(msg, htmlview_iv_rightmark, R.drawable.more);
                    } else {
                        msg = object.getString("name");
                        htmlview_iv_rightmark.setVisibility(View.INVISIBLE);
                        htmlview_tv_rightmark.setVisibility(View.VISIBLE);
                        htmlview_tv_rightmark.setText(msg);
                    }
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 3 opens SelectListViewDialog; the result_Url of the chosen entry then opens in a new
     * instance. Otherwise a non-empty rightmark_url opens directly, not for a result.
     */
    private void rightmarkGoto() {
        Log.log(TAG, "rightmarkGoto跳转");
        if (rightMarkType == 3) {
            if (listEntities != null && listEntities.size() > 0) {
                Intent intent = new Intent(this, SelectListViewDialog.class);
                intent.putParcelableArrayListExtra("list_data", listEntities);
                startActivityForResult(intent, INTENT_RIGHTMARK_REQUESTCODE);
            }
        } else if (!TextUtils.isEmpty(rightmark_url)) {
            Intent intent = new Intent(this, HtmlViewActivity.class);
            intent.putExtra("gotoURL", rightmark_url);
            intent.putExtra("moduleName", title);
            intent.putExtra("typeID", typeID);
            startActivity(intent);
        }
    }

    /**
     * Latest location JSON. The location listener writes it and the INTENT_CURRENT_LOCATION
     * message reads it.
     */
    private String localResult;
    /**
     * Main-thread sink for everything raised elsewhere: Downloader callbacks, the progress timer,
     * page parsing and permission results. rightmark_text and rightmark_url are read when a
     * message is handled, not when it was sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case WHAT_FILE_LENGTH:
                    showWaitDialog4Wait.startAnim();
                    // The total length arrives as text in msg.obj. A value of -1 is treated below
                    // as an unknown length.
                    fileLength = Long.valueOf(msg.obj.toString());
                    break;
                case WHAT_UPDATE_PROGRESS:
                    if (isLoadingMSG) {
                        // Percent is bytes so far divided by length times 100, with no decimals:
                        // 512 of 2048 bytes shows 25%. Progress text is shown only for downloads
                        // that open the file.
                        if (fileLength != -1) {
                            propress += msg.arg1;
                            String progressNum = String.format("%.0f", (float) propress / (float) fileLength * 100);
                            showWaitDialog4Wait.updateMessage("\t" + getString(R.string.text_down) + "：" + progressNum + "%");
                        } else {
                            showWaitDialog4Wait.updateMessage(getString(R.string.text_downLoading));
                        }
                    }
                    break;
                case WHAT_COMPLETE:
                    // A cancelled download leaves a partial file, which is removed.
                    if (cancelDown) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }

                    } else {
                        if (showWaitDialog4Wait != null && !HtmlViewActivity.this.isFinishing() && showWaitDialog4Wait.isShowing()) {
                            showWaitDialog4Wait.dismiss();
                        }
                        // isLoadingMSG separates the two kinds of download. Files that open are
                        // recorded in FileDao and opened; saved photos are passed to the media
                        // scanner and confirmed.
                        if (isLoadingMSG) {
                            FileModel fileModel = new FileModel();
                            fileModel.userID = Constants.loginInfo.userID;
                            fileModel.source = title;
                            fileModel.file_size = (int) fileLength;
                            fileModel.downloadTime = new Date().getTime();
                            fileModel.file_name = myFileNameGBK;
                            fileModel.file_path = path;

                            new FileDao(app).insert(fileModel);
                            openFile(end, path);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                            HtmlViewActivity.this.showConfirmDialog(getString(R.string.toast_save_finish));

                        }
                    }

                    break;
                case WHAT_FAIL:
                    if (showWaitDialog4Wait != null && !HtmlViewActivity.this.isFinishing() && showWaitDialog4Wait.isShowing()) {
                        showWaitDialog4Wait.dismiss();
                    }
                    // The partial file of a failed download is deleted, so dealFile will not later
                    // take it for a finished one and open it.
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    HtmlViewActivity.this.showConfirmDialog(getString(R.string.text_tishi), getString(R.string.text_down_error));

                    break;
                case WHAT_LOAD_ERR:
                    headTitleLayout.setVisibility(View.VISIBLE);
                    errLayout.setVisibility(View.VISIBLE);
                    if (showWaitDialog4Wait != null && !HtmlViewActivity.this.isFinishing() && showWaitDialog4Wait.isShowing()) {
                        showWaitDialog4Wait.dismiss();
                    }
                    break;
                case WHAT_INIT_PROGRESS:
                    // Simulated progress adds 3 per tick while below 98, so from 0 it stops at 99.
                    // onProgressChanged sets the real 100.
                    int pro = pb_bar.getProgress();
                    if (pro < 98) {
                        pb_bar.setProgress(pro + 3);
                    }
                    break;
                case WHAT_INIT_FINISH:
                    // Default role for r_collect: add the page to favourites.
                    r_collect.setVisibility(View.VISIBLE);
                    r_collect.setTag(WHAT_INIT_FINISH);
                    r_collect.setText(getString(R.string.htmlview_collect));
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);
                    break;


                case WHAT_VISIBLE_RIGHTMARK:
                    r_collect.setText(rightmark_text);
                    r_collect.setTag(WHAT_VISIBLE_RIGHTMARK);
                    r_collect.setVisibility(View.VISIBLE);
                    // Without a target URL the label is still shown, but with a transparent
                    // background and no click handling.
                    if (rightmark_url == null) {
                        r_collect.setBackgroundResource(R.color.tran);
                        r_collect.setClickable(false);
                        r_collect.setFocusable(false);
                    } else if (rightmark_url.equals("")) {
                        r_collect.setBackgroundResource(R.color.tran);
                        r_collect.setClickable(false);
                        r_collect.setFocusable(false);
                    }
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);
                    break;
                case WHAT_VISIBLE_RIGHTFUNC:
                    r_collect.setText(rightmark_text);
                    r_collect.setTag(WHAT_VISIBLE_RIGHTFUNC);
                    r_collect.setVisibility(View.VISIBLE);
                    if (rightmark_url == null) {
                        r_collect.setBackgroundResource(R.color.tran);
                        r_collect.setClickable(false);
                        r_collect.setFocusable(false);
                    } else if (rightmark_url.equals("")) {
                        r_collect.setBackgroundResource(R.color.tran);
                        r_collect.setClickable(false);
                        r_collect.setFocusable(false);
                    }
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);
                    break;
                case LOAD_FINISH_TITLE_TIME:
                    ArrayList<String> tList = (ArrayList<String>) msg.obj;
                    String time = tList.get(0);
                    String title2 = tList.get(1);
                    String header = tList.get(2);
                    Log.log(TAG, "handler通知：状态栏的title和time====time2=" + time + "___title2=" + title2);
                    // With isTitleFixed (default true), the page's <title> replaces the module
                    // name. A not-found title or an empty one keeps the module name.
                    boolean isTitleFixed = getIntent().getBooleanExtra("isTitleFixed", true);
                    if (isTitleFixed && !title2.isEmpty()) {
                        if (title2.contains("找不到网页")) {
                            tv_title.setText(title);
                        } else {
                            title = title2;
                            tv_title.setText(title2);
                        }

                    } else {
                        tv_title.setText(title);
                    }
                    // The date is shown only when it contains a hyphen.
                    if (time != null && time.contains("-")) {
                        tv_time.setVisibility(View.VISIBLE);
                        tv_time.setText(time);
                    }
                    break;
                case WHAT_VISIBLE_ADD_MISSION:
                    r_collect.setText(getString(R.string.text_add));
                    r_collect.setTag(WHAT_VISIBLE_ADD_MISSION);
                    r_collect.setVisibility(View.VISIBLE);
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);
                    break;
                case WHAT_VISIBLE_CLOSE: {
                    htmlview_tv_close.setText(getString(R.string.htmlview_close));
                    htmlview_tv_close.setVisibility(View.VISIBLE);
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);
                    // The close button finishes every web instance through
                    // app.finishHtmlViewActivity.
                    htmlview_tv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.finishHtmlViewActivity();
                        }
                    });

                    break;
                }
                // Posted after location permission is granted. The null check covers an activity
                // already destroyed, where onDestroy has set wv_content to null.
                case INTENT_CURRENT_LOCATION: {
                    if (wv_content != null) {
                        wv_content.callHandler("currentLocationHandler", localResult, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });
                    }
                    break;
                }

            }
        }
    };

    /**
     * Shows a server error's content in the error layout and as a prompt. Message 1 must carry a
     * RequestBaseResult.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    RequestBaseResult result = (RequestBaseResult) msg.obj;
                    errLayout.setVisibility(View.VISIBLE);
                    tv_error.setText(result.content);
                    dealErrorMsg(getString(R.string.text_tishi), result, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pending single-file callback from the older file chooser. It is set to null once answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes for children. INTENT_SIGN_REQUESTCODE (2) is also the result code the sign
     * board sends back, and it equals the generic child result 2, so onActivityResult tests
     * request and result codes together.
     */
    private static final int INTENT_LOCAL_REQUESTCODE = 1;
    public static final int INTENT_SIGN_REQUESTCODE = 2;
    private static final int INTENT_TAB_REQUESTCODE = 3;
    private static final int INTENT_GOTO_REQUESTCODE = 14;
    private static final int INTENT_RIGHTMARK_REQUESTCODE = 15;
    public final static int FILECHOOSER_RESULTCODE = 1004;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1005;
    public final static int CAMCARD_REQUESTCODE = 1006;

    /**
     * Image lists passed to H5ImageViewActivity. httpImgUrl is cleared on each previewImage call.
     */
    private ArrayList<String> imgPath = new ArrayList<String>();
    private ArrayList<String> httpImgUrl = new ArrayList<String>();

    /**
     * 分享到微信
     */
    private IWXAPI wXApi;

    /**
     * Created in onCreate and stopped in finish.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    // 重写WebChromeClient，在onProgressChanged中更新加载进度
    public class myWebChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return super.onJsAlert(view, url, message, result);
        }

        // 播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one full-screen view is shown at a time: a second request is refused at once by
            // calling its callback's onCustomViewHidden. The view is placed in video_fullView and
            // brought to the front, and the screen turns landscape until onHideCustomView.
            super.onShowCustomView(view, callback);
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            xCustomView = view;
            xCustomView.setVisibility(View.VISIBLE);
            xCustomViewCallback = callback;
            video_fullView.addView(view);
            video_fullView.setVisibility(View.VISIBLE);
            video_fullView.bringToFront();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            // Does nothing when no view is shown. Otherwise it tells the page, removes the view
            // and restores portrait. Exceptions from the callback are swallowed so the cleanup
            // still runs.
            super.onHideCustomView();
            if (xCustomView == null) return;
            try {
                xCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
            }
            xCustomView.setVisibility(View.GONE);
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        // 当WebView进度改变时更新窗口进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the animation stops and the progress timer is cancelled. One second later
            // r_collect becomes the add-mission button for URLs with hxoaadd=true, and the
            // favourite button for all others.
            view.requestFocus();
            if (newProgress == 100) {
                rocketAnimation.stop();
                iv_loading.setVisibility(View.GONE);
                pb_bar.setProgress(100);
                if (timer != null) {
                    timer.cancel();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (url.contains("hxoaadd=true")) {
                            handler.sendEmptyMessage(HtmlViewActivity.WHAT_VISIBLE_ADD_MISSION);
                            isAddMissionUrl = url;
                        } else {
                            handler.sendEmptyMessage(WHAT_INIT_FINISH);
                        }
                    }
                }, 1000);
            }
        }

        /**
         * These openFileChooser variants are not overrides; older WebView versions find them by
         * name. All of them end in the three-argument form, which opens a chooser for any type
         * under FILECHOOSER_RESULTCODE.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            openFileChooser(mUploadMessage, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            openFileChooser(mUploadMessage, "", "");
        }

        /**
         * Path for API 21 and later. Stores the array callback and starts a chooser for any
         * openable type. Returning true commits onActivityResult to answering that callback.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {

            mUploadMessage_5 = uploadMsg;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

            return true;

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            HtmlViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        /**
         * Grants location to the asking origin for this request only; the final false means the
         * choice is not kept.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 允许网页使用定位
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Pending multi-file callback from onShowFileChooser. It is set to null once answered.
     */
    private ValueCallback<Uri[]> mUploadMessage_5;

    /**
     * Three stages run in turn for every result: a switch on the request code, the two
     * file-chooser callbacks, and a chain of checks that mostly look at the result code. A result
     * can therefore match in the switch and again in the chain. The progress bar is reset at the
     * end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case INTENT_TAB_REQUESTCODE:
                // Back from a child opened after hxoatab. The tab URL is reloaded unless this page
                // has refresh=0 or no tab URL is set.
                if (!url.contains("refresh=0") && !GlobalPamas.tab_url.equals("")) {
                    HttpUtils.loadUrl(this, GlobalPamas.tab_url, wv_content);
                }
                break;
            case INTENT_RIGHTMARK_REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    String result_Url = data.getStringExtra("result_Url");
                    Intent intent = new Intent(this, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", result_Url);
                    intent.putExtra("moduleName", title);
                    intent.putExtra("typeID", typeID);
                    startActivity(intent);
                }
                break;
            // Runs whatever the result code, passing the original MaxrockyGoto data back to the
            // page.
            case INTENT_GOTO_REQUESTCODE:
                wv_content.callHandler("MaxrockyGotoHandler", goto_data, new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {
                    }
                });
                break;
            // The address book fills GlobalPamas.userNames. The names are joined with commas into
            // the single-quoted contactDidSelected call: [a, b] gives 'a,b'.
            case INTENT_SELECTCONTACT_REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    List<String> userNames = GlobalPamas.userNames;
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < userNames.size(); i++) {
                        sb.append(userNames.get(i));
                        if (i != userNames.size() - 1) {
                            sb.append(",");
                        }
                    }
                    wv_content.loadUrl("javascript:contactDidSelected('" + sb.toString() + "');");
                }
                break;
            case INTENT_SWEEP_REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    String scan_url = data.getStringExtra("scan_url");
                    wv_content.callHandler("scanQRCodeHandler", scan_url, new CallBackFunction() {

                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                } else {
                    // A cancelled scan reloads the page only when its URL has refresh=0.
                    if (url.contains("refresh=0")) {
                        HttpUtils.loadUrl(this, url, wv_content);
                    }
                }
                break;

            case INTENT_SELECT_CONTACTS:
                if (resultCode == RESULT_OK) {
                    List<String> userNames = GlobalPamas.userNames;
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < userNames.size(); i++) {
                        sb.append(userNames.get(i));
                        if (i != userNames.size() - 1) {
                            sb.append(",");
                        }
                    }
                    wv_content.callHandler("selectContactsHandler", sb.toString(), new CallBackFunction() {

                        @Override
                        public void onCallBack(String data) {
                        }
                    });

                }

                break;
            case PUT_FILE:

                if (resultCode == RESULT_OK) {
                    // tag 5 means files with absolute paths under file_path. Otherwise photo names
                    // arrive under photo_path and are resolved in putFile.
                    int tag = data.getIntExtra("SelectPhotoDialog", 0);
                    List<String> pathList = new ArrayList<>();
                    if (tag == 5) {
                        pathList = data.getStringArrayListExtra("file_path");
                    } else {
                        pathList = data.getStringArrayListExtra("photo_path");
                    }
                    putFile(tag, pathList);
                }
                break;
        }

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancel, or missing data, gives null, and null is still delivered so the page's
            // file input is not left waiting.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessage_5)
                return;
            // A cancel is answered with an empty array.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                mUploadMessage_5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessage_5.onReceiveValue(new Uri[]{});
            }
            mUploadMessage_5 = null;
        }

        // A child closed with result 2. A back callback from its title bar runs here as
        // JavaScript. Without one, the entry page reloads unless the current URL has refresh=0.
        if (requestCode == INTENT_LOCAL_REQUESTCODE && resultCode == 2) {// 子页面返回回调
            String callBack = data.getStringExtra(BACK_CALLBACK);
            if (callBack != null) {
                wv_content.loadUrl("javascript:" + callBack);
            } else {
                if (!url.contains("refresh=0")) {
                    url = backUrl;
                    HttpUtils.loadUrl(this, url, wv_content);
                }
            }

        } else if (resultCode == INTENT_SELECTCONTACT_RESULTCODE) {
            // The contact picker closed with its own result code, so the selection globals are
            // reset.
            clearChooseContactData();
        } else if (requestCode == INTENT_SIGN_REQUESTCODE && resultCode == INTENT_SIGN_REQUESTCODE) {
            String signPath = data.getStringExtra("sign_path");
            wv_content.loadUrl("javascript:hxSignPath('" + signPath + "');");
        } else if (requestCode == INTENT_SELECTPHOTO_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                pathList = data.getStringArrayListExtra("photo_path");
                if (pathList != null) {
                    addArrIcon((ArrayList<String>) pathList);
                }
            }

        } else if (resultCode == 888) {// 自定义标题的左区域点击回调
            // A drop-down choice. The header button shows the chosen text, and the choice is
            // passed to that slot's JavaScript callback. 888, 777 and 666 are the left, middle and
            // right codes set in intent2HtmlTopDialog.
            String clickData = data.getStringExtra(INTENT_DIALOG_CLICKDATA);
            setHeadLSText(-1, clickData);
            HttpUtils.loadClickItemJSData(getClickItemCallback(-1), clickData, wv_content);
        } else if (resultCode == 777) {
            String clickData = data.getStringExtra(INTENT_DIALOG_CLICKDATA);
            setHeadLSText(0, clickData);
            HttpUtils.loadClickItemJSData(getClickItemCallback(0), clickData, wv_content);
        } else if (resultCode == 666) {
            String clickData = data.getStringExtra(INTENT_DIALOG_CLICKDATA);
            setHeadLSText(1, clickData);
            HttpUtils.loadClickItemJSData(getClickItemCallback(1), clickData, wv_content);
        } else if (requestCode == INTENT_LOCAL_REQUESTCODE && resultCode == INTENT_HXOABACK) {// 子页面hxoaback返回
            String hxoabackUrl = data.getStringExtra("hxoaback");
            hxoabackUrl = hxoabackUrl.substring(11);
            hxoabackUrl = hxoabackUrl.replace("http/", "http://");
            hxoabackUrl = hxoabackUrl.replace("https/", "https://");
            HttpUtils.loadUrl(this, hxoabackUrl, wv_content);

        } else if (requestCode == INTENT_GESTURE_REQUESTCODE) {
            // RESULT_OK calls the success function with fun_data as a JSON-quoted string, or with
            // '' when there is none. RESULT_FIRST_USER calls the error function.
            switch (resultCode) {
                case RESULT_OK:
                    Log.log(TAG, "RESULT_OK");
                    if (gesture_FunData.equals("")) {
                        wv_content.loadUrl("javascript:" + gesture_Success + "('');");
                    } else {
                        wv_content.loadUrl("javascript:" + gesture_Success + "(" + JSONObject.quote(gesture_FunData) + ");");
                    }
                    break;
                case RESULT_FIRST_USER:
                    Log.log(TAG, "RESULT_FIRST_USER");
                    wv_content.loadUrl("javascript:" + gesture_Error + "('');");

                    break;
                default:
                    Log.log(TAG, "default");
                    break;
            }
        } else if (requestCode == CAMCARD_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // Carriage returns and newlines become two-character escapes, so the vCard fits in
                // one single-quoted JavaScript string: A, newline, B becomes A\nB.
                String vcfResult = data.getStringExtra("result_vcf");
                if (vcfResult != null) {
                    vcfResult = vcfResult.replaceAll("\\r", "\\\\r").replaceAll("\\n", "\\\\n");
                }
                wv_content.loadUrl("javascript:hxoaCamCardCallBack('" + vcfResult + "');");
            } else {
                // Error codes 200 and 300 are silent, 301 has its own message, and any other code
                // is shown with its number.
                int errorCode = data.getIntExtra("error-code", 200);
                if (errorCode != 200 && errorCode != 300) {
                    if (errorCode == 301) {
                        showConfirmDialog(getResources().getString(R.string.htmlview_scan_error_301));
                    } else {
                        showConfirmDialog(getResources().getString(R.string.htmlview_scan_error) + errorCode);
                    }
                }
            }
        }
        pb_bar.setProgress(0);
    }

    /**
     * Same stripping as for hxoaback results: drop the first 11 characters and turn http/ and
     * https/ back into schemes.
     */
    private String getBackUrl(String oUrl) {
        String url = oUrl.substring(11);
        url = url.replace("http/", "http://");
        url = url.replace("https/", "https://");
        return url;
    }

    /**
     * Installs the JavaScript interfaces, click handlers, download listener and both WebView
     * clients. It must run before the first load so that load's callbacks reach this code.
     */
    private void setListener() {
        wv_content.addJavascriptInterface(new HandleHtmlContent(), "handleHtml");// Html回调对象
        wv_content.addJavascriptInterface(new HandleContactDidSelected(), "contactDidSelected");
        wv_content.addJavascriptInterface(new JSModifyPswResult(), "external");

        // The header back button mirrors the back key, with two differences. The oa case still
        // reports result 2 rather than ending early, and a tab URL equal to the current one is
        // cleared so the parent stops reloading it. Every exit path ends in finish.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isBack && wv_content.canGoBack()) {
                    wv_content.goBack();
                    if (urlList.size() > 1) {
                        urlList.remove(0);
                        if (urlList.size() == 1) {
                            htmlview_tv_close.setVisibility(View.GONE);
                        }
                    } else {
                        finish();
                    }
                } else {
                    // 全屏播放视频时先退出全屏
                    if (inCustomView()) {
                        hideCustomView();
                        return;
                    }
                    wv_content.loadUrl("about:blank");
                    if (GlobalPamas.scan_approved_position.equals("approved")) {
                        setResult(RESULT_OK);
                    } else {
                        if (GlobalPamas.oa.equals("oa")) {
                            clearChooseContactData();
                        }
                        if (GlobalPamas.tab_url.equals(url)) {
                            GlobalPamas.tab_url = "";
                        }
                        Intent intent = new Intent();
                        intent.putExtra("current", backUrl);
                        setResult(2, intent);
                        overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
                    }
                    finish();
                }
            }
        });
        wv_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the WebView.
                return false;
            }
        });
        headTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        // Retry. Clears the error state so onPageFinished can hide the layout, restarts the
        // simulated progress when tracking is on, and reloads url.
        errLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadErr = true;
                if (isBack) {
                    pb_bar.setProgress(0);
                    pb_bar.setVisibility(View.VISIBLE);
                    startLoad();
                }
                HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
            }
        });

        // Gets the file name from Content-Disposition. For attachment; filename="report.pdf", the
        // start index skips the = and the opening quote, and the closing quote is cut below,
        // giving report.pdf. A value in the =?UTF8?B? form has that 9-character prefix and its
        // last 3 characters dropped before Base64 decoding. If decoding fails, the URL opens in an
        // external viewer.
        wv_content.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.log(TAG, "onDownloadStart=" + url + "\n" + userAgent + "\n" + contentDisposition + "\n" + mimetype + "\n" + contentLength);
                int start = contentDisposition.indexOf("=") + 2;
                if (start >= 0 && start <= contentDisposition.length()) {
                    String filename = contentDisposition.substring(start).toString();
                    if (filename.contains("=?UTF8?B?")) {

                        String s = filename.substring(9, filename.length() - 3);
                        try {
                            byte[] b = Base64.decode(s, Base64.DEFAULT);
                            filename = new String(b);
                        } catch (Exception e) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return;
                        }
                    }
                    // Cuts the closing quote. Names of two characters or fewer are kept as they
                    // are.
                    if (filename.length() > 2) {
                        filename = filename.substring(0, filename.length() - 1);
                    }

                    Log.log(TAG, "filename======" + filename);
                    // The extension is the lowercased text after the last dot, matched with
                    // contains, so docx and xlsx also count. Other types open in an external
                    // viewer.
                    end = filename.substring(filename.lastIndexOf(".") + 1);
                    end = end.toLowerCase();
                    if (end.contains("doc") || end.contains("pdf") || end.contains("xls") || end.contains("ppt") || end.contains("jpg") || end.contains("jpeg") || end.contains("png")
                            || end.contains("txt") || end.contains("text") || end.contains("rar") || end.contains("rar") || end.contains("bmp") || end.contains("zip") || end.contains("pic")) {

                        if (filename == null || filename.equals("")) {
                            myFileNameGBK = url + "." + end;
                        } else {
                            myFileNameGBK = filename;
                        }
                        // url is overwritten with the download URL because dealFile reads it.
                        HtmlViewActivity.this.url = url;
                        dealFile(end);
                    } else {// 以新页面打开
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } else {// 以新页面打开
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        wv_content.setWebViewClient(new BridgeWebViewClient(wv_content) {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不加载页面
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.log(TAG, "onPageStarted: " + url);
                // Each page start restarts the simulated progress, and startLoad replaces any
                // progress timer already running.
                if (isBack) {
                    pb_bar.setVisibility(View.VISIBLE);
                    startLoad();
                }
            }

            // Routes every link the page follows. Bridge message URLs starting with yy:, and URLs
            // of the one listed external host, go straight to the superclass. Otherwise the URL is
            // recorded in urlList, checked for the close, home and relogin markers, and matched
            // against the custom schemes in the order below. Unless a branch returns earlier, the
            // result is true, so the WebView does not load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String oUrl) {
                Log.log(TAG, "shouldOverrideUrlLoading==" + oUrl);
                if (oUrl.startsWith("yy:")) {
                    return super.shouldOverrideUrlLoading(view, oUrl);
                }

                if (oUrl.contains("ct.ctrip.com")) {
                    return super.shouldOverrideUrlLoading(view, oUrl);
                }

                Uri ouri = Uri.parse(oUrl);
                String scheme = ouri.getScheme();
                // Reaching the h5_login.jsp page named here turns tracking off for the rest of
                // this instance, so back leaves the activity instead of walking history.
                if (oUrl.contains("ekp/km/corporatetravel/h5_login.jsp")) {
                    isBack = false;
                }

                // New http URLs go to the front of urlList. The close button appears once more
                // than one page is recorded.
                if (isBack) {
                    if (scheme.contains("http")) {
                        if (!urlList.contains(oUrl)) {
                            urlList.add(0, oUrl);
                        }
                    }

                    if (urlList.size() > 1) {
                        handler.sendEmptyMessage(WHAT_VISIBLE_CLOSE);
                    }
                }

                if (oUrl.toLowerCase().contains(H5_RALNOZO_H5_CLOSE)) {
                    OALogUtil.w(TAG, H5_RALNOZO_H5_CLOSE + ":关闭所有H5页面");
                    app.finishHtmlViewActivity();
                    return true;
                }
                // Home clears the record, seeds it again with the entry URL (unless that is a
                // gateway or wallet URL) and reloads the entry URL.
                if (oUrl.toLowerCase().contains(H5_RALNOZO_TODO_HOME)) {// 回首页
                    OALogUtil.w(TAG, H5_RALNOZO_TODO_HOME + ":回首页，返回Web首页");
                    urlList.clear();

                    if (!backUrl.contains("desktopgateway") && !backUrl.contains("/wallet/moduleUrl")) {
                        urlList.add(backUrl);
                    }
                    HttpUtils.loadUrl(HtmlViewActivity.this, backUrl, wv_content);
                    return true;
                }
                // Password changed: the IM session is logged out, ignoring any error, before
                // relogin.
                if (oUrl.toLowerCase().contains(H5_RALNOZO_TODO_LOGIN)) {
                    OALogUtil.w(TAG, H5_RALNOZO_TODO_LOGIN + ":修改密码，返回登录页面");
                    try {
                        IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                    } catch (Exception e) {
                    }
                    relogin();
                    return true;
                }

                // hxoasavephoto. The file name is the MD5 of the image URL plus the text after the
                // intercepted URL's last dot, stored under Constants.COMMUNAL_PATH, so the same
                // image maps to the same file.
                if (HttpUtils.isAgreement(oUrl, "hxoasavephoto://")) {// 保存图片
                    Uri uri = Uri.parse(oUrl);
                    String savePhotoUrl = uri.getQueryParameter("url");
                    String fileName = Utils.encryptByMD5(savePhotoUrl);
                    end = oUrl.substring(oUrl.lastIndexOf(".") + 1);
                    path = Constants.COMMUNAL_PATH + fileName + "." + end;
                    dealCommunalFile(savePhotoUrl);
                } else if (HttpUtils.isAgreement(oUrl, "hxoagofunc://")) {// 首页标题栏按钮
                    Log.log(TAG, "右上角都功能按钮协议");
                    Uri uri = Uri.parse(oUrl);
                    rightmark_text = uri.getQueryParameter("name");
                    rightmark_url = uri.getQueryParameter("function");
                    Log.log(TAG, "网页解析：rightfunc=" + rightmark_text + ",rightfunc" + rightmark_url);
                    Message msg_rightfunc = handler.obtainMessage();
                    msg_rightfunc.what = WHAT_VISIBLE_RIGHTFUNC;
                    handler.sendMessage(msg_rightfunc);
                } else if (HttpUtils.isAgreement(oUrl, "mobileoacfld://")) {// ZOOM会议
                    Uri uri = Uri.parse(oUrl);
                    Log.log(TAG, "ZOOM会议");
                    zoomMeeting(uri);
                } else {
                    // A URL marked hxoaadd=true is remembered here and still passes through the
                    // checks below.
                    if (HttpUtils.isAgreement(oUrl, "hxoaadd=true")) {// 添加任务
                        isAddMissionUrl = oUrl;
                    }
                    // Parameters after a fixed prefix are split on &. success_fun=, error_fun= and
                    // fun_data= are removed by their lengths of 12, 10 and 9, and fun_data is
                    // URL-decoded. The gesture screen opens only when a success function was
                    // given.
                    if (HttpUtils.isAgreement(oUrl, "hxoagesture")) {// 手势解锁协议
                        String details = oUrl.substring(15);
                        String[] parameters = details.split("&");
                        Log.log(TAG, "调用手势解锁协议" + details);
                        for (String parameter : parameters) {
                            if (parameter.contains("success_fun"))
                                gesture_Success = parameter.substring(12);
                            if (parameter.contains("error_fun"))
                                gesture_Error = parameter.substring(10);
                            if (parameter.contains("fun_data"))
                                gesture_FunData = URLDecoder.decode(parameter.substring(9));
                        }
                        if (!gesture_Success.equals(""))
                            intentGesture();
                    } else if (HttpUtils.isAgreement(oUrl, "hxoaperson://")) {// 通讯录详情
                        // The id runs from a fixed offset up to the last slash and must be numeric
                        // for intentContactsDetailsActivity.
                        contactsDetailId = oUrl.substring(16, oUrl.lastIndexOf("/"));
                        intentContactsDetailsActivity();
                    } else if (HttpUtils.isAgreement(oUrl, "hxoaphoto://")) {// 照相
                        if (oUrl.contains("?")) {
                            String par = oUrl.substring(oUrl.indexOf("?") + 1);
                            String[] pars = par.split("&");
                            for (String str : pars) {
                                if (str.contains("url=")) {
                                    try {
                                        postPhotoUrl = URLDecoder.decode(str.substring(4), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (str.contains("count=")) {
                                    maxNum = Integer.parseInt(str.substring(6));
                                }
                            }
                        }
                        projectName = oUrl.substring(12, oUrl.lastIndexOf("/"));
                        Log.log(TAG, "照相协议projectName==" + projectName);
                        intentSelectPhoto();
                    } else if (HttpUtils.isAgreement(oUrl, "hxoasweep://sweep/")) {// 扫一扫
                        intentSweep();
                    } else if (HttpUtils.isAgreement(oUrl, "range") && HttpUtils.isAgreement(oUrl, "hxoacontact://")) {// 跳转通讯录
                        // The range value, read up to the next slash, is stored with rangeFlag in
                        // GlobalPamas before the address book opens.
                        String temp = HttpUtils.getJSMethod(oUrl, "range", "/");
                        GlobalPamas.range = temp;
                        GlobalPamas.rangeFlag = "range";
                        Log.log(TAG, "跳转通讯录，级别限制" + temp);
                        intentSelectContact(oUrl);
                    } else if (HttpUtils.isAgreement(oUrl, "hxoashare://share/")) {// 分享
                        String urlMsg = URLDecoder.decode(oUrl.substring(18));
                        Log.log(TAG, "微信分享" + urlMsg);

                        boolean sIsWXAppInstalledAndSupported = wXApi.isWXAppInstalled();
                        if (sIsWXAppInstalledAndSupported) {
                            sendWX(urlMsg);
                        } else {
                            showConfirmDialog(getString(R.string.htmlview_AGREEMENT_SHARE));
                        }
                    } else if (HttpUtils.isAgreement(oUrl, "hxoasubscribemsg://subscribemsg/")) {// 订阅消息
                        String urlMsg = URLDecoder.decode(oUrl.substring(32));
                        Log.log(TAG, "微信一次性订阅消息" + urlMsg);

                        boolean sIsWXAppInstalledAndSupported = wXApi.isWXAppInstalled();
                        if (sIsWXAppInstalledAndSupported) {
                            sendSubscribeMsg(urlMsg);
                        } else {
                            showConfirmDialog(getString(R.string.htmlview_AGREEMENT_SHARE));
                        }
                    } else if (HttpUtils.isAgreement(oUrl, "hxoacopy://")) {// 剪切板协议
                        // The text after a fixed offset is URL-decoded twice before copying, so a
                        // value the page encoded twice arrives as plain text. A decoding error
                        // shows the failure toast.
                        String clip_tv = oUrl.substring(16);
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        try {
                            String c = URLDecoder.decode(clip_tv);
                            String copy = URLDecoder.decode(c);
                            ClipData clip = ClipData.newPlainText("simple text", copy);
                            clipboard.setPrimaryClip(clip);
                            Toast toast = Toast.makeText(HtmlViewActivity.this, getString(R.string.htmlview_clip_succeed), Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(HtmlViewActivity.this, getString(R.string.htmlview_clip_defeat), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else if (HttpUtils.isAgreement(oUrl, "hxoacontact://")) {
                        Log.log(TAG, "跳转通讯录，无级别限制");
                        intentSelectContact(oUrl);
                    } else {
                        // From here on, url follows the intercepted link, which dowloadOrintent
                        // and the reload paths depend on.
                        url = oUrl;
                        if (HttpUtils.isAgreement(oUrl, "tel:")) {// IT助手台拨打电话
                            Log.log(TAG, "IT帮助台模块，拨打电话");
                            phoneCall(oUrl);
                            return true;
                        }
                        if (HttpUtils.isAgreement(url, "hxoagoto://")) {// 跳转或下载
                            Log.log(TAG, "oagoto协议跳转或下载");
                            dowloadOrintent();
                            return true;
                        }

                        if (HttpUtils.isAgreement(oUrl, "oasubmitsuccess://")) {// 提交成功
                            Log.log(TAG, "页面提交成功协议");
                            clearChooseContactData();
                            if (INTENT_PATH_TODO != -1) {
                                setResult(2);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("current", backUrl);
                                setResult(2, intent);
                            }
                            finish();
                            return true;

                        }
                        if (HttpUtils.isAgreement(oUrl, "oasubmitfailed://")) {// 提交失败
                            Log.log(TAG, "页面提交失败协议");
                            clearChooseContactData();
                            if (INTENT_PATH_TODO != -1) {
                                setResult(2);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("current", backUrl);
                                setResult(2, intent);
                            }
                            finish();

                        } else if (HttpUtils.isAgreement(oUrl, "hxoatab://")) {// TAB界面
                            Log.log(TAG, "TAB界面协议");
                            hxOATab(oUrl);
                        } else if (HttpUtils.isAgreement(oUrl, "hxsign://")) {// 会议签字版
                            Log.log(TAG, "会议签字版");
                            intentSignView(oUrl);
                            return true;
                        } else if (HttpUtils.isAgreement(oUrl, TitleBarView.urlStart)) {// TitleBar
                            Log.log(TAG, "TitleBar");
                            // Switches to the second header and builds its controls from the URL.
                            headTitleLayout.setVisibility(View.GONE);
                            headTitleLayout2.setVisibility(View.VISIBLE);
                            parserUrl(oUrl);
                        } else if (HttpUtils.isAgreement(oUrl, "hxoaback://")) {// 子级窗口返回上一级
                            Log.log(TAG, "内部点击按钮返回上级界面");

                            // With webviews=N, N web instances are closed, and unless refresh=0
                            // the stripped target URL is left in Constants.WEBVIEWS_BACKURL for
                            // the instance that resumes. Without webviews, only this instance
                            // closes, and unless refresh=0 it passes its URL to the parent as
                            // INTENT_HXOABACK.
                            if (HttpUtils.isAgreement(oUrl, "webviews")) {
                                String countString = HttpUtils.getJSMethod(oUrl, "webviews", "&");
                                // webviews must be an integer, or parseInt throws.
                                int count = Integer.parseInt(countString);
                                if (HttpUtils.isAgreement(oUrl, "refresh=0")) {
                                    app.finishWebActivityForCount(count);

                                } else {
                                    app.finishWebActivityForCount(count);
                                    Constants.WEBVIEWS_BACKURL = getBackUrl(oUrl);
                                }
                            } else {
                                if (!HttpUtils.isAgreement(oUrl, "refresh=0")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("hxoaback", oUrl);
                                    setResult(INTENT_HXOABACK, intent);
                                }
                            }
                            finish();
                            return true;
                        } else if (HttpUtils.isAgreement(oUrl, "hxapptransfer://")) {//唤醒外部APP
                            // Opens the app URI given in name. If starting it throws, for example
                            // when no app handles it, the url parameter opens instead.
                            Uri uri = Uri.parse(oUrl);
                            String name = uri.getQueryParameter("name");
                            String url = uri.getQueryParameter("url");
                            Log.log(TAG, "唤醒APP");
                            try {
                                Uri app = Uri.parse(name);
                                Intent intent = new Intent(Intent.ACTION_VIEW, app);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                Uri dl = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, dl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else if (HttpUtils.isAgreement(oUrl, "hxoacamcard://")) {//名片扫描
                            // Card scanning needs the external app with OpenApi support, and its
                            // result returns under CAMCARD_REQUESTCODE. Otherwise a dialog offers
                            // the app's download link.
                            OpenApi openApi = OpenApi.instance("");
                            OpenApiParams params = new OpenApiParams() {
                                {
                                    setRecognizeLanguage("");
                                    setReturnCropImage(true);
                                    setTrimeEnhanceOption(true);
                                    setSaveCard(false);
                                }
                            };

                            if (openApi.isCamCardInstalled(HtmlViewActivity.this)) {
                                if (openApi.isExistAppSupportOpenApi(HtmlViewActivity.this)) {
                                    openApi.recognizeCardByCapture(HtmlViewActivity.this, CAMCARD_REQUESTCODE, params);
                                } else {

                                    showAlertDialog(
                                            false,
                                            "",
                                            getString(R.string.htmlview_AGREEMENT_CamCard),
                                            new String[]{getString(R.string.text_cancel), getString(R.string.download)},
                                            new CustomAlertDialog.DialogButtonClickListener() {
                                                @Override
                                                public void negativeButtonClick() {

                                                }

                                                @Override
                                                public void positiveButtonClick() {// 取消
                                                }

                                                @Override
                                                public void neutralButtonClick() {
                                                    Uri uri = Uri.parse(openApi.getDownloadLink());
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(intent);
                                                }
                                            });

                                }
                            } else {
                                showAlertDialog(
                                        false,
                                        "",
                                        getString(R.string.htmlview_AGREEMENT_CamCard),
                                        new String[]{getString(R.string.text_cancel), getString(R.string.download)},
                                        new CustomAlertDialog.DialogButtonClickListener() {
                                            @Override
                                            public void positiveButtonClick() {// 取消
                                            }

                                            @Override
                                            public void neutralButtonClick() {
                                                Uri uri = Uri.parse(openApi.getDownloadLink());
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void negativeButtonClick() {

                                            }
                                        });
                            }
                        } else {
                            Log.log(TAG, "无协议加载页面");

                            // Plain http links. When the hit type is 0 or 8, cookies are synced
                            // and false lets the WebView load the URL itself. Any other hit type
                            // goes through orLoadUrl, either in place or in a new instance.
                            if (scheme.contains("http")) {
                                if (isWebView_Loadurl) {
                                    WebView.HitTestResult hit = view.getHitTestResult();
                                    int hitType = 0;
                                    try {
                                        hitType = hit.getType();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (hitType != 0) {//这里执行自定义的操作
                                        Log.log(TAG, "这里执行自定义的操作" + hitType);
                                        if (hitType == 8) {
                                            HttpUtils.synCookies(app, oUrl);
                                            OALogUtil.w(TAG, hitType + "重定向时url为:" + oUrl);
                                            return false;
                                        } else {
                                            orLoadUrl(oUrl);
                                            return true;
                                        }

                                    } else {
                                        HttpUtils.synCookies(app, oUrl);
                                        Log.log(TAG, "重定向时hitType为" + hitType);
                                        return false;
                                    }
                                } else {
                                    return super.shouldOverrideUrlLoading(view, oUrl);
                                }
                            }

                            // Unknown non-http schemes are handed to other apps. A failure to
                            // start one is ignored.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, ouri);
                                startActivity(intent);
                            } catch (Exception e) {
                            }

                            return true;
                        }
                    }
                }
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Runs for every resource request, off the main thread, and syncs cookies for that
                // request's host before it goes out.
                HttpUtils.synCookies(app, getDomain(url));
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Loads the bridge script, delivers messages queued before the bridge was ready,
                // and drops that queue. It then injects the call that hands the page HTML to
                // handleHtml. The error layout is hidden only if no load error has happened since
                // the last retry.
                String bridgeJs = "WebViewJavascriptBridge.js";
                if (!url.isEmpty() && bridgeJs != null) {
                    BridgeUtil.webViewLoadLocalJs(view, bridgeJs);
                }
                if (null != wv_content && wv_content.getStartupMessage() != null) {
                    if (null != wv_content.getStartupMessage()) {
                        for (com.github.lzyzsd.jsbridge.Message m : wv_content.getStartupMessage()) {
                            wv_content.dispatchMessage(m);
                        }
                        wv_content.setStartupMessage(null);
                    }
                }

                view.loadUrl("javascript:window.handleHtml.getHtmlContent(document.getElementsByTagName('html')[0].innerHTML);");
                if (loadErr)
                    errLayout.setVisibility(View.GONE);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the load as failed so onPageFinished keeps the error layout. WHAT_LOAD_ERR
                // also shows the header and closes any download dialog.
                errLayout.setVisibility(View.VISIBLE);
                r_collect.setVisibility(View.GONE);
                loadErr = false;
                view.stopLoading();
                handler.sendEmptyMessage(WHAT_LOAD_ERR);
            }
        });

        wv_content.setWebChromeClient(xwebchromeclient);
    }

    /**
     * URLs matching either listed pattern open in a new instance and this one closes. Others load
     * here, and the bridge handlers are registered again.
     */
    public void orLoadUrl(String url) {
        if (url.contains("kq.example:8899") || url.contains("oa.example/ekp/app/meetingroom/calendarlist")) {// 在新页面中打开
            intent2HtmlView(url);
            finish();
        } else {
            HttpUtils.loadUrl(this, url, wv_content);
            JsRegisterHandler();
        }
    }

    private void oaDelete() {
    }

    /**
     * When an error function was given, the gesture screen starts with gesturelock_isquit set to
     * false.
     */
    private void intentGesture() {
        Intent intent = new Intent(this, GestureLockActivity.class);
        if (!gesture_Error.equals("")) {
            intent.putExtra("gesturelock_isquit", false);
        }
        startActivityForResult(intent, INTENT_GESTURE_REQUESTCODE);
    }

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    // 退出全屏的函数
    public void hideCustomView() {
        // Goes through the chrome client so the page callback, the container and xCustomView are
        // reset together.
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv_content.onPause();
        wv_content.pauseTimers(); // 全局暂停定时器，切换回来的时候要恢复定时器
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared, blanked, stopped and released before super.onDestroy. Later
        // callbacks must cope with wv_content being null, as the INTENT_CURRENT_LOCATION branch
        // does. The progress timer and the EventBus registration are released too.
        video_fullView.removeAllViews();

        wv_content.clearCache(true);
        wv_content.loadUrl("about:blank");
        wv_content.stopLoading();
        wv_content = null;
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The board URL is everything after the last =, URL-decoded. SignBoardActivity returns the
     * signature path under INTENT_SIGN_REQUESTCODE, and onActivityResult passes it to hxSignPath.
     */
    private void intentSignView(String oUrl) {
        int start = oUrl.lastIndexOf("=") + 1;
        if (start >= 0 && start <= oUrl.length()) {
            try {
                String url = URLDecoder.decode(oUrl.substring(start), "UTF-8");
                Log.log(TAG, "签字版URL" + url);
                Intent intent = new Intent(this, SignBoardActivity.class);
                intent.putExtra("signUrl", url);
                startActivityForResult(intent, INTENT_SIGN_REQUESTCODE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(this, getString(R.string.htmlview_sign_defeat), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.htmlview_sign_defeat), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Preselects the comma-separated user names in the URL: after the last slash in the range
     * form, after a fixed offset otherwise. Each name is looked up, and the names, ids and
     * person_id_mdm values are stored in GlobalPamas in matching order before the address book
     * opens. Every name must exist in ContactDao, because the lookup result is used directly.
     */
    private void intentSelectContact(String oUrl) {
        clearChooseContactData();

        GlobalPamas.is_search_on = false;
        GlobalPamas.changeId = 0;
        GlobalPamas.change_common = 0;
        String userNames;
        if (oUrl.contains("range")) {
            userNames = oUrl.substring(oUrl.lastIndexOf("/") + 1);
        } else {
            userNames = oUrl.substring(24);
        }
        GlobalPamas.url_names = userNames;

        if (userNames != null && !userNames.equals("")) {
            String[] loginNames = userNames.split(",");
            ArrayList<Integer> idsList = new ArrayList<Integer>();
            ArrayList<String> namesList = new ArrayList<String>();
            ArrayList<String> userNamesList = new ArrayList<String>();
            for (int i = 0; i < loginNames.length; i++) {
                ContactDao contactDao = new ContactDao(this);
                Contact contact = contactDao.queryUserNameData(loginNames[i]);
                namesList.add(Utils.jointName(contact.last_name, contact.first_name));
                idsList.add(contact.id);
                userNamesList.add(contact.person_id_mdm);
            }
            GlobalPamas.names = namesList;
            GlobalPamas.ids = idsList;
            GlobalPamas.userNames = userNamesList;

        }
        Intent intent2 = new Intent(this, AddressBookActivity.class);
        intent2.putExtra("pass_addressbook", Constants.PASS_V_OA);// 跳转通讯录
        intent2.putExtra("JS_CONTACT", "JS_CONTACT_VALUE");
        startActivityForResult(intent2, INTENT_SELECTCONTACT_REQUESTCODE);
    }

    /**
     * Opens the address book with cleared choices and the requested selection type. The result
     * returns under INTENT_SELECT_CONTACTS.
     */
    private void selectContacts(int select_contacts_type) {
        clearChooseContactData();
        GlobalPamas.is_search_on = false;
        GlobalPamas.changeId = 0;
        GlobalPamas.change_common = 0;
        Intent intent = new Intent(this, AddressBookActivity.class);
        intent.putExtra("pass_addressbook", Constants.PASS_V_OA);// 跳转通讯录
        intent.putExtra("select_contacts_type", select_contacts_type);
        startActivityForResult(intent, INTENT_SELECT_CONTACTS);
    }

    /**
     * Resets the shared selection to empty lists, not null, so the loops in onActivityResult can
     * iterate them. It also clears the oa flag.
     */
    private void clearChooseContactData() {
        GlobalPamas.oa = "";
        GlobalPamas.names = null;
        GlobalPamas.ids = null;
        GlobalPamas.userNames = null;
        GlobalPamas.names = new ArrayList<String>();
        GlobalPamas.userNames = new ArrayList<String>();
        GlobalPamas.ids = new ArrayList<Integer>();
    }

    /**
     * Photo picker limited to maxNum. The names come back as photo_path and go to addArrIcon.
     */
    private void intentSelectPhoto() {
        Intent intent = new Intent(this, SelectPhotoDialog.class);
        intent.putExtra("photoNum", maxNum);
        startActivityForResult(intent, INTENT_SELECTPHOTO_REQUESTCODE);
    }

    /**
     * Scanning starts only after camera permission: checkPermission is called with 100153, and
     * onEventGranted opens CaptureActivity for that code.
     */
    private void intentSweep() {
        checkPermission(this, Manifest.permission.CAMERA, 100153);
    }

    private void intentContactsDetailsActivity() {
        Intent intent = new Intent(this, ContactsDetailsActivity.class);
        int idd = Integer.parseInt(contactsDetailId);
        ContactDao contactDao = new ContactDao(this);
        Contact contact = contactDao.queryUserIdData(idd);
        intent.putExtra("asd", contact);
        startActivity(intent);
    }

    // hxoagoto://
    private void dowloadOrintent() {
        url = url.substring(11, url.length());
        url = url.replace("http/", "http://");
        url = url.replace("https/", "https://");
        if (url.contains("#")) {

            end = url.substring(url.lastIndexOf(".") + 1);
            if (HttpUtils.isTypeTrue(end)) {
                String s = url.substring(url.lastIndexOf("#") + 1);
                try {
                    myFileNameGBK = URLDecoder.decode(s, "UTF-8").replace("：", "_").replace("-", "_");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.log(TAG, "oagoto协议下载");
                dealFile(end);
                return;
            }
        }
        intent2HtmlView(url);
    }

    /**
     * Children inherit the module name, typeID and help flag. After an hxoatab they return under
     * INTENT_TAB_REQUESTCODE, otherwise under INTENT_LOCAL_REQUESTCODE. Empty URLs are ignored.
     */
    private void intent2HtmlView(String url) {
        Log.log(TAG, "oagoto协议跳转:" + url);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, HtmlViewActivity.class);
            intent.putExtra("gotoURL", url);
            intent.putExtra("moduleName", title);
            intent.putExtra("typeID", typeID);
            if (isHelp)
                intent.putExtra("help", true);
            if (isTab)
                startActivityForResult(intent, INTENT_TAB_REQUESTCODE);
            else
                startActivityForResult(intent, INTENT_LOCAL_REQUESTCODE);
        }
    }

    /**
     * Unlike intent2HtmlView, this has no empty check, and the child's return always triggers
     * MaxrockyGotoHandler.
     */
    private void gotoHtmlView(String url) {
        Log.log(TAG, "MaxrockyGoto跳转");
        Intent intent = new Intent(this, HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("moduleName", title);
        intent.putExtra("typeID", typeID);
        startActivityForResult(intent, INTENT_GOTO_REQUESTCODE);
    }

    private String goto_data = "";

    private void hxOATab(String oUrl) {
        isTab = true;
        url = oUrl.substring(10, oUrl.length());
        url = url.replace("http/", "http://");
        url = url.replace("https/", "https://");
        GlobalPamas.tab_url = url;
        HttpUtils.loadUrl(this, url, wv_content);
    }

    /**
     * True for downloads that open the file, false for saved photos. It selects the dialog text
     * and what WHAT_COMPLETE does.
     */
    private boolean isLoadingMSG = true;

    public String getDomain(String url) {
        String result;
        try {
            int i, j = 0, startIndex = 0, endIndex = 0;
            for (i = 0; i < url.length(); i++) {
                if (url.charAt(i) == '/') {
                    j++;
                    if (j == 2)
                        startIndex = i;
                    else if (j == 3)
                        endIndex = i;
                }
            }
            result = url.substring(startIndex + 1, endIndex);
        } catch (Exception e) {
            e.printStackTrace();
            result = url;
        }
        return result;
    }

    /**
     * Builds the local path from timeTitle, url, the file name and the extension. An existing file
     * opens at once; otherwise it is downloaded and opened on completion.
     */
    private void dealFile(String end) {
        path = HttpUtils.dealFile(timeTitle, url, myFileNameGBK, end);
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            openFile(end, path);
        } else {
            isLoadingMSG = true;
            downloadFile(url);
        }
    }

    /**
     * Saves a page image under Constants.COMMUNAL_PATH, creating the folder if needed. The caller
     * sets path. An existing file only shows the saved message.
     */
    private void dealCommunalFile(String url) {
        File dir = new File(Constants.COMMUNAL_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            showConfirmDialog(getString(R.string.toast_save_finish));
        } else {
            isLoadingMSG = false;
            downloadFile(url);
        }
    }

    /**
     * Download state shared by the UI thread, the download thread and handler.
     */
    private CustomAlertDialog showWaitDialog4Wait;
    private long fileLength;
    private Downloader loader;
    private boolean cancelDown = false;

    /**
     * Shows a wait dialog whose cancel stops the Downloader and marks the download cancelled. The
     * download then runs on a new thread and reports progress through handler codes 0 to 3. Text
     * after # is a display name and is left out of the request. Nothing is fetched when
     * Utils.isSdcard() returns false.
     */
    private void downloadFile(final String loaderUrl) {


        showWaitDialog4Wait = showWaitDialog(isLoadingMSG ? "\t" + getString(R.string.text_down) + "：0%" : "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.cancel();
                cancelDown = true;
            }
        });

        new Thread() {
            @Override
            public void run() {

                try {
                    loader = new Downloader();
                    loader.setHandler(handler, WHAT_FILE_LENGTH, WHAT_UPDATE_PROGRESS, WHAT_COMPLETE, WHAT_FAIL);
                    // The cancel flag and the byte count are reset at each start.
                    cancelDown = false;
                    propress = 0;
                    if (Utils.isSdcard()) {
                        if (loaderUrl.contains("#")) {
                            loader.download(path, Utils.encodeChineseUrl(loaderUrl.substring(0, loaderUrl.lastIndexOf("#"))));
                        } else {

                            loader.download(path, Utils.encodeChineseUrl(loaderUrl));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(WHAT_FAIL);
                }
            }
        }.start();
    }

    private String path, end;
    private String myFileNameGBK;

    /**
     * Picks a viewer intent from the file type's icon code. Archives and unknown types show a
     * message instead. When no installed app can handle the intent, the prompt names the type.
     */
    private void openFile(String end, String path) {
        Intent intent = new Intent();
        IntentUtil intentUtil = new IntentUtil();
        FileType fType = new FileType();

        fType = FileUtil.getFileType(this, end);
        switch (fType.tCode) {
            case R.drawable.file_doc:
                intent = intentUtil.getWordFileIntent(path);
                break;
            case R.drawable.file_xlsx:
                intent = intentUtil.getExcelFileIntent(path);
                break;
            case R.drawable.file_ppt:
                intent = intentUtil.getPptFileIntent(path);
                break;
            case R.drawable.file_pdf:
                intent = intentUtil.getPdfFileIntent(path);
                break;
            case R.drawable.egt:
                intent = intentUtil.getImageFileIntent(path);
                break;
            case R.drawable.file_txt:
                intent = intentUtil.getTextFileIntent(path);
                break;
            case R.drawable.file_rar:
                showConfirmDialog(getString(R.string.htmlview_no_openFile), getString(R.string.htmlview_no_openFile_msg));
                return;
            case R.drawable.file_zip:
                showConfirmDialog(getString(R.string.htmlview_no_openFile), getString(R.string.htmlview_no_openFile_msg));
                return;
            case R.drawable.file_unknown:
                showConfirmDialog(getString(R.string.text_tishi), getString(R.string.htmlview_no_openFile_msg2));
                return;
        }
        if (!intentUtil.isIntentAvailable(this, intent)) {
            showConfirmDialog(getString(R.string.text_tishi), getString(R.string.htmlview_no_openFile_front) + "《" + fType.tName + "》" + getString(R.string.htmlview_no_openFile_rear));
        } else {
            startActivity(intent);
        }
    }

    /**
     * The tap action follows the Integer tag set by whichever handler case last showed the button.
     */
    private void initCollect() {
        r_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                switch (tag) {
                    case WHAT_INIT_FINISH:
                        addCollect();
                        break;
                    case WHAT_VISIBLE_ADD_MISSION:
                        if (!isAddMissionUrl.equals("")) {

                            addMission();
                        }


                        break;
                    case WHAT_VISIBLE_RIGHTMARK:
                        intent2HtmlView(rightmark_url);
                        break;
                    case WHAT_VISIBLE_RIGHTFUNC:
                        wv_content.loadUrl("javascript:" + rightmark_url + ";");
                        break;
                }
            }

        });
    }

    /**
     * The hxinterface parameter of the remembered URL, read up to &, is appended to
     * GlobalPamas.BASE_DOWNLOAD_URL and opened in a child.
     */
    private void addMission() {
        String method = HttpUtils.getJSMethod(isAddMissionUrl, "hxinterface", "&");
        String addMissionUrl = GlobalPamas.BASE_DOWNLOAD_URL + method;
        intent2HtmlView(addMissionUrl);
    }

    /**
     * Builds a favourite from the entry URL and title. verifyMyCollect decides whether to post it
     * or to show the collect_ok message.
     */
    private void addCollect() {
        MyCollectDao dao = new MyCollectDao(this);
        MyCollectEntity entity = new MyCollectEntity();
        entity = HttpUtils.addCollect(this, backUrl, title);
        if (dao.verifyMyCollect(entity)) {
            showWaitDialog("");
            addCollectPost(entity);
        } else {
            showConfirmDialog(null, getString(R.string.htmlview_collect_ok));
        }
    }

    /**
     * After a successful post, the favourites are fetched again starting from the saved per-user
     * timestamp. The new timestamp from that fetch is saved and success is shown. Either failure
     * shows the failure prompt.
     */
    private void addCollectPost(MyCollectEntity entity) {
        MyCollectLogic mCollectLogic = new MyCollectLogic(this) {

            @Override
            public void requestPostError(RequestBaseResult result) {
                HtmlViewActivity.this.dismissDialog();
                HtmlViewActivity.this.showConfirmDialog(null, getString(R.string.htmlview_collect_defeat));
            }

            @Override
            public void requestUpdateError(RequestBaseResult result) {

                HtmlViewActivity.this.dismissDialog();
                HtmlViewActivity.this.showConfirmDialog(null, getString(R.string.htmlview_collect_defeat));
            }

            @Override
            public void requestUpdateOk(String date) {
                HtmlViewActivity.this.saveData("MyCollectDate" + LoginInfo.getCurrentUserID(HtmlViewActivity.this), date);
                HtmlViewActivity.this.dismissDialog();
                HtmlViewActivity.this.showConfirmDialog(null, getString(R.string.htmlview_collect_succeed));
            }

            @Override
            public void requestPostOk(MyCollectEntity entity) {
                String timeString = HtmlViewActivity.this.getSaveStringData("MyCollectDate" + LoginInfo.getCurrentUserID(HtmlViewActivity.this), GlobalPamas.SCAN_UPDATE_TIME);
                getCollect(timeString);
            }
        };
        mCollectLogic.postCollect(entity);
    }

    private Boolean isExit = false;

    /**
     * A second call within 500 ms of the first hides the header. The flag is cleared on a timer
     * thread.
     */
    private void hideBy2Click() {
        if (!isExit) {
            isExit = true;
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 500);
        } else {
            headTitleLayout.setVisibility(View.GONE);
        }
    }

    private Boolean isShow = false;

    /**
     * Same two-call pattern, showing the header.
     */
    private void showBy2Click() {
        if (!isShow) {
            isShow = true;
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isShow = false;
                }
            }, 500);
        } else {
            headTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Progress timer. startLoad replaces it, and it is cancelled at 100% progress and in
     * onDestroy.
     */
    Timer timer = null;

    /**
     * Cancels any earlier timer so only one feeds progress, then ticks every 100 ms on a daemon
     * thread.
     */
    private void startLoad() {
        if (timer != null) {
            timer.cancel();
        }
        ProgressTask playTask = new ProgressTask();
        timer = new Timer(true);
        timer.scheduleAtFixedRate(playTask, 0, 100);
    }

    // 计划任务 模拟进度条持续加载
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            // Each tick sleeps 150 ms before posting, which is longer than the 100 ms rate, so
            // ticks run back to back. That makes progress grow by 3 about every 150 ms and reach
            // 99 in roughly 5 seconds.
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(WHAT_INIT_PROGRESS);
        }
    }

    /**
     * Label and target for r_collect: a URL for rightmark, JavaScript for rightfunc or hxoagofunc,
     * or the url of a MaxrockyRightMark control.
     */
    private String rightmark_text;
    private String rightmark_url;

    /**
     * Click dispatch by view id. Page-defined buttons call their callback with no arguments, and
     * drop-downs open HtmlTopDialog.
     */
    @Override
    public void onClick(int vId) {
        switch (vId) {
            case R.id.tv_rightmark:
                rightmarkGoto();
                break;
            case R.id.iv_rightmark:
                rightmarkGoto();
                break;
            case R.id.htmlnotitle_back:
                finish();
                break;
            case R.id.htmlhead_btn_back:
                // Returns this activity's own intent with result 2, carrying the back callback
                // from the tag so the parent runs it.
                String tag = (String) html_btn_back.getTag();
                if (tag != null) {
                    getIntent().putExtra(BACK_CALLBACK, tag);
                }
                setResult(2, getIntent());
                finish();
                break;
            case R.id.htmlhead_btn_left:
                TitleBarView btn_left = (TitleBarView) html_btn_left.getTag();
                if (btn_left != null) {
                    wv_content.loadUrl("javascript:" + btn_left.callBack + "();");
                }
                break;
            case R.id.htmlhead_btn_middle:
                TitleBarView btn_middle = (TitleBarView) html_btn_middle.getTag();
                if (btn_middle != null) {
                    wv_content.loadUrl("javascript:" + btn_middle.callBack + "();");
                }
                break;
            case R.id.htmlhead_btn_right:
                TitleBarView btn_right = (TitleBarView) html_btn_right.getTag();
                if (btn_right != null) {
                    wv_content.loadUrl("javascript:" + btn_right.callBack + "();");
                }
                break;
            case R.id.htmlhead_sp_left:
                TitleBarView tbv_left = (TitleBarView) html_sp_left.getTag();
                if (tbv_left != null) {
                    intent2HtmlTopDialog(tbv_left.data, INTENT_DIALOG_LEFT, tbv_left.selectedIndex, INTENT_DIALOG_LEFT);
                }
                break;
            case R.id.htmlhead_sp_middle:
                TitleBarView tbv_middle = (TitleBarView) html_sp_middle.getTag();
                if (tbv_middle != null) {
                    intent2HtmlTopDialog(tbv_middle.data, INTENT_DIALOG_MIDDLE, tbv_middle.selectedIndex, INTENT_DIALOG_MIDDLE);
                }
                break;
            case R.id.htmlhead_sp_right:
                TitleBarView tbv_right = (TitleBarView) html_sp_right.getTag();
                if (tbv_right != null) {
                    intent2HtmlTopDialog(tbv_right.data, INTENT_DIALOG_RIGHT, tbv_right.selectedIndex, INTENT_DIALOG_RIGHT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the comma-separated data, the result code the dialog should send back, and the
     * selected index. position is always -1 here.
     */
    private void intent2HtmlTopDialog(String data, int resultCode, int selectedIndex, int requestCode) {
        Intent intent = new Intent(this, HtmlTopDialog.class);
        intent.putExtra(INTENT_DIALOG_DATAS, data);
        intent.putExtra(INTENT_DIALOG_POSITION, -1);
        intent.putExtra(INTENT_DIALOG_REQUESTCODE, resultCode);
        intent.putExtra(INTENT_DIALOG_SELECTEDINDEX, selectedIndex);
        startActivityForResult(intent, requestCode);
    }

    /**
     * After urlStart is removed, each /-separated segment describes one control. Each segment is
     * parsed four times, once per setter, and each setter acts only when the type and position
     * match.
     */
    private void parserUrl(String url) {
        url = url.replace(TitleBarView.urlStart, "");
        String[] viewAttrs = url.split("/"); // 解析成控件属性字符串数组
        for (int i = 0; i < viewAttrs.length; i++) {
            setTitleBack(parserViewAttr(viewAttrs[i]));
            setTitleBtnView(parserViewAttr(viewAttrs[i]));
            setTitleLSView(parserViewAttr(viewAttrs[i]));
            setTitleLbView(parserViewAttr(viewAttrs[i]));
        }
    }

    /**
     * Segment format: key=value pairs joined by &. style=14,333333 gives fontSize 14 and fontColor
     * #333333. data is URL-decoded, and a non-numeric selectedIndex becomes 0. Pairs without = are
     * skipped, and any text after a second = in a pair is dropped.
     */
    private TitleBarView parserViewAttr(String viewStr) {

        String[] attrs = viewStr.split("&"); // 解析成控件属性数组
        TitleBarView view = new TitleBarView();
        for (int i = 0; i < attrs.length; i++) {
            String[] preAttr = attrs[i].split("=");
            if (preAttr.length < 2)
                continue;
            if (preAttr[0].equals(TitleBarView.CONTROLTYPE)) {
                view.controlType = preAttr[1];
            } else if (preAttr[0].equals(TitleBarView.POSITION)) {
                view.position = preAttr[1];
            } else if (preAttr[0].equals(TitleBarView.STYLE)) {
                view.fontSize = preAttr[1].split(",")[0];
                view.fontColor = "#" + preAttr[1].split(",")[1];
            } else if (preAttr[0].equals(TitleBarView.DATA)) {
                try {
                    view.data = URLDecoder.decode(preAttr[1], "utf-8");
                } catch (UnsupportedEncodingException e) {
                    view.data = "";
                    e.printStackTrace();
                }
            } else if (preAttr[0].equals(TitleBarView.CALLBACK)) {
                view.callBack = preAttr[1];
            } else if (preAttr[0].equals(TitleBarView.SELECTEDINDEX)) {
                try {
                    view.selectedIndex = Integer.parseInt(preAttr[1]);
                } catch (NumberFormatException e) {
                    view.selectedIndex = 0;
                }
            }
        }
        return view;
    }

    /**
     * A back control stores its callback on html_btn_back, where onClick and onKeyDown pick it up
     * for the parent.
     */
    private void setTitleBack(TitleBarView view) {
        if (view.controlType.equals("back")) {
            html_btn_back.setTag(view.callBack);
        }
    }

    /**
     * data of Save,doSave shows Save and keeps doSave as localCall; other data is shown whole. The
     * text size is the given size plus 2, so 14 becomes 16. fontColor must be a value
     * Color.parseColor accepts.
     */
    private void setTitleBtnView(TitleBarView view) {
        Button htmlhead_btn = null;
        if (view.controlType.equals(TitleBarView.BTN) && view.position.equals(TitleBarView.L)) {
            htmlhead_btn = html_btn_left;
        } else if (view.controlType.equals(TitleBarView.BTN) && view.position.equals(TitleBarView.M)) {
            htmlhead_btn = html_btn_middle;
        } else if (view.controlType.equals(TitleBarView.BTN) && view.position.equals(TitleBarView.R)) {
            htmlhead_btn = html_btn_right;
        }
        if (htmlhead_btn != null) {
            htmlhead_btn.setVisibility(View.VISIBLE);
            String[] datas = view.data.split(",");
            if (datas.length == 2) {
                view.localCall = datas[1];
                htmlhead_btn.setText(datas[0]);
            } else {
                htmlhead_btn.setText(view.data);
            }

            htmlhead_btn.setTextColor(Color.parseColor(view.fontColor));
            htmlhead_btn.setTextSize(Float.parseFloat(view.fontSize) + 2);
            htmlhead_btn.setTag(view);
        }
    }

    /**
     * Shows the item at selectedIndex from the comma list, or the first item when the index is too
     * large: A,B,C with 1 shows B, and with 5 shows A.
     */
    private void setTitleLSView(TitleBarView view) {
        Button htmlhead_ls = null;
        if (view.controlType.equals(TitleBarView.LS) && view.position.equals(TitleBarView.L)) {
            htmlhead_ls = html_sp_left;
        } else if (view.controlType.equals(TitleBarView.LS) && view.position.equals(TitleBarView.M)) {
            htmlhead_ls = html_sp_middle;
        } else if (view.controlType.equals(TitleBarView.LS) && view.position.equals(TitleBarView.R)) {
            htmlhead_ls = html_sp_right;
        }
        if (htmlhead_ls != null) {
            htmlhead_ls.setVisibility(View.VISIBLE);
            String[] datas = view.data.split(",");
            if (view.selectedIndex < datas.length) {
                htmlhead_ls.setText(datas[view.selectedIndex]);
            } else {
                htmlhead_ls.setText(datas[0]);
            }
            htmlhead_ls.setTextColor(Color.parseColor(view.fontColor));
            htmlhead_ls.setTextSize(Float.parseFloat(view.fontSize) + 2);
            htmlhead_ls.setTag(view);
        }
    }

    /**
     * A middle label also becomes title, which children and favourites use.
     */
    private void setTitleLbView(TitleBarView view) {
        TextView htmlhead_tv = null;
        if (view.controlType.equals(TitleBarView.LB) && view.position.equals(TitleBarView.L)) {
            htmlhead_tv = html_tv_left;
        } else if (view.controlType.equals(TitleBarView.LB) && view.position.equals(TitleBarView.M)) {
            title = view.data;
            htmlhead_tv = html_tv_middle;
        } else if (view.controlType.equals(TitleBarView.LB) && view.position.equals(TitleBarView.R)) {
            htmlhead_tv = html_tv_right;
        }
        if (htmlhead_tv != null) {
            htmlhead_tv.setVisibility(View.VISIBLE);
            htmlhead_tv.setText(view.data);
            htmlhead_tv.setTextColor(Color.parseColor(view.fontColor));
            htmlhead_tv.setTextSize(Float.parseFloat(view.fontSize) + 2);
            htmlhead_tv.setTag(view);
        }
    }

    // viewPosition: -1 左, 0 中, 1 右
    private String getClickItemCallback(int viewPosition) {
        // Callback of the drop-down in the given slot, or null if the slot has no TitleBarView.
        // Any position other than -1 and 1 means middle.
        TitleBarView viewTag;
        if (viewPosition == 1) {
            viewTag = (TitleBarView) html_sp_right.getTag();
        } else if (viewPosition == -1) {
            viewTag = (TitleBarView) html_sp_left.getTag();
        } else {
            viewTag = (TitleBarView) html_sp_middle.getTag();
        }
        return viewTag == null ? null : viewTag.callBack;
    }

    /**
     * Same slot mapping as getClickItemCallback. Shows the chosen text on the drop-down.
     */
    private void setHeadLSText(int viewPosition, String clickData) {
        if (viewPosition == 1) {
            html_sp_right.setText(clickData);
        } else if (viewPosition == -1) {
            html_sp_left.setText(clickData);
        } else {
            html_sp_middle.setText(clickData);
        }
    }

    /**
     * 获取当前位置信息
     */
    private void getLocation() {
        // Permission requests. A granted result comes back through EventBus to onEventGranted with
        // the same code.
        checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 100131);
    }

    public void getIMEI() {
        checkPermission(this, Manifest.permission.READ_PHONE_STATE, 10017);
    }

    /**
     * Opens the picker in file mode. The choice returns under PUT_FILE.
     */
    public void SelectFile() {
        Intent intent = new Intent();
        intent.setClass(this, SelectPhotoDialog.class);
        intent.putExtra("isFile", true);
        startActivityForResult(intent, PUT_FILE);
    }

    private String putFileUrl;

    /**
     * Builds one form entry named file per path. Tag 5 paths are absolute and named by their last
     * segment; other names are resolved under Constants.PHOT. A single missing file stops the
     * whole upload with a message. The upload goes to putFileUrl only when it is set, and the
     * server's reply is passed to MaxrockySelectFileHandler.
     */
    public void putFile(int tag, List<String> pathList) {
        showWaitDialog(getString(R.string.text_send_loading));
        String filePath;
        if (pathList != null) {
            List<FormFileEntity> listForm = new ArrayList<>();
            for (int i = 0; i < pathList.size(); i++) {
                FormFileEntity form = new FormFileEntity();
                form.mName = "file";
                filePath = pathList.get(i);
                if (tag == 5) {
                    form.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    form.filePath = filePath;
                } else {
                    form.fileName = filePath;
                    form.filePath = Constants.PHOT + filePath;
                }
                File f = new File(form.filePath);
                if (!f.exists()) {
                    dismissDialog();
                    showConfirmDialog(form.fileName + "不存在");
                    return;
                }
                listForm.add(form);
            }
            MyProfileUpdateLogic logic = new MyProfileUpdateLogic() {
                @Override
                public void putFileBySuccess(String result) {
                    super.putFileBySuccess(result);
                    HtmlViewActivity.this.dismissDialog();
                    wv_content.callHandler("MaxrockySelectFileHandler", result, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }

                @Override
                public void putFileByError(RequestBaseResult result) {
                    super.putFileByError(result);
                    HtmlViewActivity.this.dismissDialog();
                }
            };

            if (!TextUtils.isEmpty(putFileUrl))
                logic.putFile(putFileUrl, listForm);
        }
    }

    private void intent2ContactDetail(Contact contact) {
        Intent i = new Intent(this, ContactsDetailsActivity.class);
        i.putExtra("asd", contact);
        startActivity(i);
    }

    /**
     * Every exit passes through here: the keyboard is hidden and location updates stop.
     */
    @Override
    public void finish() {
        hideKeyboard();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.finish();
    }

    /**
     * Completes permission-gated requests by code. 100153 opens the scanner with scan_type, 100131
     * posts the location reply to handler, and 10017 sends the IMEI to phone_modelHandler.
     */
    @Subscribe
    public void onEventGranted(PermissionEventGrantedEvent event) {
        switch (event.requestCode) {
            case 100153:
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("scan_type", scan_type);
                startActivityForResult(intent, INTENT_SWEEP_REQUESTCODE);
                break;
            case 100131:
                handler.sendEmptyMessage(INTENT_CURRENT_LOCATION);
                break;
            case 10017:
                ECloudApp.i().getIMEI();
                wv_content.callHandler("phone_modelHandler", ECloudApp.i().getIMEI(), new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {
                    }
                });
                break;
        }
    }

    // 定位
    private void initLocation() {
        // High-accuracy mode with GPS, bd09ll coordinates, and address and description, refreshed
        // every 1000 ms. These fill the JSON built by MyLocationListener.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式为高精度
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span); // 设置发起定位请求的间隔
        option.setIsNeedAddress(true); // 需要地址信息
        option.setOpenGps(true); // 使用gps
        option.setLocationNotify(true); // GPS有效时按频率输出GPS结果
        option.setIsNeedLocationDescribe(true); // 需要位置语义化结果
        option.setIsNeedLocationPoiList(true); // 需要POI结果
        option.setIgnoreKillProcess(false); // stop的时候杀死定位进程
        option.SetIgnoreCacheException(false); // 收集CRASH信息
        option.setEnableSimulateGps(false); // 过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

}
