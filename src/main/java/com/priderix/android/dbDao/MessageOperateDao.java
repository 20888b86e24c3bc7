package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.OALogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类 MessageOperateDao数据库增删查改
 */
public class MessageOperateDao {

	public final String TAG = "MessageOperateDao";

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<MessageModel, Integer> msgDao;
	private Context mContext;

	public MessageOperateDao(Context context) {
		this.mContext = context;
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(context);
			}
			msgDao = helper.findDao(MessageModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【方法】: 获取存在消息记录ID
	 * 
	 */
	public String findExist(String partner) {
		// Returns the first matching row's _id, null when no row matches, and "" when the first
		// row has no columns or the query throws.
		try {
			// A null partner becomes the text "null" and only matches rows whose partner column
			// holds that text.
			GenericRawResults<String[]> queryRaw = msgDao.queryRaw("select _id from MessageModel where partner=?",
					String.valueOf(partner));
			List<String[]> lists = queryRaw.getResults();
			String _id = "";
			if (lists.size() > 0) {
				String[] arrays = lists.get(0);
				if (arrays.length > 0) {
					_id = arrays[0];
				}
			} else {
				_id = null;
			}
			return _id;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 【方法】: 删除指定ID的消息记录
	 */
	public void delete(int msg_id, int uid) {
		// Only the first row matching both notificationID and toUserID is removed. The success log
		// is written whenever no exception is thrown.
		MessageModel msg = queryMessage(msg_id, uid);
		try {
			msgDao.delete(msg);
			OALogUtil.w(TAG, "删除消息ID：" + msg_id);
		} catch (SQLException e) {
			e.printStackTrace();
			OALogUtil.w(TAG, "删除失败，消息ID：" + msg_id);
			OALogUtil.w(TAG, "删除失败，SQLException:" + e.toString());
		}
	}

	/**
	 * 【方法】: 更新消息 根据唯一ID更新
	 */
	public void update(MessageModel msgModel) {
		try {
			// The row is picked by the model's id field. Failures are only printed.
			msgDao.update(msgModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 【方法】: 查找指定ID的消息对象
	 */
	public MessageModel queryMessage(int msg_id, int uid) {
		// Null when no row matches or the query fails.
		MessageModel msg = null;
		try {
			msg = msgDao.queryBuilder().where().eq("notificationID", msg_id).and().eq("toUserID", uid)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 【方法】: 查找指定ID的消息对象 数组 "_id"
	 */
	public int queryMessageID(int msg_id, int uid) {
		// Stays -1 when nothing matches or the query fails.
		int _id = -1;
		List<MessageModel> msg = new ArrayList<MessageModel>();
		try {
			// No ordering is set, so "first" is whichever row the database returns first. Every
			// later duplicate is deleted, so at most one matching row survives a successful call.
			msg = msgDao.queryBuilder().where().eq("notificationID", msg_id).and().eq("toUserID", uid).query();
			for (int i = 0; i < msg.size(); i++) {
				if (i == 0) {
					_id = msg.get(i)._id;
				} else {

					msgDao.delete(msg.get(i));
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return _id;
	}

	/**
	 * 【方法】: 更新或创建消息
	 */
	public void createOrupdate(MessageModel msg) {
		try {
			// createOrUpdate inserts when the id is absent or unknown and updates otherwise.
			msgDao.createOrUpdate(msg);
			OALogUtil.w(TAG, "更新或新增消息：" + msg.id);
		} catch (SQLException e) {
			e.printStackTrace();
			OALogUtil.w(TAG, "更新或新增消息失败：" + msg.id);
			OALogUtil.w(TAG, "更新或新增消息失败：" + e.toString());
		}
	}

	/**
	 * 【方法】: 清空待办消息
	 */
	public int deleteToDoMessage() throws SQLException {
		int userID = LoginInfo.getCurrentUserID(mContext);
		DeleteBuilder<MessageModel, Integer> deleteBuilder = msgDao.deleteBuilder();
		Where<MessageModel, Integer> where = deleteBuilder.where();
		where.eq("toUserID", userID);
		where.and();
		where.eq("todoType", 1);
		PreparedDelete<MessageModel> pd = deleteBuilder.prepare();
		// The value is the number of rows deleted, not an id.
		int deleteId = msgDao.delete(pd);
		return deleteId;
	}

	/**
	 * 【方法】: 清空消息
	 */
	synchronized public int deleteMessage(int moduleID, int userID) throws SQLException {
		// The synchronized lock is per instance, so two MessageOperateDao objects can run this at
		// the same time. Returns the deleted row count.
		DeleteBuilder<MessageModel, Integer> deleteBuilder = msgDao.deleteBuilder();
		Where<MessageModel, Integer> where = deleteBuilder.where();
		where.eq("toUserID", userID);
		where.and();
		where.eq("bizModuleID", moduleID);
		PreparedDelete<MessageModel> pd = deleteBuilder.prepare();
		int deleteId = msgDao.delete(pd);
		return deleteId;
	}

	/**
	 * 【方法】: 获取未读的待办数量
	 */
	public int getUnreadToDoCount(int toUserID) {
		try {
			// Counts by loading every matching row. Returns 0 on error.
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("todoType", 1);
			where.and();
			where.eq("isRead", 0);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			List<MessageModel> messages = msgDao.query(pq);
			return messages == null ? 0 : messages.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 【方法】: 获取待办消息
	 */
	public List<MessageModel> getToDoMessage(int todoType, int toUserID, long page, long num) {
		List<MessageModel> messages = new ArrayList<MessageModel>();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", false);
			// page is 1-based; page <= 0 turns paging off and returns all rows. Example: page 3,
			// num 20 gives offset 40, i.e. rows 41 to 60.
			if (page > 0) {
				queryBuilder.limit(Long.valueOf(num));
				queryBuilder.offset(Long.valueOf((page - 1) * num));
			}
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("todoType", todoType);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			messages = msgDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * 类型
	 *  todotype = 0 消息通知 ； todotype=1 待办；todotype=2抄送 ；todotype=3 一起办
	 */
	public List<MessageModel> getToDoMessage(int todotype, int toUserID, long page, long num, boolean isAsc) {
		// page and num are not used here; every matching row is returned.
		List<MessageModel> messages = new ArrayList<MessageModel>();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", isAsc);
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("todoType", todotype);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			messages = msgDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * 类型
	 *  todotype = 0 消息通知 ； todotype=1 待办；todotype=2抄送 ；todotype=3 一起办
	 */
	public List<MessageModel> getOAMessage(int todoType, int toUserID, long page, long num, boolean isAsc) {
		List<MessageModel> messages = new ArrayList<MessageModel>();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", isAsc);
			// urgentType is a secondary key after sendTime, so it only orders rows with equal
			// sendTime.
			if (todoType == 1) {
				queryBuilder.orderBy("urgentType", false);
			}
			if (page > 0) {
				queryBuilder.limit(Long.valueOf(num));
				queryBuilder.offset(Long.valueOf((page - 1) * num));
			}
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("todoType", todoType);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			messages = msgDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	public List<MessageModel> getUrgentTypeMessage(int todoType, int toUserID, boolean isAsc) {
		List<MessageModel> messages = new ArrayList<MessageModel>();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", isAsc);
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("urgentType", 1);
			where.and();
			where.eq("todoType", todoType);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			messages = msgDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	public int allToDoUnreadCount(int todotype, int toUserID) {
		int count = 0;
		// page -1 disables paging, so all rows are loaded and unread ones are counted in memory.
		List<MessageModel> messageList = getOAMessage(todotype, toUserID, -1, -1, false);
		for (MessageModel messageModel : messageList) {
			if (messageModel.is_read == 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取最新的一条待办事项的消息
	 */
	synchronized public MessageModel getToDoMessage(int toUserID) {
		// Null when the user has no to-do rows; an empty MessageModel only when the query throws.
		MessageModel message = new MessageModel();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", false);
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("todoType", 1);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			message = msgDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 【方法】: 获取消息搜索结果
	 */
	public List<MessageModel> getMessageSearchResult(String key, int toUserID) {
		List<MessageModel> messages = new ArrayList<MessageModel>();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", false);
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.like("title", "%" + key + "%");
			where.and();
			where.eq("toUserID", toUserID);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			messages = msgDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * 【方法】: 获取其他类型消息 根据RID
	 */
	public List<MessageModel> getOtherMessages(int tyepId, int RID, int toUserID, int page) {
		List<MessageModel> messages = new ArrayList<MessageModel>();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", false);
			// Page size is fixed at 10. Example: page 2 gives offset 10, rows 11 to 20; page <= 0
			// returns all.
			if (page > 0) {
				queryBuilder.limit(Long.valueOf(10));
				queryBuilder.offset(Long.valueOf((page - 1) * 10L));
			}
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("typeID", tyepId);
			where.and();
			where.eq("bizModuleID", RID);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			messages = msgDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * 删除消息通知
	 */
	public void deleteNotidication() {
		try {
			DeleteBuilder<MessageModel, Integer> deleteBuilder = msgDao.deleteBuilder();
			deleteBuilder.where().notIn("todoType", 1, 2, 3);
			PreparedDelete<MessageModel> pq = deleteBuilder.prepare();
			int c = msgDao.delete(pq);

			Log.log(TAG, "删除消息通知条数:" + c);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将指定模块的消息全部标记为已读
	 */
	public void updateAll(int RID, int toUserID) {
		UpdateBuilder<MessageModel, Integer> update = msgDao.updateBuilder();
		try {
			// One UPDATE statement marks every row of the user and module as read.
			update.updateColumnValue("isRead", 1).where().eq("toUserID", toUserID).and().eq("bizModuleID", RID);
			PreparedUpdate<MessageModel> p = update.prepare();
			msgDao.update(p);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取指定模块中最新的一条消息
	 */
	public MessageModel getMaxUpdateTime(int RID, int toUserID) {
		// Newest row by sendTime; null when none match, an empty model only on error.
		MessageModel message = new MessageModel();
		try {
			QueryBuilder<MessageModel, Integer> queryBuilder = msgDao.queryBuilder();
			queryBuilder.orderBy("sendTime", false);
			Where<MessageModel, Integer> where = queryBuilder.where();
			where.eq("toUserID", toUserID);
			where.and();
			where.eq("bizModuleID", RID);
			PreparedQuery<MessageModel> pq = queryBuilder.prepare();
			message = msgDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 【方法】: 获取所有待办消息数量
	 */
	public int getToDoCount(int toUserID) {
		int count = 0;
		try {
			// Counts all to-do rows whatever their read state; 0 on error.
			count = msgDao.queryBuilder().where().eq("toUserID", toUserID).and().eq("todoType", 1).query().size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

}
