package com.ralnozo.ecloud.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A second database, kept apart from the IM database so that replacing or clearing the IM data
 * leaves it alone. It holds the service numbers of ServerNumberDAO.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {

	private static final String DB_NAME = "ecloud_server.db";

	private static final int DB_VERSION = 1;

	private static DatabaseHelper2 instance;

	private final Context appContext;

	private DatabaseHelper2(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	public static synchronized DatabaseHelper2 getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new DatabaseHelper2(appContext);
		}
		return instance;
	}

	// 平台 SQLite 不加密：password 参数只为兼容调用方，忽略
	public SQLiteDatabase getWritableDatabase(String password) {
		return current().getWritableDatabase();
	}

	// 平台 SQLite 不加密：password 参数只为兼容调用方，忽略
	public SQLiteDatabase getReadableDatabase(String password) {
		return current().getReadableDatabase();
	}

	/**
	 * DAOs keep the helper they got first; when a later Application (a new test) has its own
	 * helper, their calls go to that one.
	 */
	private static synchronized DatabaseHelper2 current() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 服务号（Authenticate.ServerNumberColumns）
		db.execSQL("CREATE TABLE server_number (_id INTEGER PRIMARY KEY AUTOINCREMENT, usercode TEXT, name TEXT,"
				+ " updatetype INTEGER DEFAULT 0, userType INTEGER DEFAULT 0, userid INTEGER DEFAULT 0, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本1，没有需要迁移的旧表
	}
}
