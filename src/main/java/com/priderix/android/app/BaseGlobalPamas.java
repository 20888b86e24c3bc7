/*
 * Process-wide mutable state and endpoint addresses, held in public static fields that any screen
 * can read or overwrite. The URLs are built by string concatenation from BASE_URL_MY, whose host
 * is chosen by isCondition. Java runs static initializers in text order, so each base field must
 * be declared above the fields that concatenate it. The static block at the end runs after every
 * field initializer and overwrites the time strings. Because all values are computed once at class
 * load, changing a base field later does not change URLs that were already built.
 */
package com.priderix.android.app;

import android.net.Uri;
import android.widget.ListView;

import com.priderix.android.model.EndFlowEntity;
import com.priderix.android.model.SubscribeMsg;
import com.priderix.android.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseGlobalPamas {
    /**
     * Any ListView stored here stays reachable for as long as the class is loaded.
     */
    public static ListView Lv_all, Lv_search;
    // 记录手机语言类型
    public static int language = 0;
    //选择常用联系人返回的时候给跳转回来的URL
    public static String tab_url = "";
    //通讯录详情两个头像details_bg高度
    public static float bg_heignt = (float) 0.0;
    public static int changeId = 0;
    public static int change_common = 0;
    //部门id
    public static int deptID = 0;
    //父级部门ID
    public static int deptParentID = -1;
    //当前栏目项
    public static int click_position = -1;
    //滑动窗口上次横坐标
    public static int scroll_position = 0;
    public static int scroll_right_position = 0;
    public static int userDeptID = -1;
    //搜索框上的展开按钮是否被点击
    public static boolean is_search_on = false;
    //选择联系人时选中/不选中的id
    public static List<String> names = new ArrayList<String>();
    public static List<String> userNames = new ArrayList<String>();
    public static List<Integer> ids = new ArrayList<Integer>();
    //快捷方式调用选择联系人时直接生成url参数，用到了时间戳
    public static String partner = "";
    //快捷方式name
    public static List<String> quick_ids = new ArrayList<String>();
    //快捷方式的Urlname
    public static String url_names = "";
    public static String oa = "";
    //选人选组织数据初始化是否成功（防止服务器第一次init请求失败）
    public static String key = "";
    //以id为键的hashmap，存有所有的联系人
    public static Map<Integer, Boolean> map_all = new HashMap<Integer, Boolean>();
    //以id为键的hashmap，存有目前listview里显示的联系人
    public static Map<Integer, Boolean> map_search = new HashMap<Integer, Boolean>();
    //保存跳转页面的url
    public static String addressBook = "";
    //选人选组织中导航到群成员组织 是否会显示AB 默认不显示
    public static boolean AB_IS_SLT_USER = false;
    //不可以选联系人后面的id集合
    public static List<Integer> listNoCheck = null;
    public static int select_contacts_type = 1;
    public static String top = "";
    public static String range = "";
    public static String rangeFlag = "";
    //扫描审批通过的记录  该审批 何时被扫描过
    public static String scan_approved = "approved";
    //扫描审批通过的 代办的位置
    public static String scan_approved_position = "";
    //华为推送所需
    public static String HW_DECICE_TOKEN = null;
    /**
     * These are user-facing error texts, not URLs.
     */
    public static String HTTP_ERROR_SERVER_RETURN = "服务器返回数据异常";
    public static String HTTP_ERROR_NETWORK = "网络不给力";
    /**
     * Both start as null and have no value until something assigns one.
     */
    public static ArrayList<String> filePaths = null;
    public static Uri SCHEME = null;

    public static int level_auth = 0;


    /**
     * 订阅始前端
     */
    public static SubscribeMsg subMsg = new SubscribeMsg();
    //  已请求广告的页面数
    public static int adShowNum = 0;


    public static EndFlowEntity endFlowEntity = new EndFlowEntity();


    //消息汇总和消息推送的标签 消息推送=true
    public static int Notification_TAB = 1;
    public static boolean Notification_TAG = false;


    public static boolean todo_orderBy = false;


    public static boolean quick_reset = false;


    public static boolean is_Refresh = false;

    /**
     * Read only while the fields below are initialized. Flipping it at runtime leaves every URL
     * already built unchanged.
     */
    public static boolean isCondition = true;
    /**
     * BASE_URL_MY ends in "/", so paths appended to it have no leading slash. BASE_URL adds "1.0"
     * with no trailing slash, so its paths start with "/"; for example, BASE_URL + "/desktop"
     * gives ".../1.0/desktop".
     */
    public static String BASE_URL_MY = (isCondition) ? "http://api.oa-corp.example:8081/" : "http://testmpf.oa-demo.example:8080/";
    public static String BASE_DOWNLOAD_URL = BASE_URL_MY;
    public static String BASE_URL = BASE_URL_MY + "1.0";
    public static String CHECKVERSION_URL = BASE_URL_MY + "version/check";
    //应用工圈地址
    public static String WORKRING_URL = (isCondition) ? "http://circle.oa-corp.example:8081/" : BASE_URL_MY;
    //登录页帮助
    public static String HELP_URL = BASE_URL_MY + "help";
    //密码找回
    public static String LOGINHELP_URL = (isCondition) ? "http://oa.oa-corp.example/ekp/resource/forgotpwd/forgotpwd.jsp" : "http://oa.oa-demo.example:8080/ekp/resource/forgotpwd/forgotpwd.jsp";

    //App点击应用栏的全部应用 其他接口的点击都写在GlobalPamas的TAB_LOG_URL字段后。
    public static String HOME_URL = BASE_URL_MY + "home/list";
    /**
     * Ends with "tab=", so callers append the tab value themselves.
     */
    public static String TAB_LOG_URL = BASE_URL_MY + "tab/log?tab=";


    //扫码url
    public static String SCAN_SUCCESS = BASE_URL_MY + "1.0/scansuccess";
    //get --统一接口 刷新自己的一些状态   日常可根据tab返回的json字段id >=0。0-无,1有。插入H5页/弹广告/显示/隐藏二维码
    public static String DESKTOP_URL = BASE_URL + "/desktop";

    // 统一接口    上传时间之前的数据没有  noticeCount 不要
    public static String DESKTOP_MARKNUM = BASE_URL + "/desktop/marknum";

    //工作圈，H5进度条不走了。所以加个角标接口
    public static String GETDESKTOPBADGE = BASE_URL + "/desktop/relabel";
    public static String GETDESKTOPMEETINF = BASE_URL_MY + "cp/meeting/message";
    /**
     * Ends with "id=", so the caller appends the id.
     */
    public static String HIDEDESKTOPBADGE = BASE_URL + "/desktop/relabel/read?id=";


    //post  创建手势密码  /gesture/save
    public static String GESTURELOCK_SAVE = BASE_URL + "/gesture/save";
    //get   根据手势密码查模块名  /gesture/module{"data":"randomPackage:https://wwwxxxxx.html","code":0}
    public static String GESTURELOCK_MODULE = BASE_URL + "/gesture/module";

    //没传code值 没开启视屏会议
    public static String CREATEMEETING_URL = (isCondition) ? "http://time.meeting-corp.example/cloud/api/then" : BASE_URL_MY + "sc/cloud/api/then";
    /*
            传code值 没开启视屏会议
             web跳转原生  返回接口
        */
    public static String GET_MEETING_URL = BASE_URL + "/meeting/urlAnalysis";
    //创建新会议  会议首页
    public static String MY_MEETING_URL = (isCondition) ? "http://time.meeting-corp.example/cloud/api/index?title=no" : "http://tapi.meeting-corp.example/sc/cloud/api/index?title=no";


    //请求faceId
    public static String SETTING_URL = BASE_URL + "/my/settings";
    //授权标识
    public static String LEVELAUTH_URL = BASE_URL + "/levelAuth";

    /**
     * URLs ending in "date=", "id=" or "mid=" are only prefixes; the caller must append the value.
     */
    public static String ISALL_URL = BASE_URL + "/contact/isall?date=";
    public static String VERSIONNUM_URL = BASE_URL + "/contact/versionnum";
    public static String ALLDOWNLOAD_URL = BASE_URL + "/contact/alldownload";
    public static String ContactUpDate_URL = BASE_URL + "/contact/updated?date=";
    /**
     * MSG_URL is the base for the message endpoints below, which reference it by name. Moving it
     * below them would be an illegal forward reference.
     */
    public static String MSG_URL = BASE_URL + "/message";
    //消息汇总与点击徽标同步
    public static String MSG_DIFF_URL = MSG_URL + "/newdiff";
    public static String MSG_READ_URL = MSG_URL + "/read?id=";
    public static String MSG_ALLREAD_URL = MSG_URL + "/allread";
    //提示历史纪录
    public static String MSG_ALLTODO_URL = MSG_URL + "/gettodolistall";
    /**
     * Built on BASE_URL_MY, so unlike its neighbours this path has no "1.0" segment.
     */
    public static String MSG_TODO_REFRESH_URL = BASE_URL_MY + "message/todo/refresh";
    //同步列表
    public static String MSG_SYNCTODO_URL = MSG_URL + "/getsyncmessage";
    //模拟版本-监控数据上传
    public static String MONI_URL = BASE_URL_MY + "simulate/load";
    public static String AD_URL = BASE_URL + "/ad/adlist";
    public static String AD_SHOWCOUNT_URl = BASE_URL + "/ad/adshowcount?id=";
    public static String AD_CLICKS_URL = BASE_URL + "/ad/adclicks?id=";
    //提醒流程下单传字段，关注转发人员的url
    public static String ANNIVERSARY_URL = BASE_URL + "/anniversary/show";
    //分享接口
    public static String ENDFLOW_URL = BASE_URL_MY + "modular";
    public static String OADELETE_URL = BASE_URL + "/oamessagedelete?mid=";
    public static String CONTACT_COMMON_URL = BASE_URL + "/frequentcontact/list?date=";
    public static String CONTACT_COMMON_URL_POST_ADD = BASE_URL + "/frequentcontact";
    public static String CONTACT_COMMON_URL_DELETE = BASE_URL + "/frequentcontact?id=";
    // tab=40006 获取密码
    public static String MAILREQUEST_URL = BASE_URL + "/mailinfo";
    /*
     *       图片压缩 走后台
     *       post 不要传非中文的通配符
     * action=metalfluidimgupload
     * &craftArtsId=111
     * &imgname=22
     * &imgcode=312
     * &imgtype=FM000
     * &imgdate=2018-05-05
     * &userid=admin
     */
    public static String IMAGE_UPLOAD_URL = BASE_URL_MY + "ljthmobile/uploadfile";


    public static String MYICON_PUSH_URL = BASE_URL + "/avatar/upload";


    //上传错误日志
    public static String LOG_PUSH_URL = BASE_URL + "/flowLogUpdate";

    //上传-人脸照片
    public static String PUSH_FACE_URL = BASE_URL + "/faceUpload";
    //下载-人脸照片
    public static String DOWNLOAD_FACE_URL = BASE_URL + "/downloadFaceData";
    //搜索代办
    public static String SEEK_TODO_URL = BASE_URL_MY + "item/list?title=";
    //流程查看人
    public static String VIEW_PERSON_URL = BASE_URL_MY + "contact/view/log";
    //获取地理位置
    public static String LOCATION_URL = BASE_URL + "/location/log";
    //打红包单独文章
    public static String SEND_HB_REWARD_URL = BASE_URL_MY + "article/money";
    public static String SEND_HB_GROUP_URL = BASE_URL_MY + "redpacket/send";
    public static String RECEIVE_HB_URL = BASE_URL_MY + "redpacket/receive";
    public static String STATUS_HB_URL = BASE_URL_MY + "redpacket/status";
    public static String DETAIL_HB_URL = BASE_URL_MY + "redpacket/detail";


    //重置流程
    public static String RESET_TODO_URL = BASE_URL + "/my/resetTodo";
    //打开钱包模块
    public static String WALLET_MODULE_URL = BASE_URL_MY + "wallet/moduleUrl?param=";
    public static String ATTENDANCE_URL = (isCondition) ? "http://kq1.oa-corp.example:8899/webapp/attendanceRecord.html" : "http://testkq.oa-corp.example:8800/webapp/attendanceRecord.html";
    /**
     * Fixed regardless of isCondition.
     */
    public static String ATTENDANCE_ASKS_URL = "http://kq1.oa-corp.example:8899/asks.html";
    public static String CLOCKIN_ABNORMAL_URL = BASE_URL_MY + "clockIn/abnormal";
    // 考勤提醒文案
    public static String CLOCKIN_MAXIM_URL = BASE_URL_MY + "clockIn/maxim";
    // 考勤 普通打卡 补卡  接口 Param
    public static String CLOCKIN_SUBMIT_URL = BASE_URL_MY + "clockIn/submit";
    // 考勤 配置信息
    public static String CLOCKIN_ATTDATA_URL = BASE_URL_MY + "clockIn/attdata";

    //上次一次获取默认时间  //20180108153835
    public static String DEFALUT_TIME = "";
    // 提取消息的cpid的时间
    public static String MESSAGE_TIME = "";
    //扫描页面轮询的时间  注意连屏
    public static String SCAN_UPDATE_TIME = "20171225120000";
    static {
        if (isCondition)
            ;
        // This block runs after every field initializer, so these assignments replace the values
        // given at the declarations. MESSAGE_TIME is taken from Utils once, at class load.
        DEFALUT_TIME = "20180108153835";
        MESSAGE_TIME = Utils.getMessageTime();
        SCAN_UPDATE_TIME = "20171225120000";
    }
}
