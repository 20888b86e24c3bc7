/*
 * Stores incoming chat messages in the local chat store and then spreads the result to remote
 * conversation listeners, the open chat screen, a system notification, a server acknowledgement
 * and the unread badge. save2DB is the path every message takes, while saveOffline either queues a
 * message for the background collector or saves it at once. startSaveOffline creates that
 * collector, which buffers offline messages until the announced total arrives or a wait expires.
 * It then saves them in one database transaction, drains late arrivals and broadcasts a reload.
 * save2DB writes the shared fields model, content, chatid, images and ids, and is called from both
 * the caller's thread and the collector thread.
 */
package com.ralnozo.ecloud.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0064;
import com.ralnozo.ecloud.function.FunctionConfig;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.im.fragment.MainFragmentActivity;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.model.ReadedNotice;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.DatabaseHelper;
import com.ralnozo.ecloud.store.LightAppDao;
import com.ralnozo.ecloud.store.NoticeDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.store.YhbyDAO;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.JsonValidator;
import com.ralnozo.ecloud.utils.ScreenshotRegexp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ReceiveChatMessage {

	private HashMap<String, String> images;

	private String content = "";

	private String chatid = "";

	private CommunicationService communicationService;

	private ChatDAO chatDAO;

	private OrganizationDAO orgDao;

	private ChatContentModel model;

	/**
	 * Extra row ids returned by saveChatContent for the last saved message; each one is announced
	 * to the open chat screen together with the model's id.
	 */
	private int[] ids;

	private android.app.NotificationManager mNotiManager;

	/**
	 * Current offline collector; null until startSaveOffline runs, and replaced on each call.
	 */
	private SaveOfflineMessage saveOfflineThread;

	public ReceiveChatMessage(CommunicationService communicationService) {
		this.communicationService = communicationService;
		this.chatDAO = ChatDAO.getInstance();
		this.orgDao = OrganizationDAO.getInstance();
		mNotiManager = (NotificationManager) communicationService
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Marks each noticed chat as read up to the notice's timestamp for the logged-in user. A
	 * single type-1 callback follows only when a chat screen is open and at least one notice
	 * belongs to a different chat.
	 */
	public void updateReaded2DB(ArrayList<ReadedNotice> msg) {
		boolean bnotify = false;
		Iterator<ReadedNotice> iter = msg.iterator();
		while (iter.hasNext()) {
			ReadedNotice noticeModel = iter.next();
			chatDAO.updateMessageRead(noticeModel.getChatID(),
					ECloudApp.i().getLoginInfo().getUserid(),
					noticeModel.getTimestamp());
			if (!TextUtils.isEmpty(communicationService.currentChatId) && !communicationService.currentChatId.equals(noticeModel.getChatID())) {
				bnotify = true;
			}
		}
		if (bnotify) {
			communicationService.callChatMessageCallback(1, "", 0, 0, 0, 0, "", 0, 0);
		}
	}

	/*
	 * 保存消息到数据库
	 */
	public ChatContentModel save2DB(ChatMessage msg) {
		// Builds model from msg and stores it unless it repeats the user's own message, then sends
		// the acknowledgement and refreshes the badge; model is returned even when the insert was
		// skipped.
		int messageType = msg.getMessageType();
		int chattype = msg.getGroupFlag();
		model = new ChatContentModel();

		images = new HashMap<String, String>();
		// Messages this user sent from elsewhere are remapped, single chat 0 to 3 and group chat 1
		// to 4; 3 and 4 later mark the row as outgoing (fromToFlag 2).
		if (msg.getSenderId() == communicationService.userid) {
			if (chattype == 0) {
				chattype = 3;
			} else if (chattype == 1) {
				chattype = 4;
			}
		}

		if (messageType == 0) {

			content = msg.getMessage();
			// findImages moves image markers out of the text into images. If no text is left, the
			// message becomes type 1 and the first image found is removed and used as the
			// attachment: an image "a.jpg" gives url "a" and filename "a.jpg".
			content = ScreenshotRegexp.findImages(content, images);
			if ("".equals(content) && images.size() != 0) {
				messageType = 1;
				// 这是个图片
				Iterator<String> keys = images.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					String image = images.remove(key);
					content = "";// 如果内容中只包含文件则剪切掉
					msg.setUrl(image.substring(0, image.lastIndexOf(".")));
					msg.setFilename(image);
					break;
				}

			}
			if (images.size() != 0)
				model.setImages(images);
		} else if (messageType == 7) {
			content = msg.getMessage();
		} else if (messageType == 50) {
			content = msg.getMessage();
		} else {
			// Types other than 0, 7 and 50 store no text.
			content = "";
		}
		String mFileName = null;
		try {
			String filename = msg.getFilename();
			// The stored name is the path's base name plus the lowercase extension:
			// "dir/Photo.JPG" gives "Photo." plus "jpg", so "Photo.jpg". Any exception here leaves
			// mFileName null.
			if (filename != null) {
				String fileType = filename.substring(
						filename.lastIndexOf(".") + 1).toLowerCase();
				File file = new File(filename.substring(0,
						filename.lastIndexOf(".") + 1));
				mFileName = file.getName() + fileType;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		model.setSelfid(communicationService.userid);
		model.setUserid(msg.getSenderId());
		// For JSON messages, backslashes and tabs are removed and the text is trimmed before it is
		// stored.
		if (JsonValidator.valids(msg.getMessage())) {
			if(content.contains("\\")){
				content=content.replace("\\", "");
			}
			if(content.contains("\n\t")){
				content=content.replace("\n\t", "");
			}
			if(content.contains("\t")){
				content=content.replace("\t", "");
			}
			
			model.setContent(content.trim());
		} else {
			model.setContent(content);
		}
		model.setContenttype(messageType);
		model.setChattime(msg.getSendtime());
		model.setAttachment("");
		model.setAttachmentName(mFileName);
		model.setAttachmentUrl(msg.getUrl());
		model.setAttachmentSize(msg.getFilesize());
		model.setMsgid(msg.getMessageId());
		model.setReceipt(msg.getReceipt());
		model.setMsgType(msg.getCallreply());
		model.setGrouptime(msg.getGrouptime());
		model.setSrcMsgid(msg.getScrMessageId());

		if (chattype == 3 || chattype == 4) {
			model.setFromToFlag(2);
		} else {
			model.setFromToFlag(1);
		}

		// Type 0 uses the sender id as the chat id. Type 3 also swaps in the receiver as the
		// message's sender and the model's user. Every other type, including groups 1 and 4, uses
		// the group id.
		if (chattype == 0) {
			chatid = String.valueOf(msg.getSenderId());
		} else if (chattype == 3) {
			chatid = String.valueOf(msg.getSenderId());
			msg.setSenderId(msg.getReceiverId());
			model.setUserid(msg.getSenderId());
		} else {
			chatid = msg.getGroupId();
		}

		model.setChatid(chatid);

		if (msg.getSenderId() == communicationService.userid) {
			model.setFromToFlag(2);
		}

		// Own messages and those with msgtotal 2 are stored as read; only unread ones (readflag 0)
		// can raise a notification later.
		if (msg.getSenderId() == communicationService.userid) {
			model.setReadflag(1);
		} else if (msg.getMsgtotal() == 2) {
			model.setReadflag(1);
		} else {
			model.setReadflag(0);
		}

		// An already stored message id is skipped only when its sender is this user; the loss is
		// logged and the method still goes on to acknowledge it.
		if (chatDAO.isExistMsgId(msg.getMessageId(), msg.getSenderId())
				&& model.getSelfid() == msg.getSenderId()) {
			Log.i("ReceiveChatMessage", "消息入库失败 ,msgid="
					+ msg.getMessageId());
			DBLog.writeLoseMesage("消息入库失败 ,msgid=" + msg.getMessageId());
		} else {

			try {
				ids = chatDAO.saveChatContent(chattype, model, true);
				System.out
						.println("1撤回=============>>>>>>>>>>>>>>>>>>>>>>>>");
				// Type 50 is a recall: the sender's name, or a fallback when the user is unknown,
				// goes into a recall notice. That notice replaces this message's content and the
				// recalled message's row, which becomes type 50. The chat count is refreshed and
				// the revoke URI is notified.
				if (messageType == 50) {
					long msgid = msg.getScrMessageId();
					UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(
							communicationService, model.getUserid());
					String senderName = "未知用户";
					if (userInfo != null) {
						senderName = userInfo.getUserName();
					}
					chatDAO.updataContentType(model.getSrcMsgid(),
							model.getId());
					chatDAO.updateContent(model.getMsgid() + "", senderName
									+ "撤回一条消息");
					chatDAO.updateContenttype(msgid + "", 50, senderName
							+ "撤回一条消息", chatid, 1);
					chatDAO.upDateChatMessageCount(model.getChatid());
					// the open chat screen reloads on this change (ChatActivity's WxChatListener)
					communicationService.getContentResolver().notifyChange(
							com.ralnozo.ecloud.im.data.Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, null);

				}
				// Type 4 content also gets a row in the chat file table.
				if (model.getContenttype() == 4) {
					chatDAO.saveChatFile(model.toChatFileModel());
				}
				// 本人发送的回执消息存入回执表
				if ((chattype == 3 || chattype == 4)
						&& (msg.getCallreply() == 1 || msg.getReceipt() == 1)) {
					YhbyDAO.getInstance().saveYhbyMember(chatid, msg.getSenderId(),
							msg.getMessageId() + "");
				}

				// Only messages whose offline flag is 0 reach listeners, notifications and the
				// open screen. The collector's batch relies on its own reload broadcast instead.
				if (msg.getOffline() == 0) {
					// beginBroadcast must be paired with finishBroadcast, which runs even when a
					// callback throws RemoteException.
					final int N = communicationService.conversationCallback
							.beginBroadcast();
					for (int i = 0; i < N; i++) {
						try {
							communicationService.conversationCallback
									.getBroadcastItem(i).onChatArrived(
											chatid, model.getChatContent(),
											model.getChattime(),
											model.getContenttype(),
											model.getGrouptime());
						} catch (RemoteException e) {
							// The RemoteCallbackList will take
							// care of removing
							// the dead object for us.
							e.printStackTrace();
						}
					}
					communicationService.conversationCallback.finishBroadcast();
					// The follow-up steps run only when the model has a positive id.
					if (model.getId() > 0) {
						// 如果消息不是本人发送且本人对该会话没有屏蔽,那么就显示notification
						if (msg.getSenderId() != communicationService.userid
								&& chatDAO.getHideStatus(chatid) == 0) {
							if (model.getReadflag() == 0) {
								sendNotification(model.getContenttype(),
										content, msg.getSenderId(), chattype,
										chatid);
							}
						}
						// 判断当前界面是否为该聊天界面
						if (!TextUtils.isEmpty(communicationService.currentChatId) && communicationService.currentChatId.equals(chatid)) {
							// When this chat is open, non-JSON content is pushed as type-3
							// callbacks for the model id and each extra id. Otherwise a type-1
							// callback refreshes whichever other chat screen is open.
							if (!JsonValidator.valids(model.getContent())) {
								communicationService.callChatMessageCallback(3, chatid, 0, 0, 0, 0,
										"", 0, model.getId());

								if (ids != null) {
									for (int i = 0; i < ids.length; i++) {
										communicationService
												.callChatMessageCallback(3,
														chatid, 0, 0, 0, 0, "",
														0, ids[i]);
									}

								}
							}

						} else {
							if (!TextUtils.isEmpty(communicationService.currentChatId)) {
								communicationService.callChatMessageCallback(1, "", 0, 0, 0, 0,
										"", 0, 0);
							}

						}

						// Observers of Chat.CONTENT_URI, such as conversation lists, reload on
						// this change.
						communicationService.getApplicationContext()
								.getContentResolver()
								.notifyChange(Chat.CONTENT_URI, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				DBLog.writeLoseMesage("在线消息入库失败:" + e.getMessage());
			}

		}
		// JSON messages also update light-app counts and notice types, whether or not they were
		// inserted.
		if (JsonValidator.valids(msg.getMessage())) {
			LightAppDao.getInstance().updateLightAddCount(msg.getMessage());
			NoticeDAO.getInstance().updateContentType(msg);
		}
		// The server acknowledgement goes out after the insert step whatever its outcome,
		// including skipped duplicates and caught insert failures.
		Out0064 message = new Out0064(msg.getReceiverId(), msg.getMessageId(),
				msg.getNetId());
		communicationService.messenger.send(message);

		// The badge receives the total unread count for the logged-in user.
		LinkManager
				.getExtraProxy()
				.sendUnread(
						communicationService,
						chatDAO.getUnreaderMessageCount(String.valueOf(ECloudApp
								.i().getLoginInfo().getUserid())));
		return model;
	}

	public void saveOffline(ChatMessage msg) {
		// While the collector runs, the message is queued. Otherwise it is flagged online (0) so
		// save2DB broadcasts and notifies for it. The thread's method checks isRunning again under
		// its lock, since the thread can finish between these two steps.
		if (saveOfflineThread != null && saveOfflineThread.isRunning()) {
			saveOfflineThread.saveOfflineMessage(msg);
		} else {
			msg.setOffline(0);// 将离线消息转成在线消息入库
			save2DB(msg);
		}
	}

	public void startSaveOffline(int offlinemsgtotal) {
		// offlinemsgtotal is the expected count only until the first message supplies its own
		// total.
		saveOfflineThread = new SaveOfflineMessage(offlinemsgtotal);
		saveOfflineThread.start();
	}

	/**
	 * It only wakes the thread; an empty queue then ends collection and the collected batch is
	 * saved. The login's own Out0085 can be answered before the contact sync has started the
	 * collection: then there is nothing to stop.
	 */
	public void stopSaveOffline() {
		if (saveOfflineThread != null) {
			saveOfflineThread.stopSaveOfflineMessage();
		}
	}

	/**
	 * 把需要显示的应用层信息发送给手机OS，显示在Notification Bar上面
	 * */
	private void sendNotification(int contenttype, String chatContent,
			int senderid, int chattype, String chatid) {
		// In the background a full notification is built. In the foreground, only a bare alert is
		// shown, and only when notifications are enabled and this chat is not the open one.
		if (communicationService.isBackground()) {// 判断是否在后台
			String username = orgDao.getEmployeeName(senderid);
			String myName = orgDao.getEmployeeName(communicationService.userid);

			String display;
			// Text goes through FunctionConfig.toContent and type 7 is shown as is. Types 1 and 2
			// get fixed labels and every other type gets the attachment label.
			if (contenttype == 0) {
				String _chatContent = chatContent;
				display = FunctionConfig.toContent(_chatContent);
			} else if (contenttype == 7) {// 同事圈消息
				display = chatContent;
			} else if (contenttype == 1) {
				display = "[图片信息]";
			} else if (contenttype == 2) {
				display = "[语音信息]";
			} else {
				display = "[附件信息]";
			}

			StringBuilder notificationName = new StringBuilder();
			notificationName.append(username);
			// The ticker is "name:display", with display cut to 20 characters plus "..."; a
			// 25-character display keeps its first 20.
			if (display.length() > 20) {
				notificationName.append(":").append(display.subSequence(0, 20)).append("...");
			} else {
				notificationName.append(":").append(display);
			}

			int count = chatDAO
					.getContactCountWithUnReadMsg(communicationService.userid);
			String title;
			String message = "";

			// count is the number of contacts with unread messages. Above one, the title is the
			// app name and the message sums up contacts and unread totals. A group message naming
			// the user after "@" gives the mention text instead. A zero unread total leaves the
			// message empty.
			if (count > 1) {
				title = communicationService.getApplication().getString(
						R.string.app_name);

				if (chattype == 1) {
					if (chatContent.contains("@" + myName)) {
						message = username
								+ ECloudApp.i().getResources()
										.getString(R.string.group_chat_at_you);
					} else {
						int unreadCount = chatDAO
								.getUnreaderMessageCount(String
										.valueOf(communicationService.userid));
						if (unreadCount > 0) {
							message = ECloudApp.i().getResources()
									.getString(R.string.have)
									+ count
									+ ECloudApp.i().getResources()
											.getString(R.string.contact_send_you)
									+ unreadCount
									+ ECloudApp.i().getResources()
											.getString(R.string.new_message);

						}
					}
				} else {
					int unreadCount = chatDAO.getUnreaderMessageCount(String
							.valueOf(communicationService.userid));
					if (unreadCount > 0) {
						message = ECloudApp.i().getResources()
								.getString(R.string.have)
								+ count
								+ ECloudApp.i().getResources()
										.getString(R.string.contact_send_you)
								+ unreadCount
								+ ECloudApp.i().getResources()
										.getString(R.string.new_message);
					}
				}

			} else {
				// With at most one such contact, a group shows its subject and either the mention,
				// the single message or the count; msgNumber 0 leaves it empty. A single chat
				// shows the count when above one, else display. Other types show display.
				int msgNumber = chatDAO.getUnreadCount(chatid,
						communicationService.userid);
				if (chattype == 1) {
					title = chatDAO.getChatSubject(chatid);
					if (chatContent.contains("@" + myName)) {
						message = username
								+ ECloudApp.i().getResources()
										.getString(R.string.group_chat_at_you);
					} else {
						if (msgNumber == 1) {
							message = username + ":" + display;
						} else if (msgNumber > 1) {
							message = msgNumber
									+ ECloudApp.i().getResources()
											.getString(R.string.new_message);
						}
					}

				} else if (chattype == 0) {
					title = username;
					if (msgNumber > 1) {
						message = msgNumber
								+ ECloudApp.i().getResources()
										.getString(R.string.new_message);
					} else {
						message = display;
					}
				} else {
					title = username;
					message = display;
				}

			}

			Intent intent = new Intent();
			Class<? extends Activity> cls = null;
			// Tapping opens MainFragmentActivity with chat id and type only when activities exist
			// and exactly one contact has unread messages; otherwise it opens the launch activity
			// from IMManager.
			if (ECloudApp.activityList.size() > 0 && count == 1) {
				{
					communicationService.mPrefs
							.getBoolean("ischat", false);// 主界面是否在后台
					communicationService.mPrefs.getString(
							"chatid", "");// 后台会话id
					cls = MainFragmentActivity.class;
					intent.putExtra("chatid", chatid);
					intent.putExtra("chattype", chattype);

				}
			} else {

				cls = IMManager.getInstance().getOALaunchActivity();
			}
			Intent i = new Intent("android.intent.action.VIEW",
					Uri.parse("longforapp://chatView"));
			i.putExtra("tab", 2);
			i.putExtras(intent);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(ECloudApp.i(), cls);
			// A time-based action makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
			// not overwrite the extras of an earlier notification.
			i.setAction(Long.toString(System.currentTimeMillis()));
			PendingIntent contextIntent = PendingIntent.getActivity(
					ECloudApp.i(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			communicationService.showNotification(contextIntent,
					notificationName.toString(), title, message);
		} else {
			if (IMManager.getInstance().isNotify()) {
				if (TextUtils.isEmpty(communicationService.currentChatId) ||!communicationService.currentChatId.equals(chatid)) {
					communicationService.showNotification(null, "", "", "");
				}

			}
		}
	}

	/**
	 * Collector thread that consumes the queue filled by saveOfflineMessage and then stores the
	 * collected batch.
	 */
	private class SaveOfflineMessage extends Thread {

		/**
		 * True from construction until the final drain finds the queue empty. saveOfflineMessage
		 * reads it under the queue lock, so no message is queued after the thread stops looking.
		 */
		private volatile boolean isRunning = true;

		private Vector<ChatMessage> queue = new Vector<ChatMessage>();

		private int offlinemsgcount;

		private int offlinemsgtotal;

		/**
		 * 40 seconds for the first message, then 10 seconds between later ones.
		 */
		private int waittime = 0;

		public SaveOfflineMessage(int offlinemsgtotal) {
			this.offlinemsgtotal = offlinemsgtotal;
			waittime = 40000;
		}

		@Override
		public void run() {// 接收离线消息
			ChatMessage msg = null;
			ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
			ChatContentModel offlineModel = null;
			isRunning = true;
			// Collection ends when a wait, whether timed out or woken by stopSaveOfflineMessage,
			// finds the queue empty, or when the count reaches the latest message's total. With a
			// total of 3, the third message ends it.
			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						try {
							if (waittime == 0)
								queue.wait();
							else
								queue.wait(waittime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (queue.isEmpty())
						break;
					msg = queue.remove(0);
					offlinemsgtotal = msg.getOfflinemsgtotal();
					waittime = 10000;
				}
				messageList.add(msg);
				offlinemsgcount++;
				if (offlinemsgcount == offlinemsgtotal) {
					Log.w("ChatMessageSaveThread", "离线消息已经收取完");
					DBLog.writeLoseMesage("离线消息已经收取完");
					break;
				}
			}

			DatabaseHelper dbh = DatabaseHelper.getInstance(ECloudApp.i());
			SQLiteDatabase db = dbh
					.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// Each save2DB failure is caught on its own, so one bad message does not stop the
			// rest, and the transaction is then marked successful.
			db.beginTransaction();
			int messageTotal = messageList.size();
			boolean bnotify = false;
			for (int i = 0; i < messageTotal; i++) {
				try {
					offlineModel = save2DB(messageList.get(i));
					if (offlineModel.getReadflag() == 0) {
						bnotify = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			// Cleared only after the batch and the messages queued meanwhile are stored. From then
			// on, saveOffline saves messages directly.
			while (true) {
				ChatMessage late;
				synchronized (queue) {
					if (queue.isEmpty()) {
						isRunning = false;
						break;
					}
					late = queue.remove(0);
				}
				// Late messages are flagged online, so each one is broadcast and notified on its
				// own.
				late.setOffline(0);
				save2DB(late);
			}
			// Listeners are told to reload once the whole batch and the late messages are stored.
			communicationService.onReceiveOfflineFinish();

			final int N = communicationService.conversationCallback
					.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					communicationService.conversationCallback.getBroadcastItem(
							i).onReload();
				} catch (RemoteException e) {
					// The RemoteCallbackList will take
					// care of removing
					// the dead object for us.
					e.printStackTrace();
				}
			}
			communicationService.conversationCallback.finishBroadcast();
			// One notification covers the batch. It uses the last saved model and the last
			// collected message's sender and group flag, and only if any saved message was unread.
			if (offlineModel != null && bnotify) {
				sendNotification(offlineModel.getContenttype(),
						offlineModel.getContent(), msg.getSenderId(),
						msg.getGroupFlag(), offlineModel.getChatid());
			}
			if (!TextUtils.isEmpty(communicationService.currentChatId)) {
				communicationService.callChatMessageCallback(1, "", 0, 0, 0, 0, "", 0, 0);
			}
			communicationService.getApplicationContext().getContentResolver()
					.notifyChange(Chat.CONTENT_URI, null);
		}

		/**
		 * Queues and wakes the thread while it runs; after that, the message is saved directly as
		 * online.
		 */
		public void saveOfflineMessage(ChatMessage message) {
			synchronized (queue) {
				if (isRunning) {
					queue.add(message);
					queue.notify();
					return;
				}
			}
			message.setOffline(0);// 将离线消息转成在线消息入库
			save2DB(message);
		}

		public boolean isRunning() {
			return isRunning;
		}

		public int getOfflinemsgcount() {
			return offlinemsgcount;
		}

		/**
		 * Only wakes a waiting thread: an empty queue then ends collection, while a non-empty one
		 * keeps it going.
		 */
		public void stopSaveOfflineMessage() {
			synchronized (queue) {
				queue.notify();
			}
		}

	}
}
