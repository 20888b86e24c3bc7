/*
 * Creates the one SQLite helper for the app's IM database and hands it out. On first open it
 * builds the whole schema. getInstance keeps one helper per application context and replaces it
 * when that context changes. The password-taking getters go through the latest helper, so older
 * references still reach the current database. On first open SQLiteOpenHelper calls onCreate,
 * which builds every table and index in one pass and then writes a flag to the app's shared
 * preferences. Version 1 is the only schema, so onUpgrade is empty.
 */
package com.ralnozo.ecloud.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnozo.ecloud.utils.DatabaseDownload;

/**
 * The IM database (DatabaseDownload.DB_NAME) shared by the DAOs of this package, ContactProvider
 * and the sync threads. One helper per application context: a new Application (a new process, or
 * a new test) gets a new helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this value in the file, and a file already at 1 opens without
	 * calling onCreate. Raising the value sends existing installs through onUpgrade instead, which
	 * must then add whatever onCreate gained.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Reads and writes happen only inside the static synchronized methods getInstance and current,
	 * so the class lock guards this field. It is replaced but never cleared.
	 */
	private static DatabaseHelper instance;

	/**
	 * getInstance compares this by reference to decide whether the cached helper still belongs to
	 * the running application. onCreate uses it to reach resources and shared preferences.
	 */
	private final Context appContext;

	/**
	 * Private, so getInstance is the only way in. The null factory means the platform's default
	 * cursors are used.
	 */
	private DatabaseHelper(Context appContext) {
		super(appContext, DatabaseDownload.DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		// Normalizing to the application context maps an Activity, a Service and the Application
		// itself to one helper. It also means the helper never holds a shorter-lived context.
		Context appContext = context.getApplicationContext();
		// Example: a first call from an Activity creates helper A. A later call from a Service in
		// the same process finds the same application context and gets A back. A call after a new
		// Application object appears builds helper B, which becomes the instance.
		if (instance == null || instance.appContext != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	// 平台 SQLite 不加密：password 参数只为兼容调用方，忽略
	public SQLiteDatabase getWritableDatabase(String password) {
		// Goes through current() rather than this, so a helper obtained before the instance was
		// replaced still opens the newest helper's database. The first such call creates the file
		// and so triggers onCreate.
		return current().getWritableDatabase();
	}

	// 平台 SQLite 不加密：password 参数只为兼容调用方，忽略
	public SQLiteDatabase getReadableDatabase(String password) {
		// Routed the same way as the writable getter. Under the platform helper, the readable
		// database is normally the same writable connection unless the disk cannot be written.
		return current().getReadableDatabase();
	}

	/**
	 * DAOs keep the helper they got first; when a later Application (a new test) has its own
	 * helper, their calls go to that one.
	 */
	private static synchronized DatabaseHelper current() {
		// Non-null whenever any helper exists, because the constructor is private and getInstance
		// stores each new helper here before returning it.
		return instance;
	}

	/**
	 * SQLiteOpenHelper calls this inside a transaction when it opens a file with no version yet.
	 * If any statement throws, the schema is rolled back and the next open runs this method again
	 * from the start.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 登录信息（Authenticate.AuthenticateColumns）
		db.execSQL("CREATE TABLE im_login (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER UNIQUE, loginuser TEXT, password TEXT,"
				+ " grouptime INTEGER DEFAULT 0, freqcontacttime INTEGER DEFAULT 0, freqdepttime INTEGER DEFAULT 0, logintime INTEGER DEFAULT 0,"
				+ " serverip TEXT, serverport INTEGER DEFAULT 0, defaultfreqcontacttime INTEGER DEFAULT 0, autoflag INTEGER DEFAULT 0,"
				+ " saveflag INTEGER DEFAULT 0, usercode TEXT, companyid INTEGER DEFAULT 0, infotime_self INTEGER DEFAULT 0,"
				+ " albumtime_self INTEGER DEFAULT 0, vgrouptime INTEGER DEFAULT 0, is_info_submit INTEGER DEFAULT 0,"
				+ " info_submit_time INTEGER DEFAULT 0, blacktime INTEGER DEFAULT 0)");
		// 企业通讯录时间戳（Authenticate.CompanyColumns）
		db.execSQL("CREATE TABLE im_company (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyid INTEGER UNIQUE, companytime INTEGER DEFAULT 0,"
				+ " name TEXT, name_en TEXT, dupdatetime INTEGER DEFAULT 0, uupdatetime INTEGER DEFAULT 0, eupdatetime INTEGER DEFAULT 0,"
				+ " positiontime INTEGER DEFAULT 0, contacttime INTEGER DEFAULT 0, infotime INTEGER DEFAULT 0, albumtime INTEGER DEFAULT 0,"
				+ " regiontime INTEGER DEFAULT 0, eranktime INTEGER DEFAULT 0, duupdatetime INTEGER DEFAULT 0)");
		// 每个用户的字体、字号、聊天背景
		db.execSQL("CREATE TABLE im_config (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER UNIQUE, font INTEGER DEFAULT 0,"
				+ " fontsize INTEGER DEFAULT 0, background TEXT)");

		// 组织架构（Contact.ContactColumns、Department.DepartmentColumns）。职级只在 im_dept_user：
		// YhbyDAO 联合 im_user 与 im_dept_user 按不带表名的 rank_id 排序
		db.execSQL("CREATE TABLE im_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER UNIQUE, sex INTEGER DEFAULT 0,"
				+ " username TEXT, username_en TEXT, enterpriseid INTEGER DEFAULT 0, dept_id INTEGER DEFAULT 0,"
				+ " region_id INTEGER DEFAULT 0, position TEXT, tel TEXT, work_id INTEGER DEFAULT 0, usercode TEXT, housetel TEXT,"
				+ " phone TEXT, email TEXT, fax TEXT, address TEXT, emergencytel TEXT, dimission INTEGER DEFAULT 0,"
				+ " initialize INTEGER DEFAULT 0, hide_type INTEGER DEFAULT 0, pinyin TEXT, thumbnail TEXT, album TEXT, sign TEXT,"
				+ " albumupdatetime INTEGER DEFAULT 0, seralbumupdatetime INTEGER DEFAULT 0, localalbum TEXT, online_status INTEGER DEFAULT 0)");
		// Speeds lookups of users by usercode. Unlike user_id, usercode is not unique, so several
		// rows may share one code.
		db.execSQL("CREATE INDEX idx_im_user_usercode ON im_user(usercode)");
		db.execSQL("CREATE TABLE im_dept (_id INTEGER PRIMARY KEY AUTOINCREMENT, deptid INTEGER UNIQUE, enterpriseid INTEGER DEFAULT 0,"
				+ " deptname TEXT, deptname_en TEXT, parentid INTEGER DEFAULT 0, tel TEXT, is_show INTEGER DEFAULT 0,"
				+ " sequence INTEGER DEFAULT 0, deptusers INTEGER DEFAULT 0)");
		// UNIQUE(deptid, user_id) lets one user sit in several departments, each with its own
		// rank, work and region, but only once per department.
		db.execSQL("CREATE TABLE im_dept_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, deptid INTEGER, user_id INTEGER,"
				+ " rank_id INTEGER DEFAULT 0, work_id INTEGER DEFAULT 0, region_id INTEGER DEFAULT 0,"
				+ " UNIQUE(deptid, user_id))");
		// The automatic index behind the unique pair leads with deptid, so it cannot serve queries
		// that filter by user_id alone. This index covers those queries.
		db.execSQL("CREATE INDEX idx_im_dept_user_user ON im_dept_user(user_id)");
		db.execSQL("CREATE TABLE im_rank (_id INTEGER PRIMARY KEY AUTOINCREMENT, rankid INTEGER UNIQUE, rankname TEXT, enterpriseid INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE im_work (_id INTEGER PRIMARY KEY AUTOINCREMENT, workid INTEGER UNIQUE, workname TEXT, enterpriseid INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE im_region (_id INTEGER PRIMARY KEY AUTOINCREMENT, areaid INTEGER UNIQUE, areaname TEXT, enterpriseid INTEGER DEFAULT 0)");
		// 常用联系人(favtype 1)、常用部门(2)、默认常用联系人(6，userid 0)
		db.execSQL("CREATE TABLE im_favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, favid INTEGER, favtype INTEGER,"
				+ " UNIQUE(userid, favid, favtype))");
		// 特殊用户/部门的隐藏类型及白名单
		db.execSQL("CREATE TABLE im_special (_id INTEGER PRIMARY KEY AUTOINCREMENT, specialid INTEGER UNIQUE, hidetype INTEGER DEFAULT 0, idtype INTEGER DEFAULT 0)");
		// Pairs are unique, so each white-list entry for one special id is stored once. No foreign
		// key ties these rows to im_special, so deleting a special row leaves its white-list rows
		// in place.
		db.execSQL("CREATE TABLE im_special_white (_id INTEGER PRIMARY KEY AUTOINCREMENT, specialid INTEGER, whiteid INTEGER, UNIQUE(specialid, whiteid))");

		// 常用讨论组（CommonGroup.CommonGroupColumns）
		db.execSQL("CREATE TABLE im_commongroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupname TEXT, groupid TEXT, userid INTEGER,"
				+ " isdeleted INTEGER DEFAULT 0, grouptag INTEGER DEFAULT 0, UNIQUE(groupid, userid))");
		// 固定群组（FixedGroup.FixedGroupColumns）
		db.execSQL("CREATE TABLE im_fgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT UNIQUE, groupname TEXT, grouptime INTEGER DEFAULT 0,"
				+ " createrid INTEGER DEFAULT 0, groupnotice TEXT, noticechangeid INTEGER DEFAULT 0, groupusernumber INTEGER DEFAULT 0,"
				+ " noticechangetime INTEGER DEFAULT 0, namechangeid INTEGER DEFAULT 0, namechangetime INTEGER DEFAULT 0)");
		// Members link to im_fgroup by the text groupid with no foreign key. UNIQUE(groupid,
		// userid) keeps one row per user per group.
		db.execSQL("CREATE TABLE im_fgroup_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, userid INTEGER, usertype INTEGER DEFAULT 0,"
				+ " UNIQUE(groupid, userid))");

		// 会话（Chat.ChatColumns），userid 为本地登录用户。group_type: 0 the service accounts' row
		// (ChatDAO.updateWXChat, opened as PlatformChatListActivity), 1 and 4 platform groups, 5 one
		// service account; every other chat is an ordinary one, 3
		db.execSQL("CREATE TABLE im_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, chatid TEXT, chattype INTEGER DEFAULT 0,"
				+ " subject TEXT, content TEXT, contenttype INTEGER DEFAULT 0, newcount INTEGER DEFAULT 0, chattime INTEGER DEFAULT 0,"
				+ " receipt INTEGER DEFAULT 0, creatorid INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, msg_type INTEGER DEFAULT 0,"
				+ " create_time INTEGER DEFAULT 0, is_top INTEGER DEFAULT 0, group_type INTEGER DEFAULT 3, UNIQUE(userid, chatid))");
		// 消息（ChatContent.ChatContentColumns），userid 为发送人，ownerid 为本地登录用户
		db.execSQL("CREATE TABLE im_chat_content (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatid TEXT, userid INTEGER, content TEXT,"
				+ " contenttype INTEGER DEFAULT 0, chattime INTEGER DEFAULT 0, sendflag INTEGER DEFAULT 0, readflag INTEGER DEFAULT 0,"
				+ " attachment TEXT, receipt INTEGER DEFAULT 0, fromToFlag INTEGER DEFAULT 0, isaite INTEGER DEFAULT 0,"
				+ " listenflag INTEGER DEFAULT 0, attachment_name TEXT, attachment_size INTEGER DEFAULT 0, attachment_url TEXT,"
				+ " ownerid INTEGER, msg_type INTEGER DEFAULT 0, receipt_read_tag INTEGER DEFAULT 0, cloudfileid INTEGER DEFAULT 0,"
				+ " readtime INTEGER DEFAULT 0, msg_id INTEGER DEFAULT 0, isthumbnail INTEGER DEFAULT 0, yhby_read_tag INTEGER DEFAULT 0,"
				+ " yhwy_src_msg_id INTEGER DEFAULT 0)");
		// Column order matters. Queries that filter on chatid and ownerid and then sort or range
		// over chattime use the whole index. A filter on ownerid or chattime alone cannot use it.
		db.execSQL("CREATE INDEX idx_im_chat_content_chat ON im_chat_content(chatid, ownerid, chattime)");
		// msg_id has no uniqueness constraint and defaults to 0. Rows stored without a message id
		// therefore all share the key 0 in this index.
		db.execSQL("CREATE INDEX idx_im_chat_content_msg ON im_chat_content(msg_id)");
		db.execSQL("CREATE TABLE im_chat_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatid TEXT, userid INTEGER, username TEXT,"
				+ " UNIQUE(chatid, userid))");
		// 回执阅读人（ChatContent.ChatReaderColumns）
		db.execSQL("CREATE TABLE chat_reader (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, userid INTEGER, username TEXT,"
				+ " read_flag INTEGER DEFAULT 0, read_time INTEGER DEFAULT 0)");
		// msg_id is TEXT here but INTEGER in im_chat_content. Comparisons across the two tables
		// therefore follow SQLite type affinity rules.
		db.execSQL("CREATE INDEX idx_chat_reader_msg ON chat_reader(msg_id)");
		// group_id is unique, giving at most one timespan row per group.
		db.execSQL("CREATE TABLE im_group_timespan (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT UNIQUE, timespan INTEGER DEFAULT 0)");
		// 聊天中收到的文件（ChatFileModel）
		db.execSQL("CREATE TABLE im_chat_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER DEFAULT 0, chatid TEXT, file_name TEXT,"
				+ " file_path TEXT, file_size INTEGER DEFAULT 0, file_url TEXT, senderid INTEGER DEFAULT 0, sendtime INTEGER DEFAULT 0,"
				+ " ownerid INTEGER DEFAULT 0, download INTEGER DEFAULT 0)");
		// 会话的消息免打扰（Preferences.PreferencesColumns），按会话id
		db.execSQL("CREATE TABLE im_preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatid TEXT UNIQUE, hide_status INTEGER DEFAULT 0)");

		// 广播通知（Broadcast.BroadcastColumns）
		db.execSQL("CREATE TABLE im_broadcast (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, recver TEXT, content TEXT, sender TEXT,"
				+ " sendtime INTEGER DEFAULT 0, noticeid INTEGER DEFAULT 0, read_flag INTEGER DEFAULT 0, recverid INTEGER DEFAULT 0, url TEXT)");
		// 一呼万应（BroadcastChat 的四组列）及发送队列
		db.execSQL("CREATE TABLE im_broadcast_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id INTEGER, content TEXT,"
				+ " contenttype INTEGER DEFAULT 0, subject TEXT, chatid TEXT, reciver TEXT, sendtime INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE im_broadcast_content (_id INTEGER PRIMARY KEY AUTOINCREMENT, self_id INTEGER, sendtime INTEGER DEFAULT 0,"
				+ " sendflag INTEGER DEFAULT 0, attachment TEXT, broadcast_id INTEGER DEFAULT 0, chatid TEXT, content TEXT,"
				+ " contenttype INTEGER DEFAULT 0, title TEXT, reciver_count INTEGER DEFAULT 0, attachment_name TEXT,"
				+ " attachment_size INTEGER DEFAULT 0, attachment_url TEXT, ext TEXT)");
		// Each receiver row carries its own send_status. user_id and dept_id both default to 0
		// when a row sets only one of them.
		db.execSQL("CREATE TABLE im_broadcast_reciver (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatid TEXT, user_id INTEGER DEFAULT 0,"
				+ " dept_id INTEGER DEFAULT 0, send_status INTEGER DEFAULT 0)");
		// UNIQUE(userid, broadcast_id) keeps one counter row per user per broadcast, holding the
		// receive time, the receive count and the new count.
		db.execSQL("CREATE TABLE im_broadcast_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, broadcast_id INTEGER,"
				+ " recive_time INTEGER DEFAULT 0, recive_count INTEGER DEFAULT 0, new_count INTEGER DEFAULT 0, UNIQUE(userid, broadcast_id))");
		// 一呼万应分批发送队列：每条记录一个 Out0069（content 为 {"msgid":..,"arr":[..]}）
		db.execSQL("CREATE TABLE im_broadcast_send_queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, broadcast_id INTEGER, msgid INTEGER,"
				+ " self_id INTEGER, content TEXT)");

		// 轻应用（LightApp.LightAppColumns）
		db.execSQL("CREATE TABLE im_lightapp (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, app_logo_url TEXT, app_name TEXT,"
				+ " app_url TEXT, app_id TEXT, app_tip TEXT, app_order INTEGER DEFAULT 0, app_update_time TEXT,"
				+ " app_authtype INTEGER DEFAULT 0, app_unreadcount INTEGER DEFAULT 0)");

		// 服务号（ec.data.Platform、ec.data.PlatformChat）
		db.execSQL("CREATE TABLE platform (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, name TEXT, code TEXT, description TEXT,"
				+ " iconpath TEXT, iconurl TEXT, userid INTEGER, attention INTEGER DEFAULT 0, appstatus INTEGER DEFAULT 0,"
				+ " screen INTEGER DEFAULT 0, UNIQUE(pid, userid))");
		// Unlike platform, this table has no unique pair on pid and userid, so one account's
		// conversation holds many message rows.
		db.execSQL("CREATE TABLE platformchat (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, userid INTEGER, content TEXT,"
				+ " fromtoflag INTEGER DEFAULT 0, newflag INTEGER DEFAULT 0, msgtype INTEGER DEFAULT 0, attachsize INTEGER DEFAULT 0,"
				+ " chattime INTEGER DEFAULT 0, status INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE platformattach (_id INTEGER PRIMARY KEY AUTOINCREMENT, attachname TEXT, attachdesc TEXT, attachurl TEXT,"
				+ " attachpath TEXT, attachlink TEXT, msgid INTEGER)");

		// 日程（ScheduleDAO）
		db.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, creator_id INTEGER, schedule_id TEXT, title TEXT,"
				+ " content TEXT, chatid TEXT, starttime INTEGER DEFAULT 0, endtime INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
				+ " creator_name TEXT, readflag INTEGER DEFAULT 0, self_id INTEGER)");
		// schedule_id is TEXT and is not unique here or in schedule, so members match a schedule
		// by value rather than by key.
		db.execSQL("CREATE TABLE schedule_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, schedule_id TEXT, userid INTEGER, username TEXT)");
		// This database stands in for the encrypted one (the DAOs' password); IMManager.isDatabaseOK
		// reads this mark before it tells the IM module the language.
		appContext.getSharedPreferences(appContext.getString(com.ralnozo.ecloud.R.string.packagename), 0)
				.edit().putInt("databaseEncrypted", 1).commit();
	}

	/**
	 * With DB_VERSION at 1 this method is not reached. A file stamped with a higher version goes
	 * to the platform's default onDowngrade, which throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本1，没有需要迁移的旧表
	}
}
