package com.priderix.android.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.DBmodel.UnreadMessage;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.dbDao.UnreadMessageOperateDao;
import com.priderix.android.model.MessageReminder;
import com.priderix.android.model.Search4ShowInfo;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MessageUtil {
	private static final String TAG = "MessageUtil";

	/**
	 * Set by each execSaveMessage run and read by MSG2UnreadMSG, which needs them assigned first.
	 */
	private static MessageOperateDao msgDao;
	private static UnreadMessageOperateDao unreadDao;

	/**
	 * 获取OA的消息
	 *
	 * @param mContext
	 * @param todoType
	 * @param toUserID
	 * @param page
	 * @param num
	 * @param isFresh
	 * @return
	 */
	public static ArrayList<MessageModel> getOAMessageDatas(Context mContext,
															int todoType, int toUserID, int page, int num, boolean isFresh)
	{
		// Messages whose module or sender lookup fails are still returned, just without those
		// display fields.
		ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
		MessageOperateDao dao = new MessageOperateDao(mContext);
		List<MessageModel> msgs = dao.getOAMessage(todoType, toUserID, page,
				num, isFresh);

		if (msgs != null)
		{
			for (int i = 0; i < msgs.size(); i++) {
				Desktop deskTop = null;
				Contact contact = null;
				try {
					// 查询这条消息所对应的Desktop数据
					deskTop = new DesktopDao(mContext)
							.getMessageDesktopAttr(msgs.get(i).biz_module_id);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// A non-numeric sender_person_id throws NumberFormatException here, which only
				// skips the sender details.
				try {
					// 查询消息对应发送人的信息
					contact = new ContactDao(mContext)
							.getContactAttr(Integer.parseInt(msgs.get(i)
									.sender_person_id));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				MessageModel msg = msgs.get(i);
				if (deskTop != null) {
					msg.moduleIcon = deskTop.list_icon;
					msg.setModuleName(deskTop.getname());
					msg.moduleName_en = deskTop.name_en;
				}
				if (contact != null) {
					msg.deptName = contact.dept_name;
					// Strips every literal "null" from the stored full name, e.g. "nullWang"
					// becomes "Wang".
					msg.allName = contact.all_name.replace("null", "");
				}
				messageList.add(msg);
			}
		}

		return messageList;
	}

	/**
	 * 获取应用消息
	 *
	 * @param mContext
	 * @param typeId
	 * @param moduleId
	 * @param toUserID
	 * @param page
	 * @return
	 */
	public static ArrayList<MessageModel> getOtherMessageDatas(
			Context mContext, int typeId, int moduleId, int toUserID, int page)
	{
		// Same enrichment as getOAMessageDatas, applied to the other-message query.
		ArrayList<MessageModel> messageList = new ArrayList<MessageModel>();
		MessageOperateDao dao = new MessageOperateDao(mContext);
		List<MessageModel> msgs = dao.getOtherMessages(typeId, moduleId,
				toUserID, page);

		if (msgs != null)
		{
			for (int i = 0; i < msgs.size(); i++) {
				Desktop deskTop = null;
				Contact contact = null;
				try {
					// 查询这条消息所对应的Desktop数据
					deskTop = new DesktopDao(mContext)
							.getMessageDesktopAttr(msgs.get(i).biz_module_id);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				try {
					// 查询消息对应发送人的信息
					contact = new ContactDao(mContext)
							.getContactAttr(Integer.parseInt(msgs.get(i)
									.sender_person_id));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				MessageModel msg = msgs.get(i);
				if (deskTop != null) {
					msg.moduleIcon = deskTop.list_icon;
					msg.setModuleName(deskTop.getname());
					msg.moduleName_en = deskTop.name_en;
				}
				if (contact != null) {
					msg.deptName = contact.dept_name;
					msg.allName = contact.all_name.replace("null", "");
				}
				messageList.add(msg);
			}
		}

		return messageList;
	}

	/**
	 * 消息搜索结果
	 *
	 * @param mContext
	 * @param msgs
	 * @return
	 */
	public static ArrayList<Search4ShowInfo> getMessageSearchResult(
			Context mContext, List<MessageModel> msgs)
	{
		// Groups results by module name in order of first appearance, and messages without a
		// module share the "" group. Example: modules A, B, A give two groups, A with two entries
		// and B with one.
		ArrayList<Search4ShowInfo> searchResultArray = new ArrayList<Search4ShowInfo>();
		DesktopDao desktopDao = new DesktopDao(mContext);
		if (msgs != null && msgs.size() > 0)
		{
			for (int i = 0; i < msgs.size(); i++) {
				MessageReminder mr = new MessageReminder();
				MessageModel msg = msgs.get(i);
				mr.title = msg.title;
				mr.gotoURL = msg.goto_url;
				mr.msgID = msg.id;
				mr.isRead = msg.is_read;
				mr.gotoMode = msg.goto_mode;
				mr.typeID = msg.typeID;
				mr.toUserID = msg.receiver_person_id;
				mr.bizModuleID = msg.biz_module_id;
				mr.todoType = msg.todo_type;

				Desktop deskTop = getDeskTop(desktopDao, msg.biz_module_id);
				if (deskTop != null) {
					mr.moduleIcon = deskTop.list_icon;
					mr.moduleName = deskTop.getname();
				} else {
					mr.moduleIcon = "";
					mr.moduleName = "";
				}

				// Group names are unique, so at most one index matches.
				int flag = -1;
				for (int j = 0; j < searchResultArray.size(); j++) {
					if (searchResultArray.get(j).typeName
							.equals(mr.moduleName))
					{
						flag = j;
					}
				}

				if (flag >= 0) {
					searchResultArray.get(flag).searchResult.add(mr);
				} else {
					Search4ShowInfo temp = new Search4ShowInfo();
					temp.typeName = mr.moduleName;
					temp.searchResult = new ArrayList<MessageReminder>();
					temp.searchResult.add(mr);
					searchResultArray.add(temp);
				}
			}
		}
		return searchResultArray;
	}

	private static Desktop getDeskTop(DesktopDao dao, int _id) {
		// Returns null when the lookup throws, so the caller falls back to an empty icon and name.
		Desktop deskTop = null;
		try {
			// 查询这条消息所对应的Desktop数据
			deskTop = dao.getMessageDesktopAttr(_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deskTop;
	}

	/**
	 * 保存消息数据
	 *
	 * @param mContext
	 * @param result
	 *            保存的消息结果实例
	 * @param returnHandler
	 *            消息
	 * @param msgNo 返回值
	 * @param errNo
	 */
	public static void saveMessage(final Context mContext,
								   final MessagesResult result, final Handler returnHandler,
								   final int msgNo, final int errNo)
	{
		// Saving runs off the calling thread. On success the handler gets msgNo with result.time.
		// On SQLException it gets errNo with a RequestBaseResult whose error and httpCode are -1.
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					OALogUtil.w(TAG, "执行消息保存");
					MessageUtil.execSaveMessage(mContext, result);
					Message msg = new Message();
					msg.what = msgNo;
					msg.obj = result.time;
					returnHandler.sendMessage(msg);
					OALogUtil.w(TAG, "完成消息保存，保存时间：" + result.time);

				} catch (SQLException e) {
					OALogUtil.w(TAG, "执行消息保存失败");
					Message msg = new Message();
					msg.what = errNo;
					RequestBaseResult eResult = new RequestBaseResult();
					eResult.error = -1;
					eResult.msg = mContext.getString(R.string.text_addMsg_error);
					eResult.httpCode = -1;
					msg.obj = eResult;
					returnHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 执行保存消息
	 *
	 * @param mContext
	 * @param result
	 * @throws SQLException
	 */
	private static void execSaveMessage(Context mContext,
										MessagesResult result) throws SQLException
	{
		List<MessageModel> messages = result.message;
		List<Integer> dropid = result.dropid;

		// Missing lists are treated as empty, so the counts and loops below need no null checks.
		if (messages == null)
		{
			messages = new ArrayList<MessageModel>();
		}
		if (dropid == null)
		{
			dropid = new ArrayList<Integer>();
		}

		OALogUtil.w(
				TAG,
				"获取Message数据：新增及更新" + messages.size() + "条;删除"
						+ dropid.size());

		MessageModel msgValues;
		DesktopDao desktopDao = new DesktopDao(mContext);

		msgDao = new MessageOperateDao(mContext);
		unreadDao = new UnreadMessageOperateDao(mContext);

		// Drops are applied before the upserts. A drop ID is deleted only if a row exists for the
		// logged-in user; otherwise it is just logged.
		if (dropid != null && dropid.size() > 0)
		{// 如果消息实体有消息已经删除，执行
			int userID = LoginInfo.getCurrentUserID(mContext);
			for (int i = 0; i < dropid.size(); i++)
			{
				MessageModel msg = msgDao.queryMessage(dropid.get(i), userID);
				if (msg == null)
				{
					OALogUtil
							.w(TAG,
									"dropid数据不存在，消息ID："
											+ String.valueOf(dropid.get(i)));
				} else {
					msgDao.delete(dropid.get(i), userID);
					updateUnreadAfterDelete(desktopDao, msg);
				}
			}

		}

		for (int i = 0; i < messages.size(); i++) {
			msgValues = messages.get(i);
			// A message flagged "1" is removed instead of stored. The delete is keyed by the
			// message's own receiver, not the logged-in user.
			if (msgValues.is_delete.equals("1")) {
				MessageModel dbmsg = msgDao.queryMessage(msgValues.id,
						msgValues.receiver_person_id);
				msgDao.delete(msgValues.id, msgValues.receiver_person_id);
				if (dbmsg != null) {
					updateUnreadAfterDelete(desktopDao, dbmsg);
				}
			} else {
				int _id = msgDao.queryMessageID(msgValues.id,
						msgValues.receiver_person_id);
				Desktop desktop = desktopDao.getMessageDesktopAttr(msgValues.biz_module_id);
				// -1 means there is no stored row. Copying the existing _id makes createOrupdate
				// update that row instead of adding a new one.
				if (_id != -1)
				{
					msgValues._id = _id;
					OALogUtil.w(TAG, "更新消息ID:" + msgValues.id);
				} else {
					OALogUtil.w(TAG, "新增消息ID:" + msgValues.id);
				}
				// typeID keeps its parsed value when no Desktop row matches.
				if (desktop != null)
				{
					msgValues.typeID = desktop.type;
				} else {
					OALogUtil
							.w(TAG, msgValues.id + ">"
											+ "没有部门的消息：biz_module_id = "
											+ msgValues.biz_module_id);
				}

				unreadDao.createOrUpdate(MSG2UnreadMSG(msgValues, desktop, false));
				msgDao.createOrupdate(msgValues);
			}
		}
	}

	private static void updateUnreadAfterDelete(DesktopDao desktopDao,
												MessageModel dbmsg) throws SQLException
	{
		if (unreadDao.queryUnreadMessage(dbmsg.biz_module_id,
				dbmsg.receiver_person_id, dbmsg.todo_type) == null) {
			return;
		}
		UnreadMessage values = MSG2UnreadMSG(dbmsg,
				desktopDao.getMessageDesktopAttr(dbmsg.biz_module_id), true);
		if (unreadDao.queryUnreadMessage(dbmsg.biz_module_id,
				dbmsg.receiver_person_id, dbmsg.todo_type) != null) {
			unreadDao.createOrUpdate(values);
		}
	}

	/**
	 * 消息实例转为未读消息实例
	 *
	 * @param msg
	 * @param deskTop
	 * @param is_delete
	 * @return
	 * @throws SQLException
	 */
	private static UnreadMessage MSG2UnreadMSG(MessageModel msg,
											   Desktop deskTop, boolean is_delete) throws SQLException
	{
		UnreadMessage values = new UnreadMessage();
		UnreadMessage unreadMessage = unreadDao.queryUnreadMessage(
				msg.biz_module_id, msg.receiver_person_id, msg.todo_type);

		if (unreadMessage != null)
		{// 如果实体不为空

			if (!is_delete)
			{
				values = ConvertMessageModel(msg, deskTop);
				values.updateTime = Utils.compareDate(msg.msg_time,
						unreadMessage.updateTime);
				values.sendTime = msg.msg_time;

				// The stored copy must be read before msg is written, because the count change
				// depends on its old read state.
				MessageModel dbmsg = msgDao.queryMessage(msg.id,
						msg.receiver_person_id);

				if (dbmsg == null)
				{
					if (msg.is_read == 0)
					{
						values.count = unreadMessage.count + 1;
					} else {
						values.count = unreadMessage.count;
					}
				} else {
					values.count = unreadMessage.count;

					// The count moves only when the read state changes. Stored unread and incoming
					// read takes count 3 to 2; stored read and incoming unread takes 3 to 4.
					if (dbmsg.is_read == 0) {
						if (msg.is_read == 1)
							values.count = unreadMessage.count -1;
					} else {
						if (msg.is_read == 0)
							values.count = unreadMessage.count +1;
					}
				}
			} else {
				// On delete, the summary is rebuilt from the module's latest remaining message.
				// The count drops by one only if the deleted message was unread.
				MessageModel lastMessage = msgDao.getMaxUpdateTime(
						msg.biz_module_id, msg.receiver_person_id);
				if (lastMessage != null)
				{// 用该模块最新的一条消息重新封装值
					values = ConvertMessageModel(lastMessage, deskTop);
					values.updateTime = lastMessage.update_time;
					values.bizModuleID = lastMessage.biz_module_id;
					values.content = lastMessage.content;
					values.gotoMode = lastMessage.goto_mode;
					values.gotoURL = lastMessage.goto_url;
					values.title = lastMessage.title == null ? ""
							: lastMessage.title;
					values.todoType = lastMessage.todo_type;
					values.toUserID = lastMessage.receiver_person_id;

					if (msg.is_read == 0)
					{
						values.count = unreadMessage.count - 1;
					} else {
						values.count = unreadMessage.count;
					}

				} else {// 该模块已没有消息，删除未读消息记录
					unreadDao.deleteUnreadMessage(msg.biz_module_id,
							msg.receiver_person_id, msg.todo_type);

				}
			}
			values.orderInTop = unreadMessage.orderInTop;
			values._id = unreadMessage._id;
		} else {
			values = ConvertMessageModel(msg, deskTop);
			values.updateTime = msg.msg_time;
			values.sendTime = msg.msg_time;
			if (msg.is_read == 0)
			{
				values.count = 1;
			} else {
				values.count = 0;
			}

			if (msg.todo_type != 0)
			{
				values.orderInTop = 1;
			} else {
				values.orderInTop = 0;
			}
		}

		return values;
	}

	/**
	 * 转化消息实体
	 *
	 * @param msg
	 * @param deskTop
	 * @return
	 */
	private static UnreadMessage ConvertMessageModel(MessageModel msg,
													 Desktop deskTop)
	{
		UnreadMessage values = new UnreadMessage();
		values.bizModuleID = msg.biz_module_id;
		values.content = msg.content;
		values.gotoMode = msg.goto_mode;
		values.gotoURL = msg.goto_url;
		// A null title becomes "" so the summary always has text. Without a Desktop, the icon and
		// name are "" and typeID is left unset.
		values.title = msg.title == null ? "" : msg.title;
		values.todoType = msg.todo_type;
		values.toUserID = msg.receiver_person_id;

		if (deskTop != null) {
			values.typeID = deskTop.type;
			values.moduleIcon = deskTop.message_icon;
			values.setModuleName(deskTop.getname());
			values.moduleName_en = deskTop.name_en;
		} else {
			values.moduleIcon = "";
			values.setModuleName("");
		}
		return values;
	}
}
