package com.ralnozo.ecloud.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.HuaweiPushManager;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.impl.ECloudMessengerFactory;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0021;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0023;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0027;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0045;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0061;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0069;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0083;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.AlbumDownLoadManager;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.RsaUtils;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {
	private static final String NotificationManager = null;
	private ECloudApp app;
	private NotificationManager mNotiManager;// 通知管理器
	private CommunicationBinder communicationBinder;
	public ECloudMessenger messenger;
	private ECloudMessengerFactory messengerFactory;
	public SharedPreferences mPrefs;
	private Out0027 out0027;// 系统心跳交易
	public CommunicationService serviceinevent;
	private ConnectivityManager mConnMan;// 网络管理器
	private ScheduleReconnect scheduleReconnect;// 重连接管理器
	private Intent aliveIntent = new Intent();
	private boolean mStarted = false;// 是否启动
	public int userid;
	private long keepAliveTime = 0;// 心跳发送时间
	private boolean isBackground = false;// 在后台运行
	private OrganizationDAO orgDao;
	private ChatDAO chatDAO;
	private long onLineIntervalTime;// 上一次检查是否长时间在线的时间
	private boolean isServiceRuning;// Service是否已经启动
	private String mobileVision = "";// 当前手机型号
	private LinkedHashMap<Long, Out0061> out0061Queue;// 本地消息发送队列
	public LinkedHashMap<Long, Out0069> out0069Queue;// 文件转存服务器交易队列
	private ReceiveChatMessage receiveChatMessage;// 收到消息交易接收器
	private boolean isConnectivityUnregister = false;// 网络监听是否取消
	private AlbumDownLoadManager albumDownLoadManager;
	private int i = 0;
	// 以Toast显示消息内容
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must not be null; its toString() is what the Toast shows.
			Toast.makeText(CommunicationService.this.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	};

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
		
		scheduleReconnect = new ScheduleReconnect(this);
		scheduleReconnect.start();
		
		receiveChatMessage = new ReceiveChatMessage(this);
		
		out0061Queue = new LinkedHashMap<Long, Out0061>();
		out0069Queue = new LinkedHashMap<Long, Out0069>();
		if (mStarted) {
			
			stopKeepAlives();

		}
		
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
		if (action.equals("com.wanda.ecloud.communication.KEEP_ALIVE")) {//发送心跳使用，也可能是闹钟启动
			keepAlive();
		} else if (action
				.equals("com.wanda.ecloud.communication.STOP")) {
			DBLog.writeLoseMesage("onStartCommand:执行logout方法");
			logout();
			stopSelf();
		} else if (action
				.equals("com.wanda.ecloud.communication.FOREGROUND")) {//在后台运行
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
				// The version URL held by the app wins; the stored "upgradeurl2" is used only when
				// that is empty.
				if(TextUtils.isEmpty(ECloudApp.i().getOptVersionURL()))
				{
					upgradeUrl = prefs.getString("upgradeurl2", "");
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
	private AliveThread aliveThread;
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
	private HashSet<Integer> needUpdateContacts;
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
}
