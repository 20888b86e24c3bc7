/*
 * Holds process-wide state as the Android Application subclass: a static instance reachable
 * through i(), connection and upgrade flags, per-user presence maps, and the current language and
 * domain. onCreate seeds default login preferences, installs the crash handler, moves an old
 * storage folder, applies the saved or system language, reloads the last login and hide-status
 * data, then initialises Volley and binds CommunicationService. The service binder arrives later
 * through mServiceConnection, so calls that use it check for null first. Presence lookups combine
 * userLogintype with the bit flags in specialUserList, which the is...Hidden helpers decode.
 */
package com.ralnozo.ecloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ralnozo.ecloud.model.CompanyInfo;
import com.ralnozo.ecloud.model.ConfigInfo;
import com.ralnozo.ecloud.model.DeptTree;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.model.LoginInfo;
import com.ralnozo.ecloud.model.RobotUser;
import com.ralnozo.ecloud.model.UserStatus;
import com.ralnozo.ecloud.net.MyVolley;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.MessageContentResolver;
import com.ralnozo.ecloud.service.PullStatusThread;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ECloudApp extends Application {
	/**
	 * Set in the constructor, so i() returns null only before the Application object has been
	 * built.
	 */
	private static ECloudApp instance;
	private static String TAG = "ECloudApp";
	/**
	 * Static, so these collections are shared by every caller in the process rather than tied to
	 * this instance.
	 */
	public static LinkedList<Activity> activityList = new LinkedList<Activity>();
	public static HashSet<String> activitys = new HashSet<String>();
	private PullStatusThread pullStatusThread = null;
	private LoginInfo loginInfo = null;
	private ConfigInfo configInfo = null;
	private CompanyInfo companyInfo = null;
	private String className = "";
	private long elapsedRealtime;
	private int serverCurrentTime;
	/** 版本检测标志 */
	private boolean hasUpgrade;
	/** 版本是否需要升级的标志 */
	private boolean needUpgrade;
	/** 当前可选版本号 */
	private String optVersion = "";
	/** 当前可选版本地址 */
	private String optVersionURL = "";
	/** 当前可选版本描述 */
	private String optVersionDesc = "";
	/** 手机连接到服务器 true 连接 false 断开 */
	private boolean isConnect = false;
	/** 手机是否正在连接服务器过程中 true连接中 false：为非连接中状态 */
	private boolean isConnecting = false;
	/** 手机是否正下载apk true下载中 false：未下载 */
	private boolean downloadapk;
	/** 手机是否在别处登录 true在别处登录 false：非别处登录 */
	private boolean isRepeatLogin = false;
	/** 手机是否禁用 true禁用 false：为非禁用 */
	private boolean isForbidden = false;
	/** 手机是否断网 true断网 false：连接中 */
	private boolean isNoNetwork = false;
	/** 是否正常退出应用 true正常退出false非正常退出 */
	private boolean isLogout = false;
	public Map<String,String> contentMap = new HashMap<String,String>();
	/** 当前聊天室 */
	private String chatid = "";
	/** true 服务器负载超负荷false:服务器正常 */
	private boolean isServerOverload = false;
	/** 0未开始下载班务群信息 1开始下载群列表 2完成下载群列表 3开始下载群员信息 4完成下载群员信息 */
	private int orgDownloadStep = 0;
	/** false：为频度没改变 true：频度改变 */
	private boolean isFreqConChanged = false;
	/** 语言选择， 0中文，1英文 */
	private int currnetLang = 0;

	/** 总部 */
	private int currentDomain = 0;

	/** 当前是否为登录窗口 */
	private boolean isLoginActivity = false;
	public Activity loginActivity = null;

	/** 用户是否第一次获取服务器时间 */
	public boolean bFirstChechTime = false;

	/** 未读消息记录 */
	public Map<String, Integer> chatMap = new HashMap<String, Integer>();

	/** 数据库迁移进度 */
	public int dbcopyStep = -1;

	public boolean isLoginAndWait = false;

	public List<String> superGroupList = new ArrayList<String>();
	
	public Map<String, Integer> superGroupSize = new HashMap<String, Integer>();
	
	public Map<String, Integer> superGroupReceivedSize = new HashMap<String, Integer>();
	/** 是否获取过超群列表*/
	public boolean isSuperRequsted = false;

	public ImageLoader imageLoader;

	/**
	 * Holds only users whose online type is not 0 or 3; setUserStatus removes the others, so a
	 * missing key reads as offline.
	 */
	private HashMap<Integer, UserStatus> userLogintype;
	/**
	 * Millisecond wall-clock time of the last setUserStatus call per user; GetStatusTimestamp
	 * returns 0 for a user never seen.
	 */
	private HashMap<Integer, Long> statusTimestamp;

	private HashMap<Integer, DeptTree> deptTreeMap;

	/* 字典表 key：用户id，value：修改后的状态 */
	private HashMap<String, Integer> hideStatus;

	/* 特殊用户列表 key：用户id，value：隐身状态 */
	private HashMap<Integer, Integer> specialUserList;

	private MessageContentResolver messageContentResolver;

	public SharedPreferences spLogin;
	
	public ArrayList<RobotUser> robotList=new ArrayList<RobotUser>();
	
	public static ECloudApp i() {
		return instance;
	}
	
	/**
	 * The binder arrives asynchronously after bindService in onCreate, so iCommunicationService
	 * stays null until onServiceConnected runs.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
        	iCommunicationService = ICommunicationService.Stub.asInterface(service);
        }
    };
    
    private ICommunicationService iCommunicationService;

	/**
	 * Runs before onCreate, so every map and info object here exists before any lifecycle code
	 * touches them. The content resolver is created only below API 16; on newer devices
	 * getMessageContentResolver returns null.
	 */
	public ECloudApp() {
		instance = this;
		userLogintype = new HashMap<Integer, UserStatus>();
		statusTimestamp = new HashMap<Integer, Long>();
		deptTreeMap = new HashMap<Integer, DeptTree>();
		hideStatus = new HashMap<String, Integer>();
		specialUserList = new HashMap<Integer, Integer>();
		loginInfo = new LoginInfo();
		configInfo = new ConfigInfo();
		companyInfo = new CompanyInfo();

		if (Build.VERSION.SDK_INT < 16)
			messageContentResolver = MessageContentResolver.getInstance();
	}

	/**
	 * Static counter starting at 1, read and written through GeCount and SetCount.
	 */
	private static int count = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		// Image loading is configured before any other startup step, so screens can use
		// imageLoader as soon as they open.
		prepareImageLoader();
		
		spLogin = getSharedPreferences("login_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = spLogin.edit();
		// Each default is written only when its key is absent, so values saved on an earlier run
		// survive; commit writes synchronously before startup continues.
		if (!spLogin.contains("home")) {
			editor.putInt("home", 1);
		}
		if (!spLogin.contains("push_service_switch")) {
			editor.putBoolean("push_service_switch", true);
		}
		if (!spLogin.contains("isLogin")) {
			editor.putBoolean("isLogin", false);
		}
		editor.commit();

		// 创建异常捕捉类
		crashHandler = CrashHandler.getInstance();
		// 调用初始化函数，并传递应用程序上下文
		crashHandler.init(getApplicationContext());

		// 将当前异常捕捉类设置为默认异常器
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		// The old folder is renamed only when the new one does not exist yet, so existing data
		// under the new name is never overwritten.
		File oldfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/csair_ecloud/");
		File newfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/CTX/");
		if (oldfile.exists() && !newfile.exists()) {
			oldfile.renameTo(newfile);
		}

		// 判断语言环境
		SharedPreferences mPrefs = getSharedPreferences(
				getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		// -1 marks that no language was ever chosen; the system locale then picks 0 for Chinese or
		// 1 for anything else, and the choice is saved so later starts skip this check.
		currnetLang = mPrefs.getInt("lang_select_index", -1);
		if (-1 == currnetLang) {
			if (isZh()) {
				currnetLang = 0;
			} else {
				currnetLang = 1;
			}

			mPrefs.edit().putInt("lang_select_index", currnetLang).commit();
		}
		// The date format and the resource locale are both set from the same index, keeping
		// formatted dates and UI strings in one language.
		ChatDAO.setDateFormat(currnetLang);
		switchLanguage(currnetLang);

		// The key is written as 1 right before the read, so databaseCopied is 1 and the block below
		// runs on every start.
		mPrefs.edit().putInt("databasecopyed", 1).commit();
		int databaseCopied = mPrefs.getInt("databasecopyed", 0);
		int loginTimes = mPrefs.getInt("logintimes", 0);
		
		if (databaseCopied > 0 || loginTimes>0) {

			OrganizationDAO orgDao = OrganizationDAO.getInstance();
			// Fills the loginInfo created in the constructor in place, then rebuilds the
			// hide-status map from ChatDAO.
			orgDao.loadLastLoginInfo(loginInfo);

			initAllHideStatus();
		}
		
		MyVolley.inst.init(this);
		
		Intent i = new Intent(this,CommunicationService.class);
        // BIND_AUTO_CREATE starts the service if needed; the result arrives later in
        // mServiceConnection.
        bindService(i, mServiceConnection, BIND_AUTO_CREATE);
		
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}

	public int GeCount() {
		return count;
	}

	public void SetCount(int i) {
		count = i;
	}

	/**
	 * Returns an empty string if the package lookup fails, so callers never get null.
	 */
	public String getCurrentVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;

	}

	private CrashHandler crashHandler;

	/**
	 * The timestamp is recorded even when the user is removed, so going offline also counts as a
	 * status change.
	 */
	public void setUserStatus(int userid, UserStatus status) {
		SetStatusTimestamp(userid, System.currentTimeMillis());
		int state = status.getOnLinetype();
		if (state == 0 || state == 3) {
			userLogintype.remove(userid);
		} else {
			userLogintype.put(userid, status);
		}
	}

	/**
	 * Returns 0 for users with no stored status, and also when the user's special-list flags mark
	 * the status as hidden, masking the real login type.
	 */
	public int getUserLogintype(int userid) {
		int logintype = 0;
		if (!userLogintype.containsKey(userid)) {
			logintype = 0;
		} else {
			if (specialUserList.containsKey(userid)) {
				int hideType = specialUserList.get(userid);
				if (isStatusHidden(hideType)) {
					return 0;
				}
			}
			logintype = userLogintype.get(userid).getLogintype();

		}
		return logintype;
	}

	/**
	 * Same masking as getUserLogintype: absent users and users whose status is hidden both read as
	 * online type 0.
	 */
	public int getUserOnLineType(int userid) {
		int onlinetype = 0;
		if (!userLogintype.containsKey(userid)) {
			onlinetype = 0;
		} else {
			if (specialUserList.containsKey(userid)) {
				int hideType = specialUserList.get(userid);
				if (isStatusHidden(hideType)) {
					return 0;
				}
			}
			onlinetype = userLogintype.get(userid).getOnLinetype();

		}
		return onlinetype;
	}

	public void clearUserLogintype() {
		userLogintype.clear();
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}

	public boolean isRepeatLogin() {
		return isRepeatLogin;
	}

	public void setRepeatLogin(boolean isRepeatLogin) {
		this.isRepeatLogin = isRepeatLogin;
	}

	public long getElapsedRealtime() {
		return elapsedRealtime;
	}

	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}

	public int getServerCurrentTime() {
		return serverCurrentTime;
	}

	public void setServerCurrentTime(int serverCurrentTime) {
		this.serverCurrentTime = serverCurrentTime;
	}

	public boolean isLogout() {
		return isLogout;
	}

	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}

	public boolean isDownloadapk() {
		return downloadapk;
	}

	public void setDownloadapk(boolean downloadapk) {
		this.downloadapk = downloadapk;
	}

	public HashMap<String, Integer> getHideStatus() {
		return hideStatus;
	}

	public void setHideStatus(HashMap<String, Integer> hideStatus) {
		this.hideStatus = hideStatus;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public boolean isHasUpgrade() {
		return hasUpgrade;
	}

	public void setHasUpgrade(boolean hasUpgrade) {
		this.hasUpgrade = hasUpgrade;
	}

	public boolean isNeedUpgrade() {
		return needUpgrade;
	}

	public void setNeedUpgrade(boolean needUpgrade) {
		this.needUpgrade = needUpgrade;
	}

	public boolean isServerOverload() {
		return isServerOverload;
	}

	public void setServerOverload(boolean isServerOverload) {
		this.isServerOverload = isServerOverload;
	}

	public MessageContentResolver getMessageContentResolver() {
		return messageContentResolver;
	}

	public boolean isNoNetwork() {
		return isNoNetwork;
	}

	public void setNoNetwork(boolean isNoNetwork) {
		this.isNoNetwork = isNoNetwork;
	}

	public boolean isForbidden() {
		return isForbidden;
	}

	public void setForbidden(boolean isForbidden) {
		this.isForbidden = isForbidden;
	}

	/**
	 * Left-pads the binary form to at least four characters so each index names one flag: 5 gives
	 * "0101". For values of 16 or more the string grows, and charAt then counts from the most
	 * significant bit.
	 */
	private String hideType2BinString(int value) {
		String str = Integer.toBinaryString(value);
		int length = str.length();
		int _len = (length < 4) ? (4 - length) : 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _len; i++) {
			sb.append("0");
		}

		return sb.toString() + str;
	}

	/**
	 * @函数功能:判断用户是否全部隐身
	 */
	public boolean isAllHidden(final int value) {
		// Index 3 is the lowest bit: 1 or 5 ("0101") return true, 2 ("0010") returns false.
		String _str = String.valueOf(hideType2BinString(value).charAt(3));
		return "1".equals(_str);
	}

	/**
	 * @函数功能:判断数据是否隐身
	 */
	public boolean isDataHidden(final int value) {
		// Index 2 is the second-lowest bit: 2 ("0010") and 6 ("0110") return true.
		String _str = String.valueOf(hideType2BinString(value).charAt(2));
		return "1".equals(_str);
	}

	/**
	 * @函数功能:判断用户状态是否隐身
	 */
	public boolean isStatusHidden(final int value) {
		// Index 1 is the bit worth 4: 4 ("0100") and 5 ("0101") return true, 3 ("0011") returns
		// false.
		String _str = String.valueOf(hideType2BinString(value).charAt(1));
		return "1".equals(_str);
	}

	public String getIMEI() {
		String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		return imei;
	}

	/**
	 * @函数功能:判断当前用户与对方是否为无会话状态
	 */
	public boolean isNoSession(final int value) {
		// Index 0 is the bit worth 8: any value from 8 to 15 returns true.
		String _str = String.valueOf(hideType2BinString(value).charAt(0));
		return "1".equals(_str);
	}

	public HashMap<Integer, DeptTree> getDeptTreeMap() {
		return deptTreeMap;
	}

	public HashMap<Integer, Integer> getSpecialUserList() {
		return specialUserList;
	}

	public void setOptVersion(String optVersion) {
		this.optVersion = optVersion;
	}

	public String getOptVersion() {
		return optVersion;
	}

	public void setOptVersionURL(String optVersionURL) {
		this.optVersionURL = optVersionURL;
	}

	public String getOptVersionURL() {
		return optVersionURL;
	}

	public void setOptVersionDesc(String optVersionDesc) {
		this.optVersionDesc = optVersionDesc;
	}

	public String getOptVersionDesc() {
		return optVersionDesc;
	}

	/**
	 * Reads from the same preferences file that holds the language choice; the description is not
	 * stored, so optVersionDesc is not restored here.
	 */
	public void loadVersionInfo() {
		SharedPreferences sharedata = getSharedPreferences(
				getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		optVersion = sharedata.getString("version", "");
		optVersionURL = sharedata.getString("upgradeurl", "");
	}

	public void saveversionInfo() {
		SharedPreferences mPrefs = getSharedPreferences(
				getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor saver = mPrefs.edit();
		saver.putString("version", optVersion);
		saver.putString("upgradeurl", optVersionURL);

		saver.commit();
	}

	/**
	 * @方法说明：记录上次状态改变的时间戳（毫秒）
	 */
	public void SetStatusTimestamp(final int chatID, final long timestamp) {
		statusTimestamp.put(chatID, timestamp);
	}
	
	public long GetStatusTimestamp(final int chatID) {
		// Returns 0 for a user never recorded, so callers can treat 0 as no known change time.
		return !statusTimestamp.containsKey(chatID) ? 0 : statusTimestamp.get(chatID);
	}

	/**
	 * @方法说明：记录请求状态的线程
	 */
	public void SetStatusThread(final PullStatusThread thread) {
		pullStatusThread = thread;
	}
	
	public PullStatusThread GetStatusThread() {
		return pullStatusThread;
	}
	
	/**
	 * @方法说明：记录班务群信息下载进度
	 */
	public void SetOrgDownloadStep(final int step) {
		orgDownloadStep = step;
	}
	
	public int GetOrgDownloadStep() {
		return orgDownloadStep;
	}
	
	/**
	 * @方法说明：记录服务端推送频度是否改变
	 */
	public void SetIsFreqConChanged(final boolean isFreqConChanged) {
		this.isFreqConChanged = isFreqConChanged;
	}
	
	public boolean GetIsFreqConChanged() {
		return isFreqConChanged;
	}
	
	/**
	 * @方法说明：记录当前语言选项
	 */
	public void SetCurrnetLang(final int currnetLang) {
		// Updates only the in-memory index and the date format; the resource locale changes
		// through switchLanguage and the saved preference is not touched here.
		this.currnetLang = currnetLang;
		ChatDAO.setDateFormat(currnetLang);
	}
	
	public int GetCurrnetLang() {
		return currnetLang;
	}

	/**
	 * @方法说明：记录当前地址选项
	 */
	public void SetCurrentDomain(final int currentDomain) {
		this.currentDomain = currentDomain;
	}

	public int GetCurrentDomain() {
		return currentDomain;
	}

	public String GetCurrentDomainString() {
		return currentDomain == 1 ? getResources().getString(R.string.master_domain)
				: getResources().getString(R.string.master_domain);
	}

	/**
	 * @方法说明：根据地址选项转换给定的字符串
	 */
	public String GetProperURL(int id) {
		String orientString = getResources().getString(id);
		if (currentDomain == 1) {
			orientString = orientString.replace(getResources().getString(R.string.master_domain), getResources().getString(R.string.master_domain));
		}
		return orientString;
	}
	
	public boolean GetIsLoginActivity() {
		return isLoginActivity;
	}
	
	public void SetIsLoginActivity(boolean isLoginActivity) {
		this.isLoginActivity = isLoginActivity;
	}
	
	public void getUserInfo(int userid, int type) {
		Employee employee = OrganizationDAO.getInstance().getEmployee(userid);
		// Contact info is requested only for employees whose initialize value is 0 or 2, and the
		// request is dropped while the service is not yet bound.
		if (employee.getInitialize() == 0 || employee.getInitialize() == 2) {
			try {
				if(iCommunicationService != null) {
					iCommunicationService
					.getContactInfo(userid, type);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}


	public void destroy() {
		// Unbinds only after the binder has arrived; any exception from unbindService is swallowed
		// so teardown continues.
		if(iCommunicationService != null) {
			try {
				unbindService(mServiceConnection);
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * 设定当前系统语言
	 * 
	 * @param index
	 *            0中文， 1英文
	 */
	public void switchLanguage(int index) {

		Configuration config = getResources().getConfiguration();// 获得设置对象
		Resources resources = getResources();// 获得res资源对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		// 0 selects the China locale and any other index selects English; updateConfiguration
		// changes the application's shared Resources in place.
		if (index == 0) {
			config.locale = Locale.CHINA;
		} else {
			config.locale = Locale.ENGLISH;
		}
		resources.updateConfiguration(config, dm);
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Matches on the language code, so "zh" returns true whatever the region, and "en" returns
		// false.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}



	private void initAllHideStatus() {

		// A fresh map is filled by ChatDAO and then replaces the field, so entries from an earlier
		// load are dropped instead of merged.
		HashMap<String, Integer> hideStatus = new HashMap<String, Integer>();
		ChatDAO.getInstance().getHideStatus(hideStatus);
		setHideStatus(hideStatus);
	}

	
	/**
	 * @方法说明：记录退出Activity包名
	 */
	public void setBackName(final String name) {
		className = name;
	}
	
	public String getBackName() {
		return className;
	}

	private void prepareImageLoader() {
		File cacheDir = null;
		// Uses external storage when it is mounted and falls back to the app's private cache
		// directory otherwise; mkdirs creates any missing parent folders.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "ralnozo" + File.separator
					+ "imageloader");
		}
		if (cacheDir == null) {
			cacheDir = new File(getCacheDir() + File.separator
					+ "imageloader");
		}
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(10000)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}
