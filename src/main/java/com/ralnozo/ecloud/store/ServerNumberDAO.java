/*
 * Persists service-number records in the server_number table through DatabaseHelper2 and reads
 * them back as ServerNumberModel objects. A save first deletes any row with the same usercode and
 * then inserts, inside one transaction, so each usercode normally has one row. The list overload
 * calls the single save per element. Lookups by userid or usercode return the last matching row,
 * or null.
 */
package com.ralnozo.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.ServerNumberModel;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ServerNumberDAO {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	/**
	 * Log tag for LogUtil and Log calls.
	 */
	private static final String TAG = ServerNumberDAO.class.getSimpleName();
	private Context context = ECloudApp.i();
	private DatabaseHelper2 helper = DatabaseHelper2.getInstance(context);

	/**
	 * Holder class: the singleton is created when getInstance first touches it.
	 */
	private static class ServerNumberDAOHolder {
		private static final ServerNumberDAO INSTANCE = new ServerNumberDAO();
	}

	public static ServerNumberDAO getInstance() {
		return ServerNumberDAOHolder.INSTANCE;
	}
	
	/**
	 * 保存某个服务号
	 * 
	 * @param model
	 * @return true:保存成功，false:model为空
	 */
	public boolean saveServerNumber (ServerNumberModel model){
		// Returns true for any non-null model, whatever the insert result; null is logged and
		// gives false.
		boolean isSave = false;

		if (model == null){
			DBLog.writeLoseMesage("服务号存取单条数据失败 --> " + model);
		}else {

			SQLiteDatabase writeableDB = helper
					.getWritableDatabase(DB_KEY);
			// Delete and insert share one transaction, committed only if no exception occurs
			// before setTransactionSuccessful; endTransaction in finally always closes it.
			writeableDB.beginTransaction();
			try {
			writeableDB.delete("server_number", "usercode=?",
					new String[] { model.getUsercode() });

			ContentValues values = new ContentValues();

			values.put("usercode", model.getUsercode());
			values.put("name", model.getName());
			values.put("updatetype", model.getUpdatetype());
			values.put("userType", model.getUserType());
			values.put("userid", model.getUserid());
			values.put("url", model.getUrl());
			writeableDB.insert("server_number", null, values);
			writeableDB.setTransactionSuccessful();
			} finally {
				writeableDB.endTransaction();
			}

			DBLog.writeTagMesage("存入单台服务号成功。" + model.toString());
			Log.d(TAG, "saveServerNumber save success.");
			isSave = true;
		
		}
		
		return isSave;
	}

	/**
	 * Saves each element in its own transaction; null or empty input returns false, otherwise
	 * true, even if single saves skipped null elements.
	 */
	public boolean saveServerNumber (ArrayList<ServerNumberModel> model){
		boolean isSave ;
		
		if (model == null || model.size() <= 0){
			isSave = false;
			DBLog.writeLoseMesage("服务号存多条数据失败 --> " + model);
		}else {

			for (int a = 0; a < model.size(); a++) {
				saveServerNumber(model.get(a));
			}
			isSave = true;
		}
		
		return isSave;
	}
	
	/**
	 * 获取所有的服务号
	 * 
	 * @return
	 */
	public List<ServerNumberModel> queryAllServerNumber() {
		List<ServerNumberModel> serverList = new ArrayList<ServerNumberModel>();
		SQLiteDatabase readableDB = helper
				.getReadableDatabase(DB_KEY);
		String sql = "select * from server_number";
		Cursor cursor = readableDB.rawQuery(sql, null);

		ServerNumberModel model;
		// The null check on the cursor stops the loop, though close below still runs on it.
		while (cursor != null && cursor.moveToNext()) {

			model = new ServerNumberModel();
			model.setUpdatetype(getInt(cursor, "updatetype"));
			model.setName(getString(cursor, "name"));
			model.setUserid(getInt(cursor, "userid"));
			model.setUserType(getInt(cursor, "userType"));
			model.setUsercode(getString(cursor, "usercode"));
			model.setUrl(getString(cursor, "url"));
			serverList.add(model);
		}
		cursor.close();
		return serverList;
	}

	/**
	 * 根据服务号Id查询服务号
	 * 
	 * @param userId
	 * @return
	 */
	public ServerNumberModel queryServerNumberByUseId(String userId) {
		ServerNumberModel serverNumberModel = null;

		// Null or empty userId is logged and yields null without touching the database.
		if (TextUtils.isEmpty(userId)) {
			LogUtil.e(TAG, "query server number by userId: " + userId);
			DBLog.writeLoseMesage("queryServerNumberByUseId userId = " + userId);
		} else {

			SQLiteDatabase datbase = helper
					.getReadableDatabase(DB_KEY);
			ServerNumberModel model;
			// userid is matched as the text argument; when several rows match, the last one read
			// is returned.
			String sql = "select * from server_number where userid=?";
			Cursor cursor = datbase.rawQuery(sql, new String[] { userId });
			while (cursor != null && cursor.moveToNext()) {
				model = new ServerNumberModel();
				model.setUpdatetype(getInt(cursor, "updatetype"));
				model.setName(getString(cursor, "name"));
				model.setUserid(getInt(cursor, "userid"));
				model.setUserType(getInt(cursor, "userType"));
				model.setUrl(getString(cursor, "url"));
				model.setUsercode(getString(cursor, "usercode"));
				serverNumberModel = model;
			}
			cursor.close();
		}

		return serverNumberModel;
	}
 
	/**
	 * 根据usercode查询服务号
	 *
	 * @param uscode
	 * @return
	 */
	public ServerNumberModel queryAllServerNumber(String uscode) {
		SQLiteDatabase database = helper
				.getReadableDatabase(DB_KEY);
		ServerNumberModel model;
		ServerNumberModel serNuModel = null;

		String sql = "select * from server_number" + " where usercode = ?";
		// String.valueOf turns a null uscode into the text "null", which is then searched for; no
		// match returns null.
		Cursor cursor = database
				.rawQuery(sql, new String[] { String.valueOf(uscode) });
		while (cursor != null && cursor.moveToNext()) {
			model = new ServerNumberModel();
			model.setUpdatetype(getInt(cursor, "updatetype"));
			model.setName(getString(cursor, "name"));
			model.setUserid(getInt(cursor, "userid"));
			model.setUserType(getInt(cursor, "userType"));
			model.setUrl(getString(cursor, "url"));
			model.setUsercode(getString(cursor, "usercode"));
			serNuModel = model;
		}
		cursor.close();

		return serNuModel;
	}

	/**
	 * Shared column readers; each resolves the column index by name on every call.
	 */
	public String getString(Cursor cursor, String param) {
		return cursor.getString(cursor.getColumnIndex(param));
	}

	public int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}

	public long getLong(Cursor cursor, String param) {
		return cursor.getLong(cursor.getColumnIndex(param));
	}

}
