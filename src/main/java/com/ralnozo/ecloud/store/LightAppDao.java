/*
 * Keeps each user's light apps in im_lightapp, going through the shared DatabaseHelper for every
 * call. saveLightApp merges a server list into the table inside one transaction: it updates or
 * inserts each app, then deletes any stored app of a listed user that the list no longer holds.
 * Reads build AppModel objects by looking up columns by name. The count and tip updates are single
 * statements. Each method that writes notifies AppModel.CONTENT_URI after the write so observers
 * reload.
 */
package com.ralnozo.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.AppModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The light apps of the work portal (im_lightapp, per user) with their unread counts and tips.
 * Changes are announced on AppModel.CONTENT_URI.
 */
public class LightAppDao {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	/**
	 * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, so
	 * creation is lazy and runs once without locking.
	 */
	private static class LightAppDaoHolder {
		private static final LightAppDao INSTANCE = new LightAppDao();
	}

	public static LightAppDao getInstance() {
		return LightAppDaoHolder.INSTANCE;
	}

	/**
	 * The helper is fetched on every call rather than stored, so the database used is the one for
	 * whatever ECloudApp.i() returns at that moment.
	 */
	private SQLiteDatabase writable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DB_KEY);
	}

	private SQLiteDatabase readable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getReadableDatabase(DB_KEY);
	}

	/**
	 * The list from the server replaces the stored apps of its users; an app already stored keeps
	 * its unread count and tip.
	 */
	public void saveLightApp(ArrayList<AppModel> apps) {
		// User id maps to the app ids present in this list; the second loop uses it to find stored
		// apps that have disappeared.
		HashMap<String, HashSet<String>> appsOfUser = new HashMap<String, HashSet<String>>();
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			for (AppModel app : apps) {
				ContentValues v = new ContentValues();
				v.put("app_name", app.getAppName());
				v.put("app_logo_url", app.getAppLogoUrl());
				v.put("app_url", app.getAppUrl());
				v.put("app_order", app.getAppOrder());
				v.put("app_update_time", app.getAppUpdateTime());
				v.put("app_authtype", app.getAppAuthtype());
				String[] args = new String[] { app.getUserId(), app.getAppid() };
				// The update writes only the columns the server sends. When it matches no row the
				// app is new, and only then are the keys, the unread count and the tip added, so
				// an existing row keeps its local count and tip.
				if (db.update("im_lightapp", v, "user_id=? and app_id=?", args) == 0) {
					v.put("user_id", app.getUserId());
					v.put("app_id", app.getAppid());
					v.put("app_unreadcount", app.getUnReadCount());
					v.put("app_tip", app.getAppTip());
					db.insert("im_lightapp", null, v);
				}
				// Example: the list holds apps A and B for user 7, and the table holds A and C for
				// user 7; C is deleted below. A user absent from the list keeps all of their apps,
				// so an empty list deletes nothing.
				HashSet<String> ids = appsOfUser.get(app.getUserId());
				if (ids == null) {
					ids = new HashSet<String>();
					appsOfUser.put(app.getUserId(), ids);
				}
				ids.add(app.getAppid());
			}
			for (String userid : appsOfUser.keySet()) {
				HashSet<String> ids = appsOfUser.get(userid);
				// The ids to remove are collected first and deleted only after the cursor is
				// closed, so the table does not change while it is being iterated.
				Cursor c = db.rawQuery("select app_id from im_lightapp where user_id=?", new String[] { userid });
				ArrayList<String> removed = new ArrayList<String>();
				while (c.moveToNext()) {
					if (!ids.contains(c.getString(0))) {
						removed.add(c.getString(0));
					}
				}
				c.close();
				for (String appid : removed) {
					db.delete("im_lightapp", "user_id=? and app_id=?", new String[] { userid, appid });
				}
			}
			// If anything above throws, endTransaction runs without this mark and every update,
			// insert and delete is rolled back together.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Sent after the transaction ends, so listeners re-query committed data.
		ECloudApp.i().getContentResolver().notifyChange(AppModel.CONTENT_URI, null);
	}

	/**
	 * The user's apps in their order.
	 */
	public ArrayList<AppModel> getlightApps(int userid) {
		ArrayList<AppModel> list = new ArrayList<AppModel>();
		// Apps with the same app_order keep the order in which they were inserted, through _id.
		Cursor c = readable().rawQuery("select * from im_lightapp where user_id=? order by app_order, _id",
				new String[] { String.valueOf(userid) });
		while (c.moveToNext()) {
			AppModel app = new AppModel();
			app.setUserId(getString(c, "user_id"));
			app.setAppid(getString(c, "app_id"));
			app.setAppName(getString(c, "app_name"));
			app.setAppLogoUrl(getString(c, "app_logo_url"));
			app.setAppUrl(getString(c, "app_url"));
			app.setAppTip(getString(c, "app_tip"));
			app.setAppOrder(getInt(c, "app_order"));
			app.setAppUpdateTime(getString(c, "app_update_time"));
			app.setAppAuthtype(getInt(c, "app_authtype"));
			app.setUnReadCount(getInt(c, "app_unreadcount"));
			list.add(app);
		}
		c.close();
		return list;
	}

	/**
	 * 应用的授权类型（3 为禁用）；没有时为 0
	 */
	public int getLightAppAuth(String appid) {
		int authtype = 0;
		// The filter is app_id alone, so rows of several users can match; the first one SQLite
		// returns decides.
		Cursor c = readable().rawQuery("select app_authtype from im_lightapp where app_id=? limit 1", new String[] { appid });
		if (c.moveToFirst()) {
			authtype = c.getInt(0);
		}
		c.close();
		return authtype;
	}

	/**
	 * 应用名称；没有时为 ""
	 */
	public String getLightAppName(String appid) {
		return getAppText("app_name", appid);
	}

	/**
	 * 应用地址；没有时为 ""
	 */
	public String getLightAppUrl(String appid) {
		return getAppText("app_url", appid);
	}

	/**
	 * column is pasted into the SQL text, so it must be a real column name; only the constants
	 * app_name and app_url are passed in.
	 */
	private String getAppText(String column, String appid) {
		String text = null;
		Cursor c = readable().rawQuery("select " + column + " from im_lightapp where app_id=? limit 1", new String[] { appid });
		if (c.moveToFirst()) {
			text = c.getString(0);
		}
		c.close();
		// No matching row and a NULL column both end up as "".
		return text == null ? "" : text;
	}

	/**
	 * The tip shown on the app ("1": something new).
	 */
	public void updateLightUnreadtip(String appid, String tip) {
		ContentValues v = new ContentValues();
		v.put("app_tip", tip);
		// The tip changes for every user's copy of the app, because the filter has no user_id.
		writable().update("im_lightapp", v, "app_id=?", new String[] { appid });
		ECloudApp.i().getContentResolver().notifyChange(AppModel.CONTENT_URI, null);
	}

	/**
	 * A JSON message naming a light app ("appid") adds one to that app's unread count; other
	 * messages change nothing.
	 */
	public void updateLightAddCount(String message) {
		String appid;
		try {
			JSONObject json = new JSONObject(message);
			// Text that is not JSON, or JSON without appid, returns here before any write or
			// notification.
			if (!json.has("appid")) {
				return;
			}
			appid = json.getString("appid");
		} catch (Exception e) {
			return;
		}
		// The increment is done by SQL in one statement, so no value is read first; every user's
		// row with this app_id is incremented.
		writable().execSQL("update im_lightapp set app_unreadcount=app_unreadcount+1 where app_id=?", new Object[] { appid });
		ECloudApp.i().getContentResolver().notifyChange(AppModel.CONTENT_URI, null);
	}

	/**
	 * Looks up by column name, so callers do not depend on the column order that select * returns.
	 */
	public String getString(Cursor cursor, String param) {
		return cursor.getString(cursor.getColumnIndex(param));
	}

	public int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}
}
