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

/**
 * Singleton access to the "server_number" table through DatabaseHelper2. Saving keeps one row per
 * usercode.
 */
public class ServerNumberDAO {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	private static final String TAG = ServerNumberDAO.class.getSimpleName();
	private Context context = ECloudApp.i();
	private DatabaseHelper2 helper = DatabaseHelper2.getInstance(context);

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
		boolean isSave = false;

		// A null model is logged and reported as false, and nothing is written.
		if (model == null){
			DBLog.writeLoseMesage("服务号存取单条数据失败 --> " + model);
		}else {

			SQLiteDatabase writeableDB = helper
					.getWritableDatabase(DB_KEY);
			writeableDB.beginTransaction();
			try {
			// Existing rows with the same usercode are removed first, so a save replaces them.
			writeableDB.delete("server_number", "usercode=?",
					new String[] { model.getUsercode() });

			ContentValues cursor = new ContentValues();

			cursor.put("usercode", model.getUsercode());
			cursor.put("name", model.getName());
			cursor.put("updatetype", model.getUpdatetype());
			cursor.put("userType", model.getUserType());
			cursor.put("userid", model.getUserid());
			cursor.put("url", model.getUrl());
			// The same shared writable handle is obtained again for the insert.
			SQLiteDatabase database = helper
					.getWritableDatabase(DB_KEY);
			database.insert("server_number", null, cursor);
			writeableDB.setTransactionSuccessful();
			} finally {
				writeableDB.endTransaction();
			}

			DBLog.writeTagMesage("存入单台服务号成功。" + model.toString());
			Log.d(TAG, "saveServerNumber save success.");
			// true only means the model was non-null; the insert result is not checked.
			isSave = true;
		
		}
		
		return isSave;
	}

	/**
	 * A null or empty list returns false. Otherwise each item is saved in order, null items are
	 * logged and skipped, and true is returned.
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
		Cursor cop = readableDB.rawQuery(sql, null);

		ServerNumberModel model;
		while (cop != null && cop.moveToNext()) {

			model = new ServerNumberModel();
			model.setUpdatetype(getInt(cop, "updatetype"));
			model.setName(getString(cop, "name"));
			model.setUserid(getInt(cop, "userid"));
			model.setUserType(getInt(cop, "userType"));
			model.setUsercode(getString(cop, "usercode"));
			model.setUrl(getString(cop, "url"));
			serverList.add(model);
		}
		cop.close();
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

		// A null or empty userId is logged and null is returned without running a query.
		if (TextUtils.isEmpty(userId)) {
			LogUtil.e(TAG, "query server number by userId: " + userId);
			DBLog.writeLoseMesage("queryServerNumberByUseId userId = " + userId);
		} else {

			SQLiteDatabase datbase = helper
					.getReadableDatabase(DB_KEY);
			ServerNumberModel model;
			String sql = "select * from server_number where userid=?";
			Cursor cop = datbase.rawQuery(sql, new String[] { userId });
			// Returns null when nothing matches. If several rows match, the last one wins.
			while (cop != null && cop.moveToNext()) {
				model = new ServerNumberModel();
				model.setUpdatetype(getInt(cop, "updatetype"));
				model.setName(getString(cop, "name"));
				model.setUserid(getInt(cop, "userid"));
				model.setUserType(getInt(cop, "userType"));
				model.setUrl(getString(cop, "url"));
				model.setUsercode(getString(cop, "usercode"));
				serverNumberModel = model;
			}
			cop.close();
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
		Cursor cop = database
				.rawQuery(sql, new String[] { String.valueOf(uscode) });
		// Returns null when no row has this usercode.
		while (cop != null && cop.moveToNext()) {
			model = new ServerNumberModel();
			model.setUpdatetype(getInt(cop, "updatetype"));
			model.setName(getString(cop, "name"));
			model.setUserid(getInt(cop, "userid"));
			model.setUserType(getInt(cop, "userType"));
			model.setUrl(getString(cop, "url"));
			model.setUsercode(getString(cop, "usercode"));
			serNuModel = model;
		}
		cop.close();

		return serNuModel;
	}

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
