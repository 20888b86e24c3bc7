/*
 * Reads and writes a user's contact-search keyword history through an ORMLite Dao for
 * ContactHistory, filtering queries by userID and, where one is given, by keyword. Every method
 * catches and prints SQLException. Failures therefore appear as a no-op, a null result or an empty
 * list, never as an exception. The shared DatabaseHelper comes from the no-argument getInstance
 * and is created with the context only when that returns null.
 */
package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.priderix.android.DBmodel.ContactHistory;
import com.priderix.android.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactHistoryDao {

	/**
	 * Field initialisers run before the constructor body, so the null check there sees this value.
	 */
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<ContactHistory, Integer> dao;

	public ContactHistoryDao(Context context) {
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(context);
			}
			dao = helper.findDao(ContactHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存联系人搜索关键词（按实体的_id新增或更新）
	 */
	public void saveContactSearchHistory(ContactHistory history) {
		try {
			// A history whose id is unset, or not yet in the table, is inserted; otherwise the
			// stored row with that id is overwritten.
			dao.createOrUpdate(history);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除该用户的一个搜索关键词
	 */
	public void deleteContactSearchHistory(int userID, String keyword) {
		try {
			// Only the first matching row is deleted; any other rows with the same user and
			// keyword remain.
			ContactHistory history = querySearchkey(userID, keyword);
			if (history != null) {
				dao.delete(history);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找关键词，没有时为null
	 */
	public ContactHistory querySearchkey(int userID, String keyword) {
		ContactHistory history = null;
		try {
			// SelectArg binds the keyword as a query parameter, so quotes or other SQL characters
			// in typed text are matched literally.
			history = dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword)).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return history;
	}

	/**
	 * 查找关键词的所有记录，没有时为空列表
	 */
	public List<ContactHistory> querySearchKeyWordExist_contact(int userID, String keyword) {
		List<ContactHistory> list = new ArrayList<ContactHistory>();
		try {
			list = dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword)).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 更新关键词的搜索时间
	 */
	public void updateContactHistoryTime(String time, int userID, String keyword) {
		try {
			UpdateBuilder<ContactHistory, Integer> update = dao.updateBuilder();
			// Updates every row that matches the user and keyword, not just the first one.
			update.updateColumnValue("time", new SelectArg(time)).where().eq("userID", userID).and().eq("keyword", new SelectArg(keyword));
			update.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取该用户的搜索历史，最近的在前
	 */
	public List<ContactHistory> getCantactSearchHistor(int userID) {
		List<ContactHistory> list = new ArrayList<ContactHistory>();
		try {
			// Passing false to orderBy sorts descending. Times are compared as stored, so strings
			// sort newest first only in a fixed-width, most-significant-first form such as
			// yyyy-MM-dd HH:mm:ss.
			list = dao.queryBuilder().orderBy("time", false).where().eq("userID", userID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
