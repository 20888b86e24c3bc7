/*
 * Runs the chat client's long-lived Android service. It owns the ECloudMessenger connection, logs
 * in, keeps the link alive, reconnects, and turns each server event into database writes, system
 * broadcasts, notifications and calls on the registered remote callback lists. A login starts in
 * login() or reconnectIfNecessary(), which start the messenger and send Out0021. The reply reaches
 * eCloudEventAdapter.onLogin, which either waits for the local database download, or loads local
 * state, resends unacknowledged packets, starts contact sync through checkContactUpdate and
 * requests further data. Public send methods park each packet in out0061Queue or out0069Queue by
 * message id until onSent or onBroadcastMessageSent removes it. The handlers share userid,
 * companyid, mStarted, keepAliveTime, currentChatId and the paired local and server timestamps,
 * which onLogin sets before it starts any sync.
 */
package com.ralnozo.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.HuaweiPushManager;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.api.BaseRequest;
import com.ralnozo.ecloud.api.ServerNumberAdvRequest;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.communication.event.CommunicationEvent;
import com.ralnozo.ecloud.communication.exception.MessageNotSendException;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.impl.ECloudMessengerFactory;
import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0021;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0023;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0027;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0029;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0037;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0041;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0043;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0045;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0047;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0051;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0055;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0057;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0061;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0064;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0069;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0073;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0081;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0083;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0085;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0089;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0093;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0097;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0102;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0106;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0109;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0130;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0133;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0159;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0175;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0177;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0182;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0186;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0190;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0193;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0232;
import com.ralnozo.ecloud.ec.activity.PlatformChatActivity;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.ec.data.PlatformChat;
import com.ralnozo.ecloud.ec.model.Platform;
import com.ralnozo.ecloud.ec.model.PlatformMessage;
import com.ralnozo.ecloud.function.FunctionConfig;
import com.ralnozo.ecloud.function.FunctionModel;
import com.ralnozo.ecloud.function.redpacket.model.RedPacketActionModel;
import com.ralnozo.ecloud.im.activity.YhwyChatActivity;
import com.ralnozo.ecloud.im.data.Broadcast;
import com.ralnozo.ecloud.im.data.BroadcastChat;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.im.fragment.HomeFragment;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.ChangeEmployee;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.ContactAck;
import com.ralnozo.ecloud.model.DeptInfo;
import com.ralnozo.ecloud.model.DeptTree;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.model.LoginParam;
import com.ralnozo.ecloud.model.ReadedNotice;
import com.ralnozo.ecloud.model.RobotUser;
import com.ralnozo.ecloud.model.ScheduleModel;
import com.ralnozo.ecloud.model.ServerNumberModel;
import com.ralnozo.ecloud.model.SpecialMemberModel;
import com.ralnozo.ecloud.model.UserDept;
import com.ralnozo.ecloud.model.UserRank;
import com.ralnozo.ecloud.model.UserRegion;
import com.ralnozo.ecloud.model.UserStatus;
import com.ralnozo.ecloud.model.UserWork;
import com.ralnozo.ecloud.model.WhiteMemberModel;
import com.ralnozo.ecloud.net.MyVolley;
import com.ralnozo.ecloud.schedule.activity.ScheduleListActivity;
import com.ralnozo.ecloud.service.aidl.ChatSysModel;
import com.ralnozo.ecloud.service.aidl.IBroadcastMessageCallback;
import com.ralnozo.ecloud.service.aidl.IChatMessageCallback;
import com.ralnozo.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.ralnozo.ecloud.service.aidl.IContactViewCallback;
import com.ralnozo.ecloud.service.aidl.IConversationCallback;
import com.ralnozo.ecloud.service.aidl.IEditUserCallback;
import com.ralnozo.ecloud.service.aidl.IGroupChatCallback;
import com.ralnozo.ecloud.service.aidl.ILoginCallback;
import com.ralnozo.ecloud.service.aidl.IPlatformMessageCallback;
import com.ralnozo.ecloud.service.aidl.IPublicshSheduleCallback;
import com.ralnozo.ecloud.service.aidl.IQuitGroupCallback;
import com.ralnozo.ecloud.service.aidl.IRoamDataEditCallback;
import com.ralnozo.ecloud.service.aidl.IScheduleDeleteCallback;
import com.ralnozo.ecloud.service.aidl.IScheduleNoticeCallback;
import com.ralnozo.ecloud.service.aidl.IUpdateChatCallback;
import com.ralnozo.ecloud.service.aidl.IUserStatusCallback;
import com.ralnozo.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.ralnozo.ecloud.store.BroadcastDAO;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.DatabaseHelper;
import com.ralnozo.ecloud.store.LightAppDao;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.store.PlatFormDao;
import com.ralnozo.ecloud.store.ScheduleDAO;
import com.ralnozo.ecloud.store.ServerNumberDAO;
import com.ralnozo.ecloud.store.YhbyDAO;
import com.ralnozo.ecloud.utils.AlbumDownLoad;
import com.ralnozo.ecloud.utils.AlbumDownLoadManager;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.DatabaseDownload;
import com.ralnozo.ecloud.utils.JsonValidator;
import com.ralnozo.ecloud.utils.L;
import com.ralnozo.ecloud.utils.LogUtil;
import com.ralnozo.ecloud.utils.RsaUtils;
import com.ralnozo.ecloud.utils.ScreenshotRegexp;
import com.ralnozo.ecloud.utils.StringUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays") // suppress ide warning
public class CommunicationService extends Service {
	/**
	 * Static switch, true as declared. While it is true, checkContactUpdate returns at once, and
	 * onUserDeptDownload, onChangeEmployeeDownload and onEmployeeInfoDownload ignore what they
	 * receive, so contact downloads and employee detail records are not applied.
	 */
	public static boolean JUST_IM = true;
	/**
	 * Id of the logged-in user, set on both result-0 paths of onLogin and reset to 0 in onDestroy.
	 * Most outgoing packets built here carry it as the sender, and many handlers compare event ids
	 * with it to tell the user's own actions from other people's.
	 */
	public int userid;
	private int companyid;
	public ECloudMessenger messenger;
	private ECloudApp app;
	public SharedPreferences mPrefs;
	/**
	 * Pending contact-sync stage requests, created on first need in checkContactUpdate. Stages are
	 * appended in the order departments, employee-departments, changed users. checkContactUpdate
	 * sends the first one, and the download handlers pop and send the next one when a stage
	 * reports its end.
	 */
	private Vector<OutgoingMessage> contactUpdateQueue;
	/**
	 * LinkedHashMap keeps insertion order, so the resend loop in onLogin replays unacknowledged
	 * chat packets in the order they were first queued. onSent removes an entry when the server
	 * answers, and a reused msgid replaces the earlier packet.
	 */
	private LinkedHashMap<Long, Out0061> out0061Queue;// 本地消息发送队列
	/**
	 * Same pattern for broadcast packets. sendBroadcastMessage and sendBroadcastFileMessage put
	 * them in by message id, onBroadcastMessageSent removes them, and onLogin resends whatever is
	 * still here after the chat packets.
	 */
	public LinkedHashMap<Long, Out0069> out0069Queue;// 文件转存服务器交易队列
	private Out0106 message106;
	/**
	 * Local data versions, loaded on the full onLogin path from company info, login info and
	 * preferences. Each is compared with its srv counterpart, and a smaller local value makes the
	 * service request the changes. checkContactUpdate and refreshContacts reset the three contact
	 * versions to 0 to force a full reload.
	 */
	private int lclworktimestamp, lcldtimestamp, lclutimestamp,
			lcldutimestamp, lclfreqcontacttimestamp, lcldefaultfreqcontacttimestamp, lclfreqdepttimestamp,
			lclfixgrouptimestamp, lclranktimestamp,
			lclregiontimestamp, lclconcernusertimestamp;
	/**
	 * Server data versions copied from the login reply. Several are written to local storage only
	 * after the matching data has arrived; for example onUpdateUserRank stores srvranktimestamp
	 * under "ranktimestamp". An interrupted download therefore leaves the old local version, and
	 * the next login asks again.
	 */
	private int srvworktimestamp, srvdtimestamp, srvutimestamp,
			srvdutimestamp, srvfreqcontacttimestamp, srvdefaultfreqcontacttimestamp, srvfreqdepttimestamp, srvalbumtimestamp,
			srvfixgrouptimestamp, srvranktimestamp, srvregiontimestamp,
			srvconcernusertimestamp;
	/**
	 * srvSelfinfoTime goes into the login info when onEmployeeInfoDownload receives the user's own
	 * record.
	 */
	private int srvSelfinfoTime,srvSelfalbumTime;
	/**
	 * Copies of the login reply, kept when onLogin has to wait for the database download.
	 * databaseDownloadListener replays onLogin with these values once the copy finishes.
	 */
	private LoginParam lastloginParam;
	private Employee lastemployee;
	private int lastresult;
	/**
	 * One sync object per contact stage, created in checkContactUpdate only when that stage is
	 * stale. Each is started when its request goes out and is fed by onDeptDownload,
	 * onUserDeptDownload or onChangeEmployeeDownload.
	 */
	private DeptSync deptSync;
	private EmployeeDeptSync employeeDeptSync;
	private ChangeEmployeeSync changeEmployeeSync;
	/**
	 * Built once per successful login with the user id, and resent unchanged by every keepAlive()
	 * call. It stays null until the first login, and until then keepAlive() only logs.
	 */
	private Out0027 out0027;// 系统心跳交易
	/**
	 * Last chat packet built by a send method. Every send method overwrites it, so only
	 * out0061Queue keeps the packet of each message.
	 */
	private Out0061 out0061;
	private ChatDAO chatDAO;
	private OrganizationDAO orgDao;
	/**
	 * Remote callback lists for client processes. Each notification follows beginBroadcast,
	 * getBroadcastItem per index, then finishBroadcast. The two calls must be paired, because a
	 * second beginBroadcast while one is open throws IllegalStateException. A RemoteException from
	 * one client is printed, so the remaining clients are still reached.
	 */
	public RemoteCallbackList<ILoginCallback> loginCallbacks = new RemoteCallbackList<ILoginCallback>();
	public RemoteCallbackList<IEditUserCallback> editUserInfoCallback = new RemoteCallbackList<IEditUserCallback>();
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	public RemoteCallbackList<IContactViewCallback> contactInfoCallback = new RemoteCallbackList<IContactViewCallback>();
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
	public RemoteCallbackList<IUserStatusCallback> userStatusCallback = new RemoteCallbackList<IUserStatusCallback>();
	public RemoteCallbackList<IGroupChatCallback> groupChatCallback = new RemoteCallbackList<IGroupChatCallback>();
	public RemoteCallbackList<IQuitGroupCallback> quitGroupCallback = new RemoteCallbackList<IQuitGroupCallback>();
	public RemoteCallbackList<IUpdateChatCallback> updateChatCallback = new RemoteCallbackList<IUpdateChatCallback>();
	public RemoteCallbackList<IPublicshSheduleCallback> publishScheduleCallback = new RemoteCallbackList<IPublicshSheduleCallback>();
	public RemoteCallbackList<IPlatformMessageCallback> platformMessageCallback = new RemoteCallbackList<IPlatformMessageCallback>();
	public RemoteCallbackList<IScheduleNoticeCallback> scheduleNoticeCallback = new RemoteCallbackList<IScheduleNoticeCallback>();
	public RemoteCallbackList<IScheduleDeleteCallback> scheduledeleteCallback = new RemoteCallbackList<IScheduleDeleteCallback>();
	public RemoteCallbackList<IChatYhbyMessageCallback> yhbyMessageCallback = new RemoteCallbackList<IChatYhbyMessageCallback>();
	public RemoteCallbackList<IBroadcastMessageCallback> broadcastMessageCallback = new RemoteCallbackList<IBroadcastMessageCallback>();
	public RemoteCallbackList<IYhwyChatMessageCallback> yhwyMessageCallback = new RemoteCallbackList<IYhwyChatMessageCallback>();
	public RemoteCallbackList<IRoamDataEditCallback> roamDataEditCallback = new RemoteCallbackList<IRoamDataEditCallback>();
	private AlbumDownLoadManager albumDownLoadManager;
	/**
	 * Contact id from the last getContactInfo(…, 0) call. onEmployeeInfoDownload tells
	 * contactInfoCallback only when the downloaded record has this id. onGroupCreateNotice calls
	 * getContactInfo for every member, so after it this field holds the last member.
	 */
	private int updateuserid;
	private ReceiveChatMessage receiveChatMessage;// 收到消息交易接收器
	/**
	 * Chat id set by setChatId and by the send methods. Handlers call callChatMessageCallback for
	 * a group event only when the event's group id equals it; when it is empty or null, no chat
	 * matches.
	 */
	public String currentChatId;
	/**
	 * These three maps and the two timestamps below merge the member-edit notice and the
	 * group-create notice for the same group into one stored notice line. onGroupMemberEditNotice
	 * keeps text for a group not yet stored in invitedNoticeMap, and the id of the notice it saved
	 * in invitedIdNoticeMap. onGroupCreateNotice keeps the id of a newly saved notice in
	 * groupNoticeMap. Each side rewrites the other's notice instead of saving a new one only if it
	 * comes within 500 ms of the other's timestamp.
	 */
	private Map<String, String> invitedNoticeMap = new HashMap<String, String>();
	private Map<String, Long> invitedIdNoticeMap = new HashMap<String, Long>();
	private Map<String, Long> groupNoticeMap = new HashMap<String, Long>();
	/**
	 * invokeCreateTimeStamp is set when onGroupCreateNotice saves a new notice.
	 * invokeEditTimeStamp is set at the end of every onGroupMemberEditNotice. While either is
	 * still 0, no event can fall inside its 500 ms window.
	 */
	private long invokeCreateTimeStamp = 0;
	private long invokeEditTimeStamp = 0;
	private NotificationManager mNotiManager;// 通知管理器

	/**
	 * Counts RESULT_RELOGIN replies in onAlive. The first two each schedule a reconnect. The third
	 * marks repeat login in the app and in preferences and resets the count to 0, so the cycle can
	 * start again.
	 */
	private int repeatlogintimes;

	// 调度重连
	private ScheduleReconnect scheduleReconnect;// 重连接管理器

	/**
	 * True once a login succeeds, and restored from the "started" preference in onCreate.
	 * keepAlive(), reconnectIfNecessary(), the network receiver and onDisconnected do nothing
	 * while it is false. onUserRelogin and onDestroy clear it.
	 */
	private boolean mStarted = false;// 是否启动
	/**
	 * Time of the last sign of life from the server, set at login and by each onServTime reply.
	 * keepAlive() schedules a reconnect when it is over 180 s old, and pullStatus(101) when it is
	 * over 15 s old.
	 */
	private long keepAliveTime = 0;// 心跳发送时间
	/**
	 * isBackground mirrors the "Background" preference and decides whether showNotification posts
	 * a full notification. isConnectivityUnregister becomes true once mConnectivityChanged has
	 * been unregistered, so later paths and onDestroy skip a second unregister, which would throw.
	 */
	private boolean isBackground = false, isConnectivityUnregister = false;
	/**
	 * Cleared only by databaseDownloadListener right before it replays onLogin. While it is false,
	 * onLogin saves the login details instead of calling the login callbacks, and it is set back
	 * to true right after.
	 */
	private boolean bonloginCallback = true;
	private int i = 0;
	private AlbumChangeListSync albumChangeListSync;

	private long onLineIntervalTime;// 上一次检查是否长时间在线的时间
	private static final String NotificationManager = null;
	private CommunicationBinder communicationBinder;
	private ECloudMessengerFactory messengerFactory;
	public CommunicationService serviceinevent;
	private ConnectivityManager mConnMan;// 网络管理器
	private Intent aliveIntent = new Intent();
	private boolean isServiceRuning;// Service是否已经启动
	/**
	 * Build.MODEL, read in onCreate. startKeepAlives and stopKeepAlives choose between a thread
	 * and an alarm by its prefix, so it must not change between the two calls.
	 */
	private String mobileVision = "";// 当前手机型号
	private AliveThread aliveThread;
	private HashSet<Integer> needUpdateContacts;
	private Bitmap largeIcon;
	private NotificationCompat.Builder builder;
	/**
	 * Time sound or vibration last really fired. showNotification stays silent when a new alert
	 * comes within 2000 ms of it.
	 */
	private long notificationTime = 0;
	private StringUtil stringUtil = new StringUtil();
	// 网络变化：网络恢复时通知重连（注册时收到的粘性广播不算）
	private android.content.BroadcastReceiver mConnectivityChanged = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isInitialStickyBroadcast() is true for the state delivered at registration in
			// onCreate, so registering the receiver alone never triggers a reconnect.
			if (isInitialStickyBroadcast()) {
				return;
			}
			android.net.NetworkInfo info = mConnMan.getActiveNetworkInfo();
			// A reconnect is triggered only by a connected network while logged in. Losing the
			// network does nothing here.
			if (info != null && info.isConnected() && mStarted) {
				Log.i("CommunicationService", "重连触发来自网络恢复");
				DBLog.writeLoseMesage("CommunicationService：重连触发来自网络恢复");
				scheduleReconnect.notifyConnect();
			}
		}
	};
	// 华为推送Token更新：已登录时上报新Token
	private android.content.BroadcastReceiver mHuaweiTokenReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra("token");
			// The new token is sent only when type is 1, the token is non-empty, a login has
			// succeeded and a messenger exists. Otherwise it is dropped here, and the next login
			// reports whatever onLogin looks up itself.
			if (intent.getIntExtra("type", 0) == 1 && !TextUtils.isEmpty(token) && mStarted && messenger != null) {
				Out0232 out0232 = new Out0232(app.getIMEI(), token);
				messenger.send(out0232);
			}
		}
	};
	// 数据库下载进度：msg.what为拷贝步骤（0 下载中，1~3 完成），完成后继续等待中的登录
	private Handler databaseDownloadListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			app.dbcopyStep = msg.what;
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.database.copyed");
			intent.putExtra("databasecopyed", msg.what);
			sendBroadcast(intent);
			// Writing 1 under "databasecopyed" before the replay makes the replayed onLogin read a
			// copied database and take the full path, instead of starting another download.
			if (msg.what > 0 && app.isLoginAndWait) {
				mPrefs.edit().putInt("databasecopyed", 1).commit();
				// The login callbacks already ran while waiting; this pass only stores the login.
				bonloginCallback = false;
				eCloudEventAdapter.onLogin(lastresult, lastemployee, lastloginParam);
			}
		}
	};
	// 通讯录同步的最后一步完成：隐藏下载提示，再接收离线消息、检查头像变更并启动头像下载
	private SynsCompleteCallback synsCompleteCallback = new SynsCompleteCallback() {
		@Override
		public void onSynsComplete() {
			// Step 0 tells progress listeners the contact download has ended. The steps after it
			// match checkContactUpdate's branch for when nothing needs syncing.
			app.SetOrgDownloadStep(0);
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.download.step");
			intent.putExtra("step", 0);
			sendBroadcast(intent);
			// Without a messenger nothing further is requested, but the step broadcast above has
			// already gone out.
			if (messenger == null) {
				return;
			}
			receiveChatMessage.startSaveOffline(0);
			Out0085 out0085 = new Out0085(userid);
			messenger.send(out0085);
			handleAlbumChangeList();
			// The downloader is created once and restarted only when it has stopped, so a repeated
			// completion never runs two downloaders.
			if (albumDownLoadManager == null) {
				albumDownLoadManager = new AlbumDownLoadManager(app, userid);
				albumDownLoadManager.start();
			} else if (!albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}
		}
	};
	// 以Toast显示消息内容
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must not be null; its toString() is what the Toast shows.
			Toast.makeText(CommunicationService.this.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	};

	private final CommunicationEvent eCloudEventAdapter = new CommunicationEvent() {

		// Handles the login reply. Result 0 takes one of two paths. If the local database has not
		// been copied, it records the reply, starts the download, marks the user connected, starts
		// keep-alives, tells the login callbacks and returns. Otherwise it loads local state and
		// sends the follow-up requests. Afterwards the callbacks hear the result, unless this is
		// the replay after the download, which saves the credentials instead. When no callback is
		// registered, an invalid user or password logs out and stops the service, and a forbidden
		// account disconnects and stops reconnecting.
		@Override
		public void onLogin(final int result, final Employee employee,
							final LoginParam loginParam) {
			L.test("Login Result:" + result);
			if (result == 0) {

				DBLog.writeLoseMesage("CommunicationService onLogin()成功");
				app.getLoginInfo().setcModifyPersonalAuditPeriod(loginParam.cModifyPersonalAuditPeriod);
				int modifyPersonalAuditPeriod = ECloudApp.i().getLoginInfo().getcModifyPersonalAuditPeriod();
				System.out.println("modifyPersonalAuditPeriod====>>" + modifyPersonalAuditPeriod);

				app.getLoginInfo().setUsercode(employee.getUsercode());

				//如果数据库文件没有复制，先下载数据库并等待
				int databaseCopied = mPrefs.getInt("databasecopyed", 0);
				// 0 means no copy has been made yet. The reply is kept so that
				// databaseDownloadListener can run this method again with the same arguments once
				// the copy is done.
				if (databaseCopied == 0){
					lastresult = result;
					lastemployee = employee;
					lastloginParam = loginParam;

					app.isLoginAndWait = true;

					Intent intent = new Intent();
					intent.setAction("com.wanda.ecloud.im.database.copyed");
					intent.putExtra("databasecopyed", 0);
					sendBroadcast(intent);

					app.dbcopyStep = 0;
					// DatabaseDownload reports its steps to databaseDownloadListener, which is
					// where this login continues.
					DatabaseDownload atabaseDownload = new DatabaseDownload(app,databaseDownloadListener);
					atabaseDownload.startDownload();


					app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
					orgDao.loadCompanyInfo(app.getCompanyInfo());

					app.getConfigInfo().setGroupMaxMemberNum(
							loginParam.wGroupMaxMemberNum);


					UserStatus status = new UserStatus();
					status.setLogintype(1);
					status.setOnLinetype(1);
					app.setUserStatus(employee.getUserid(), status);

					ECloudApp.i().bFirstChechTime = true;
					keepAliveTime = System.currentTimeMillis();
					// The reconnect scheduler is told the link is up before keep-alives start, in
					// the same order as the full path below.
					scheduleReconnect.notifyConnected();

					app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
					mStarted = true;
					userid = employee.getUserid();
					companyid = employee.getEnterpriseid();
					out0027 = new Out0027(employee.getUserid());
					startKeepAlives();


					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean("started", true);
					editor.putBoolean("repeatlogin", false);
					editor.putInt("userid", employee.getUserid());
					editor.putString("token",employee.getToken());
					editor.putInt(employee.getUserid() + "syncvalue",
							loginParam.getSyntype());
					editor.commit();

					app.setForbidden(false);
					app.setConnect(true);
					app.setRepeatLogin(false);
					app.setServerCurrentTime(loginParam.getServercurrenttime());
					app.setElapsedRealtime(SystemClock.elapsedRealtime());

					app.getLoginInfo().setUserid(userid);
					app.getLoginInfo().setUsername(employee.getUsername());
					app.getLoginInfo().setUsername_en(employee.getUsernameEn());
					app.getLoginInfo().setSex(employee.getSex());
					app.getLoginInfo().setSign(employee.getSign());
					app.getLoginInfo().setCompanyid(companyid);
					app.getLoginInfo().setPurviews(loginParam.getPurview());
					app.getLoginInfo().setPurviewParams(loginParam.getPurviewAttr());


					Intent intent2 = new Intent(
							"com.wanda.ecloud.im.connect");
					sendBroadcast(intent2);

					int n = loginCallbacks.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							loginCallbacks.getBroadcastItem(i).onLogin(result);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					loginCallbacks.finishBroadcast();
					// The waiting path stops here. Timestamps, queued packets and sync requests
					// are handled when the replay runs the full path.
					return;
				} else {
					app.isLoginAndWait = false;
				}


				chatDAO = ChatDAO.getInstance();
				orgDao = OrganizationDAO.getInstance();


				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("token",employee.getToken());
				editor.commit();


				app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());
				orgDao.loadCompanyInfo(app.getCompanyInfo());


				app.getLoginInfo().setUserid(employee.getUserid());
				orgDao.loadLoginInfo(app.getLoginInfo());

				// 登录成功后调用
				onLineIntervalTime = System.currentTimeMillis();


				app.getConfigInfo().setGroupMaxMemberNum(
						loginParam.wGroupMaxMemberNum);


				UserStatus status = new UserStatus();
				status.setLogintype(1);
				status.setOnLinetype(1);
				app.setUserStatus(employee.getUserid(), status);


				// Group caches left from an earlier session are cleared before this login's data
				// starts arriving.
				app.chatMap.clear();
				app.superGroupList.clear();
				app.superGroupSize.clear();
				app.superGroupReceivedSize.clear();

				ECloudApp.i().bFirstChechTime = true;

				// Local versions are read before the server ones below, so the later comparisons
				// in this method and in checkContactUpdate see both sides of this login.
				lcldtimestamp = app.getCompanyInfo().getdupdatetime();
				lclutimestamp = app.getCompanyInfo().getuupdatetme();
				lcldutimestamp = app.getCompanyInfo().getduupdatetime();
				lclranktimestamp = mPrefs.getInt("ranktimestamp", 0);
				lclworktimestamp = mPrefs.getInt("worktimestamp", 0);
				lclregiontimestamp = mPrefs.getInt("regiontimestamp", 0);
				lclfixgrouptimestamp = app.getLoginInfo().getvgrouptime();
				lclfreqcontacttimestamp = app.getLoginInfo()
						.getfreqcontacttime();
				lcldefaultfreqcontacttimestamp = app.getLoginInfo()
						.getdefaultfreqcontacttime();
				lclfreqdepttimestamp = app.getLoginInfo().getfreqdepttime();
				lclconcernusertimestamp = mPrefs.getInt("concernusertimestamp", 0);

				keepAliveTime = System.currentTimeMillis();
				scheduleReconnect.notifyConnected();

				app.getConfigInfo().setStatusPullTimeout(
						loginParam.cMobileGetStatusInterval);
				app.getConfigInfo().setStatusPullMax(loginParam.wGetStatusMaxNum);
				app.getConfigInfo().setStatusPullMaxRecentContact(
						loginParam.wPCUploadRecentContact);
				app.getConfigInfo().setSelfInfoSubmitSpan(
						loginParam.cModifyPersonalAuditPeriod);
				app.getConfigInfo().setFileSizeMax(
						loginParam.cMobileMaxSendFileSize);
				app.getConfigInfo().setSubscribeMax(
						loginParam.wPCTempSubscribeMaxNum);
				app.getConfigInfo().setServiceipValidSpan(
						loginParam.cMobileServiceExpiry);

				app.getCompanyInfo().setcompanyid(loginParam.getCompanyID());

				mStarted = true;
				userid = employee.getUserid();
				companyid = employee.getEnterpriseid();


				// These fields hold the server side of each version. The handlers that finish each
				// download write it to storage.
				srvdtimestamp = loginParam.getDtimestamp();
				srvutimestamp = loginParam.getUtimestamp();
				srvdutimestamp = loginParam.getDutimestamp();
				srvalbumtimestamp = loginParam.othersPortraitTime;
				srvranktimestamp = loginParam.getRanktimestamp();
				srvworktimestamp = loginParam.getProtimestamp();
				srvregiontimestamp = loginParam.getAreatimestamp();
				srvfixgrouptimestamp = loginParam.getVgutimestamp();

				srvSelfinfoTime = loginParam.getSelfInfoTime();
				srvSelfalbumTime = loginParam.selfPortraitTime;

				// 同步服务器通讯录时间戳
				app.getCompanyInfo().dupdatetime_server = srvdtimestamp;
				// A new heartbeat packet for this user; startKeepAlives then arranges for
				// keepAlive() to send it.
				out0027 = new Out0027(employee.getUserid());
				startKeepAlives();

				// Without a messenger the method returns here, before any packet is sent and
				// before the login callbacks are called.
				if (messenger == null) {
					return;
				}

				orgDao.loadConfigInfo(app.getLoginInfo().getUserid(), app.getConfigInfo());

				// 重连后重发没有发送成功的消息
				Iterator<Out0061> waitOut0061 = out0061Queue.values().iterator();
				while (waitOut0061.hasNext()) {
					messenger.send(waitOut0061.next());
				}
				Iterator<Out0069> waitOut0069 = out0069Queue.values().iterator();
				while (waitOut0069.hasNext()) {
					messenger.send(waitOut0069.next());
				}

				Out0045 out45 = new Out0045(app.getLoginInfo().getUserid(), 1);
				messenger.send(out45);

				Out0190 out0190 = new Out0190(companyid, userid);
				messenger.send(out0190);


				checkContactUpdate();

				Out0085 out0085 = new Out0085(userid);
				messenger.send(out0085);

				// 如果SuperFixUpdated为true，表示之前已经请求过超级固定群组数据了，不需要再次请求；否则发送请求获取数据；
				boolean isSuperFixUpdated = mPrefs.getBoolean("SuperFixUpdated", false);
				Log.i("CommunicationService", "服务器固定组时间戳=" + loginParam.getVgutimestamp());
				if (isSuperFixUpdated && lclfixgrouptimestamp >= loginParam.getVgutimestamp()) {
					app.isSuperRequsted = false;
				} else {
					Out0081 out0081;
					if (!isSuperFixUpdated) {
						out0081 = new Out0081(userid, 0);
					} else {
						out0081 = new Out0081(userid, lclfixgrouptimestamp);
					}
					messenger.send(out0081);
					app.isSuperRequsted = true;
					DBLog.writeLoseMesage("onLogin()"+" 发送更新固定群组请求");
					mPrefs.edit().putBoolean("SuperFixUpdated", true).commit();
				}


				// If either contact favourite version is stale, both lists are wiped and requested
				// again from 0, with types 1 and 6. The server versions are kept in the srv fields
				// so that onRoamData can store them when the lists arrive. Example: local 50 and
				// server 60 for type 1 clears and reloads both lists.
				if (lclfreqcontacttimestamp < loginParam.freqContactTime
						|| lcldefaultfreqcontacttimestamp < loginParam.defaultFreqContactTime) {
					orgDao.clearFavorite(userid);
					Out0175 out0175_freqCont = new Out0175(userid, companyid, 1,
							0);
					srvfreqcontacttimestamp = loginParam.freqContactTime;
					messenger.send(out0175_freqCont);

					orgDao.clearDefaultFavorite();
					Out0175 out0175_defaultfreqCont = new Out0175(userid, companyid, 6,
							0);
					srvdefaultfreqcontacttimestamp = loginParam.defaultFreqContactTime;
					messenger.send(out0175_defaultfreqCont);
				}
				// Department favourites are cleared too, but unlike the contact lists above, the
				// request carries the local version.
				if (lclfreqdepttimestamp < loginParam.freqDeptTime) {
					orgDao.clearFavoriteDept(userid);
					Out0175 out0175_freqDept = new Out0175(userid, companyid, 2,
							lclfreqdepttimestamp);
					srvfreqdepttimestamp = loginParam.freqDeptTime;
					messenger.send(out0175_freqDept);
				}
				// Concern users are requested with the local version, and nothing is cleared
				// locally first.
				if (lclconcernusertimestamp < loginParam.concernUserTime) {
					Out0175 out0175_concernUser = new Out0175(userid, companyid, 3,
							lclconcernusertimestamp);
					srvconcernusertimestamp = loginParam.concernUserTime;
					messenger.send(out0175_concernUser);
				}

				// 记录登录成功的userid
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putBoolean("started", true);
				ed.putBoolean("repeatlogin", false);
				ed.putInt("userid", employee.getUserid());
				ed.putInt(employee.getUserid() + "syncvalue",
						loginParam.getSyntype());
				ed.commit();

				app.setForbidden(false);
				app.setConnect(true);
				app.setRepeatLogin(false);
				app.setServerCurrentTime(loginParam.getServercurrenttime());
				app.setElapsedRealtime(SystemClock.elapsedRealtime());

				app.getLoginInfo().setUserid(userid);
				app.getLoginInfo().setUsername(employee.getUsername());
				app.getLoginInfo().setUsername_en(employee.getUsernameEn());
				app.getLoginInfo().setSex(employee.getSex());
				app.getLoginInfo().setSign(employee.getSign());
				app.getLoginInfo().setUsercode(employee.getUsercode());
				app.getLoginInfo().setCompanyid(companyid);
				app.getLoginInfo().setPurviews(loginParam.getPurview());
				app.getLoginInfo().setPurviewParams(loginParam.getPurviewAttr());

				// 保存登录信息
				orgDao.saveLoginInfo(employee);

				// 上报推送Token，华为设备使用华为Token
				if (!Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
					Out0232 out0232 = new Out0232(app.getIMEI()
							, app.getIMEI());
					messenger.send(out0232);
				} else {
					// On devices whose manufacturer matches the name tested above, the stored
					// "hwtoken" is reported, with the IMEI as the fallback. Other devices report
					// the IMEI in both fields.
					String huToken = mPrefs.getString("hwtoken",
							app.getIMEI());
					Out0232 out0232 = new Out0232(app.getIMEI()
							, huToken);
					messenger.send(out0232);
				}

				Intent intent = new Intent(
						"com.wanda.ecloud.im.connect");
				sendBroadcast(intent);

				// 通知服务号
				Intent serverNumber = new Intent(
						"com.wanda.ecloud.im.server");
				sendBroadcast(serverNumber);

				Log.i("CommunicationService", "登录响应--个人头像服务时间戳:"+employee.getAlbumUpdateTime());
				// The avatar downloader is created here if missing, but this method does not start
				// it.
				if (albumDownLoadManager == null) {
					albumDownLoadManager = new AlbumDownLoadManager(app, userid);
				}

				//本地头像时间戳小于服务器的时间戳，重新下载头像
				if (app.getLoginInfo().getalbumtime_self() < loginParam.selfPortraitTime) {
					Employee employeeSelt = new Employee();
					employeeSelt.setUserid(employee.getUserid());
					employeeSelt.setAlbumUpdateTime(loginParam.selfPortraitTime);
					albumDownLoadManager.addDownload(employeeSelt);
				}
				//拉取服务号列表
				ServerNumberAdvRequest oarequest = ServerNumberAdvRequest.newInstance(
						new Response.Listener<ArrayList<ServerNumberModel>>() {
							@Override
							public void onResponse(ArrayList<ServerNumberModel> response) {
								ServerNumberDAO.getInstance().saveServerNumber(response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});
				// Fetches the service-number list over HTTP. A successful reply is saved, and
				// errors are ignored.
				MyVolley.inst.execute(oarequest);
			}

			// beginBroadcast runs even when the callbacks are skipped, so n still counts the
			// registered clients for the check further down.
			int n = loginCallbacks.beginBroadcast();
			if (bonloginCallback) {
				for (int i = 0; i < n; i++) {
					try {
						loginCallbacks.getBroadcastItem(i).onLogin(result);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Replay after the database download. The callbacks already heard about this login
				// on the waiting path, so only the credentials kept in the app are written to the
				// database.
				OrganizationDAO dao = OrganizationDAO.getInstance();
				dao.SaveLoginInfo(app.getLoginInfo().getUserid(), app.getLoginInfo().getUsercode(), app
						.getLoginInfo().getCompanyid(), app.getLoginInfo().getLoginName(), app.getLoginInfo()
						.getLoginPassword(), app.getLoginInfo().getSaveFlag() == 1 ? true : false);
			}
			loginCallbacks.finishBroadcast();
			bonloginCallback = true;
			// If the login screen is still showing after a successful login, it is replaced by the
			// launch activity opened on tab 2.
			if (result == 0) {
				//如果特殊情况下，退出后服务未及时退出，仍在登录界面时登录成功，则强制跳转
                if (app.GetIsLoginActivity()) {
                    DBLog.writeLoseMesage("退出后服务未及时退出,强制跳转");
					// 启动首页
					Intent _Intent = null;
					_Intent = new Intent(app.loginActivity, IMManager.getInstance().getOALaunchActivity());
					_Intent.putExtra("tab",2);
					app.loginActivity.startActivity(_Intent);
                    app.loginActivity.finish();

				}
			}
			// With at least one registered login callback the method ends here, so the
			// invalid-user and forbidden handling below applies only when none is registered.
			if (n > 0) {
				return;
			}

			// An invalid user or password sets the invalid-user flag, clears "started", finishes
			// every listed activity, logs out and stops the service.
			if (result == Result.RESULT_INVALIDUSER || result == Result.RESULT_INVALIDPASSWD) {
				// 无效账户
				SharedPreferences.Editor eds = mPrefs.edit();
				eds.putBoolean("invaliduser", true);
				eds.commit();
				DBLog.writeLoseMesage("无效用户，客户端退出");
				app.setLogout(true);
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putBoolean("started", false);
				ed.commit();
				for (Activity activity : ECloudApp.activityList) {
					if (activity != null) {
						activity.finish();
					}
				}
				logout();
				stopSelf();
			} else if (result == Result.RESULT_FORBIDDEN) {
				DBLog.writeLoseMesage("onLogin() 账户已被禁用");
				app.setForbidden(true);
				ECloudApp.i().setConnect(false);
				ECloudApp.i().clearUserLogintype();
				disconnect();
				if (!isConnectivityUnregister) {
					unregisterReceiver(mConnectivityChanged);
				}
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;

				Intent intent = new Intent("com.wanda.ecloud.im.disconnect");
				sendBroadcast(intent);
			}

		}

		// Stores a downloaded favourite list. Only types 1, 2 and 6 are handled. The server
		// version saved in onLogin is written only when the list is non-empty, so an empty reply
		// leaves the local version behind and the next login asks again.
		@Override
		public void onRoamData(int type, HashSet<Integer> idList) {
			if (idList.size() > 0) {
				if (type == 1) {
					orgDao.add2Favorite(userid, idList);
					app.getLoginInfo().setfreqcontacttime(
							srvfreqcontacttimestamp);
					orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				} else if (type == 2) {
					orgDao.add2FavoriteDept(userid, idList);
					app.getLoginInfo().setfreqdepttime(srvfreqdepttimestamp);
					orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				} else if (type == 6) {
					orgDao.add2DefaultFavorite(idList);
					app.getLoginInfo().setdefaultfreqcontacttime(srvdefaultfreqcontacttimestamp);
					orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				}
			}

		}

		@Override
		public void onAlive(int result) {
			// Example: three RESULT_RELOGIN replies in a row. The first two reconnect, raising the
			// count to 1 and then 2; the third sets repeat login, and the count goes back to 0.
			if (result == Result.RESULT_RELOGIN) {
				if (repeatlogintimes < 2) {
					Log.i("CommunicationService", "重连触发来自onAlive()");
					DBLog.writeLoseMesage("CommunicationService：重连触发来自onAlive()");
					scheduleReconnect.notifyConnect();
					repeatlogintimes++;
				} else {
					app.setRepeatLogin(true);
					mPrefs.edit().putBoolean("repeatlogin", true).commit();
					repeatlogintimes = 0;
				}
			} else if (result == Result.RESULT_FORBIDDEN) {
				DBLog.writeLoseMesage("onAlive() 账户已被禁用");
				app.setForbidden(true);
				ECloudApp.i().setConnect(false);
				mPrefs.edit().putBoolean("userRelogin", false).commit();
				ECloudApp.i().clearUserLogintype();
				disconnect();
				if (!isConnectivityUnregister) {
					unregisterReceiver(mConnectivityChanged);
				}
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;

				Intent intent = new Intent(
						"com.wanda.ecloud.im.disconnect");
				sendBroadcast(intent);
			}
		}

		@Override
		public void onServTime(int serial, int servtime) {
			// 收到服务器校验应答，则重置keepAliveTime,并更新服务器时间
			app.setServerCurrentTime(servtime);
			app.setElapsedRealtime(SystemClock.elapsedRealtime());
			keepAliveTime = System.currentTimeMillis();
			DBLog.writeLoseMesage("CommunicationService onServTime():收到时间校验应答");
		}

		// 连接断开
		@Override
		public void onDisconnected() {
			// Acts only after a successful login. The link is closed, and a reconnect is scheduled
			// unless the account is in repeat-login, forbidden or server-overload state. In those
			// states the user is marked offline and the disconnect broadcast goes out instead.
			if (mStarted) {
				DBLog.writeLoseMesage("onDisconnected:----------------执行disconnect方法------------------------");
				disconnect();
				if (!app.isRepeatLogin() && !app.isForbidden() && !app.isServerOverload()) {
					Log.i("CommunicationService", "onDisconnected:通知执行定时重连计划");
					DBLog.writeLoseMesage("onDisconnected:通知执行定时重连计划");
					scheduleReconnect.notifyConnect();
				} else {
					ECloudApp.i().setConnect(false);
					mPrefs
							.edit()
							.putBoolean("userRelogin", false)
							.commit();
					ECloudApp.i().clearUserLogintype();

					Intent intent = new Intent(
							"com.wanda.ecloud.im.disconnect");
					sendBroadcast(intent);
				}
			}
		}

		@Override
		public void onOfflineMessage(int total) {
			Log.i("CommunicationService", "离线消息应答总数：" + total);
			// A total of 0 ends offline storing. Any other total is only logged, and storing goes
			// on.
			if (total > 0) {
				DBLog.writeLoseMesage("离线消息应答总数：" + total);
			} else {
				DBLog.writeLoseMesage("离线消息应答总数：" + total);
				//停止存储离线消息
				receiveChatMessage.stopSaveOffline();
			}

		}

		@Override
		public void onMessageReceive(ChatMessage msg) {
			// 与自己无关的红包消息，只回执不处理
			FunctionModel functionModel = FunctionConfig.fromJson(msg.getMessage());
			// Function type 4 is cast to RedPacketActionModel, so FunctionConfig must return that
			// class for type 4.
			if(functionModel != null && functionModel.getFunctionType() == 4){
				RedPacketActionModel actionModel = (RedPacketActionModel)functionModel;
				String userId = String.valueOf(userid);
				if(!userId.equals(actionModel.getHostId()) && !userId.equals(actionModel.getGuestId())){
					Out0064 out0064 = new Out0064(msg.getReceiverId(), msg.getMessageId(), msg.getNetId());
					messenger.send(out0064);
					return;
				}
			}
			// Only live messages mark the sender online, and only when the sender was recorded
			// with online type 0. The online broadcast lets listeners refresh.
			if (msg.getOffline() != 1 && app.getUserOnLineType(msg.getSenderId()) == 0) {
				// 直接设置用户上线
				UserStatus status = new UserStatus();
				status.setLogintype(3);
				status.setOnLinetype(1);
				app.setUserStatus(msg.getSenderId(), status);

				Intent intent = new Intent(
						"com.wanda.ecloud.im.online");
				sendBroadcast(intent);
			}

			// A group message for a chat that is not stored locally triggers getChatGroupInfo for
			// that group. The message itself is still stored below.
			if(ChatDAO.getInstance() != null && msg.getGroupFlag() == 1 && !ChatDAO.getInstance().existChat(msg.getGroupId(), userid)){
				getChatGroupInfo(msg.getGroupId());
			}

			// 离线消息交由ReceiveChatMessage单独处理
			if (msg.getOffline() != 1) {
				// 承诺回执、应答或者阅读回执的特殊处理
				if (msg.getSenderId() == userid) {
					// Own messages with group flag 1 are treated as type 4, so group flags 1 and 4
					// both qualify. For those with a call-reply or receipt, the first message id
					// seen is kept in preferences under the group id, and onGroupInfoGet reads it
					// back.
					int chattype = msg.getGroupFlag();
					if (chattype == 1) {
						chattype = 4;
					}
					if (chattype == 4 && (msg.getCallreply() == 1 || msg.getReceipt() == 1)) {
						if (!mPrefs.contains(msg.getGroupId() + "")) {
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString(msg.getGroupId() + "", msg.getMessageId() + "");
							editor.commit();
						}
					}
				}
				// Live messages go to save2DB. Offline ones go to saveOffline, and
				// onOfflineMessage ends that mode when the total is 0.
				receiveChatMessage.save2DB(msg);
			} else {
				receiveChatMessage.saveOffline(msg);
			}
		}

		@Override
		public void onReadedNotice(ArrayList<ReadedNotice> msg) {
			receiveChatMessage.updateReaded2DB(msg);
		}

		@Override
		public void onSent(int result, long messageid) {
			// A reply whose msgid is not in the queue, such as a duplicate, is ignored.
			Out0061 out0061 = out0061Queue.remove(Long.valueOf(messageid));
			if (out0061 != null) {
				//发送消息回调：chatid - 会话id
				 String groupid = out0061.getGroupId();
				//发送消息回调：localmsgid - 消息对应本地id
				 int localmsgid = out0061.getLocalmsgid();
				// Send statuses written here are 0 on success, 9 when the group is dissolved, and
				// 2 for every other failure. A successful group message with group flag 1 or 2 and
				// msg type 1 or a receipt also records the user in YhbyDAO under the group and the
				// message id.
				if (result == 0) {
					chatDAO.updateSendStatus(String.valueOf(localmsgid), 0);
					if ((out0061.getGroupFlag() == 1 || out0061.getGroupFlag() == 2)
							&& (out0061.getMsg_type() == 1 || out0061.getReceipt() == 1)) {
						YhbyDAO.getInstance().saveYhbyMember(groupid, userid,
								String.valueOf(out0061.getMessage_id()));
					}
				} else {
					if (result == 9) {
						// 该群聊已解散
						chatDAO.updateSendStatus(String.valueOf(localmsgid), 9);
						chatDAO.updateVGroup2Delete(groupid);
					} else {
						if (result == 6) {
							// 该用户不属于此群
							chatDAO.removeChatMember(groupid, userid);
							// Estimates the current server time in ms as the last server time in
							// seconds times 1000, plus the time elapsed since it was received.
							// Example: 1,700,000 s and 3,000 ms elapsed gives a notice time of
							// 1,700,003 s.
							long _chattime = ECloudApp.i().getServerCurrentTime() * 1000L
									+ (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
							int id = chatDAO.saveChatNotice(groupid, "您不是该群组的成员,无法发送信息.", userid,
									(int) (_chattime / 1000L));
							if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
								callChatMessageCallback(3, groupid, 0, 0, 0, 0, "", 0, id);
							}
						}
						chatDAO.updateSendStatus(String.valueOf(localmsgid), 2);
					}
				}
				// 回调发送结果
				callChatMessageCallback(2, groupid, 0, 0, 0,
						0, "", result, localmsgid);
				
				// 一呼万应消息发送回调
				int m = yhwyMessageCallback.beginBroadcast();
				for (int j = 0; j < m; j++) {
					try {
						yhwyMessageCallback.getBroadcastItem(j).onMessageSent(result, localmsgid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				yhwyMessageCallback.finishBroadcast();
				
			} 
		}
		
		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid,
				int msgtype, int readtime) {
			// 承诺已读回执
			if (msgtype == 1 || msgtype == 0) {
				YhbyDAO.getInstance().updateReadFlag(msgid+"", senderid, readtime);
				chatDAO.updateYhbyReadTag(msgid + "", 1);
				YhbyDAO.getInstance().updateReadTime(msgid + "", recverid, readtime);
				
				callChatMessageCallback(7,"",senderid,recverid,msgid,0,"",0,0);
				
				int m = yhbyMessageCallback.beginBroadcast();
				for (int i = 0; i < m; i++) {
					try {
						yhbyMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid, recverid, msgid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				yhbyMessageCallback.finishBroadcast();
			}
		}

        // Handles a broadcast notice in three ways, chosen by callreply. Value 1 stores it as a
        // call-reply broadcast and notifies. Value 3 updates a light app's unread tip. Any other
        // value stores a plain broadcast once and notifies only in the background.
        @Override
		public void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, 
				String title, String message, long messageId, int contentType, int callreply,  
				long srcMessageId, int filesize, String filename, String url) {
            LogUtil.i("CommunicationService", "==========>>>callreply:" + callreply + " " +
	                    "senderid:" + senderid + " title: " + title + " url:" + url + " message:" + message);
			// 一呼万应，保存到广播消息记录里
			if (callreply == 1) {
				ChatContentModel model = new ChatContentModel();
				model.setAttachment("");
				model.setAttachmentName(filename);
				model.setAttachmentSize(filesize);
				model.setAttachmentUrl(url);
				model.setChatid(String.valueOf(srcMessageId));
				model.setChattime(sendtime);
                model.setContenttype(contentType);
				model.setDownload(false);
				model.setFromToFlag(1);
				model.setMsgid(messageId);
				model.setMsgType(2);
				model.setReadflag(0);
				model.setSelfid(recverid);
				model.setUserid(senderid);
				model.setSrcMsgid(srcMessageId);

				// Only text types 0 and 7 keep the message as content. Other types are saved with
				// empty content and the attachment fields.
				if (contentType == 0 || contentType == 7) {
					model.setContent(message);
				} else {
					model.setContent("");
				}
				chatDAO.saveBroadcast(model);
				getContentResolver().notifyChange(Chat.CONTENT_URI, null);

				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onChatArrived(String.valueOf(srcMessageId),
								model.getContent(),
								sendtime, contentType, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();

				StringBuilder notificationName = new StringBuilder();
				String userName = orgDao.getEmployeeName(senderid);
				notificationName.append(userName);
				notificationName.append(":");
				notificationName.append("[一呼万应]");

				int msgCount = chatDAO.getUnreadCount(String.valueOf(srcMessageId), userid);
				int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(userid));
				int contactCount = chatDAO.getContactCountWithUnReadMsg(userid);
				String contentText, contentTitle;
				// More than one contact with unread messages and more than one unread in total
				// gives a summary built from the have, contact_send_you and new_message strings
				// under the app name. Otherwise, more than one unread in this chat puts the count
				// in the title. Otherwise only the sender's name is used.
				if (contactCount > 1 && totalCount > 1) {
					contentText = app.getResources().getString(R.string.have) + contactCount
							+ app.getResources().getString(R.string.contact_send_you) + totalCount
							+ app.getResources().getString(R.string.new_message);
					contentTitle = getApplication().getString(R.string.app_name);
				} else if (msgCount > 1) {
					contentText = "[一呼万应]";
					contentTitle = userName + "(" + msgCount + app.getResources().getString(R.string.new_message)
							+ ")";
				} else {
					contentText = "[一呼万应]";
					contentTitle = userName;
				}

				// 启动首页
				Intent intent = new Intent();
				Class<? extends Activity> mClass;
				// The chat opens directly only when an activity is alive and exactly one contact
				// has unread messages. Otherwise the launch activity opens on tab 2.
				if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
					mClass = YhwyChatActivity.class;
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("subject", userName);
					intent.putExtra("chatid", String.valueOf(srcMessageId));
					intent.putExtra("chattype", 7);
					intent.putExtra("yhwyReceiveId", senderid);
				} else {
					mClass = IMManager.getInstance().getOALaunchActivity();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("tab", 2);
				}
				intent.setClass(getApplicationContext(), mClass);
				final PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				showNotification(contextIntent, notificationName.toString(), contentTitle, contentText);
			} else if (callreply == 3) {
				// 轻应用推送消息
				int appAuthtype = LightAppDao.getInstance().getLightAppAuth(senderid + "");
				String AppName = LightAppDao.getInstance().getLightAppName(senderid + "");
				String appurl = LightAppDao.getInstance().getLightAppUrl(senderid +"");
				appurl = appurl+"?abc";
				if (message != null && message.contains("http://")) {
					appurl = message;
				}
				DBLog.writeLoseMesage("轻应用消息通知===>" + senderid + " appname:" + AppName);
				if (appAuthtype == 3) {
					// 应用被禁用了
				} else {
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://homeView?p=office"));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(ECloudApp.i(), BrowserActivity.class);

					ECloudApp app = ECloudApp.i();
					String usercode = app.getLoginInfo().getUsercode();
					SharedPreferences mPrefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
					String token = mPrefs.getString("token","");
					String murl;
					// Token and user code are joined with "&" when the URL already has a "?", and
					// with "?" otherwise. Example: an app URL X?abc becomes
					// X?abc&token=T&usercode=U.
					if (appurl.contains("?")){
						murl = appurl + "&token=" + token + "&usercode=" + usercode;
					}else {
						murl = appurl + "?token=" + token + "&usercode=" + usercode;
					}
					DBLog.writeLoseMesage("轻应用消息== appurl:" + appurl);
					// For sender 101 the title is empty, and every "list" in the full URL becomes
					// "list_2". For other senders, the url extra is set only when the app URL
					// starts with "http".
					if (String.valueOf(senderid).equals("101")) {
						intent.putExtra("titlename", "");
						murl = murl.replaceAll("list","list_2");
						intent.putExtra("url", murl);
					}else {
						if (appurl.startsWith("http")) {
							try {
								intent.putExtra("titlename", "");
								intent.putExtra("url", murl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
                    intent.putExtra("senderid", String.valueOf(senderid));
					intent.setAction(Long.toString(System.currentTimeMillis()));
					PendingIntent.getActivity(getApplicationContext(), 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// The unread tip is set to "1" unless the app URL contains the SHOW_COUNT_NUM
					// marker.
					if (!LightAppDao.getInstance().getLightAppUrl(senderid + "").contains("SHOW_COUNT_NUM")){
						LightAppDao.getInstance().updateLightUnreadtip(String.valueOf(senderid), "1");
					}
				}
			} else {
				// 先检查是否存在该广播记录
				if (!chatDAO.getBroadCastIsExist(senderid,sendtime,recverid,title,message)){
					// Both content URIs are notified so that list views reload. The notification
					// is posted only while the service is in the background.
					chatDAO.insertBroadcast(senderid,sendtime, recverid, title, message);
					getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
					getContentResolver().notifyChange(Chat.CONTENT_URI, null);
					if (isBackground()) {
						StringBuilder notificationName = new StringBuilder();
						String userName = orgDao.getEmployeeName(senderid);
						notificationName.append(userName);
						notificationName.append(":");
						notificationName.append("发送一条广播信息");

            			// 启动首页
						Intent intent = new Intent();
			    		intent.setClass(getApplicationContext(), IMManager.getInstance().getOALaunchActivity());
			            intent.putExtra("tab",2);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						final PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);

						showNotification(contextIntent, notificationName.toString(), title, message);
					}
				}
			}
		}
		
		// Stores a reply to a call-reply broadcast, and only when the source broadcast exists
		// locally. The reply is saved as a broadcast chat and a reply record is kept. The ack
		// Out0064 is sent only after the save succeeds, so a failed save leaves the message
		// unacknowledged.
		@SuppressLint("NewApi")
        @Override
		public void onBroadcastMessageReply(ChatMessage msg) {
			// 收到一呼万应的回复
			BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
			boolean flag = broadcastDAO.existBroadcast(msg.getScrMessageId());
			if (flag) {
				chatDAO.saveBroadcast2Chat(msg.getScrMessageId(), msg.getSenderId(), userid);
				broadcastDAO.saveBroadcastReplyRecord(msg.getScrMessageId(), msg.getSenderId(), msg.getSendtime());
				
				String content = "";
				int messageType = msg.getMessageType();
				ChatContentModel model = new ChatContentModel();
				HashMap<String, String> images = new HashMap<String, String>();
				
				// Type 0 text is scanned for embedded images. If only images remain, the message
				// becomes type 1 and the first image entry becomes the attachment, with its first
				// six characters as the URL and the whole value as the file name. Any other images
				// stay in the model.
				if (messageType == 0) {
					content = ScreenshotRegexp.findImages(msg.getMessage(), images);
					if ("".equals(content) && images.size()!=0) {
						messageType = 1;
						for (String key : images.keySet()) {
							String value = images.remove(key);
							
							content = "";
							msg.setUrl(value.substring(0, 6));
							msg.setFilename(value);
							break;
						}
					}
					if (images.size()!=0) {
						model.setImages(images);
					}
				} else if (messageType == 7) {
					content = msg.getMessage();
				}
				model.setSelfid(userid);
				model.setUserid(msg.getSenderId());
				model.setContent(content);
				model.setContenttype(messageType);
				model.setChattime(msg.getSendtime());
				model.setAttachment("");
				model.setAttachmentName(msg.getFilename());
				model.setAttachmentUrl(msg.getUrl());
				model.setAttachmentSize(msg.getFilesize());
				model.setMsgid(msg.getMessageId());
				model.setReceipt(msg.getReceipt());
				model.setMsgType(msg.getCallreply());
				model.setFromToFlag(1);
				model.setChatid(String.valueOf(msg.getSenderId()));
				model.setSrcMsgid(msg.getScrMessageId());
				model.setReadflag(1);
				
				try {
					// 一呼万应回复入库
					chatDAO.saveBroadcastReply(model);
					getContentResolver().notifyChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(msg.getScrMessageId())), null);
					// Below API 16, the app's own message resolver is notified as well.
					if (Build.VERSION.SDK_INT < 16) {
						app.getMessageContentResolver().notifyMessageChange(Uri.withAppendedPath(BroadcastChat.CONTENT_URI, String.valueOf(msg.getScrMessageId())));
					}
					Out0064 out0064 = new Out0064(msg.getReceiverId(), msg.getMessageId(), msg.getNetId());
					messenger.send(out0064);
				} catch (Exception ex) {
					ex.printStackTrace();
					DBLog.writeLoseMesage("在线消息入库失败:" + ex.getMessage());
				}
			}
		}
		
		// Handles the answer for one broadcast packet. Any result removes it from out0069Queue. On
		// success its send-queue row is deleted, and once no rows remain for the source broadcast,
		// the broadcast is marked sent and the broadcast callbacks are told. The source id comes
		// from the queued packet, or from the database when the packet is no longer queued.
		@Override
		public void onBroadcastMessageSent(int result, long messageid) {
			// 一呼万应回复发送应答
			Out0069 out0069 = out0069Queue.remove(Long.valueOf(messageid));
			BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
			if (result == 0) {
                long srcMessageid;
				if (out0069 != null) {
					srcMessageid = out0069.getScrMessageId();
				} else {
					srcMessageid = broadcastDAO.getBroadcastIdFromSendQueue(messageid);
				}
				broadcastDAO.deleteBroadcastSendQueue(messageid, srcMessageid);
				int count = broadcastDAO.getBroadcastSendQueue(srcMessageid, userid);
				if (count == 0) {
					broadcastDAO.updateBroadcastStatus(0, srcMessageid, userid);
					int n = broadcastMessageCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							broadcastMessageCallback.getBroadcastItem(i).onMessageSent(result, srcMessageid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					broadcastMessageCallback.finishBroadcast();
				}
			}
		}
		
		@Override
		public void onDeptDownload(ArrayList<DeptInfo> depts, boolean end) {
			// When the department stage ends, the next queued stage is popped and sent before the
			// final batch reaches deptSync. An Out0043 stage also reports step 2 and starts
			// employeeDeptSync.
			if (end && contactUpdateQueue.size() > 0) {
				OutgoingMessage orgmessage = contactUpdateQueue.remove(0);
				if (orgmessage instanceof Out0043) {
					app.SetOrgDownloadStep(2);
					Intent intent = new Intent();
					intent.setAction("com.wanda.ecloud.im.download.step");
					intent.putExtra("step", 2);
					sendBroadcast(intent);
					employeeDeptSync.start();
				} else if (orgmessage instanceof Out0041) {
					changeEmployeeSync.start();
				}
				messenger.send(orgmessage);
			}
			// deptSync receives every batch, including the last one with end set to true.
			deptSync.syncDept(depts, end);
		}

		// Same hand-off for the employee-department stage, done only when JUST_IM is false. At its
		// end an Out0041 stage reports step 4 and starts changeEmployeeSync.
		@Override
		public void onUserDeptDownload(ArrayList<UserDept> userDepts,
									   boolean end) {
			if (!JUST_IM) {
				if (end && contactUpdateQueue.size() > 0) {
					OutgoingMessage orgmessage = contactUpdateQueue.remove(0);
					if (orgmessage instanceof Out0041) {
						app.SetOrgDownloadStep(4);
						Intent intent = new Intent();
						intent.setAction("com.wanda.ecloud.im.download.step");
						intent.putExtra("step", 4);
						sendBroadcast(intent);
						changeEmployeeSync.start();
					}
					messenger.send(orgmessage);
				}
				employeeDeptSync.syncEmployeeDept(userDepts, end);
			}
		}

		@Override
		public void onChangeEmployeeDownload(int result,
											 ArrayList<ChangeEmployee> changeEmployees, boolean end) {
			if (!JUST_IM) {
				changeEmployeeSync.syncEmployee(changeEmployees, end);
			}
		}

		// Handles the answer to an edit of the user's own info. For types 0, 3, 4, 5, 8 and 15,
		// the change is pushed with Out0093 to the contacts (chat type 0) and groups (chat type 1)
		// of the chats from getTenChat. An empty list sends nothing. The edit callbacks hear every
		// type.
		@Override
		public void onUserInfoEdit(int result, int type, String content) {
			// 个人资料修改成功后通知最近会话中的联系人和群组
			if (type == 15 || type == 8 || type == 0 || type == 3 || type == 5 || type == 4) {
				Log.i("CommunicationService", "个人资料编辑 编辑成功======" + content);
				ArrayList<ChatModel> chatList = chatDAO.getTenChat(userid);
				if (chatList.size() > 0) {
					ArrayList<Integer> contacts = new ArrayList<Integer>();
					ArrayList<String> groups = new ArrayList<String>();
					for (ChatModel chat : chatList) {
						if (chat.getChattype() == 1) {
							groups.add(chat.getChatid());
						} else if (chat.getChattype() == 0) {
							contacts.add(Integer.valueOf(chat.getChatid()));
						}
					}
					Out0093 out0093 = new Out0093(userid, type, content, contacts, groups);
					messenger.send(out0093);
				}
			}
			int n = editUserInfoCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					editUserInfoCallback.getBroadcastItem(i).onSuccess(result, type, content);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			editUserInfoCallback.finishBroadcast();
		}

		// Result 0 saves the new group chat, its members and a notice built from the you_invite
		// string and the other members' names. Result 10 saves the chat and members with no
		// notice. Other results save nothing. The group callbacks hear every result.
		@Override
		public void onGroupCreated(int result, String groupid, String groupname,
				int createtime, int[] members) {
			if (result == 0) {
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				chat.setSelfid(userid);
				chat.setCreatorid(userid);
				chat.setContenttype(0);
				chat.setCreateTime(createtime);
				chatDAO.saveChat(chat);
				
				StringBuilder sb = new StringBuilder();
				sb.append(app.getResources().getString(R.string.you_invite));
				
				// 判断是否已经为成员，以便控制","符号
				int num = 0;
				// Every member is stored, the user included, but only others go into the notice,
				// and num places the commas. Example: members [5, 7, 9] with user 7 lists the
				// names of 5 and 9 separated by one comma.
				for (int i=0;i<members.length;i++) {
					int memberid = members[i];
					String username = orgDao.getEmployeeName(memberid);
					chatDAO.addChatMember(groupid, memberid, username);

					if (memberid != userid) {
						if (num != 0) {
							sb.append(",");
						}
						sb.append(username);
						num++;
					}
				}
				sb.append("加入了群聊");
				chatDAO.saveChatNotice(groupid, sb.toString(), userid, createtime);
				chatDAO.saveGroupTimespan(groupid, createtime);
				
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onChatArrived(groupid,
								sb.toString(), createtime, 0, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			} else if (result == 10) {
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				chat.setSelfid(userid);
				chat.setCreatorid(userid);
				chat.setContenttype(0);
				chat.setCreateTime(createtime);
				chatDAO.saveChat(chat);
				
				for (int i=0;i<members.length;i++) {
					int memberid = members[i];
					String username = orgDao.getEmployeeName(memberid);
					chatDAO.addChatMember(groupid, memberid, username);
				}
				chatDAO.saveGroupTimespan(groupid, createtime);
			}
			
			int n = groupChatCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					groupChatCallback.getBroadcastItem(i).onGroupCreated(result, groupid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			groupChatCallback.finishBroadcast();
		}

		// Handles the server notice that a group was created. The chat is updated or created, and
		// each member is stored inside one database transaction and asked for details. One notice
		// line is saved, merged with a member-edit notice when the timing allows, as described at
		// invitedNoticeMap.
		@Override
		public void onGroupCreateNotice(int createUserid,String groupid, String groupname, int createtime, int[] users) {
			boolean isExist = false;
			isExist = chatDAO.existChat(groupid, userid);
			
			if (isExist) {
				// 修改原来的Chat信息
				chatDAO.groupEdit(createUserid, userid, createtime, groupid, groupname, users);
			} else {
				// 生成新的Chat
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				chat.setSelfid(userid);
				chat.setCreatorid(createUserid);
				chat.setContenttype(0);
				chat.setCreateTime(createtime);
				chatDAO.saveChat(chat);
			}

			String username = null;
			StringBuilder sb = new StringBuilder();
			username = orgDao.getEmployeeName(createUserid);
			sb.append(username);
			sb.append(app.getResources().getString(R.string.group_chat_invite));
			
			StringBuilder memberSb = new StringBuilder();
			DatabaseHelper helper = DatabaseHelper.getInstance(ECloudApp.i());
			SQLiteDatabase db = helper.getWritableDatabase("DATABASE_PASSWORD");
			db.beginTransaction();
			// 判断是否已经为成员，以便控制","符号
			int num = 0;
			for (int i=0;i<users.length;i++) {
				int contactid = users[i];
				// getContactInfo(…, 0) sends one detail request per member and leaves updateuserid
				// set to the last member.
				getContactInfo(contactid, 0);
				username = orgDao.getEmployeeName(contactid);
				chatDAO.addChatMember(groupid, contactid, username);
				
				if (userid != contactid) {
					if (num != 0) {
						memberSb.append(",");
					}
					memberSb.append(username);
					num++;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			sb.append(memberSb);
			
			
			// If a member-edit notice came first for this group, its text is reused, followed by
			// the group_with_member string and the member list.
			String notice;
			if (invitedNoticeMap.containsKey(groupid)) {
				StringBuilder inviteSb = new StringBuilder(invitedNoticeMap.remove(groupid))
						.append(app.getResources().getString(R.string.group_with_member)).append(memberSb);
	
				notice = inviteSb.toString();
			} else {
				notice = sb.toString();
			}
			
			long msgID;
			int id = 0;
			// Within 500 ms of a member-edit notice, the notice it saved is rewritten with this
			// text. Otherwise a new notice is saved with the current time as its id. Example: an
			// edit at 10,000 ms and a create at 10,300 ms differ by 300, so the notice is updated.
			if (invitedIdNoticeMap.containsKey(groupid) && System.currentTimeMillis() - invokeEditTimeStamp < 500) {
				msgID = invitedIdNoticeMap.remove(groupid);
				chatDAO.updateChatNotice(msgID, groupid, userid, sb.toString(), createtime);
			} else {
				msgID = System.currentTimeMillis();
				id = chatDAO.saveChatNotice(groupid, notice, userid, createtime, msgID);
			}
			// The stored id is dropped on both paths, so it is used at most once.
			invitedIdNoticeMap.remove(groupid);
			// id is above 0 only when a new notice was saved here, and only then can a following
			// member-edit notice rewrite it.
			if (id > 0) {
				groupNoticeMap.put(groupid, msgID);
				invokeCreateTimeStamp = System.currentTimeMillis();
			}
			chatDAO.saveGroupTimespan(groupid, createtime);
			
			// Calltype 6 and calltype 3 with the new notice id refresh the current chat when it is
			// this group.
			if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
				callChatMessageCallback(6, groupid, 0, 0, 0, 0, "", 0, 0);
				callChatMessageCallback(3, groupid, 0, 0, 0, 0, "", 0, id);
			}
			
			int n = 0;
			try {
				n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onChatArrived(groupid,
								sb.toString(), createtime, 0, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (n > -1) {
					conversationCallback.finishBroadcast();
				}
			}
			
		}

		// Handles the answer to renaming a group. On result 0, the subject, fixed-group name and
		// group time are updated, a notice is saved and the conversation callbacks get the new
		// title. updateChatCallback hears every result.
		@Override
		public void onGroupEdit(int result, String groupid, String groupname,
				int moditime) {
			if (result == 0) {
				chatDAO.updateChatSubject(groupname, moditime, groupid, userid);
				orgDao.updateCommonGroupName(userid, groupid, groupname);
				chatDAO.saveGroupTimespan(groupid, moditime);
				StringBuilder sb = new StringBuilder();
				sb.append(app.getResources().getString(R.string.you_change_group_name));
				sb.append(groupname);
				
				int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid, moditime);
				if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
					callChatMessageCallback(3, groupid, 0, 0, 0, 0, "", 0, id);
					callChatMessageCallback(5, groupid, 0, 0, 0, 0, groupname, 0, 0);
				}
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onUpdateGroupTitle(groupid, groupname, sb.toString(), moditime, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
				
			}
			
			int m = updateChatCallback.beginBroadcast();
			for (int i = 0; i < m; i++) {
				try {
					updateChatCallback.getBroadcastItem(i).onGroupUpdate(result, groupid, groupname);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			updateChatCallback.finishBroadcast();
		}

		@Override
		public void onGroupEditNotice(String groupid, String groupname,
				int modiuser, int moditime) {

			boolean isExist = false;
			isExist = chatDAO.existChat(groupid, userid);

			if (isExist) {
				StringBuilder sb = new StringBuilder();
				// The user's own rename is written with a fixed pronoun instead of a looked-up
				// name.
				if (modiuser == userid) {
					sb.append("您");
				} else {
					String username = orgDao.getEmployeeName(modiuser);
					sb.append(username);
				}
				sb.append(app.getResources().getString(R.string.change_group_name));
				sb.append(groupname);
				int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid, moditime);
				chatDAO.updateChatSubject(groupname, moditime, groupid, userid);
				orgDao.updateCommonGroupName(userid, groupid, groupname);
				chatDAO.saveGroupTimespan(groupid, moditime);
				if (!TextUtils.isEmpty(currentChatId)) {
					if (currentChatId.equals(groupid)) {
						callChatMessageCallback(3, groupid, 0, 0,
								0, 0, "", 0, id);
						callChatMessageCallback(5, groupid, 0, 0, 0, 0, groupname, 0, 0);
					}
				}
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onUpdateGroupTitle(groupid, groupname, sb.toString(), moditime, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
				
			}
		}
		
		// Rebuilds a group from the server's group info. The member list is logged for any result.
		// On result 0 the chat, members and time are updated, and the creator is stored in YhbyDAO
		// with the message id onMessageReceive kept under this group id, or an empty string when
		// there is none. The conversation title is then refreshed.
		@Override
		public void onGroupInfoGet(int result, int createuserid,String groupid, String groupname, 
				int moditime, int[] users) {
			
			L.test("I am " + userid);
			L.test("create: " + createuserid);
			StringBuilder sb = new StringBuilder("Member:");
			for (int user : users) {
				sb.append(" ").append(user);
			}
			L.test(sb);
			
			if (result == 0) {
				DBLog.writeLoseMesage("CommunicationService onGroupInfoGet() success, groupname:" + groupname + ", users number:" + users.length);
				chatDAO.groupEdit(createuserid, userid, moditime, groupid, groupname, users);
				YhbyDAO.getInstance().saveYhbyMember(groupid, createuserid, mPrefs.getString(groupid+"", ""));
				chatDAO.saveGroupTimespan(groupid, moditime);
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onUpdateGroupTitle(groupid, groupname, "", 0, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			} else {
				DBLog.writeLoseMesage("CommunicationService onGroupInfoGet() not success, groupname:" + groupname);
			}
		}

		// Handles the answer to adding (type 0) or removing (other types) group members. Inside
		// the loop, userid names the member and shadows the field. After the loop, userid is the
		// field again, so the notice is saved for the logged-in user.
		@Override
		public void onGroupMemberEdit(int result, String groupid, int type,
				int createtime, int[] users) {
			if (result == 0) {
				StringBuilder sb = new StringBuilder();
				for (int i=0;i<users.length;i++) {

					int userid = users[i];
					String username = orgDao.getEmployeeName(userid);
					sb.append(username);
					if (i<users.length-1) {
						sb.append(",");
					}

					if (type == 0) {
						chatDAO.addChatMember(groupid, userid, username);
					} else {
						chatDAO.removeChatMember(groupid, userid);
					}
				}
				
				if (type == 0) {
					sb.insert(0, app.getResources().getString(R.string.you_invite));
					sb.append(app.getResources().getString(R.string.join_group_chat));
				} else {
					sb.insert(0, app.getResources().getString(R.string.nin_jiang));
					sb.append(app.getResources().getString(R.string.yi_chu_qun_liao));
				}
				int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid, createtime);
				if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
					callChatMessageCallback(3, groupid, 0, 0, 0, type, "", 0, id);
				}
				chatDAO.saveGroupTimespan(groupid, createtime);
				chatDAO.updateChatGroupTime(createtime, groupid, userid);
			}
			// Type 0 tells the group callbacks and type 1 the quit-group callbacks. Other types
			// tell no one.
			if (type == 0) {
				int n = groupChatCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						groupChatCallback.getBroadcastItem(i).onGroupMemberEdit(result, groupid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				groupChatCallback.finishBroadcast();
			} else if (type == 1) {
				int n = quitGroupCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						quitGroupCallback.getBroadcastItem(i).onRemoveMember(result, groupid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				quitGroupCallback.finishBroadcast();
			} 
		}

		// Handles a server notice of members added or removed. For a group not stored yet, the
		// first pass only builds notice text for onGroupCreateNotice. The second pass applies the
		// change and saves a notice, using a separate resource string for the user's own id.
		@Override
		public void onGroupMemberEditNotice(int createuserid,
				String groupid, int type, int createtime, int[] users) {
			boolean isExist = false;
			isExist = chatDAO.existChat(groupid, userid);
			StringBuilder sb;
			String username;
			String title;
			// Text kept for onGroupCreateNotice, which reuses it when that notice arrives for this
			// group.
			if (!isExist) {
				sb = new StringBuilder();
				if (createuserid == userid) {
					title = "您";
				} else {
					title = orgDao.getEmployeeName(createuserid);
				}
				for (int i=0;i<users.length;i++) {
					username = orgDao.getEmployeeName(users[i]);
					if (users[i] == app.getLoginInfo().getUserid()) {
						sb.append(app.getResources().getString(R.string.ni));
					} else {
						sb.append(username);
					}
					if (i<users.length-1) {
						sb.append(",");
					}
				}
				
				if (type == 0) {
					sb.insert(0, title + "邀请");
					sb.append("加入了群聊");
				}
				else {
					sb.insert(0, title + app.getResources().getString(R.string.jiang));
					sb.append(app.getResources().getString(R.string.yi_chu_qun_liao));
				}
				
				invitedNoticeMap.put(groupid, sb.toString());
			}
			
			chatDAO.saveGroupTimespan(groupid, createtime);
			chatDAO.updateChatGroupTime(createtime, groupid, userid);
			
			sb = new StringBuilder();
			if (createuserid == userid) {
				title = "您";
			} else {
				title = orgDao.getEmployeeName(createuserid);
			}
			for (int i=0;i<users.length;i++) {
				username = orgDao.getEmployeeName(users[i]);
				if (users[i] == app.getLoginInfo().getUserid()) {
					sb.append(app.getResources().getString(R.string.ni));
				} else {
					sb.append(username);
				}
				if (i<users.length-1) {
					sb.append(",");
				}
				
				if (type == 0) {
					chatDAO.addChatMember(groupid, users[i], username);
				} else {
					chatDAO.removeChatMember(groupid, users[i]);
					// When the user is removed, the chat and the group are marked with status 100,
					// and a current chat for this group is told through calltype 6.
					if (users[i] == userid) {
						chatDAO.updateChatType(userid, groupid, 100);
						orgDao.updateGroupDeleteStatus(groupid, userid, 100);
						
						// 自己被移出群聊，则更新聊天界面
						if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
							callChatMessageCallback(6, groupid, 0, 0, 0, 1, "", 0, 0);
						}
					}
				}
			}
			
			if (type == 0) {
				sb.insert(0, title + "邀请");
				sb.append("加入了群聊");
			} else {
				sb.insert(0, title + app.getResources().getString(R.string.jiang));
				sb.append(app.getResources().getString(R.string.yi_chu_qun_liao));
			}
			
			int id;
			// Only an add notice within 500 ms of a group-create notice rewrites that notice; for
			// example, a create at 20,000 ms and an add at 20,200 ms. Removals and late adds save
			// a new notice and remember its id for onGroupCreateNotice.
			if (groupNoticeMap.containsKey(groupid) && System.currentTimeMillis() - invokeCreateTimeStamp < 500 && type == 0) {
				id = chatDAO.updateChatNotice(groupNoticeMap.remove(groupid), groupid, userid, sb.toString(), createtime);
			} else {
				long msgId = System.currentTimeMillis();
				id = chatDAO.saveChatNotice(groupid, sb.toString(), userid, createtime, msgId);
				invitedIdNoticeMap.put(groupid, msgId);
			}
			// Set on every call, including when this notice rewrote an earlier one.
			invokeEditTimeStamp = System.currentTimeMillis();
			groupNoticeMap.remove(groupid);
			
			if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
				callChatMessageCallback(3, groupid, 0, 0, 0, 0, "", 0, id);
			}
			// In the background, the full group info is requested again.
			if (isBackground()) {
				getChatGroupInfo(groupid);
			}
			
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(groupid, sb.toString(), createtime, 0, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
			
		}

		// On success the chat and group are deleted and the conversation callbacks are told. The
		// quit callbacks hear the result only when this group is the current chat.
		@Override
		public void onQuitGroup(int result, String groupid) {
			if (result == 0) {
				chatDAO.deleteChat(groupid, userid);
				orgDao.deleteGGroup(groupid, userid);
				int n = conversationCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onGroupQuit(groupid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
            if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
                int n = quitGroupCallback.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        quitGroupCallback.getBroadcastItem(i).onQuitGroup(result, groupid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                quitGroupCallback.finishBroadcast();
            }
		}

		@Override
		public void onQuitGroupNotice(int contactid, int createtime,
				String groupid) {
			boolean isExist = false;
			isExist = chatDAO.existChat(groupid, userid);
			if (isExist) {
				// If the user left, the chat and group are removed, the list reloads and a current
				// chat for this group is closed through calltype 6. For someone else, a notice is
				// saved and that member is removed. Groups not stored locally are ignored.
				if (contactid == userid) {
					// 自己退出群聊
					chatDAO.deleteChat(groupid, userid);
					orgDao.deleteGGroup(groupid, userid);
					int n = conversationCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							conversationCallback.getBroadcastItem(i).onReload();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					conversationCallback.finishBroadcast();

					if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
						callChatMessageCallback(6, groupid, 0, 0, 0, 1, "", 0, 0);
					}

					n = conversationCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							conversationCallback.getBroadcastItem(i).onGroupQuit(groupid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					conversationCallback.finishBroadcast();

				} else {
					// 其他成员退出群聊
					StringBuilder sb = new StringBuilder();
					sb.append(orgDao.getEmployeeName(contactid));
					sb.append(app.getResources().getString(R.string.already_exit_group));
					int id = chatDAO.saveChatNotice(groupid, sb.toString(), userid, createtime);
					chatDAO.removeChatMember(groupid, contactid);
					if (!TextUtils.isEmpty(currentChatId) && currentChatId.equals(groupid)) {
						callChatMessageCallback(3, groupid, 0, 0, 0, 0, "", 0, id);
					}
					chatDAO.saveGroupTimespan(groupid, createtime);
				}
			}
		}

		@Override
		public void onScreenGroup(int result, String groupid) {
		}

		@Override
		public void onVirtualGroupDownload(String groupid, String groupname,
										   int timestamp, int[] users) {
			orgDao.updateVGroup(userid, groupid, groupname, users);
			// 固定组更新时间戳
			SharedPreferences.Editor editor = mPrefs.edit();
			// The fixed-group timestamp is stored with the user id as its preference key.
			editor.putInt(String.valueOf(userid), timestamp);
			editor.commit();
		}

		// Handles a downloaded employee record, only when JUST_IM is false and result is 0. The
		// record is saved as initialised. For the user's own record, login info takes the English
		// name, the user code and srvSelfinfoTime. An avatar download is queued when the server
		// avatar version is newer than the stored one and a downloader exists.
		@Override
		public void onEmployeeInfoDownload(int result, int updatealbum,
										   Employee employee) {
			if (!JUST_IM) {
				if (result == 0) {
					int seralbumtime = employee.getAlbumUpdateTime();// 服务器头像更新时间
					Log.i("CommunicationService", "获取用户详细信息--用户"+employee.getUsername()+"id="+employee.getUserid()+"时间戳为:"+seralbumtime);
					int localalbumtime = orgDao.getAlbumUpdateTime(employee.getUserid());
					employee.setInitialize(1);
					orgDao.updateEmployee(employee);
					if (employee.getUserid() == app.getLoginInfo().getUserid()) {
						app.getLoginInfo().setUsername_en(employee.getUsernameEn());
                        app.getLoginInfo().setUsercode(employee.getUsercode());
                        app.getLoginInfo().setinfotime_self(srvSelfinfoTime);
                        orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
					}
					//本地头像时间戳小于服务器的时间戳，重新下载头像
					if (seralbumtime > localalbumtime) {
						if (albumDownLoadManager != null) {
							albumDownLoadManager.addDownload(employee);
						}
					}
					// Only the contact last requested with getContactInfo(…, 0) triggers the
					// contact-info callbacks, and their RemoteExceptions are ignored.
					if (updateuserid == employee.getUserid()) {
						int n = contactInfoCallback.beginBroadcast();
						for (int i = 0; i < n; i++) {
							try {
								contactInfoCallback.getBroadcastItem(i).onGetContactInfo(1);
							} catch (RemoteException e) {
							}
						}
						contactInfoCallback.finishBroadcast();
					}
				}
			}

		}

		// Type 15 carries an avatar version as decimal text, which parseInt requires. The server
		// version is saved first, the download runs on a new thread, and the local version is
		// stored only when the download succeeds. Other types update one contact field.
		@Override
		public void onUserInfoEditNotice(int contactid, int type,
				String content) {
			//服务器广播:type-信息类型;content-信息内容;contactid-用户ID
			if (type == 15){
				if (!TextUtils.isEmpty(content)) {
					orgDao.saveSerAlbumUpdateTime(contactid, Integer.parseInt(content));
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							AlbumDownLoad albumDownLoad = new AlbumDownLoad(app.getApplicationContext());
							boolean isDone = albumDownLoad.download(userid,contactid,1);
							if (isDone){
								orgDao.saveAlbumUpdateTime(contactid,Integer.parseInt(content));
							}
						}
					});
					t.start();
				}
			}else {
				orgDao.updateContactInfo(type, content, contactid);
			}
		}
		// Applies a batch of online-status changes. Robots are skipped, and every other user's
		// status is stored. A special-list user whose hide type hides status leaves the department
		// online sets unchanged. Other users are added to each department's online set for online
		// types 1 and 2, and removed from it otherwise.
		@Override
		public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {
			Boolean isRobot = false;
			for (Integer key : userStatus.keySet()) {

				// 过滤机器人
				isRobot = false;
				for (RobotUser robot : ECloudApp.i().robotList) {
					if (key == robot.getUserId()) {
						isRobot = true;
						break;
					}
				}
				
				if (!isRobot) {
				
					UserStatus status = userStatus.get(key);
					app.setUserStatus(key, status);
					if (app.getSpecialUserList().containsKey(key)) {
						int hideType = app.getSpecialUserList().get(key);
						//人为隐藏
						if (!app.isStatusHidden(hideType)) {
							int[] depts = orgDao.getUserDeptNoHide(key);
							for (int deptid : depts) {
								//用户上线
								if (status.getOnLinetype() == 1 || status.getOnLinetype() == 2) {
									if (app.getDeptTreeMap().containsKey(deptid)) {
										app.getDeptTreeMap().get(deptid).getOnlineuser().add(key);
									}
								} else {
									if (app.getDeptTreeMap().containsKey(deptid)) {
										app.getDeptTreeMap().get(deptid).getOnlineuser().remove(key);
									}
								}
							}
						}
					} else {
						int[] depts = orgDao.getUserDeptNoHide(key);
						for (int deptid : depts) {
							//用户上线
							if (status.getOnLinetype() == 1 || status.getOnLinetype() == 2) {
								if (app.getDeptTreeMap().containsKey(deptid)) {
									app.getDeptTreeMap().get(deptid).getOnlineuser().add(key);
								}
							} else {
								if (app.getDeptTreeMap().containsKey(deptid)) {
									app.getDeptTreeMap().get(deptid).getOnlineuser().remove(key);
								}
							}
						}
					}
				}
			}

			// The full batch, robots included, goes to the conversation, status and chat callback
			// lists.
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onUserStatusChange(userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();

			n = userStatusCallback.beginBroadcast();
			
			for (int i = 0; i < n; i++) {
				try {
					userStatusCallback.getBroadcastItem(i).onUserStatusChange(userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			userStatusCallback.finishBroadcast();

			// Only this broadcast is wrapped in try/finally, so finishBroadcast runs even if an
			// unchecked exception escapes the loop.
			try {
				n = chatMessageCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						chatMessageCallback.getBroadcastItem(i).onUserStatusChange(userStatus);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				chatMessageCallback.finishBroadcast();
			}
		}

		// Same status handling for one page of a status pull. Page 0 also broadcasts the online
		// change and checks the special and white list versions.
		@Override
		public void onEmployeeStateGet(HashMap<Integer, UserStatus> userState, int currentPage) {
			Boolean isRobot = false;
			for (Integer userid : userState.keySet()) {
				
				// 过滤机器人
				isRobot = false;
				for (RobotUser robot : ECloudApp.i().robotList) {
					if (userid == robot.getUserId()) {
						isRobot = true;
						break;
					}
				}
				
				if (!isRobot) {
					UserStatus status = userState.get(userid);
					app.setUserStatus(userid, status);
					if (app.getSpecialUserList().containsKey(userid)) {
						int hideType = app.getSpecialUserList().get(userid);
						//人为隐藏
						if (!app.isStatusHidden(hideType)) {
							int[] depts = orgDao.getUserDeptNoHide(userid);
							for (int deptid : depts) {
								//用户上线
								if (status.getOnLinetype() == 1 || status.getOnLinetype() == 2) {
									if (app.getDeptTreeMap().containsKey(deptid)) {
										app.getDeptTreeMap().get(deptid).getOnlineuser().add(userid);
									}
								} else {
									if (app.getDeptTreeMap().containsKey(deptid)) {
										app.getDeptTreeMap().get(deptid).getOnlineuser().remove(userid);
									}
								}
							}
						}
					} else {
						int[] depts = orgDao.getUserDeptNoHide(userid);
						for (int deptid : depts) {
							//用户上线
							if (status.getOnLinetype() == 1 || status.getOnLinetype() == 2) {
								if (app.getDeptTreeMap().containsKey(deptid)) {
									app.getDeptTreeMap().get(deptid).getOnlineuser().add(userid);
								}
							} else {
								if (app.getDeptTreeMap().containsKey(deptid)) {
									app.getDeptTreeMap().get(deptid).getOnlineuser().remove(userid);
								}
							}
						}
					}
				}
			}
			if (currentPage == 0) {
				Intent intent = new Intent(
						"com.wanda.ecloud.im.online");
				sendBroadcast(intent);
				
				
				int specialTimeStamp = app.getLoginInfo().getSpecialTimeStamp();
				// 增加特殊列表判断
				int localspecialTimeStamp = mPrefs.getInt("special_time_stamp", 0);
				int localWhiteTimeStamp = mPrefs.getInt("white_time_stamp", 0);
				
				// Both stored versions are compared with the same login-info value, and if either
				// differs, Out0130 requests the lists with the user's departments and both local
				// versions. Example: server 5, local special 5 and local white 4 sends the
				// request.
				if (specialTimeStamp != localspecialTimeStamp
						|| specialTimeStamp != localWhiteTimeStamp) {
					// 主动请求更新
					int userid = app.getLoginInfo().getUserid();
					int[] deptids = OrganizationDAO.getInstance()
							.getUserDept(userid);
					Out0130 out0130 = new Out0130(userid, 1, deptids,
							localspecialTimeStamp, localWhiteTimeStamp, 1);
					messenger.send(out0130);
				}
			}

		}

		@Override
		public void exceptionCaught(int funNo, MessageNotSendException throwable) {
			// Only send failures for function 61 are handled. The chat message is marked with
			// status 2 and the chat callbacks get calltype 4. Other function numbers are ignored.
			if (funNo == 61) {
				Out0061 out0061 = (Out0061) throwable.getECloudMessage();
				chatDAO.updateSendStatus(String.valueOf(out0061.getLocalmsgid()), 2);
				callChatMessageCallback(4, "", 0, 0, 0, 0, "", 0, 0);
			}
		}

		@Override
		public void onCreatSchedule(int result, String scheduleId, int operType) {
			int n = publishScheduleCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					publishScheduleCallback.getBroadcastItem(i).onPublisSchedule(result, scheduleId, operType);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			publishScheduleCallback.finishBroadcast();

		}

		// Stores a created or changed schedule with its members, shows a notification and tells
		// the schedule callbacks. The creator's own schedules are saved as read.
		@Override
		public void onCreatScheduleNotice(ScheduleModel model) {
			String creatorName = orgDao.getEmployeeName(model.getCreatorId());
			model.setCreatorName(creatorName);
			model.setSelfId(userid);
			if (model.getCreatorId()==userid) {
				model.setReadFlag(1);
			} else {
				model.setReadFlag(0);
			}
			// The value returned by saveSchedule is used as the PendingIntent request code, so
			// schedules with different codes keep separate intents.
			int resCode = ScheduleDAO.getInstance().saveSchedule(model);
			for (int i = 0; i < model.getUsers().length; i++) {
				int userid = model.getUsers()[i];
				String username = orgDao.getEmployeeName(userid);
				ScheduleDAO.getInstance().saveScheduleMember(model.getScheduleId(), userid, username);
			}

			// 当前在日程界面时通知不设置跳转界面
			boolean in_schedule_screen = mPrefs.getBoolean("in_schedule_screen", false);
			
			// 通知的title
			String title ;
			if (model.getOperType() == 1) {
				title = creatorName + "创建了新日程";
			} else {
				title = creatorName + "修改了日程";
			}
			// 通知的内容
			String content = "标题:" + model.getTitle();
			Intent intent = new Intent();
			// On the schedule screen the intent has no target class. Otherwise it targets
			// ScheduleListActivity with a unique action taken from the current time, so it never
			// matches an earlier pending intent.
			if (!in_schedule_screen) {
				Class<? extends Activity> mClass;
				mClass = ScheduleListActivity.class;
				intent.setClass(ECloudApp.i(), mClass);
				intent.setAction(Long.toString(System.currentTimeMillis()));
			}
			
			// 把开始时间设定为返回的时间
			Calendar cal = Calendar.getInstance();
			// The start time is in seconds, and Calendar months are zero-based, so a start in
			// March passes month 2.
			cal.setTimeInMillis(model.getStarttime() * 1000L);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			
			PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp.i(), resCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notification = new NotificationCompat.Builder(ECloudApp.i()).setSmallIcon(
					R.drawable.notify_newmessage).setTicker("日程助手").setWhen(
					System.currentTimeMillis()).setContentTitle(title).setContentText(content).setContentIntent(contextIntent)
							.build();

			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Id 100 is cancelled before notifying, so each schedule notice replaces the previous
			// one and plays its sound again.
			mNotiManager.cancel(100);
			mNotiManager.notify(100, notification);

			int n = scheduleNoticeCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduleNoticeCallback.getBroadcastItem(i).onScheduleNotice(model.getScheduleId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduleNoticeCallback.finishBroadcast();
		}

		@Override
		public void onPlatformScheduleMessageNotice(String message) {
			System.out.println(" 收到日程消息 ： " + message);
		}

		@Override
		public void onDeleteSchedule(int result, String scheduleId) {
			if (result == 0) {
				ScheduleDAO.getInstance().deleteSchedule(scheduleId.trim(), userid);
				ScheduleDAO.getInstance().deleteScheduleMember(scheduleId.trim(), userid);
			}

			int n = scheduledeleteCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduledeleteCallback.getBroadcastItem(i).onDelete(result, scheduleId);;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduledeleteCallback.finishBroadcast();
		}

		@Override
		public void onDeleteScheduleNotice(int creatorid, String scheduleId, String groupid) {
			// The schedule is read before it is deleted, because its title is needed for the
			// notification, which uses id 110 and an empty intent.
			ScheduleModel model = ScheduleDAO.getInstance().queryScheduleByID(scheduleId, userid);
			ScheduleDAO.getInstance().deleteSchedule(scheduleId, userid);
			ScheduleDAO.getInstance().deleteScheduleMember(scheduleId, userid);
			
			String creatorName = orgDao.getEmployeeName(creatorid);
			// 通知的title
			String title = creatorName + "删除了日程";
			// 通知的内容
			String content = "标题:" + model.getTitle();
			PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp.i(), 0,
					new Intent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new NotificationCompat.Builder(ECloudApp.i()).setSmallIcon(
					R.drawable.notify_newmessage).setTicker("日程助手").setWhen(
					System.currentTimeMillis()).setContentTitle(title).setContentText(content).setContentIntent(contextIntent)
							.build();
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotiManager.cancel(110);
			mNotiManager.notify(110, notification);
			
			int n = scheduleNoticeCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduleNoticeCallback.getBroadcastItem(i).onScheduleDeleteNotice(scheduleId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduleNoticeCallback.finishBroadcast();
		}

		// Saves a platform message, tells the platform callbacks, updates the conversation row and
		// notifies. The pid compared below has its own chat row with the platform title. Every
		// other platform shares one row titled with the fixed label, and its content is prefixed
		// with the platform title.
		@Override
		public void onPlatformMessageNotice(PlatformMessage message) {
			// 保存微平台消息
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			long id = platFormDao.savePlatformChat(message, userid);

			// 通知WX界面刷新
			int n = platformMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					platformMessageCallback.getBroadcastItem(i).onPlatformMessageNotice(message.getFromuser(), id);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			platformMessageCallback.finishBroadcast();
			// 更新最新消息

			Platform platform = platFormDao.getServivce(Integer.valueOf(message.getFromuser()));
			
			// 引入服务号兼容
			String chatid = "0000000000000000000";
			String content = message.getTitle();
			String title = platform.getTitle();
			//服务号"1387201386"
			if (platform.getPid() == Integer.valueOf("1387201386")) {
				chatid = "1387201386";
			} else {
				// 服务号样式：title + message.getTitle()
				content = platform.getTitle() + ":" + message.getTitle();
				title = "服务号";
			}
			// Writes title, time and content into the conversation row for chatid.
			chatDAO.updateWXChat(chatid, title, message.getCreatetime(), content, userid);

			n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(chatid, content,
							message.getCreatetime(), 0, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
			
			getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);

			StringBuilder notificationName = new StringBuilder();
			notificationName.append(platform.getTitle());
			notificationName.append(":");
			notificationName.append(message.getTitle());

			String contentText;
			String contentTitle;
			int msgCount = chatDAO.getUnreadCount(chatid, userid);
			int totalCount = chatDAO.getUnreaderMessageCount(String.valueOf(userid));
			int contactCount = chatDAO.getContactCountWithUnReadMsg(userid);
			if (contactCount > 1 && totalCount > 1) {
				contentText = app.getResources().getString(R.string.have) + contactCount + app.getResources().getString(R.string.contact_send_you) + totalCount + app.getResources().getString(R.string.new_message);
				contentTitle = getApplication().getString(R.string.app_name);
			} else if (msgCount > 1) {
				contentText = msgCount + ECloudApp.i().getResources().getString(R.string.new_message);
				contentTitle = platform.getTitle();
			} else {
				contentText = message.getTitle();
				contentTitle = platform.getTitle();
			}
			
			// 启动首页
			Intent intent = new Intent();
			Class<? extends Activity> mClass;
			// Same rules as for broadcasts: the platform chat opens when an activity is alive and
			// only one contact has unread messages, and the launch activity on tab 2 opens
			// otherwise.
			if (ECloudApp.activityList.size() > 0 && contactCount == 1) {
				mClass = PlatformChatActivity.class;
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("pid", platform.getPid());
				intent.putExtra("subject", platform.getTitle());
				intent.putExtra("desc", platform.getDesc());
				intent.putExtra("imagePath", platform.getImgpath());
			} else {
				mClass = IMManager.getInstance().getOALaunchActivity();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab",2);
			}
			intent.setClass(getApplicationContext(), mClass);
			PendingIntent contextIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			showNotification(contextIntent, notificationName.toString(), contentTitle, contentText);
		}

		@Override
		public void onPlatformMessageRsp(int transactionid) {
			// 微平台消息集合回复
			int n = platformMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					platformMessageCallback.getBroadcastItem(i).onPlatformMessageRsp(transactionid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			platformMessageCallback.finishBroadcast();
		}

		// Saves the platform list and stores the sync sequence under userid + "_p", for example
		// "42_p" for user 42.
		@Override
		public void onPlatformSync(int sequence,
				ArrayList<Platform> platforms) {
			// 微平台同步
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			// 保存本地Platform
			platFormDao.savePlatform(userid, platforms);
			// 保存同步序号
			mPrefs.edit().putInt(userid + "_p", sequence).commit();
		}

		// Handles a platform group creation. groupid needs at least 11 characters. The first 11
		// form the platform chat id and characters 1 to 10 the platform id; for example,
		// "P1234567890x" gives chat "P1234567890" and pid "1234567890". The group chat gets group
		// type 4 with the platform id as creator, and the platform chat row gets group type 1.
		@Override
		public void onPlatGroupCreateNotice(int createUserid, String groupid,
				String groupname, int createtime, int[] users) {
			PlatFormDao platformDao = PlatFormDao.getInstance();
			String chatid = groupid.substring(0, 11);
			String pid = groupid.substring(1, 11);
			String subject = platformDao.getTitleByID(Integer.valueOf(pid));
			
			boolean isExist = false;
			isExist = chatDAO.existChat(groupid, userid);

			if (isExist) {
				// 修改原来的Chat信息
				chatDAO.groupEdit(Integer.valueOf(pid), userid, createtime, groupid, groupname, users);
			} else {
				// 生成新的Chat
				ChatModel chat = new ChatModel();
				chat.setChatid(groupid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(groupname);
				chat.setContent("");
				chat.setGrouptype(4);
				chat.setSelfid(userid);
				chat.setCreatorid(Integer.valueOf(pid));
				chat.setContenttype(0);
				chatDAO.saveChat(chat);
			}
			// 保存成员加入的通知，并更新服务号会话
			StringBuilder sb = new StringBuilder();
			for (int i=0;i<users.length;i++) {
				String username = orgDao.getEmployeeName(users[i]);
				chatDAO.addChatMember(groupid, users[i], username);
				sb.append(username);
				if (i != users.length - 1) {
					sb.append(",");
				}
			}
			sb.append(app.getResources().getString(R.string.jia_ru_le)).append(subject).append(app.getResources().getString(R.string.group_chat));
			chatDAO.saveChatNotice(groupid, sb.toString(), userid, createtime);

			// The creation time is stored with the group id itself as the preference key.
			mPrefs.edit().putInt(groupid, createtime).commit();

			// The platform chat row takes the join notice as its content, and is created with the
			// platform title if missing.
			if (chatDAO.existChat(chatid, userid)) {
				chatDAO.updateChat(sb.toString(), createtime, chatid, 0, userid);
			} else {
				// 生成新的Chat
				ChatModel chat = new ChatModel();
				chat.setChatid(chatid);
				chat.setChattime(createtime);
				chat.setChattype(1);
				chat.setSubject(subject);
				chat.setContent(sb.toString());
				chat.setGrouptype(1);
				chat.setSelfid(userid);
				chat.setCreatorid(userid);
				chat.setContenttype(0);
				chatDAO.saveChat(chat);
			}
			
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onReload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		@Override
		public void onCompLastTimeNotice(int compid, int dtimestamp,
										 int dutimestamp, int utimestamp, int vgutimestamp) {
		}

		@Override
		public void onUpdateUserRank(int currentPage, ArrayList<UserRank> list) {
			orgDao.updateRank(list, companyid);
			if (currentPage == 0) {
				// The version is saved only when currentPage is 0.
				mPrefs.edit().putInt("ranktimestamp", srvranktimestamp).commit();
			}
		}

		@Override
		public void onUpdateUserWork(int currentPage, ArrayList<UserWork> list) {
			orgDao.updateWork(list, companyid);
			if (currentPage == 0) {
				mPrefs.edit().putInt("worktimestamp", srvworktimestamp).commit();
			}
		}

		@Override
		public void onUpdateUserRegion(int currentPage,
									   ArrayList<UserRegion> list) {
			orgDao.updateRegion(list, companyid);
			if (currentPage == 0) {
				mPrefs.edit().putInt("regiontimestamp", srvregiontimestamp)
						.commit();
			}
		}

		@Override
		public void onMessageReadSent(int result, long msgid) {
		}

		@Override
		public void onSpecialListGet(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialMemberModels, List<WhiteMemberModel> whiteMemberModels) {

		}

		// Applies changes to the special and white lists. The ack Out0133 goes out first, and then
		// both versions are stored. The white list is first checked for the user's own removal
		// (operType 3). White entries are then saved or deleted, then special entries, and both
		// loops update visibility through updateSpecialOrg.
		@Override
		public void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList, List<WhiteMemberModel> whiteList, long messageid) {

			Out0133 out0133 = new Out0133(messageid, userid, 0);
			messenger.send(out0133);

			// 保存特殊列表时间戳
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("special_time_stamp", timeStamp);
			editor.putInt("white_time_stamp", whiteTimeStamp);
			editor.commit();

			OrganizationDAO dao = OrganizationDAO.getInstance();
			// isSpecialWhite: 多次操作，需要统一判断, 不在白名单，取消隐身
			boolean isSpecialWhite = true;// 表示在白名单中
			// 先判断当前用户是否被移出白名单
			if (whiteList.size() > 0) {
				for (WhiteMemberModel white : whiteList) {
					// 判断被操作用户为当前用户
					if (white.getWhiteId() == userid && white.getOperType() == 3) {
						isSpecialWhite = false; // 标识为不在白名单
					}
				}
			}

			// 判断白名单
			for (WhiteMemberModel white : whiteList) {
				// For a removed white entry, the special's hide type is read before the entry is
				// deleted. Added entries pass hide type 0.
				int hidetype = 0;
				if (white.getOperType() == 3) {
					// 删除白名单
					hidetype = dao.getSpecialHideType(white.getSpecialId());
					dao.deleteSpecialWhite(white.getSpecialId(), white.getWhiteId());
				} else {
					// 添加白名单
					dao.saveSpecialWhite(white.getSpecialId(), white.getWhiteId());
				}

				// 更新组织和特殊列表中的人
				updateSpecialOrg(white.getIdType(), white.getSpecialId(), hidetype);

				Log.i("CommunicationService", "白名单变更: " + white.toString());
			}

			// 判断特殊
			for (SpecialMemberModel special : specialList) {
				int hideType = 0;
				// 判断操作类型,3:删除
				if (special.getOperType() == 3) {
					// 删除特殊列表
					dao.deleteSpecialHideType(special.getSpecialId());
				} else {
					// 先判断是否在权限字段上有权限,二者同时为真才可以
					boolean isOnlyWhite = (dao.isInWhiteList(special.getSpecialId(), userid) && isSpecialWhite);
					// Users still in the white list for this special see it with hide type 0, but
					// the special's own hide type is what gets saved.
					if (isOnlyWhite) {
						hideType = 0;
					} else {
						hideType = special.getHideType();
					}
					// 添加。修改特殊列表
					dao.saveSpecialHideType(special.getSpecialId(), special.getHideType(), special.getIdType());
				}

				// 更新组织和特殊列表中的人
				updateSpecialOrg(special.getIdType(), special.getSpecialId(), hideType);
				// 删除用户的特殊设置：恢复为所在部门的隐藏类型
				if (special.getOperType() == 3 && special.getIdType() == 0) {
					// Removing a user's special setting restores the hide type of the user's first
					// department, so the user must belong to at least one.
					int[] deptIds = dao.getUserDept(special.getSpecialId());
					int hidetype = dao.getDeptHideType(deptIds[0]);
					dao.updateDeptUserHideType(special.getSpecialId(), hidetype);
				}
			}

			// 重新标记组织数中人员的隐藏状态（针对在线与否状态）
			orgDao.loadDeptUserCount(app.getDeptTreeMap());
			// 重新标记人员隐藏状态（针对在线与否状态）
			orgDao.getSpecialUserList(app.getSpecialUserList());

			// 更新会话列表
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onReload();;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		@Override
		public void onFixedGroupCreated(int creatId, String groupId, String groupName
				, String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList) {
			// After each created group, the fixed-group version from the login reply is stored.
			orgDao.createFixedGroup(creatId, groupId, groupName, groupNotice, creatTime, userNum, userList);
			// 固定组更新时间戳
			app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
			orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
		}

		@Override
		public void onSuperFixedGroupCreated(int creatId, String groupId, String groupName,
				String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList,
				int totalPage, int currentPage) {
			orgDao.createSuperFixedGroup(creatId, groupId, groupName, groupNotice, creatTime, userNum, userList, totalPage, currentPage);

			int dbNum = orgDao.getFixGroupMemberSum(groupId);
			// Pages arrive one by one. The version advances only once the stored members reach
			// userNum; otherwise it is set back to the local value, so the next login asks again.
			// Example: 250 of 300 members stored keeps the local version.
			if (dbNum >= userNum) {
				// 固定组更新时间戳
				app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				DBLog.writeLoseMesage("onSuperFixedGroupCreated()"+" 更新时间戳 for sum:" + userNum + ",trueNum:" + dbNum);
			} else {
				app.getLoginInfo().setvgrouptime(lclfixgrouptimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
			}
		}

		@Override
		public void onFixedGroupMemberChange(int modiftId, int modiftTime, int operType
				, String groupId, int userNum, ArrayList<HashMap<String, Integer>> userList) {
			orgDao.changeFixedGroupMember(modiftId, modiftTime, operType, groupId, userNum, userList);
		}

		@Override
		public void onFixedGroupDelete(int deleteId, int deleteTime, String groupId) {
			orgDao.deleteFixedGroup(deleteId, deleteTime, groupId);
		}

		@Override
		public void onFxedGroupNameChange(int modiftId, int modiftTime, String groupId, String groupName) {
			orgDao.updateFixedGroup(modiftId, modiftTime, groupId, groupName, null);
		}

		@Override
		public void onFxedGroupNoticeChange(int modiftId, int modiftTime, String groupId, String groupNotice) {
			orgDao.updateFixedGroup(modiftId, modiftTime, groupId, null, groupNotice);
		}

		@Override
		public void onUserRelogin(int userid, int loginType) {
			Log.i("CommunicationService", "接收到重登录响应userid="+userid+"=======loginType="+loginType);
			// Clearing mStarted stops keepAlive() and reconnects from acting before the
			// repeat-login broadcast goes out.
			mStarted = false;
			mPrefs.edit().putBoolean("userRelogin", false).commit();

			Intent intent = new Intent(
					"com.ralnozo.ecloud.login.repeat");
			getApplication().sendBroadcast(intent);
		}

		@Override
		public void onAlbumChangeList(int result,HashMap<Integer, Integer> changeList, boolean end) {
			Iterator<Map.Entry<Integer, Integer>> iter = changeList.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Integer> entry = iter.next();
				Integer userid = entry.getKey();
				Integer changeType = entry.getValue();
				Log.i("CommunicationService", "头像更新===userid:"+userid+"-----changeType:"+changeType);
			}
			// Each entry is only logged here; albumChangeListSync, created in
			// handleAlbumChangeList, takes the changes.
			albumChangeListSync.syncAlbum(changeList, end);
		}

		@Override
		public void onRoamDataEditAck(int mResult) {
			int n = roamDataEditCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					roamDataEditCallback.getBroadcastItem(i).onEdited(mResult);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			roamDataEditCallback.finishBroadcast();
		}
		
		@Override
		public void onContactsAck(int result, ContactAck contactAck) {
			if (result != 0) {
				DBLog.writeLoseMesage("onContactsAck() failed");
			} else {
				// Requests the first stage flagged in message106, each with its local version:
				// departments, else employee-departments, else users.
				if (message106.getTypeDept() == 1) {
					Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
							
					messenger.send(out0037);
				} else if (message106.getTypeDeptUser() == 1) {
					Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
							
					messenger.send(out0043);
				} else if (message106.getTypeUser() == 1) {
					Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
							
					messenger.send(out0041);
				}
			}
		}

		// Acts only when the forbidden id is the logged-in user's.
		@Override
		public void onForbidden(int userid) {
			if (userid == ECloudApp.i().getLoginInfo().getUserid()) {
				DBLog.writeLoseMesage("onForbidden() 账户已被禁用");
				ECloudApp.i().setConnect(false);
				mPrefs.edit().putBoolean("userRelogin", false).commit();
				ECloudApp.i().clearUserLogintype();
				DBLog.writeLoseMesage("onForbidden() 账户已被禁用 ECloudApp.i().getForbidden() = " + ECloudApp.i().isForbidden());
				if (!isConnectivityUnregister) {
					unregisterReceiver(mConnectivityChanged);
				}
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;
				disconnect();

				Intent intent = new Intent(
						"com.wanda.ecloud.im.disconnect");
				sendBroadcast(intent);
			}
		}

		// Only the timestamp is put into the broadcast.
		@Override
		public void onEntireUpdate(int timeStamp, int updateType, int countBack) {
			// 发送全量更新通知广播
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.entireupdate.notice");
			intent.putExtra("timeStamp", timeStamp);
			sendBroadcast(intent);
		}
	};

	/**
	 * Returns the binder created in onCreate to every client.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i("CommunicationService", "CommunicationService onBind"); 
		return communicationBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("CommunicationService", "CommunicationService onUnbind"); 
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		aliveIntent.setClass(this, CommunicationService.class);
		aliveIntent.setAction("com.wanda.ecloud.communication.KEEP_ALIVE");
		app = ECloudApp.i();
		mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Every preference in this class lives in this one file, named by the packagename
		// resource.
		mPrefs = getSharedPreferences(app.getResources().getString(
				R.string.packagename), Context.MODE_PRIVATE);
		
		mNotiManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// mobileVision is still "" at this point, so this always takes the alarm branch and
		// cancels any repeating keep-alive alarm left by an earlier run of the process.
		stopKeepAlives();
		// 初始化RSA公私钥
		RsaUtils rsaUtils = new RsaUtils(this);
		rsaUtils.initRsa();
		// The messenger is tied to eCloudEventAdapter here, so server events reach the handlers
		// from the start.
		messenger = new ECloudMessenger();
		messenger.setCommunicationEvent(eCloudEventAdapter);
		
		communicationBinder = new CommunicationBinder(this);
		
		// Login state is restored from preferences, so a START_STICKY restart continues in the
		// same mode.
		mStarted = mPrefs.getBoolean("started", false);
		isBackground = mPrefs.getBoolean("Background", false);
		app.setRepeatLogin(mPrefs.getBoolean("repeatlogin", false));
		chatDAO = ChatDAO.getInstance();
		orgDao = OrganizationDAO.getInstance();
		mobileVision = android.os.Build.MODEL;

		serviceinevent = this;
		
		// The reconnect scheduler starts before any login, so notifyConnect calls from the
		// receivers and handlers always have a running scheduler.
		scheduleReconnect = new ScheduleReconnect(this);
		scheduleReconnect.start();
		
		receiveChatMessage = new ReceiveChatMessage(this);
		
		// Both queues must exist before any send method or onLogin uses them.
		out0061Queue = new LinkedHashMap<Long, Out0061>();
		out0069Queue = new LinkedHashMap<Long, Out0069>();
		if (mStarted) {
			
			stopKeepAlives();

		}
		
		// Both receivers are registered here. onDestroy unregisters them, and the connectivity
		// receiver only if that has not happened already.
		registerReceiver(mConnectivityChanged, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
 		
 		registerReceiver(mHuaweiTokenReceiver, new IntentFilter(
				"com.wanda.ecloud.im.huaweitoken"));
		
		Log.i("CommunicationService", "CommunicationService onCreate"); 
	
		DBLog.writeLoseMesage("CommunicationService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		isServiceRuning = true;
		// START_STICKY restarts may deliver a null intent; the service then just keeps running
		// with no action.
		if (intent == null)
			return Service.START_STICKY;
		String action = intent.getAction();
		if(TextUtils.isEmpty(action))
			return Service.START_STICKY;
		// This action is what the repeating alarm from startKeepAlives delivers.
		if (action.equals("com.wanda.ecloud.communication.KEEP_ALIVE")) {//发送心跳使用，也可能是闹钟启动
			keepAlive();
		} else if (action
				.equals("com.wanda.ecloud.communication.STOP")) {
			// STOP logs out, which stops the messenger on its own thread, and then stops the
			// service.
			DBLog.writeLoseMesage("onStartCommand:执行logout方法");
			logout();
			stopSelf();
		} else if (action
				.equals("com.wanda.ecloud.communication.FOREGROUND")) {//在后台运行
			// The preference keeps the flag across service restarts, and onCreate reads it back.
			isBackground = true;
			mPrefs.edit().putBoolean("Background", true).commit();

		} else if (action
				.equals("com.wanda.ecloud.communication.BACKGROUND")) {//在前段运行
			isBackground = false;
			mPrefs.edit().putBoolean("Background", false).commit();
			mNotiManager.cancel(R.string.app_name);
			boolean isShowSysIcon = mPrefs.getBoolean("showIcon",
					true);
			// stopForeground(true) is called only when "showIcon" is true, which is also its
			// default.
			if (isShowSysIcon) {
				this.stopForeground(true);
			}
			if (mStarted) {
				// Seconds since onLineIntervalTime; e.g. 700000 ms gives 700, which is over 10 *
				// 60 = 600, so the mark is reset to now.
				int delayTime = (int) ((System.currentTimeMillis() - onLineIntervalTime) / 1000);
				if (delayTime > 10 * 60) {// 10分钟没在线
					onLineIntervalTime = System.currentTimeMillis();
				}
			}
		}else if(action.equals("com.wanda.ecloud.im.downloadapp")){
			//新开一个手机浏览器进行下载

				SharedPreferences prefs = getSharedPreferences(app.getResources().getString(
						R.string.packagename), Context.MODE_PRIVATE);
				String upgradeUrl;
				// The version URL held by the app wins; the stored "upgradeurl" is used only when
				// that is empty.
				if(TextUtils.isEmpty(ECloudApp.i().getOptVersionURL()))
				{
					upgradeUrl = prefs.getString("upgradeurl", "");
				}
				else
				{
					upgradeUrl = ECloudApp.i().getOptVersionURL();
				}				
				Log.i("ln", "communicationservice.upgradleurl:"+upgradeUrl);

				Intent sysIntent=new Intent();  
				sysIntent.setAction(Intent.ACTION_VIEW);  
				Uri content_url = Uri.parse(upgradeUrl);  
				sysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sysIntent.setData(content_url);  
				startActivity(sysIntent);  
		}

		return Service.START_STICKY;
	}
  
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("CommunicationService", "CommunicationService onDestroy"); 
		Log.i("CommunicationService", "服务已停止");  
		DBLog.writeLoseMesage("服务已经停止");
		// All notifications, including a foreground one, are removed first.
		mNotiManager.cancelAll();
		stopKeepAlives();
		// The receiver may already have been unregistered in reconnectIfNecessary() on a forced
		// upgrade; unregistering it twice throws IllegalArgumentException.
		if(!isConnectivityUnregister)
		{
			unregisterReceiver(mConnectivityChanged);		
		}
		unregisterReceiver(mHuaweiTokenReceiver);		
		// The repeat-login flag and share path are reset, so the next start of the service begins
		// without them.
		mPrefs.edit().putBoolean("repeatlogin", false).commit();
		mPrefs.edit().putString("sharePath","").commit();
		mStarted = false;
		userid = 0;
		if(scheduleReconnect != null)
		{
			scheduleReconnect.stopSchedule();
		}
		// The whole process is ended here, so every cleanup step has to come before this line.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	/**
	 * Tears down the current link and, while logged in, starts a new one to the address from
	 * ECloudMessengerFactory and resends the stored login. Returns true only when Out0021 went
	 * out. It returns false when not logged in, when the factory fails to initialise, on a forced
	 * upgrade, or when the messenger fails to start.
	 */
	public boolean reconnectIfNecessary() {
		boolean ret = false;
		if (mStarted) {
			// The old connection and keep-alives are torn down first, so a restart never runs next
			// to a live one.
			disconnect();
			Log.i("CommunicationService", "Connecting...");
		
			messengerFactory = ECloudMessengerFactory.getInstance();
			boolean ok = messengerFactory.initService(this);
			if(ok)
			{
				// On a forced upgrade, connectivity changes stop triggering reconnects and pending
				// reconnects are cancelled, so the caller gets false.
				if(ECloudApp.i().isNeedUpgrade())
				{
					try
					{
						// Wrapped because the receiver may already be unregistered; the flag below
						// tells onDestroy() not to unregister it again.
						unregisterReceiver(mConnectivityChanged);
					}
					catch(Exception exception){}
					scheduleReconnect.notifyCancelConnect();
					isConnectivityUnregister = true;
					Log.i("CommunicationService", "需要强制升级，不进行重连");
					return false;
				}
				String serviceip = messengerFactory.getServiceip();
				int serviceport = messengerFactory.getServiceport();
				SharedPreferences settings = app.getSharedPreferences(
						app.getResources().getString(R.string.packagename),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Stored for login(), which reads serviceip and serviceport back from the same
				// preferences.
				editor.putString("serviceip", messengerFactory.getServiceip());
				editor.putInt("serviceport", messengerFactory.getServiceport());
				editor.putString("version", messengerFactory.getUpgradeVer());
				editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
				editor.commit();
				if(messenger == null)
				{
					messenger = new ECloudMessenger();
					messenger.setCommunicationEvent(eCloudEventAdapter);
				}
				// The login uses the credentials held in login info, not ones passed in by a
				// caller.
				boolean isStart = messenger.start(serviceip, serviceport);
				if(isStart)
				{
						Out0021 out0021 = new Out0021(
								app.getLoginInfo().getLoginName(), app
										.getLoginInfo().getLoginPassword(), app.getCurrentVersion());
						messenger.send(out0021);
						DBLog.writeLoseMesage("reconnectIfNecessary() 已发送重新登录请求");
						ret = true;
				}
				else
				{
					DBLog.writeLoseMesage("reconnectIfNecessary() messenger.start()失败");
				}
			}
			else
			{
				DBLog.writeLoseMesage("reconnectIfNecessary() messengerFactory.initService()失败");
			}
		}
		return ret;
	}
	public boolean isBackground()
	{
		return isBackground;
	}
	/**
	 * Keep-alives stop before the messenger is stopped, so no heartbeat is sent into a closing
	 * link. The messenger object is kept, so the next start reuses it.
	 */
	private synchronized void disconnect() {
		stopKeepAlives();
		if(messenger != null)
		{
			messenger.stop();
		}
		Log.i("CommunicationService", "service disconnect..");
	}

	public synchronized void keepAlive() {
		DBLog.writeLoseMesage("enter keepAlive() 进入心跳发送");
		if(messenger == null)
		{
			DBLog.writeLoseMesage("enter keepAlive(), messenger == null");
		}
		else if(mStarted)
		{
			if(out0027 != null)
			{
				messenger.send(out0027);
			}
			else
			{
				DBLog.writeLoseMesage("enter keepAlive(), out0027 == null");
			}
			// A new Out0083 goes out with every heartbeat; checkTime() sends the same packet.
			Out0083 out0083 = new Out0083();
			messenger.send(out0083);
			//通过时间判断，是否需要重连 
			//如果超过3分钟 没有心跳 就进行重连
			if (System.currentTimeMillis() - keepAliveTime > 180 * 1000) {
				Log.i("CommunicationService", "重连触发来自keepAlive()");
				DBLog.writeLoseMesage("CommunicationService：重连触发来自keepAlive()");
				scheduleReconnect.notifyConnect();
			}
		}
		else
		{
			DBLog.writeLoseMesage("enter keepAlive(), mStarted == false");
		}
	}
	private void startKeepAlives() {
		DBLog.writeV10Mesage("手机型号:" + mobileVision);
		// Models starting with "MI" use AliveThread instead of an alarm; stopKeepAlives() picks
		// its branch by the same test, so both must stay in step.
		if (mobileVision.startsWith("MI")) { 
			aliveThread = new AliveThread(this);
			aliveThread.start();
			DBLog.writeLoseMesage("MI, started KeepAlive");
		} else {
			// The same aliveIntent with request code 0 is used here and in stopKeepAlives(), so
			// both resolve to the same PendingIntent and the cancel there removes this alarm.
			PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			// First fire 60000 ms from now, then every 60000 ms; RTC_WAKEUP wakes the device, and
			// each fire delivers KEEP_ALIVE to onStartCommand, which calls keepAlive().
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 60000L,
					60000L,
					pi);
			DBLog.writeLoseMesage("not MI, started KeepAlive");
		}
	}
	/**
	 * The thread reference is cleared so that the next startKeepAlives creates a new thread.
	 */
	private synchronized void stopKeepAlives() {
		if (mobileVision.startsWith("MI")) {
			if (aliveThread != null) {
				aliveThread.stopAlive();
				aliveThread = null;
			}
		} else {
			PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent, 0);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmMgr.cancel(pi);
		}
	}
	//清空聊天信息

	private void deleteScheduleChat() {
		chatDAO.deleteChat(
				"000000000000000001", userid);
		mPrefs.edit().remove("schedule_help").commit();
		mPrefs.edit().remove("schedule_opened").commit();
	}
	private void loadDeptMap()
	{
	}
	private void updateContactInfo() {
		// A set, so a user id reported by both DAOs is requested only once.
		needUpdateContacts = new HashSet<Integer>();	

		orgDao.getNeedUpdateUser(userid, needUpdateContacts);
		chatDAO.getNeedUpdateUser(userid, needUpdateContacts);			
		Iterator<Integer> iterator = needUpdateContacts.iterator();
		while (iterator.hasNext()) {
			int contactid = iterator.next();
			Out0045 out45 = new Out0045(contactid,1);
			messenger.send(out45);
			}
	}
	/**
	 * 登录
	 */
	public boolean login(String loginname,String password)
	{
		// If no address was ever stored, this passes "" and port 0 to start().
		String serviceip = mPrefs
				.getString("serviceip", "");
		int serviceport = mPrefs.getInt("serviceport", 0);
		if(messenger == null)
		{
			messenger = new ECloudMessenger();
			messenger.setCommunicationEvent(eCloudEventAdapter);
		}
		 
		boolean isStart = messenger.start(serviceip, serviceport);
		if(isStart)
		{
				Out0021 out0021 = new Out0021(loginname, password,app.getCurrentVersion());
				messenger.send(out0021);
		}
		return isStart;
	}

	public void exitApp() {
		DBLog.writeLoseMesage("exitApp:执行logout方法");
		// Any failure while sending the logoff packet is swallowed so that logout() always runs.
		try
		{
			// The logoff packet carries 0 and the logged-in user id.
			Out0023 out0023 = new Out0023(0,ECloudApp.i().getLoginInfo().getUserid());
			if(messenger != null)
			{
				messenger.send(out0023);
			}
		}
		catch(Exception exception) {}
		logout();
		HuaweiPushManager.inst.logout();
	}

	/**
	 * Only the first call after onStartCommand() set isServiceRuning does anything; later calls
	 * return true at once.
	 */
	private synchronized boolean logout() {

		// Cleared first, so a database download that finishes later does not replay a login.
		app.isLoginAndWait = false;
		if (isServiceRuning) {
			isServiceRuning = false;
			if(albumDownLoadManager != null){
				albumDownLoadManager.stopDown();
				albumDownLoadManager = null;
			}
			DBLog.writeLoseMesage("CommunicationService logout()退出");
			final CommunicationService service = this;
			// The messenger is stopped and destroyed on its own thread, and stopSelf() only runs
			// after that.
			new Thread(new Runnable()
			{
				public void run(){
					DBLog.writeLoseMesage("CommunicationService logout()线程启动退出");
					if(messenger != null)
					{
						messenger.stop();
						messenger.destroy();
						messenger = null;
					}
					service.stopSelf();
					DBLog.writeLoseMesage("CommunicationService logout()退出结束");
				}
			}).start();
			
		}
		return true;
	}

	private void clearLocalContactTimeStamp()
	{
		// All three update timestamps are set to 0 and saved.
		ECloudApp.i().getCompanyInfo().setdupdatetime(0);
		ECloudApp.i().getCompanyInfo().setduupdatetime(0);
		ECloudApp.i().getCompanyInfo().setuupdatetme(0);
		orgDao.saveCompanyInfo();
	}

	/**
	 * Compares local and server data versions and starts contact sync. Only the first queued stage
	 * is sent here, and the completion callback goes on the last stage created. When nothing is
	 * queued, it moves on to offline messages, avatar changes and the avatar downloader.
	 */
	private void checkContactUpdate() {
		// While JUST_IM is true this returns at once, so the no-sync steps at the end (offline
		// messages, avatar changes, downloader) do not run from here either.
		if (JUST_IM) {
			return;
		}

		int theLastUpdate = 1;
		DBLog.writeLoseMesage("syncdbg: lcldtimestamp:" + lcldtimestamp + "; srvdtimestamp:" + srvdtimestamp);
		DBLog.writeLoseMesage("syncdbg: lcldutimestamp:" + lcldutimestamp + "; srvdutimestamp:" + srvdutimestamp);
		DBLog.writeLoseMesage("syncdbg: lclutimestamp:" + lclutimestamp + "; srvutimestamp:" + srvutimestamp);

		// If any server version is older than the local one, local data can't be patched forward.
		// Contacts are wiped and the local versions are reset to 0, so the checks below request a
		// full reload.
		if (srvdtimestamp < lcldtimestamp || srvdutimestamp < lcldutimestamp || srvutimestamp < lclutimestamp) {
			if (OrganizationDAO.getInstance() == null) {
				return;
			}
			System.out.println("checkContactUpdate============>>>>>");

			// Example: server department version 100 and local 120. The local data is ahead, so
			// all contacts are wiped and the stages below request everything from 0.
			OrganizationDAO.getInstance().emptyContacts(companyid);
			clearLocalContactTimeStamp();

			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
		}

		// Each stale stage is queued with its local version and gets a new sync object holding the
		// server version. Example: local 0 and server 80 requests every department from 0.
		if (srvdtimestamp > lcldtimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
			contactUpdateQueue.add(out0037);

			deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
			theLastUpdate = 1;
		}

		// Example: departments and employee-departments stale, users current. The queue holds
		// Out0037 then Out0043, and theLastUpdate is 2. Out0037 is sent now, onDeptDownload sends
		// Out0043, and employeeDeptSync gets the completion callback.
		if (srvdutimestamp > lcldutimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
			contactUpdateQueue.add(out0043);

			employeeDeptSync = new EmployeeDeptSync(userid, companyid, srvdutimestamp, mPrefs);
			theLastUpdate = 2;
		}

		// The changed-user delta is only requested when a local version already exists. After a
		// reset, or on first load, the server version is stored as current instead.
		if (srvutimestamp > lclutimestamp && lclutimestamp > 0) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
			contactUpdateQueue.add(out0041);

			changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
			theLastUpdate = 3;
		} else {
			ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
			orgDao.saveCompanyInfo();
		}

		// Reached when every stage is up to date, so this is the normal path once sync has
		// finished.
		if (contactUpdateQueue == null || contactUpdateQueue.size() <= 0) {
			receiveChatMessage.startSaveOffline(0);
			Out0085 out0085 = new Out0085(userid);
			messenger.send(out0085);

			handleAlbumChangeList();
			
			// 检查未下载的头像
			if(albumDownLoadManager==null) {
				albumDownLoadManager = new AlbumDownLoadManager(app, userid);
				albumDownLoadManager.start();
			} else if(!albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}
			return;
		}
		// Stages are queued in order: departments, employee-department, then changed users. Taking
		// index 0 sends the earliest pending stage first.
		OutgoingMessage msg = contactUpdateQueue.remove(0);

		if (msg instanceof Out0037) {
			// Steps 1, 2 and 4 are broadcast so listeners can show download progress.
			deptSync.start();
			app.SetOrgDownloadStep(1);
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.download.step");
			intent.putExtra("step", 1);
			sendBroadcast(intent);
		} else if (msg instanceof Out0043) {
			employeeDeptSync.start();
			app.SetOrgDownloadStep(2);
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.download.step");
			intent.putExtra("step", 2);
			sendBroadcast(intent);
		} else if (msg instanceof Out0041) {
			changeEmployeeSync.start();
			app.SetOrgDownloadStep(4);
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.download.step");
			intent.putExtra("step", 4);
			sendBroadcast(intent);
		}

		// Only the stage created last gets the completion callback, so the callback fires once,
		// after the final stage.
		if (theLastUpdate == 1) {
			deptSync.setCompleteCallback(synsCompleteCallback);
		} else if (theLastUpdate == 2) {
			employeeDeptSync.setCompleteCallback(synsCompleteCallback);
		} else if (theLastUpdate == 3) {
			changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
		}

		// Only the earliest stage is sent here; the download handlers send the later ones.
		messenger.send(msg);
	}
	
	/**
	 * 检查新头像服务器文件头像
	 */
	public void handleAlbumChangeList() {
		Log.i("CommunicationService", "头像更新服务器时间戳:"+srvalbumtimestamp+"-----本地更新时候戳:"+app.getCompanyInfo().getalbumtime());
		// With no local avatar version, the server version is adopted as-is and no change list is
		// downloaded.
		if (app.getCompanyInfo().getalbumtime() == 0) {
			app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
			orgDao.saveCompanyInfo();
		} else {
			int loacalAlbumTime=app.getCompanyInfo().getalbumtime();
			// Example: local 30 and server 40 starts a change-list sync targeting 40 and requests
			// the changes since 30. An equal or older server version does nothing.
			if(srvalbumtimestamp > loacalAlbumTime) {
				albumChangeListSync = new AlbumChangeListSync(srvalbumtimestamp);
				albumChangeListSync.start();
				// The request carries the local version, so the server returns the changes made
				// since then.
				Out0159 out0159 = new Out0159(userid,companyid,loacalAlbumTime);//取发出去的那个时间戳
				messenger.send(out0159);
			}
		}
	}

	public void editUserInfo(int flag, String updatecontent) {
		// Requires a messenger; sends the field flag and new content with the user id.
		Out0029 out0029 = new Out0029(userid, flag, updatecontent);
		messenger.send(out0029);
	}

	public void getContactInfo(int contactid, int type) {
		// Type 0 asks the server for details and remembers the contact in updateuserid. Type 1
		// queues an avatar download stamped with the server avatar version. If the downloader has
		// not been created yet, that request is dropped.
		if (type == 0) {
			updateuserid = contactid;
			Out0045 out0045 = new Out0045(contactid, 0);
			if (messenger != null) {
				messenger.send(out0045);
			}
		} else if (type == 1) {
			// insert userid to queue
			Employee em = new Employee();
			em.setUserid(contactid);
			em.setAlbumUpdateTime(srvalbumtimestamp);

			if (albumDownLoadManager != null) {
				albumDownLoadManager.addDownload(em);
			}
		}
	}

	public void pullStatus(int pullType, int[] contactArrays) {
		// 100 and 101 are control codes, not status types. Any other value is forwarded to the
		// server as the status pull type.
		if(pullType==100) {
			//时间校验
			checkTime();			
		} else if(pullType==101) {
			//开屏时间校验
			if(System.currentTimeMillis()-keepAliveTime>15*1000) {
				Log.i("CommunicationService", "重连触发来自时间校验");
				DBLog.writeLoseMesage("CommunicationService：重连触发来自时间校验");
				if(scheduleReconnect!=null) {
					scheduleReconnect.notifyConnect();
				} else {
					DBLog.writeLoseMesage("CommunicationService：重连线程未启动");
				}
			} else {
				DBLog.writeLoseMesage("开屏时间校验成功");
			}	
		} else {
			// An empty ID list is not sent to the server.
			if(contactArrays.length==0) {
				Log.i("CommunicationService", "状态拉取请求ID为空");
				return;
			}
			
			Out0182 out0182 = new Out0182(companyid, userid, pullType, contactArrays);
			if (messenger != null) {
				messenger.send(out0182);
			}			
		}
	}

	public void getChatGroupInfo(String groupid) {
		// Requires a messenger. onMessageReceive calls it for unknown groups, and
		// onGroupMemberEditNotice calls it while the service is in the background.
		Out0055 out0055 = new Out0055(userid, groupid);
		messenger.send(out0055);
	}

	public void setChatId(String chatId, int chatType) {
		// Only the id is kept; chatType is not stored.
		currentChatId = chatId;
	}

	public void sendMessage(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, int msgType, int utilizescount) {
		// Type 7 goes out with chat type 0. The target id is parsed as a long and passed as the
		// last constructor argument, and utilizescount becomes the receiver. Other types set
		// currentChatId, and type 0 parses the id as an int receiver.
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, 0L);
			currentChatId = tochatid;
			if (chatType == 0) {
				// For chat type 0, tochatid must parse as an int, or Integer.parseInt throws
				// NumberFormatException.
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				// The username prefix is added after the message is built, so only the local
				// callback text carries it. The text sent to the server does not.
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		// The message is queued by msgid even when there is no messenger. A repeated msgid
		// replaces the earlier entry.
		out0061Queue.put(msgid, out0061);// add to queue
		// Without a messenger the packet waits in the queue and the conversation callbacks are not
		// told; onLogin resends it after the next successful login.
		if (messenger != null) {
			messenger.send(out0061);

			// Every beginBroadcast must be matched by finishBroadcast. A RemoteException from one
			// callback is logged and does not stop the others.
			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}
	}

	public void sendMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, int msgType, int sendreceipt,
			int utilizescount, long autoid) {
		// Method 50 first notifies the local chat callback before the message is built.
		if (method == 50) {
			callChatMessageCallback(2, tochatid, 0, 0, 0L, 50, "", 0, 0);
		}
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, sendreceipt, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else if (chatType != 7 && method == 50) {
			// Only method 50 passes autoid as the last constructor argument; other non-7 chats
			// pass 0.
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, sendreceipt, autoid);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		} else {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, sendreceipt, 0L);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}
	}

	/**
	 * Same as sendMessageWithReceipt but without a sender id, and with no local notification for
	 * method 50.
	 */
	public void sendMessageWithReceiptNoID(String tochatid, long msgid, int method, String content, int chattime, int chatType, int msgType, int sendreceipt,
			int utilizescount, long autoid) {
		// Branches mirror sendMessageWithReceipt, using the Out0061 constructors without a sender
		// id.
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, msgType, sendreceipt, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else if (chatType != 7 && method == 50) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, msgType, sendreceipt, autoid);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		} else {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, msgType, sendreceipt, 0L);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}
	}

	public void sendFileMessage(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, String filename, String url, int filesize,
			int msgType, int utilizescount) {
		// Chat type 7 again goes out as type 0 with the target id as a long, so tochatid must be
		// numeric.
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else {
			currentChatId = tochatid;
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, 0L);
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		// File details are added after the chat-type branches so they apply to every chat type.
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}

	}

	public void sendFileMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, String filename, String url,
			int filesize, int msgType, int sendreceipt, int utilizecount) {
		// Same as sendFileMessage, with the receipt flag added to each packet.
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, sendreceipt, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizecount);
		} else {
			currentChatId = tochatid;
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, sendreceipt, 0L);
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}

	}

	public void sendReceipt(int toId, long chatid, int time, int recepType) {
		// Dropped when there is no messenger.
		Out0073 out0073 = new Out0073(userid, toId, chatid, time, recepType);
		if (messenger != null) {
			messenger.send(out0073);
		}
	}

	public void createChatGroup(String newGrpName, String grpTitle, int Members[]) throws RemoteException {
		// Estimates the current server time in ms as the last known server time plus time elapsed
		// since then, measured with elapsedRealtime so device clock changes don't matter. For
		// example, 1,000,000 s plus 2,500 ms elapsed gives 1,000,002,500 ms, which is sent as
		// 1,000,002 s.
		long chattime = (long) ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		Out0047 out0047 = new Out0047(userid, newGrpName, grpTitle, (int) (chattime / 1000), Members);
		messenger.send(out0047);
	}

	public void updateChatGroup(String groupname, String grouptitle) {
		// Same server-time estimate as createChatGroup, sent in whole seconds.
		long chattime = (long) ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		Out0051 out0051 = new Out0051(userid, groupname, grouptitle, (int) (chattime / 1000));
		messenger.send(out0051);
	}

	public void editChatGroupMember(String groupname, int flag, int userlist[]) throws RemoteException {
		// The flag and user list are passed through as given, with the estimated server time in
		// seconds.
		long chattime = (long) ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		Out0057 out0057 = new Out0057(userid, groupname, flag, (int) (chattime / 1000), userlist);
		messenger.send(out0057);
	}

	/**--------------------------------------start出站数据处理 ----------------------------------*/
	public void quitGroup(String groupid) {
		// Requires a messenger; the user id and group id are all the packet carries.
		Out0089 out0089 = new Out0089(userid, groupid);
		messenger.send(out0089);
	}

	public void publishSchedule(int creatorid, String scheduleid, String schedulename, String content, String groupid, int starttime, int endtime, int type, int operType, int[] memberid) {
		// Every argument goes straight into Out0102, and the creator id comes from the caller, not
		// from the userid field.
		Out0102 out0102 = new Out0102(creatorid, scheduleid, schedulename, content, groupid, starttime, endtime, type, operType, memberid);
		messenger.send(out0102);
	}

	public void deleteSchedule(int creatorid, String scheduleid, String groupid) {
		Out0109 out0109 = new Out0109(creatorid, scheduleid, groupid);
		messenger.send(out0109);
	}

	public void sendPlatformMsg(String xml, int transactionid) {
		// Sent with the user code instead of the user id, together with the action name
		// "upMessage" and the caller's transaction id.
		Out0097 out0100 = new Out0097(1, app.getLoginInfo().getUsercode(), transactionid, xml, "upMessage");
		messenger.send(out0100);
	}
	/**
	 * 群发消息
	 */
	public void sendBroadcastMessage(int userid,int sendtime, int contenttype, int msgtype, long scrmsgid, String content) {
		// The userid parameter shadows the field, so these packets carry the caller's id.
		Out0069 out0069 = null;
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid,userid);

		// Each queue entry is JSON holding "msgid" and a receiver array "arr". A bad entry is
		// logged and skipped, and an empty queue sends nothing.
		for (String reciver : sendQueue) {
			try {
				JSONObject obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				out0069= new Out0069(userid,reciversJson, reciversJson.length(), message_id, sendtime, contenttype, msgtype, scrmsgid, content);
				// Registered before sending, keyed by msgid. A repeated msgid replaces the earlier
				// packet.
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * 群发消息(文件发送)
	 */
	public void sendBroadcastFileMessage(int userid,int sendtime, int contenttype, int msgtype, long scrmsgid, String content,
			String filename, String url, int filesize) {
		// Same as sendBroadcastMessage, with file size, name and URL added to each packet.
		Out0069 out0069 = null;
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid,userid);
		for (String reciver : sendQueue) {
			try {
				JSONObject obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				out0069= new Out0069(userid,reciversJson, reciversJson.length(), message_id, sendtime, contenttype, msgtype, scrmsgid, content);
				out0069.setFileValue(filesize, filename, url);
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void getToken(){
		// The URL is BaseRequest.getTokenUrl followed by the user code from
		// StringUtil.getAesUserCode, requested with a plain GET.
		StringBuilder sb = new StringBuilder();
		sb.append(BaseRequest.getTokenUrl).append("username=").append(stringUtil.getAesUserCode());

		OkHttpClient mOkHttpClient =new OkHttpClient.Builder().build();
		final Request request = new Request.Builder() //创建一个请求实例
				.url(sb.toString())
				.method("GET",null).build();
		Call call = mOkHttpClient.newCall(request);
		// Asynchronous. Both callbacks run on an OkHttp thread, not the main thread.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				L.e("onFailure url");
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {

				try {
					// The body can be read only once, and it is consumed here for logging.
					L.e("onResponse url "+response.body().string());
					Headers headers = response.headers();
					Set<String> set = headers.names();//保存name的集合
					for (String s:set){
						L.e(String.format("name : %s", s));
					}

					// 服务器通过 Set-Cookie 返回令牌
					HomeFragment.ralnozoToken = headers.get("Set-Cookie");
					// Headers.get returns the last Set-Cookie value, or null when there is none,
					// and that value is stored in the static token field of HomeFragment.
					System.out.println("taiheToken===========>>>>>" + (HomeFragment.ralnozoToken != null));
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

		});
	}

	/**--------------------------------------end出站数据处理----------------------------------*/

	/*---------------------------start入站数据处理------------------------------------*/
	private void updateSpecialOrg(int idType, int specialId, int hidetype) {
		OrganizationDAO dao = OrganizationDAO.getInstance();

		// idType 0 is a user and 1 is an organization. Any other value changes nothing.
		if (idType == 0) {
			dao.updateDeptUserHideType(specialId, hidetype);
			int[] depts = orgDao.getUserDeptNoHide(specialId);
			// A hidetype of 0 removes the user from the special list. Other values update the
			// entry only if the user is already listed and never add one.
			if (hidetype == 0) {
				if (app.getSpecialUserList().containsKey(specialId))
					app.getSpecialUserList().remove(Integer.valueOf(specialId));
			} else {
				if (app.getSpecialUserList().containsKey(specialId))
					app.getSpecialUserList().put(specialId, hidetype);
			}

			// A hidden user is taken out of the online set of every department. Otherwise the user
			// is added only when the online status is 1 or 2.
			if (app.isAllHidden(hidetype) || app.isStatusHidden(hidetype)) {
				for (int deptid : depts) {
					if (app.getDeptTreeMap().containsKey(deptid))
						((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().remove(specialId);
				}
			} else {
				int status = app.getUserOnLineType(specialId);
				for (int deptid : depts) {
					if (status == 1 || status == 2) {
						if (app.getDeptTreeMap().containsKey(deptid))
							((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().add(specialId);
					}
				}
			}
		} else if (idType == 1) {//组织
			dao.updateDeptIsShow(specialId, hidetype);
		}

	}


	public void onReceiveOfflineFinish() {
		if (lcldtimestamp == 0) {
		}
	}

	public void showNotification(PendingIntent contextIntent,
								 String notificationName, String contentTitle,
								 String contentText) {

		// Nothing is shown when IMManager reports notifications as off.
		if (IMManager.getInstance().isNotify()) {
			boolean bNotifi = false;
			// 两次提醒间隔超过2秒才响铃或震动
			long newCurrent = System.currentTimeMillis();
			long diff = newCurrent - notificationTime;
			// Sound and vibration fire only if more than 2000 ms passed since the last alert that
			// actually fired. For example, a last alert at 10,000 ms and a new one at 11,500 ms
			// gives a diff of 1,500, so the notification is shown silently.
			if (diff > 2000) {
				bNotifi = true;
			}
			// A name that is JSON is reduced to its title field.
			if (JsonValidator.valids(notificationName)) {
				notificationName = JsonValidator
						.parseTitleNotice(notificationName);
			}
			// When contentText is JSON it overrides all three fields. The name and title are
			// parsed from it before contentText itself is overwritten, so this order must stay.
			if (JsonValidator.valids(contentText)) {
				notificationName = JsonValidator
						.parseTitleNotice(contentText);
				contentTitle = JsonValidator.parseSenderNotice(contentText);
				contentText = JsonValidator
						.parseTitleNotice(contentText);
			}
			contentText = FunctionConfig.toContent(contentText);
			notificationName = FunctionConfig.toContent(notificationName);
			long when = System.currentTimeMillis();
			// Sound and vibration preferences both default to on.
			boolean playbytang = mPrefs.getBoolean("playbytang", true);
			boolean playbyshake = mPrefs.getBoolean("playbyshake", true);



			AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = volMgr.getRingerMode();


			// In the background a full notification is built. In the foreground only lights, sound
			// or vibration are produced, through a bare Notification posted under the app_name id.
			if (isBackground()) {//后台
				System.out.println("1notice=======>>>>");
				if (largeIcon == null) {
					largeIcon = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.notify_newmessage);
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
				builder.setContentIntent(contextIntent)
						.setTicker(notificationName)
						.setSmallIcon(
								R.drawable.notify_newmessage)
						.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setLargeIcon(largeIcon).setWhen(when);

				int flag = Notification.DEFAULT_LIGHTS;
				// In vibrate mode only vibration can fire, because sound also needs
				// RINGER_MODE_NORMAL. notificationTime is reset only when sound or vibration
				// really fires.
				if(ringerMode != AudioManager.RINGER_MODE_SILENT) {//静音时 不触发声音和震动
					if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
						System.out.println("2notice=======>>>>");
						flag |= Notification.DEFAULT_SOUND;
						notificationTime = System.currentTimeMillis();
					}
					if (playbyshake && bNotifi) {
						System.out.println("3notice=======>>>>");
						// Starts at once: vibrate 100 ms, pause 200 ms, vibrate 100 ms.
						long[] vibrates = new long[]{0, 100, 200, 100};
						builder.setVibrate(vibrates);
						notificationTime = System.currentTimeMillis();
					}
				}
				builder.setDefaults(flag);
				// Clears the notification posted under the same id, which the foreground branch
				// below reuses.
				mNotiManager.cancel(R.string.app_name);

				boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
				if (isShowSysIcon) {
					// Dropping the old foreground notification first lets the new one replace it
					// under the same id, with its own sound and vibration defaults.
					stopForeground(true);
					builder.setAutoCancel(true);
					// 前台服务
					startForeground(R.string.app_name,
							builder.build());
					System.out.println("4notice=======>>>>");
				} else {
					// 通常的通知
					builder.setAutoCancel(false);
					builder.setOngoing(true);
					builder.setPriority(Notification.PRIORITY_HIGH);
					builder.setFullScreenIntent(contextIntent,
							false);
					// Uses a fixed id of 6, so each new message replaces the previous ongoing
					// notification.
					mNotiManager.notify(
							6,
							builder.build());
					System.out.println("5notice=======>>>>");
				}
			} else if (ringerMode != AudioManager.RINGER_MODE_SILENT && (playbytang || playbyshake)) {//前台, 静音时 不触发声音和震动
				// Foreground alert: only defaults and the vibration pattern are set, with no text
				// or intent.
				Notification notification = new Notification();
				int flag = Notification.DEFAULT_LIGHTS;
				if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
					flag |= Notification.DEFAULT_SOUND;
					notificationTime = System.currentTimeMillis();
				}
				if (playbyshake && bNotifi) {
					long[] vibrates = new long[]{0, 100, 200, 100};
					notification.vibrate = vibrates;
					notificationTime = System.currentTimeMillis();
				}
				notification.defaults = flag;

				// Errors while posting the foreground alert are ignored.
				try {
					if (mNotiManager == null) {
						mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					}
					mNotiManager.notify(
							R.string.app_name,
							notification);
				} catch (Exception e) {
				}
			}
		}
	}

	/**-------------------------------end入站数据处理-------------------------------**/

	public void callChatMessageCallback(int calltype, String chatid,
			int senderid, int recverid, long msgid, int type,String groupname,int result,int localmsgid) {

		// Each calltype reads only the arguments it needs. Calltype 2 uses result, localmsgid and
		// type; calltype 3 uses localmsgid and chatid; calltype 5 uses chatid and groupname;
		// calltype 6 uses type; calltype 7 uses senderid, recverid and msgid.
		int n = 0;
		try {
			// Every beginBroadcast must be matched by finishBroadcast. The finally block keeps the
			// list usable even if a callback throws.
			n = chatMessageCallback.beginBroadcast();
			// An exception from any callback ends this loop, so the remaining callbacks miss this
			// event. Unknown calltype values are ignored.
			for (int i = 0; i < n; i++) {
				if(calltype==1){//收到新消息
					chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();
				}else if(calltype==2){//发送回执
					Log.i("CommunicationService", "chatMessageCallback onMessageSent()开始");
					chatMessageCallback.getBroadcastItem(i).onMessageSent(result,localmsgid,type);
					Log.i("CommunicationService", "chatMessageCallback onMessageSent()结束");
				}else if(calltype==3){//收到消息
					chatMessageCallback.getBroadcastItem(i).onMessageReceive(localmsgid,chatid);
				}else if(calltype==4){//发送失败
					chatMessageCallback.getBroadcastItem(i).onSendFail();
					DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback 发送失败");
				}else if(calltype ==5){//群组信息
					chatMessageCallback.getBroadcastItem(i).onGroupUpdate(chatid,groupname);
				}else if(calltype ==6){//用户退出群组
					chatMessageCallback.getBroadcastItem(i).onGroupQuit(type);
				}else if(calltype ==7){
					chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid,recverid,msgid);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (n > -1)
				chatMessageCallback.finishBroadcast();
		}
	}

	public void checkTime() {
		if (messenger != null) {
			Out0083 out0082 = new Out0083();
			messenger.send(out0082);
		} else {
			// Without a messenger the request is dropped and only logged.
			DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
		}
	}



	public void refreshContacts() {
		if (OrganizationDAO.getInstance() != null) {
			OrganizationDAO.getInstance().emptyContacts(companyid);
			// After the contacts are emptied, the three timestamps go back to 0 so the following
			// update check starts from nothing instead of the last synced state.
			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
			checkContactUpdate();
		}
	}


	public void RoamDataEdit(int requestType,int editType, int[] roamMsgIds) {
		// Dropped when there is no messenger.
		if (messenger != null) {
			Out0177 out0177 = new Out0177(userid, companyid,
					requestType, editType, roamMsgIds);
			messenger.send(out0177);
		}
	}

	public void updateSuperGroup() {
		if (messenger != null) {
			// The flag is set and the collections are emptied before the request, so replies
			// accumulate into empty collections. Nothing happens without a messenger.
			app.isSuperRequsted = true;
			app.superGroupList.clear();
			app.superGroupSize.clear();
			app.superGroupReceivedSize.clear();
			Out0081 out0081 = new Out0081(
					ECloudApp.i().getLoginInfo().getUserid(), 0);
			messenger.send(out0081);
		}
	}

	//通知服务器更新完成
	public void entireUpdateDone(int userid, int entireUpdateTimestamp) {
		// Requires a messenger; the user id and timestamp are passed as given.
		Out0193 out0193 = new Out0193(userid,entireUpdateTimestamp);
		messenger.send(out0193);
	}

	public void sendSyncRead(int userID_, List<ChatSysModel> ChatSysModels){
		// The packet is built even when there is no messenger, but it is sent only if one exists.
		Out0186 out0186 = new Out0186(userID_,ChatSysModels);
		if(messenger != null){
			messenger.send(out0186);
		}
	}
}
