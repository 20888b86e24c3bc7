package com.priderix.android.dbDao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.DBmodel.UnreadMessage;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.model.response.MailInfoResult;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 未读消息统计表（每个用户每个模块一行）的增删查改
 */
public class UnreadMessageOperateDao {

	public final String TAG = "UnreadMessageOperateDao";
	/**
	 * 邮件在消息列表中的类型，点击后打开 gotoURL
	 */
	private static final int MAIL_TYPE_ID = 101;

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<UnreadMessage, Integer> unreadDao;
	/**
	 * Kept only to build a DesktopDao inside saveUnreadMail.
	 */
	private Context mContext;

	public UnreadMessageOperateDao(Context context) {
		this.mContext = context;
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(context);
			}
			unreadDao = helper.findDao(UnreadMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【方法】: 查找模块的未读消息记录，没有时为null
	 */
	public UnreadMessage queryUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
		return unreadDao.queryBuilder().where().eq("bizModuleID", bizModuleID).and().eq("toUserID", toUserID)
				.and().eq("todoType", todoType).queryForFirst();
	}

	/** 新增或更新未读消息记录（按_id） */
	public void createOrUpdate(UnreadMessage unread) throws SQLException {
		unreadDao.createOrUpdate(unread);
	}

	/**
	 * 【方法】: 更新未读消息记录（按_id）
	 */
	public void updateUnreadMessage(UnreadMessage unread) {
		try {
			unreadDao.update(unread);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【方法】: 删除模块的未读消息记录
	 */
	public void deleteUnreadMessage(int bizModuleID, int toUserID, int todoType) throws SQLException {
		DeleteBuilder<UnreadMessage, Integer> deleteBuilder = unreadDao.deleteBuilder();
		deleteBuilder.where().eq("bizModuleID", bizModuleID).and().eq("toUserID", toUserID).and()
				.eq("todoType", todoType);
		deleteBuilder.delete();
	}

	/**
	 * 【方法】: 获取用户的非待办未读消息记录，isTop 为 true 时取置顶的，否则取未置顶的；最近更新的在前
	 */
	public List<UnreadMessage> getUnreadMessageNone(int userID, boolean isTop) {
		List<UnreadMessage> list = new ArrayList<UnreadMessage>();
		try {
			list = unreadDao.queryBuilder().orderBy("updateTime", false).where().eq("toUserID", userID).and()
					.eq("todoType", 0).and().eq("orderInTop", isTop ? 1 : 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除消息通知的未读记录（待办、抄送、一起办的保留）
	 */
	public void deleteNotidication() {
		try {
			DeleteBuilder<UnreadMessage, Integer> deleteBuilder = unreadDao.deleteBuilder();
			deleteBuilder.where().notIn("todoType", 1, 2, 3);
			int c = deleteBuilder.delete();
			Log.log(TAG, "删除未读消息通知条数:" + c);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存未读邮件：用户的邮件记录（typeID 101）写入未读数、最新一封的主题和内容、邮箱地址。
	 * 模块id、名称和图标取自类型为101的工作平台模块。没有记录且没有未读邮件时不新建。
	 */
	public void saveUnreadMail(MailInfoResult result, int userID) {
		try {
			UnreadMessage mail = unreadDao.queryBuilder().where().eq("toUserID", userID).and()
					.eq("typeID", MAIL_TYPE_ID).queryForFirst();
			String now = Utils.getCurrentTime();
			if (mail == null) {
				// A new row is skipped only when there is no unread count and no latest mail; a
				// count of 0 with a latest mail still creates the row.
				if (result.unreadMailCount <= 0 && result.lastUnreadMailInfo == null) {
					return;
				}
				mail = new UnreadMessage();
				mail.toUserID = userID;
				mail.typeID = MAIL_TYPE_ID;
				mail.todoType = 0;
				mail.updateTime = now;
				mail.sendTime = now;
			}
			// Module fields are refreshed from the desktop entry on every save. When no entry
			// exists, an existing row keeps its old values and a new row leaves them unset.
			Desktop desktop = new DesktopDao(mContext).queryDeskTop(MAIL_TYPE_ID);
			if (desktop != null) {
				if (!TextUtils.isEmpty(desktop.module_id)) {
					// module_id must be numeric; otherwise parseInt throws NumberFormatException,
					// which the SQLException catch below does not handle.
					mail.bizModuleID = Integer.parseInt(desktop.module_id);
				}
				mail.setModuleName(desktop.getname());
				mail.moduleName_en = desktop.name_en;
				mail.moduleIcon = desktop.message_icon;
			}
			if (result.lastUnreadMailInfo != null) {
				// 最新一封变了才刷新时间，消息列表按更新时间排序
				if (!TextUtils.equals(mail.title, result.lastUnreadMailInfo.subject) || mail.count != result.unreadMailCount) {
					mail.updateTime = now;
					mail.sendTime = now;
				}
				mail.title = result.lastUnreadMailInfo.subject;
				mail.content = result.lastUnreadMailInfo.data;
			}
			// Count and link are written even without a latest mail, so a count of 0 clears the
			// badge while the last subject and content stay on the row.
			mail.count = result.unreadMailCount;
			mail.gotoURL = result.url;
			unreadDao.createOrUpdate(mail);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
