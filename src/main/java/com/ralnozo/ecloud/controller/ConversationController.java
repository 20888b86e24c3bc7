package com.ralnozo.ecloud.controller;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ChatSysModel;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IConversationCallback;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.store.PlatFormDao;
import com.ralnozo.ecloud.store.YhbyDAO;
import com.ralnozo.ecloud.ui.ConversationScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the recent-conversation list: loads chats from ChatDAO off the UI thread and passes the
 * service's conversation callbacks on to the screen.
 */
public class ConversationController {

	private Context context;
	private ConversationScreen screen;
	private ChatDAO chatDAO;
	private int userid;
	private String searchParam = "";
	private boolean bound = false;
	private final AtomicInteger loadSeq = new AtomicInteger();
	private ICommunicationService iCommunicationService;

	public ConversationController(Context context, ConversationScreen screen) {
		this.context = context;
		this.screen = screen;
		this.chatDAO = ChatDAO.getInstance();
	}

	/**
	 * Called again after the database copy finishes; the service is bound only once.
	 */
	public void initialize(int userid, String usercode) {
		this.userid = userid;
		if (!bound) {
			bound = true;
			context.bindService(new Intent(context, CommunicationService.class), mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterConversation(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (bound) {
			bound = false;
			context.unbindService(mServiceConnection);
		}
	}

	/**
	 * Loads the recent chats on a worker thread. With a search text only chats whose subject (or,
	 * for single chats, the contact's name) contains it are kept. The screen receives the list
	 * through notifyDataSetChanged, which posts to its own handler.
	 */
	public void loadData(final String search) {
		searchParam = search == null ? "" : search;
		final String key = searchParam.trim().toLowerCase();
		final int seq = loadSeq.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ChatModel> list = new ArrayList<ChatModel>();
				chatDAO.loadRecentChat(list, userid);
				if (!TextUtils.isEmpty(key)) {
					ArrayList<ChatModel> result = new ArrayList<ChatModel>();
					for (ChatModel chat : list) {
						String name = chat.getSubject();
						if (TextUtils.isEmpty(name) && chat.getChattype() == 0) {
							UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context,
									Integer.valueOf(chat.getChatid()));
							name = userInfo == null ? "" : userInfo.getUserName();
						}
						if (name != null && name.toLowerCase().contains(key)) {
							result.add(chat);
						}
					}
					list = result;
				}
				synchronized (loadSeq) {
					if (seq != loadSeq.get()) {
						return;
					}
					screen.notifyDataSetChanged(list);
				}
				if (key.isEmpty()) {
					chatDAO.notifyBroadcast(); // the broadcasts row is not a chat: the list merges it in
				}
			}
		}).start();
	}

	public void checkTime() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.checkTime();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void pullStatus(int type, int[] idList) {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.pullStatus(type, idList);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the chat and its messages, then tells the host the new unread total.
	 */
	public void removeChat(ChatModel chatModel) {
		chatDAO.deleteChat(chatModel.getChatid(), userid);
		LinkManager.getExtraProxy().sendUnread(context,
				chatDAO.getUnreaderMessageCount(String.valueOf(userid)));
	}

	/**
	 * Adds a contact to the frequent contacts, on the server (roam data type 1) and locally.
	 */
	public void addContact(String contactid) {
		int id = Integer.valueOf(contactid);
		try {
			if (iCommunicationService != null) {
				iCommunicationService.RoamDataEdit(1, 1, new int[]{id});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		HashSet<Integer> ids = new HashSet<Integer>();
		ids.add(id);
		OrganizationDAO.getInstance().add2Favorite(userid, ids);
		Toast.makeText(context, R.string.add_common_contacts_tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds a group chat to the frequent groups.
	 */
	public void addGroup(String chatid, String subject) {
		OrganizationDAO.getInstance().add2CommonGroup(userid, chatid, subject);
		Toast.makeText(context, R.string.add_common_group_tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Marks every given chat read locally and on the user's other terminals, then sends the new
	 * unread total.
	 */
	public void updateMessageRead(List<ChatModel> chats) {
		List<ChatSysModel> syncList = new ArrayList<ChatSysModel>();
		for (ChatModel chat : chats) {
			chatDAO.updateMessageRead(chat.getChatid(), userid);
			chat.setUnReadCount(0);
			if (chat.getChattime() > 0) {
				ChatSysModel model = new ChatSysModel();
				model.setChatid(chat.getChatid());
				model.setTimestamp(chat.getChattime());
				model.setType(chat.getChattype() == 0 ? 0 : 1);
				syncList.add(model);
			}
		}
		try {
			if (iCommunicationService != null && syncList.size() > 0) {
				iCommunicationService.sendSyncReadModel(userid, syncList);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		LinkManager.getExtraProxy().sendUnread(context,
				chatDAO.getUnreaderMessageCount(String.valueOf(userid)));
	}

	/**
	 * A one-to-many (chattype 7) conversation started by someone else is merged into the single
	 * chat with its creator, so that replies go there. Returns false when the chat is the user's
	 * own broadcast, which keeps its own screen.
	 */
	public boolean migrateYHWY(String chatid) {
		ChatModel chat = chatDAO.getChatModel(chatid, userid);
		if (chat == null || chat.getCreatorid() == userid) {
			return false;
		}
		String peer = String.valueOf(chat.getCreatorid());
		if (!chatDAO.existChat(peer, userid)) {
			ChatModel single = new ChatModel();
			single.setChatid(peer);
			single.setChattype(0);
			single.setSelfid(userid);
			single.setCreatorid(chat.getCreatorid());
			single.setSubject(chat.getSubject());
			single.setContent(chat.getContent());
			single.setContenttype(chat.getContenttype());
			single.setChattime(chat.getChattime());
			chatDAO.saveChat(single);
		}
		chatDAO.moveChatContent(chatid, peer, userid);
		chatDAO.deleteChat(chatid, userid);
		return true;
	}

	/**
	 * Puts the single chat back to the normal (not burn-after-reading) mode.
	 */
	public void updateYhbyStatus(String chatid) {
		YhbyDAO.getInstance().updateYhbyStatus(chatid, userid, 0);
	}

	public int getChatNewMessageCount(String chatid) {
		return chatDAO.getUnreadCount(chatid, userid);
	}

	public ChatModel getChat(String chatid) {
		return chatDAO.getChatModel(chatid, userid);
	}

	/**
	 * Unread messages of the service accounts, shown on their shared row.
	 */
	public int getWXGroupNewsCount() {
		return PlatFormDao.getInstance().getPlatGroupUnReadCount(userid);
	}

	/**
	 * Long-press menu of a row: pin or unpin, delete, cancel.
	 */
	public void showContextDialog(final ChatModel chatModel) {
		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();

		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		String subject = chatModel.getSubject();
		title.setText(TextUtils.isEmpty(subject) ? context.getString(R.string.hint) : subject);

		final boolean isTop = chatModel.getIsTop() == 1;
		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item,
				R.id.dialog_list_item_tv);
		adapter.add(context.getString(isTop ? R.string.chat_cancel_top_lable : R.string.chat_top_lable));
		adapter.add(context.getString(R.string.chat_remove_lable));
		adapter.add(context.getString(R.string.cancel));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (position == 0) {
					chatDAO.updateChatTop(chatModel.getChatid(), userid, isTop ? 0 : 1);
					loadData(searchParam);
				} else if (position == 1) {
					removeChat(chatModel);
					loadData(searchParam);
				}
			}
		});
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerConversation(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Service events are handed to the screen, which moves them onto its own handler.
	 */
	private IConversationCallback.Stub mCallback = new IConversationCallback.Stub() {

		@Override
		public void onChatArrived(String chatid, String content, int chattime, int contenttype, int grouptime)
				throws RemoteException {
			screen.onChatArrived(chatid, content, chattime, contenttype, grouptime);
		}

		@Override
		public void onUpdateGroupTitle(String groupid, String groupname, String notice, int moditime, int type)
				throws RemoteException {
			screen.onUpdateGroupTitle(groupid, groupname, notice, moditime, type);
		}

		@Override
		public void onGroupQuit(String groupid) throws RemoteException {
			screen.onGroupQuit(groupid);
		}

		@Override
		public void onReload() throws RemoteException {
			loadData(searchParam);
		}

		@Override
		public void onUserStatusChange(Map userStatus) throws RemoteException {
			screen.notifyUserStatus(userStatus);
		}
	};
}
