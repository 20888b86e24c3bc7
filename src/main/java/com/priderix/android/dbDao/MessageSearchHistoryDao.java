/*
 * Stores per-user message search keywords through an ORMLite Dao for MessageSearchHistory,
 * obtained once in the constructor from the shared DatabaseHelper. Saving inserts or updates a
 * row, while the single-row lookup and delete match on userID and keyword together. The history
 * list comes back newest first by time. Later methods catch SQL errors, print them and return
 * their default rather than throwing.
 */
package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.priderix.android.DBmodel.MessageSearchHistory;
import com.priderix.android.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageSearchHistoryDao {

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<MessageSearchHistory, Integer> dao;

	public MessageSearchHistoryDao(Context context) {
		try {
			// When the no-argument lookup gave null, the context overload is used instead.
			if (helper == null) {
				helper = DatabaseHelper.getInstance(context);
			}
			// If the lookup throws, construction fails.
			dao = helper.findDao(MessageSearchHistory.class);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 保存搜索消息的关键词
	 */
	public void saveMessageSearchHistory(MessageSearchHistory msh) {
		try {
			// createOrUpdate inserts when the entity's id is not yet in the table and updates the
			// existing row otherwise.
			dao.createOrUpdate(msh);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【方法】: 清空单条搜索历史
	 */
	public void deleteMessageSearchHistory(int userID, String keyword) {
		try {
			MessageSearchHistory msh = new MessageSearchHistory();
			msh = dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", keyword).queryForFirst();
			dao.delete(msh);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【方法】: 查找关键词是否存在
	 */
	public MessageSearchHistory querySearchKeyWordExist(int userID, String keyword) {
		MessageSearchHistory msh = new MessageSearchHistory();
		try {
			// queryForFirst yields null when nothing matches; the empty placeholder is returned
			// only if the query throws.
			msh = dao.queryBuilder().where().eq("userID", userID).and().eq("keyword", keyword).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return msh;
	}

	/**
	 * 【方法】: 获取搜索历史
	 */
	public List<MessageSearchHistory> getMessageSearchHistory(int userID) {
		List<MessageSearchHistory> query = new ArrayList<MessageSearchHistory>();
		try {
			// orderBy with false sorts by time descending, so the latest search comes first.
			query = dao.queryBuilder().orderBy("time", false).where().eq("userID", userID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return query;
	}
}
