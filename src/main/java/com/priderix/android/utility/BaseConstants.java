/*
 * Holds the app-wide constants: intent extra keys, request and message codes, key names for stored
 * settings, table and column names, URL markers for web pages, and on-device storage paths. It
 * also holds a few mutable static fields that act as process-wide shared state, such as loginInfo,
 * the device fields, imKey and commentDesk. Any class can read or overwrite these, and every
 * change is seen by all callers. The storage paths are built once when the class is first loaded,
 * from the external storage directory and Utils.getPackageName() as they are at that moment.
 * Static final int and String literals here are compile-time constants, so Java copies them into
 * each class that uses them, and changing one means recompiling those classes.
 */
package com.priderix.android.utility;

import android.os.Environment;

import com.priderix.android.DBmodel.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseConstants {
    public static final String ACTION_MESSAGE_RECEIVER = "action_message_receiver";//消息更新广播（IM需求）
    public static final String ChannelID = "0132";
    public static final String UPGRADE_ACTION = "action_add_imkey";
    public static final String isUpdateDB = "isUpdateDB";
    /**
     * Mutable and starts as an empty string rather than null, so string checks on it work before
     * anything assigns a back URL.
     */
    public static String WEBVIEWS_BACKURL = "";
    /**
     * Mutable and not final, so it starts at the Java default of 0 until some caller assigns it.
     */
    public static int imKey;
    /**
     * Has the same value as INTENT_KEY_2DEPTLIST below, so an extra written under either constant
     * is read back under the other.
     */
    public static final String INTENT_VALUE_2DEPTLIST = "detail2deptlist";
    public static final String INTENT_WEBVIEW_LOADURL = "webview_loadurl";
    public static final String INTENT_KEY_SIGN_URL = "signUrl";
    public static final String INTENT_KEY_ISGETSETTING = "isgetsetting";
    public static final String INTENT_KEY_HELP = "help";
    public static final String INTENT_KEY_ISSENDWX = "isSendWX";
    public static final String INTENT_KEY_2DEPTLIST = "detail2deptlist";
    public static final String INTENT_Notification_TAG = "Notification_TAG";
    public static final String INTENT_Notification_TAB = "tab";

    /**
     * The flag key names the extra, and the three type codes 1, 2 and 3 below are the values that
     * can be put under it.
     */
    public static final String INTENT_FLAG_TODO = "todo_intent_flag";
    public static final int INTENT_TYPE_TODO = 1;
    public static final int INTENT_TYPE_TOREAD = 2;
    public static final int INTENT_TYPE_DONE = 3;
    /**
     * These result codes reuse 1 and 2, the same numbers as the intent types above; they stay
     * distinct only because they are used in a different place.
     */
    public static final int READMESSAGE_RESULTCODE = 1;
    public static final int READTODO_RESULTCODE = 2;

    /**
     * Request codes for device actions. Variants of one action append a digit to its base code,
     * for example Event_CALL 10011 becomes Event_CALL_me 100111.
     */
    public static final int Event_SMS = 10010;
    public static final int Event_CALL = 10011;
    public static final int Event_CALL_me = 100111;
    public static final int Event_SAVE_PHONE = 10012;
    public static final int Event_LOCATION = 10013;
    public static final int Event_LOCATION_html = 100131;
    public static final int Event_CAMERA = 10014;
    public static final int Event_CAMERA_SCAN = 10015;
    public static final int Event_PickPhoto = 10016;
    public static final int Event_READ_PHONE_STATE = 10017;
    /**
     * The four scan variants are Event_CAMERA_SCAN 10015 with the digits 1 to 4 appended (100151
     * to 100154), one code per screen, so each result can be routed back to the screen that asked
     * for it.
     */
    public static final int Event_SCAN_home = 100151;
    public static final int Event_SCAN_me = 100152;
    public static final int Event_SCAN_html = 100153;
    public static final int Event_SCAN_main = 100154;

    /**
     * A separate block of message codes (301 to 303) for success, error and location results, kept
     * apart from the request codes above.
     */
    public static final int H_Sucess = 301;
    public static final int H_Error = 302;
    public static final int H_Location = 303;

    public static final String MODULE_LIST_LOCK = "module_list_lock";
    public static final String FACE_GUIDE_TIME = "FaceGuide_time";
    public static final String FIRST = "first_Import_database";
    public static final String FIRST_V_CODE = "first_versionCode";

    /**
     * "_id" is the row-id column name that Android's CursorAdapter requires. NOTIFICATION_ID and
     * UNREADMESSAGE_ID use the same string.
     */
    public static final String COLUMN_ID = "_id";
    public static final String AutoKey = "YOUR_AUTO_KEY";
    /**
     * Evaluated once at class load, so a later change to the storage directory or package name is
     * not reflected. For a storage root of /storage/emulated/0 and a package p, the result is
     * /storage/emulated/0/Android/data/p/cache/OaCache/. The trailing slash lets the child paths
     * below be formed by plain concatenation.
     */
    public final static String CACHE_STORE_PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + Utils.getPackageName() + "/cache/OaCache/";
    public static final String WORK_RING_CACHE_STORE_PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + Utils.getPackageName() + "/cache/WorkRingImage/";
    /**
     * Sits beside the cache folder rather than inside it, so clearing paths under CACHE_STORE_PATH
     * leaves the log folder alone.
     */
    public final static String LOGFILEPHOT = Environment.getExternalStorageDirectory() + "/Android/data/" + Utils.getPackageName() + "/logs/";
    /**
     * The read timeout (30000) is three times the connect timeout (10000). Both are plain ints
     * with no unit stated here, so every caller must use the unit its HTTP API expects.
     */
    public static final int CON_TIME_OUT = 10000;
    public static final int READ_TIME_OUT = 30000;
    public static final int LANGUAGE = 1;

    // ------------------------基本协议-----------------------
    public static final String AGREEMENT_TEL = "tel:";//电话
    /**
     * The markers come in two forms. Those ending in "://" have the shape of a URL scheme prefix,
     * while range, webviews, refresh=0, hxoaadd=true, hxinterface and hxoagesture are bare
     * fragments that a URL can contain anywhere. A marker should not be a substring of another
     * marker, or one URL could match both.
     */
    public static final String AGREEMENT_RANGE = "range";//CAPTCHAACTIVITY页面，即获取验证码页面
    public static final String AGREEMENT_CLOSE = "webviews";//关闭该页，本页面直接加载，url包含该字符串
    public static final String AGREEMENT_REFRESH = "refresh=0";//通知列表刷新，手动刷新，如"~next.ashx?mode=4&refresh=0"
    public static final String AGREEMENT_ADD = "hxoaadd=true";//跳转到添加页面
    public static final String AGREEMENT_FAILED = "oasubmitfailed://";//提交表单失败
    public static final String AGREEMENT_SUCCESS = "oasubmitsuccess://";//提交表单成功
    public static final String AGREEMENT_MOBILEOACFLD = "mobileoacfld://";//提交前端orgCtrl的值
    public static final String AGREEMENT_CAMCARD = "hxoacamcard://";//名片上传图片后，传图片的地址给前端addCardUrl
    public static final String AGREEMENT_CLIP = "hxoacopy://";//复制链接
    public static final String AGREEMENT_INTERFACE = "hxinterface";
    public static final String AGREEMENT_HXOAGOFUNC = "hxoagofunc://";
    public static final String AGREEMENT_GESTURE = "hxoagesture";//手势密码
    public static final String AGREEMENT_PHOTO = "hxoaphoto://";//图片预览
    public static final String AGREEMENT_SIGN = "hxsign://";//签名
    public static final String AGREEMENT_PERSON = "hxoaperson://";//人员选择
    public static final String AGREEMENT_HXAPPTRANSFER = "hxapptransfer://";//跳转到登录页面
    public static final String AGREEMENT_GOTO = "hxoagoto://";//跳转到对应应用
    public static final String AGREEMENT_BACK = "hxoaback://";
    public static final String AGREEMENT_CONTACT = "hxoacontact://";//保存人员信息
    public static final String AGREEMENT_TAB = "hxoatab://";//创建成新的webview窗口
    public static final String AGREEMENT_SUBSCRIBEMSG = "hxoasubscribemsg://subscribemsg/";//设置订阅号消息的状态（是否接收）
    public static final String AGREEMENT_SHARE = "hxoashare://share/";//分享
    public static final String AGREEMENT_SWEEP = "hxoasweep://sweep/";//扫码
    public static final String AGREEMENT_SAVEPHOTO = "hxoasavephoto://";//保存图片
    // --------------------------------------------------

    public final static String PROTOCOL_CHARSET = "utf-8";
    /**
     * By Android convention, an empty file with this name in a folder keeps the media scanner from
     * indexing the folder's images into the gallery.
     */
    public final static String NOMEDIA_FILE = ".nomedia";
    /**
     * Because these are compile-time boolean constants, code guarded by them is fixed at build
     * time and can be dropped from classes that read them. Flipping a flag only takes effect after
     * the dependent classes are recompiled.
     */
    public static final boolean IS_DEBUG = false;
    public static final boolean IS_SHOW_DEBUG_INFO = true;
    public static final boolean IS_ZIP = false;//是否添加zip
    /**
     * A bare segment with a slash at each end, joined to no base path here, so whoever uses it
     * supplies the parent directory.
     */
    public static final String PATH_DOCUMENT_DIR = "/docment/";
    /**
     * Each child path is CACHE_STORE_PATH plus a folder name that ends in "/", for example
     * .../cache/OaCache/picture/ for PHOT. Files can therefore be appended by name directly.
     */
    public static final String PATH_ALLZIP_DIR = CACHE_STORE_PATH + "allzip/";
    public static final String COMMUNAL_PATH = CACHE_STORE_PATH + "communal/";
    public static final String PHOT = CACHE_STORE_PATH + "picture/";
    public static final String AD_PHOT = CACHE_STORE_PATH + "ad/";
    public static final String FACE_PATH = CACHE_STORE_PATH + "FaceDB/";//人脸数据库存储地址
    /**
     * The gesture-password sort codes run 101 to 104 in a row. The mutable SCAN_APPROVED below
     * also starts at 101, so the two cannot be told apart by value alone.
     */
    public static final int SORT_OFF = 101;//手势密码排序
    public static final int SORT_ON = 102;
    public static final int SORT_UPDATE = 103;
    public static final int SORT_VERIFY = 104;
    public static int SCAN_APPROVED = 101;

    // -------------------- 工作圈 ----------------------------
    public static final String WORK_RING_ARTICLE_LIST_TIME = "WORK_RING_ARTICLELIST_TIME";//文章列表刷新时间
    /**
     * Together with WORK_RING_ARTICLE_LIST_TIME, these are key names under which the last refresh
     * times and the circle background settings are stored.
     */
    public static final String WORK_RING_MESSAGE_LIST_TIME = "WORK_RING_MESSAGE_LIST_TIME";//新消息列表刷新时间
    public static final String WORK_RING_CIRCLE_BACK_IMG = "circle_backimg";//工作圈背景图片
    public static final String WORK_RING_CIRCLE_BACK_IMG_POINT_NUM = "workcirl_point_num";
    public static final String WORK_RING_IS_BLACK = "WORK_RING_IS_BLACK";
    // -------------------- 检查升级 ----------------------------

    public static final int WHAT_FILE_LENGTH = 0;
    /**
     * With WHAT_FILE_LENGTH at 0, these form the consecutive codes 0 to 3 for the stages of a
     * download: size known, progress, done and failed. A handler switching on them must not share
     * these small numbers with other message kinds.
     */
    public static final int WHAT_UPDATE_PROGRESS = 1;
    public static final int WHAT_COMPLETE = 2;
    public static final int WHAT_FAIL = 3;
    /**
     * The save-message result codes 2001 and 2002 sit in their own range, clear of the download
     * codes 0 to 3 and the PASS_V codes.
     */
    public static final int SAVE_MESSAGE = 2001;
    public static final int SAVE_MESSAGE_ERR = 2002;
    /**
     * The PASS_V codes are not consecutive (1001, 1005, 1004), so code must compare against the
     * constants and not assume a range or an order.
     */
    public static final int PASS_V_OA = 1001;
    public static final int PASS_V_IM = 1005;
    public static final int PASS_V_ZOOM = 1004;
    /**
     * The string counterparts of the codes above share their suffixes OA, IM and ZOOM, but nothing
     * here maps one to the other.
     */
    public static final String PASS_S_OA = "oa";
    public static final String PASS_S_IM = "im";
    public static final String PASS_S_ZOOM = "zoom";
    public static final String PASS_To_ASD = "asd";
    public static final String PASS_SCAN_APPROVED = "approved";
    public static final String PASS_PHOTO_PATH = "photo_path";
    public static final String PASS_SIGN_PATH = "sign_path";
    public static final String PASS_FILE_PATH = "file_path";
    public static final String PASS_ADDRESSBOOK = "pass_addressbook";
    public static final String TAKEPHOTO_PHOTOES = "photos";
    public static final String TAKEPHOTO_PHOTONUM = "photoNum";

    // -------------------- 消息通知 相关常量-----------------------------------------
    //消息列表-TableName
    public static final String HOTLINE = "hotline";
    /**
     * The column constants after each TABLENAME constant belong to that table. Several tables
     * reuse the same column strings, such as typeID, gotoURL and toUserID.
     */
    public static final String TABLENAME_NOTIFICATION = "Notification";
    public static final String NOTIFICATION_ID = "_id";
    public static final String NOTIFICATION_BIZMODULEID = "bizModuleID";//业务模块ID
    public static final String NOTIFICATION_NOTIFICATIONID = "notificationID";
    public static final String NOTIFICATION_BIZENTITYID = "bizEntityID";//业务实体ID
    public static final String NOTIFICATION_FROMUSERID = "fromUserID";//通知发起人的UserID
    public static final String NOTIFICATION_TITLE = "title";//标题
    public static final String NOTIFICATION_CONTENT = "content";//消息内容
    public static final String NOTIFICATION_TYPEID = "typeID";//通知类型
    public static final String NOTIFICATION_TOUSERID = "toUserID";//通知的接收人UserID
    public static final String NOTIFICATION_SENDTIME = "sendTime";//发送时间
    public static final String NOTIFICATION_HTML = "html";//详情页，是完整的html字符串
    /**
     * Has the same string as NOTIFICATION_HTML ("html"), so a stored entry and the column share
     * one name, even though they are used for different things.
     */
    public static final String SP_TODOTOREAD_COVER = "html";                //待办待阅详情页存储缓存
    public static final String SP_HOMELIST = "homeList";//首页缓存
    public static final String NOTIFICATION_GOTOURL = "gotoURL";//消息详情地址
    public static final String NOTIFICATION_ISTOP = "isTop";//是否置顶
    public static final String NOTIFICATION_ISTOPOFTOP = "isTopOfTop";//是否置顶
    public static final String NOTIFICATION_ISREAD = "isRead";//是否已读
    public static final String NOTIFICATION_GOTOMODE = "gotoMode";// 供返回的模块页面使用
    public static final String NOTIFICATION_TODOTYPE = "todoType";// 区分普通待办（1）与外部待办（2）
    public static final String NOTIFICATION_URGENTTYPE = "urgentType";// 区分是否加急
    //消息类型列表-TableName
    public static final String TABLENAME_NOTIFICATIONTYPE = "NotificationType";
    /**
     * Uses the same column name, typeID, as NOTIFICATION_TYPEID, which lets a notification row be
     * matched to its type row by that value.
     */
    public static final String NOTIFICATIONTYPE_TYPEID = "typeID";
    public static final String NOTIFICATIONTYPE_TYPENAME = "typeName";
    //未读消息统计-TableName
    public static final String TABLENAME_UNREADMESSAGE = "UnreadNotificationStat";
    /**
     * The unread-statistics table repeats most notification columns and adds count, updateTime,
     * moduleName, moduleIcon and orderInTop, so one row holds a per-module summary rather than a
     * single message.
     */
    public static final String UNREADMESSAGE_ID = "_id";
    public static final String UNREADMESSAGE_BIZMODULEID = "bizModuleID";
    public static final String UNREADMESSAGE_MODULENAME = "moduleName";
    public static final String UNREADMESSAGE_MODULEICON = "moduleIcon";
    public static final String UNREADMESSAGE_TITLE = "title";
    public static final String UNREADMESSAGE_CONTENT = "content";
    public static final String UNREADMESSAGE_COUNT = "count";
    public static final String UNREADMESSAGE_TYPEID = "typeID";
    public static final String UNREADMESSAGE_TOUSERID = "toUserID";
    public static final String UNREADMESSAGE_SENDTIME = "sendTime";
    public static final String UNREADMESSAGE_UPDATETIME = "updateTime";
    public static final String UNREADMESSAGE_GOTOURL = "gotoURL";
    public static final String UNREADMESSAGE_GOTOMODE = "gotoMode";
    public static final String UNREADMESSAGE_ORDERINTOP = "orderInTop";
    public static final String UNREADMESSAGE_TODOTYPE = "todoType";
    /**
     * Name of the single store that holds the SP_ keys below. Renaming it would leave values saved
     * under the old name unread.
     */
    public static final String SP_NAME = "TAHOE_SP";

    public static final String SP_USE_MOBILE_NETWORK = "sp_use_mobile_network";//其他网络下是否使用数据
    public static final String SP_AUTO_LOGIN_DATE = "auto_login_date";//是否已进行自动登录
    public static final String SP_IS_FACE = "is_face";
    public static final String SP_LOGIN_TIME = "login_time";
    public static final String SP_LANGUAGE = "Language";
    public static final String SP_OPENID = "openId";//掌上通openid
    public static final String SP_IS_LOGIN_OUT = "sp_is_login_out";//是否从其他页面进入登录页面，true：是，false：否
    public static final String SP_CURRENT_USER = "CurrentUser";//当前用户名username
    public static final String SP_FACE_REGISTER = "face_register";//是否人脸注册
    public static final String RED_PACKET_TEL = "RED_PACKET_TEL";//发送红包电话
    public static final String RED_PACKET_UID = "RED_PACKET_UID";//发送红包id
    public static final String RED_PACKET_IS_CARD = "RED_PACKET_IS_CARD";//是否可领卡密红包
    public static final String RED_PACKET_CARD_PASS = "RED_PACKET_CARD_PASS";//领卡密红包密码
    public static final String RED_PACKET_CARD_DETAIL = "RED_PACKET_CARD_DETAIL";//领卡密红包详细信息
    public static final String SP_DESK = "desktop";
    public static final String SP_MESSAGE_PUSH_LAST_TIME = "sp_message_push_last_time";
    public static final String SP_MESSAGE_LAST_PUSH_TIME = "msg_push_time";
    public static final String SP_HOME_LAST_PUSH_TIME = "home_push_time_diff";
    public static final String SP_RESET_TODO = "reset_todo";//打开待阅待办列表的时候会重置上次刷新待阅待办的时间
    public static final String SP_UDATE_CONTACT_TIME = "update_contact_time";//用于判断是否更新通讯录
    public static final String UPDATE_PASS = "update_pass";//更新地址
    /**
     * A single shared list for the whole process, created at class load. Items added by one screen
     * stay visible to every other reader until something removes them.
     */
    public static List<String> commentDesk = new ArrayList<String>();//评论输入栏隐藏布局控制
    public static final String SP_HW_DECICETOKEN = "hw_decicetken";//华为token
    /**
     * Created eagerly at class load, so it is not null unless someone assigns null. Reassigning it
     * replaces the login data for every reader at once.
     */
    public static LoginInfo loginInfo = new LoginInfo();
    /**
     * These device fields start as empty strings, not null, so they can be concatenated or checked
     * for emptiness before they are filled in.
     */
    public static String device_type = "";/** 设备类型 */
    public static String client_id = "";/** 个推cid */
    public static String device_token = "";/** 设备唯一识别号 */
    public static String client_version = "";/** 客户端版本 */
    public static String os_version = "";/** 系统版本 */
    public static String company = "";/**华为灯标识*/
    /**
     * Starts as false and only becomes true when some caller sets it, so login is allowed until
     * that happens.
     */
    public static boolean isMoni = false;//模拟器登录识别（true：禁止登录）
    public static final String SP_LV_AUTH = "level_auth";
    public static final String SP_MODULE_NUM = "sp_module_num";//模块适配标识
    public static final String SP_FINGERPRINT_LOCK = "fingerprint_lock";//指纹锁开关
    public final static String SP_ADSHOW = "adshow";//返内判断
    public final static String SP_ADMAG = "admag";
    public final static String SP_ADTIME = "adtime";
    public final static String ZOOM_KEY = "YOUR_ZOOM_KEY";
    public final static String ZOOM_SECRET = "YOUR_ZOOM_SECRET";
    /**
     * A mutable value, distinct from UPDATE_PASS above, which is only the key name "update_pass"
     * and not the value itself.
     */
    public static String update_pass = "";
    public final static String ZOOM_DOMAIN = "www.zoomus.cn";
    public static final String TABLENAME_NOTIFICATIONSETTING = "NotificationSetting";
    public static final String SP_GESTURELOCK = "gesturelock";//不可随意更改，子模块不可使用
    /**
     * Key for the count of failed checks. The stored number, not this constant, changes from one
     * attempt to the next.
     */
    public static final String SP_GESTURELOCK_UNMATCH = "gesturelock_unMatch";//校验未通过次数
    //检查登录页面
    public static final String ALL_SWITCH = "all_switch";
    /**
     * Key names for the login checks. ALL_GESTURELOCK and the GESTURELOCK_ keys are separate
     * entries, so clearing one does not clear the others.
     */
    public static final String ALL_GESTURELOCK = "all_gesturelock";
    // 手势锁
    public static final String GESTURELOCK_ISCB = "gesturelock_iscb";
    public static final String CamCard_APPID = "";
    public static final String GESTURELOCK_ISQUIT = "gesturelock_isquit";
    public static final String GESTURELOCK_SORT = "gesturelock_sort";
    public static final String MIUI_BADGE_NUM = "badge_num";
    public static final String GESTURELOCK_TIME = "gesturelock_time";
    /**
     * Table name for the home-page module layout. Its columns follow below, starting with
     * DESKTOP_USERID.
     */
    public static final String TABLENAME_DESKTOP = "Dashboard";
    //首页模块配置表-设置主页显示功能模块及配置
    public static final String DESKTOP_USERID = "userID";
    /**
     * Together with DESKTOP_USERID, orderIndex gives the display order of a user's modules, so
     * each user has an independent ordering.
     */
    public static final String DESKTOP_ORDERINDEX = "orderIndex";
    public static final String DESKTOP_BIZMODULEID = "bizModuleID";    //业务模块ID
    public static final String DESKTOP_MODULENAME = "moduleName";      //模块名称
    public static final String DESKTOP_MODULEDESCRIPTION = "moduleDescription";
    public static final String DESKTOP_DASHBOARDICON = "dashboardIcon";    //桌面图标
    public static final String DESKTOP_NOTIFICATTIONICON = "notificationIcon";     //消息图标
    public static final String DESKTOP_TYPEID = "typeID";                  //转到类型  移动端页面 模块 URL
    public static final String DESKTOP_GOTOURL = "gotoURL";                //相应地址
    public static final String DESKTOP_PARAMETER = "parameter";                //单点传值参数
    public static final String DESKTOP_MEMO = "memo";                  //备注
    /**
     * The U_ constants are event names for usage statistics. Their string values, not the Java
     * names, are what gets recorded, so renaming a value splits that event's history.
     */
    public static final String U_TAB_HOME = "tab_home";//首页内tab页点击
    public static final String U_HOME_ADS = "home_banner_ads_click";//广告日志：首页banner
    public static final String U_OR_OUT_SUCCESS = "check_in_or_out_success";//人脸上下班登记
    public static final String U_TAB_LOK = "tab_contacts";//点击通讯录
    public static final String U_TAB_ME = "tab_me";//点击我的
    public static final String U_TAB_IM = "tab_conversation";//点击IM
    public static final String U_HOME_SCAN = "home_qr_scan";//首页扫一扫点击
    public static final String U_TAB_RING = "tab_circle_of_colleague";//工作圈tab页点击
    public static final String U_RING_PAGE_UP = "circle_page_up";//工作圈文章上翻
    public static final String U_RING_PAGE_DOWN = "circle_page_down";//工作圈文章下翻
    public static final String U_RING_COMMENT = "circle_comment";//工作圈文章评论
    public static final String U_RING_POINT = "circle_thumbs_up";//工作圈文章点赞
    public static final String U_RING_MONEY = "circle_reward";//工作圈打赏
    public static final String U_HOME_SETTING = "home_msg_notification";//首页顶部设置按钮点击
    public static final String U_LOGIN_PWD = "account_pwd_login_success";//账号密码登录成功次数
    public static final String U_LOGIN_FINGERPRINT = "fingerprint_login_success";//指纹登录成功次数
    public static final String U_LOGIN_FACE = "face_login_success";//人脸登录成功次数
    public static final String U_FACE_COMPARISON_SUCCESS = "face_comparison_success";//扫码后进行人脸比对成功次数
    public static final String U_B_MODULE = "business_module_click";//业务模块功能点击
    public static final String U_FULL_SCREEN_ADS = "full_screen_ads";//开屏广告统计
    /**
     * A mutable value, unrelated to the HOTLINE constant above, which is only the string
     * "hotline".
     */
    public static String hotline = "";
    /**
     * LoginUser stores both cookie and token together with their expiry columns, so a stored
     * session is checked against two separate expiry values.
     */
    public final static String TABLENAME_LOGINUSER = "LoginUser";

    //登录用户表-ColumnName
    public final static String LOGINUSER_COLUMN_USERID = "userID";
    /**
     * isCurrentUser and isAutoLogin are per-row flags, so several stored users can exist while one
     * is marked current.
     */
    public static final String LOGINUSER_COLUMN_USERNAME = "userName";
    public static final String LOGINUSER_COLUMN_ISCURRENTUSER = "isCurrentUser";
    public static final String LOGINUSER_COLUMN_COOKIE = "cookie";
    public static final String LOGINUSER_COLUMN_COOKIEEXPIRE = "cookieExpire";
    public static final String LOGINUSER_COLUMN_USERICON = "userIcon";
    public static final String LOGINUSER_COLUMN_ISAUTOLOGIN = "isAutoLogin";
    public static final String LOGINUSER_COLUMN_TOKEN = "token";
    public static final String LOGINUSER_COLUMN_TOKENEXPIRE = "tokenExpire";
    //---------------TableName-------------
    public static final String TABLENAME_MESSAGESEARCHHISTORY = "NotificationSearchHistory";//消息搜索记录表热词----------------ColumnName-----
    /**
     * The keyword, time and count columns hold a search term with its last-used time and how often
     * it was used. The contact search table below uses the same four column names.
     */
    public static final String MESSAGESEARCHHISTORY_USERID = "userID";
    public static final String MESSAGESEARCHHISTORY_KEYWORD = "keyword";
    public static final String MESSAGESEARCHHISTORY_TIME = "time";
    public static final String MESSAGESEARCHHISTORY_COUNT = "count";
    //---------------------------------------------
    public static final String TABLENAME_CONTACTSEARCHHISTORY = "ContactSearchHistory";//联系人搜索热词
    /**
     * These have the same strings as the message search columns, so the two history tables differ
     * only by table name.
     */
    public static final String CONTACTSEARCHHISTORY_USERID = "userID";
    public static final String CONTACTSEARCHHISTORY_KEYWORD = "keyword";
    public static final String CONTACTSEARCHHISTORY_TIME = "time";
    public static final String CONTACTSEARCHHISTORY_COUNT = "count";
    //联系人表-TableName
    public static final String TABLENAME_CONTACT = "Contact";
    /**
     * The frequent-contact table name sits beside the Contact table. The CONTACT_ column constants
     * that follow are all named with the CONTACT_ prefix.
     */
    public static final String TABLENAME_FREQUENTCOTACT = "FrequentContact";//常用联系人
    /**
     * The CONTACT_ columns include a delete flag and a delete time, so a removed contact can stay
     * as a row marked deleted rather than being dropped.
     */
    public static final String CONTACT_USER_ID = "userID";
    public static final String CONTACT_TOUSERID = "toUserID";
    public static final String CONTACT_FIRST_NAME = "firstName";
    public static final String CONTACT_LAST_NAME = "lastName";
    public static final String CONTACT_FULLNAME = "fullName";
    public static final String CONTACT_FULLPINYINNAME = "fullPinYinName";
    public static final String CONTACT_GENDER = "gender";
    public static final String CONTACT_BIRTHDAY = "birthday";
    public static final String CONTACT_ADDRESS = "address";
    public static final String CONTACT_EMAIL = "email";
    public static final String CONTACT_PHONE = "phone";
    public static final String CONTACT_WORK_PHONE = "workPhone";
    public static final String CONTACT_DEPT_ID = "deptID";
    public static final String CONTACT_DEPT_NAME = "deptName";
    public static final String CONTACT_TITLE = "title";
    public static final String CONTACT_JOBLEVEL = "jobLevel";
    public static final String CONTACT_SIGN = "sign";
    public static final String CONTACT_STATUS = "status";
    public static final String CONTACT_USERICON = "userIcon";
    public static final String CONTACT_USERICONBIG = "userIconBig";
    public static final String CONTACT_IMKEY = "imkey";
    public static final String CONTACT_PERSON_CODE_MDM = "person_code_mdm";
    public static final String CONTACT_UNAVAILABLE = "unavailable";
    public static final String CONTACT_ISDELETE = "isDelete";
    public static final String CONTACT_DELETETIME = "deleteTime";
    public static final String CONTACT_UPDATETIME = "updateTime";
    //部门表-TableName
    public static final String TABLENAME_DEPARTMENT = "Department";
    /**
     * parentID links each department to its parent by deptID, which forms the department tree. A
     * department whose parentID matches no stored deptID is not attached to any parent within this
     * table.
     */
    public static final String DEPARTMENT_DEPTID = "deptID";
    public static final String DEPARTMENT_DEPTNAME = "deptName";
    public static final String DEPARTMENT_PARENTID = "parentID";
    public static final String DEPARTMENT_ISDELETE = "isDelete";
    //ColumnName
    public static final String MYCOLLECT_TO_USER_ID = "toUserID";
    /**
     * The column constants for the collection list are declared before its table name,
     * TABLENAME_MYCOLLECT.
     */
    public static final String MYCOLLECT_DATE = "MyCollectDate";//收藏日期
    public static final String MYCOLLECT_TITLE = "title";//标题
    public static final String MYCOLLECT_SOURCE = "source";//内容来源
    public static final String MYCOLLECT_DETAILURL = "detailUrl";//详情url
    public static final String MYCOLLECT_COLLECTIONTIME = "collectionTime";//收藏时间
    public static final String MYCOLLECT_IMAGENAME = "imageName";//下载图片用到的名称
    public static final String MYCOLLECT_TYPE = "type";//内容类型
    public static final String TABLENAME_MYCOLLECT = "MyCollectionListLM";//收藏列表

}
