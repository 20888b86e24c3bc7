/*
 * Collects the app's shared constants: SharedPreferences file names and keys, broadcast action
 * strings, URL scheme prefixes, request parameter names with their separator characters, and small
 * integer codes for pages, locale, upgrade and message states. Nothing here has behavior; callers
 * read values as Const.NAME or inherit them by implementing the interface. Every field of an
 * interface is implicitly public static final. Those initialized with literals are compile-time
 * constants that the compiler copies into each class using them, so changing a value needs those
 * classes rebuilt. Changing a stored key string also leaves data saved under the old string
 * unreachable.
 */
package com.ralnozo.ecloud.brower;

public interface Const {
    /**
     * The two ids differ from each other and from NOTIFICATION_ID_ICON (0x010000, that is 65536);
     * Android replaces a shown notification when another is posted with the same id, so these
     * values must stay distinct.
     */
    public final int JTOA_NOTIFICATION_ID = 1472656;
    public final int SJBPT_NOTIFICATION_ID = 1193040;

    /**
     * Plain aliases of true and false, so a comparison against PUSH_SERVICE_ON gives the same
     * result as testing the boolean itself.
     */
    public final boolean PUSH_SERVICE_ON = true;
    public final boolean PUSH_SERVICE_OFF = false;

    /**
     * Parameter names are exact, case-sensitive literals: "userId" and "userid" would be different
     * names.
     */
    public static final String SIGNATURE = "signature";
    public static final String USER_ID = "userId";
    public static final String REQUEST_TS = "requestTs";
    public static final String VID = "vid";
    public static final String APP_VERSION = "appVersion";
    public static final String APPKEY = "appKey";
    public static final String DEVID = "deviceId";

    /**
     * The push switch key is snake_case while the three notice keys are camelCase, so copy the
     * literal rather than guess its form.
     */
    public final String MESSAGE_NOTICE = "messageNotice";
    public final String VOICE_NOTICE = "voiceNotice";
    public final String SHAKE_NOTICE = "shakeNotice";
    public final String PUSH_SERVICE_SWITCH = "push_service_switch";

    /**
     * Query-string separators: joined with the parameter names above they give, for example,
     * ?userId=a&vid=b, where ? opens the query, = binds a key to its value and & separates pairs.
     */
    public final String AND_MARK = "&";
    public final String EQUAL_MARK = "=";
    public final String QUESTION_MARK = "?";

    /* 登录信息SharedPreferences文件名 */
    public static final String LOGIN_INFO_SP = "login_info";
    /**
     * PASSWORD, LASTUSER_PASSWORD and USER_PWD below are three different strings, so each names
     * its own stored entry.
     */
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String ISLOGIN = "isLogin";
    /* 记录上次登录的用户名 */
    public static final String LASTUSER = "lastuser";
    public static final String LASTUSER_PASSWORD = "lastuser_password";
    /* 是否是首次安装，避免重复替换旧版本的登录信息 */
    public static final String IS_SETTING = "is_setting";
    /**
     * The stored string "application_status" does not match the constant name, and
     * OA_COUNT_REFRESH below stores "is_first_login". When tracing saved values, search for the
     * literal rather than the name.
     */
    public static final String APP_STATUS = "application_status";
    /* 是否重新登录了，如果是，刷新待办计数 */
    public static final String OA_COUNT_REFRESH = "is_first_login";

    /* 用户信息SharedPreferences文件名 */
    public static final String USER_INFO_SP = "userInfo_sp";
    /* OA用户通过用户名获取的用户信息广播 */
    public static final String INTENT_ACTION_USERINFO_CHANGED = "cn.wanda.app.gw.userInfo_changed";
    /* 通过用户名获取用户信息失败 */
    public static final String INTENT_ACTION_USERINFO_FAILED = "cn.wanda.app.gw.userInfo_failed";
    /* OA用户注销广播 */
    public static final String INTENT_ACTION_OA_LOGOUT = "cn.wanda.app.gw.oa_logout";
    /* 用户身份唯一标识 */
    public static final String USER_LOFIN_ID = "userLoginId";
    /* 用户中心用户邮箱 */
    public static final String USER_EMAIL = "userEmail";
    /* 用户中心用户头像路径 */
    public static final String USER_ICON_URL = "iconUrl";

    /* App主页 */
    public static final String HOME = "home";
    /* 消息页面 */
    public static final String NOTICE = "notice";
    /* 汇报 */
    public static final String REPORT = "report";

    /* 计数文件的名称 */
    public static final String SP_COUNT_FILE = "oa_count";

    /* important,密码传输的密钥 */
    public static final String RTX_SIGN = "RTX_SIGN_PLACEHOLDER";

    /* 角标推送待办消息的key */
    public static final String IM_UNREAD_COUNT = "unReadCount";
    public static final String IM_IS_LOGIN = "im_is_login";
    /* 溯源报错中使用的文件名字 */
    public static final String KEY_CURRENT_ERROR_LOG_FILE_NAME = "error_log";

    /*
     * session Id
     */
    public static String sessionId = null;

    /* OA待办消息未读数 */
    public static final String OA_UNREAD_COUNT = "oa_unread_count";
    /* 安全性校验通讯 */
    public static final String AuthToken = "AuthUser_AuthToken";
    /**
     * These keys share the AuthUser_ prefix with AuthToken and differ only after the underscore.
     */
    public static final String AuthNum = "AuthUser_AuthNum";
    public static final String AuthMAC = "AuthUser_AuthMAC";

    /* 划屏密码 */
    public static final String SpName = "com.wanda.oa.security.LocusPassWordView.";
    /* 待办 */
    public static final String APPROVE = "todo";

    /* 待办OA数据数据持久化 */
    public static final String SP_OAAPROVE = "oaaprove";

    /* 通用SharedPreferences文件名 */
    public static final String SP_FILE_NAME_COMMON = "oa_common";
    public static final String SP_NAME_OA_SERVICE_RECEIVE_STATE = "oa_service_receive_state";
    /* 最近登陆用户的密码 */
    public static final String USER_PWD = "User_Pwd";
    /**
     * Keys are case-sensitive, so "User_Pwd" and "rsa_user_pwd" are separate entries.
     */
    public static final String RSA_USER_PWD = "rsa_user_pwd";

    /* 是否来自Home界面tab页 */
    public static final String HOME_FROM_APP = "wandaappoa://homeview";
    /* 是否来自Chat界面tab页 */
    public static final String CHAT_FROM_APP = "wandaappoa://chatView";
    // 默认页面
    public static final int HOME_DEFAULT_PAGE = 0;
    // Email 页面
    public static final int HOME_TABLE_PAGE = 1;
    // 是否有应用换肤的规则
    public static final String HOME_DAY_CACHE = "homeDayPage";
    public static final String HOME_NIGHT_CACHE = "homeNightPage";
    public static final String HOME_BACKGROUD_SP = "home_backgroud_sp";

    // 启动其他oa应用(包含网页),设置固定包名
    public static final String ACTION_OA_PAGENAME = "cn.wanda.app.gw";
    // 启动其他应用(包含网页)定义OA scheme
    public static final String OVERRIDE_SCHEME = "wandaappoa";

    /* 应用scheme前缀 */
    public static final String APP_SCHEME_START = "wandaappoa://";
    // 启动汇报应用 由OA启动
    public static final String OA_HOME_SCHEME_NOTICE = "wdappoa://notice";

    public static final String SETTING_INFO_SP = "setting_info";
    // 汇报对应的name
    public static final String REPORT_APP_TOP = "report_app_top";
    // 服务对应的name
    public static final String SERVICE_APP_TOP = "service_app_top";

    // OA登陆是否成功标识
    public static final boolean LOGINING = true;
    public static final boolean NOLOGIN = false;

    // 移动支援部广播
    public static final String INTENT_ACTION_NOTICE_LOGOUT = "cn.wanda.app.gw.notice_logout";
    // 活动变更广播
    public static final String INTENT_ACTION_ACTIVITY_CHANGED = "cn.wanda.app.gw.activity_changed";
    // 语言改变广播
    public static final String INTENT_ACTION_LOCALE_CHANGED = "cn.wanda.app.gw.locale_changed";
    
    // 定义系统语言，中文=1，英文=2
    public static final int LOCALE_CN = 1;
    /**
     * Chinese is 1 and English is 2, so any other stored int matches neither constant;
     * LOCALE_SETTING is the key name for that int.
     */
    public static final int LOCALE_EN = 2;
    public static final String LOCALE_SETTING = "localeSetting";

    /* 汇报信息SharedPreferences文件名 */
    public static final String APP_REPORT_SP = "app_report_info";
    // 服务
    public static final String APP_SERVICE_SP = "app_service_info";

    // 广告推送相关
    public static final String ADVERT_INFO_SP = "advert_info_sp";
    public static final String IS_OVERDUE = "is_overdue";

    /**
     * All advert keys start with advert_ and are distinct strings, so a new key must not reuse one
     * of them.
     */
    public static final String ADVERT_STARTTIME = "advert_starttime";
    public static final String ADVERT_ENDTIME = "advert_endtime";
    public static final String ADVERT_TITLE = "advert_title";
    public static final String ADVERT_URL = "advert_url";
    public static final String ADVERT_URLTYPE = "advert_urltype";
    /**
     * ADVERT_INFO is "advert_info" while the file name ADVERT_INFO_SP is "advert_info_sp"; the two
     * are not interchangeable.
     */
    public static final String ADVERT_INFO = "advert_info";
    public static final String ADVERT_STATE = "advert_state";
    public static final String ADVERT_MSG = "advert_msg";
    public static final String ADVERT_IMAGE_URL = "advert_image_url";
    public static final String ADVERT_SDCARD_FILEPATH = "advert_sdcard_filepath";
    public static final String ADVERT_TYPE = "advert_type";
    public static final String ADVERT_APPVERSION = "advert_appversion";
    public static final String ADVERT_IFFORCE = "advert_ifforce";
    public static final String ADVERT_IFSKIP = "advert_ifskip";
    public static final String ADVERT_IFUPDATE = "advert_ifupdate";
    // -----

    // 头像信息SharedPreferences文件名
    public static final String APP_PORTRAIT_SP = "app_portrait_info";

    /**
     * A receiver only gets this broadcast if it registers this exact action string, including the
     * prefix it shares with the other INTENT_ACTION_ constants.
     */
    public static final String INTENT_ACTION_OA_UNREAD_COUNT = "cn.wanda.app.gw.oa_unread_count";

    /** 推送消息的类型 */
    public static final String MSG_PUSH_INFO = "msg_push_info";
    // 消息类型：极光推送平台
    public static final String MSG_TYPE_JTOA = "JTOA";
    // 消息类型：市检宝平台
    public static final String MSG_TYPE_SJBPT = "SJBPT";
    // 消息类型：易点易用平台
    public static final String MSG_TYPE_YDYYPT = "YDYYPT";

    /**
     * This is a separate file name from LOGIN_INFO_SP ("login_info"), so values written to one are
     * not visible through the other.
     */
    public static final String APP_LOGIN_INFO_SP = "app_login_info";
    // 通知栏图标的推送通知
    public static final String NOTIFICATION_ICON_NOTICE = "notivicationIconNotice";
    // 图标通知ID
    public static final int NOTIFICATION_ID_ICON = 0x010000;

    public static final String APP_MSG_PUSH_SP = "app_msg_push_info";

    /* 浏览器SharedPreferences文件名 */
    public static final String SP_BROWSER_FILE_NAME = "browser";
    // 清除缓存标识
    public static final String SP_BROWSER_KEY_CLEAR_CACHE_BOOL = "clear_cache";

    // 最大字符数
    public static final int MAX_LIMIT_CHARACTER_NUM = 140;

    // 万信登录状态
    public static final int WANXIN_LOGIN_STATUS = 0;
    // 万信退出状态
    public static final int WANXIN_LOGOUT_STATUS = 1;

    // 全局变量
    // 定义主动退出为1
    public static final int LOGOUT_FROM_ME = 1;
    
    public static final int EMPTY_INT = 0;
    public static final String EMPTY_STR = "";
    
    /** 版本升级强制处理标识 **/
    // 强制升级
    public static final int UPDATE_STATUS_FORCE = 1;
    // 选择升级
    public static final int UPDATE_STATUS_CHOOSE = 2;
    // 跳过升级
    public static final int UPDATE_STATUS_SKIP = 3;
    
	/** RTX消息系列 **/
	// 信息
	public static final int RTX_MESSAGE_USABLE = 1;
	// 信息提醒方式———声音
	public static final int RTX_SOUND_TYPE = 2;
	// 信息提醒方式———震动
	public static final int RTX_VIBRATE_TYPE = 3;
	// 信息类型 1，2，3
	public static final int RTX_MESSAGE_TYPE = 1;
	// 信息不可用
	public static final int RTX_MESSAGE_UNABLE = 2;
}
