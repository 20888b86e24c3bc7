/*
 * Drives a chat details screen for a one-to-one chat (type 0, whose chatid is the peer's user id)
 * or a group chat, including type 2, whose members come from loadFGroupMember. initialize stores
 * the chat and binds CommunicationService. onServiceConnected then sets iCommunicationService and
 * registers mCallback, so the remove and quit calls only work after that. The member grid and the
 * pin, mute and frequent-list switches are read from and written to ChatDAO, OrganizationDAO and
 * the app-wide caches. Remove and quit replies arrive on a binder thread and are posted to
 * mHandler before they touch the screen. onDestroy drops pending posts, unregisters the callback
 * and unbinds.
 */
package com.ralnozo.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.im.activity.ChatRecordActivity;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IQuitGroupCallback;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.ChatInfoScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Chat details: builds the member grid, and handles pin, mute, frequent-contact/group, clear,
 * remove member and quit group. Results of remove and quit come back through IQuitGroupCallback.
 */
public class IMChatInfoController {

	// 收起时最多显示的成员数
	private static final int MAX_SHOW = 15;

	private Context context;
	private ChatInfoScreen screen;
	private ChatDAO chatDAO;
	private int userid;
	private String chatid;
	private int chattype;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; every remote call
	 * depends on it.
	 */
	private ICommunicationService iCommunicationService;
	/**
	 * A no-argument Handler binds to the looper of the creating thread, so the controller must be
	 * built on the UI thread for posted screen updates to run there.
	 */
	private Handler mHandler = new Handler();

	public IMChatInfoController(Context context, ChatInfoScreen screen) {
		this.context = context;
		this.screen = screen;
		this.chatDAO = ChatDAO.getInstance();
	}

	public void initialize(int userid, String usercode, String chatid, int chattype) {
		this.userid = userid;
		this.chatid = chatid;
		this.chattype = chattype;
		// Binding is asynchronous: the service interface is not available when this returns.
		context.bindService(new Intent(context, CommunicationService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void loadMember() {
		ChatModel chat = chatDAO.getChatModel(chatid, userid);
		// A chat missing from the store is shown as not pinned.
		screen.setTop(chat != null && chat.getIsTop() == 1);
		screen.setHideStatusView(chatDAO.getHideStatus(chatid), true);
		screen.setAddContact(isAdded(), true);
		reloadGroupMenber(false, false, null);
	}

	/**
	 * Fills the screen's list: the members (at most MAX_SHOW unless isAll), then the show-all (4) or
	 * collapse (5) cell, the add (1) and delete (2) cells outside delete mode, and placeholder cells
	 * (3) up to the next full row of 4.
	 */
	public void reloadGroupMenber(boolean isAll, boolean isDelete, ProgressBar progressBar) {
		ArrayList<ChatMemberModel> members = loadMembers();
		int count = members.size();
		// Collapsing applies only when not showing all and there are more than MAX_SHOW members:
		// 20 members with isAll false gives 15 members plus cell 4, and with isAll true gives 20
		// members plus cell 5.
		boolean more = !isAll && count > MAX_SHOW;

		List<ChatMemberModel> listData = screen.getListData();
		listData.clear();
		// addAll copies the elements, so listData does not stay tied to the subList view of
		// members.
		listData.addAll(more ? members.subList(0, MAX_SHOW) : members);
		if (more) {
			listData.add(actionCell(4));
		} else if (count > MAX_SHOW) {
			listData.add(actionCell(5));
		}
		// Type 2 chats get no add or delete cells.
		if (!isDelete && chattype != 2) {
			listData.add(actionCell(1));
			ChatModel chat = chatDAO.getChatModel(chatid, userid);
			// Only the creator of a type 1 chat gets the delete cell.
			if (chattype == 1 && chat != null && chat.getCreatorid() == userid) {
				listData.add(actionCell(2));
			}
		}
		ChatMemberModel placeholder = actionCell(3);
		// Pads to a multiple of 4: 15 members + cell 4 + cell 1 = 17, 17 % 4 = 1, (4 - 1) % 4 = 3
		// placeholders, 20 cells; a size already divisible by 4 gives (4 - 0) % 4 = 0.
		int addCount = (4 - listData.size() % 4) % 4;
		for (int i = 0; i < addCount; i++) {
			// The same placeholder instance fills every padding slot.
			listData.add(placeholder);
		}

		if (chattype != 0) {
			// The title shows the full member count, not the number of visible cells.
			screen.setTitle(context.getString(R.string.chat_info_lable) + String.format("(%d)", count));
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		screen.updateGridView();
	}

	private ArrayList<ChatMemberModel> loadMembers() {
		ArrayList<ChatMemberModel> members = new ArrayList<ChatMemberModel>();
		if (chattype == 0) {
			// Integer.valueOf throws NumberFormatException when chatid is not a number.
			int peer = Integer.valueOf(chatid);
			UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context, peer);
			ChatMemberModel member = new ChatMemberModel();
			member.setChatid(chatid);
			member.setUserid(peer);
			// A peer unknown to the user proxy gets an empty name rather than null.
			member.setUsername(userInfo == null ? "" : userInfo.getUserName());
			members.add(member);
		} else if (chattype == 2) {
			chatDAO.loadFGroupMember(chatid, members);
		} else {
			members.addAll(chatDAO.loadChatMember(chatid));
		}
		return members;
	}

	private ChatMemberModel actionCell(int itemtype) {
		ChatMemberModel cell = new ChatMemberModel();
		cell.setItemtype(itemtype);
		return cell;
	}

	public void removeMember(int memberid) {
		try {
			// Sends edit code 1 with a one-element id array; success or failure is reported later
			// through onRemoveMember. Exceptions here are only printed.
			iCommunicationService.editChatGroupMember(chatid, 1, new int[]{memberid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void quitGroup() {
		try {
			// The outcome arrives later through onQuitGroup; exceptions here are only printed.
			iCommunicationService.quitGroup(chatid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isTop is the current state; the opposite is stored and shown.
	 */
	public void changeTop(boolean isTop) {
		// isTop true stores 0 (unpinned) and false stores 1, and the screen shows that new state.
		int top = isTop ? 0 : 1;
		chatDAO.updateChatTop(chatid, userid, top);
		screen.setTop(top == 1);
	}

	/**
	 * Toggles the mute state: 1 means no new-message notification for this chat.
	 */
	public void setHideStatus() {
		// Any stored value other than 1 turns into 1, so an unset state becomes muted.
		int status = chatDAO.getHideStatus(chatid) == 1 ? 0 : 1;
		chatDAO.updateHideStatus(chatid, status);
		// The app-wide cache is updated together with the table so other code sees the change
		// without re-reading it.
		ECloudApp.i().getHideStatus().put(chatid, status);
		screen.setHideStatusView(status, true);
	}

	/**
	 * A single chat's contact goes to or leaves the frequent contacts; a group chat goes to or
	 * leaves the frequent groups.
	 */
	public void addContact(boolean add) {
		if (chattype == 0) {
			int contactid = Integer.valueOf(chatid);
			try {
				if (iCommunicationService != null) {
					// The server edit is skipped while the service is unbound, but the local
					// tables below still change.
					iCommunicationService.RoamDataEdit(1, add ? 1 : 2, new int[]{contactid});
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (add) {
				HashSet<Integer> ids = new HashSet<Integer>();
				ids.add(contactid);
				OrganizationDAO.getInstance().add2Favorite(userid, ids);
			} else {
				OrganizationDAO.getInstance().deleteFavorite(userid, contactid);
			}
		} else if (add) {
			// The group's subject is stored with it, for use when the frequent group list is
			// shown.
			OrganizationDAO.getInstance().add2CommonGroup(userid, chatid, chatDAO.getChatSubject(chatid));
		} else {
			OrganizationDAO.getInstance().deleteGGroup(chatid, userid);
		}
		// Unlike checkContant, passes true as the second argument.
		screen.setAddContact(add, true);
	}

	public void checkContant() {
		// Re-reads the frequent state from the store.
		screen.setAddContact(isAdded(), false);
	}

	private boolean isAdded() {
		if (chattype == 0) {
			ArrayList<DeptElement> favorites = new ArrayList<DeptElement>();
			OrganizationDAO.getInstance().loadFavoriteContact(userid, favorites);
			for (DeptElement element : favorites) {
				// chatid is a String, so the element's int id is compared as text.
				if (String.valueOf(element.getId()).equals(chatid)) {
					return true;
				}
			}
		} else if (chattype == 1) {
			for (ChatModel group : OrganizationDAO.getInstance().loadCommonGroup(userid)) {
				if (chatid.equals(group.getChatid())) {
					return true;
				}
			}
		}
		return false;
	}

	public void checkRecord() {
		Intent intent = new Intent(context, ChatRecordActivity.class);
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", chattype);
		context.startActivity(intent);
	}

	/**
	 * Clears the chat's messages on a worker thread; the screen's progress is dismissed after.
	 */
	public void removeChat() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread because it deletes every message of the chat.
				chatDAO.deleteAllChatContent(chatid, userid);
				// Posts back through mHandler, so the screen is touched only on the thread that
				// built the controller.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						screen.dismissProgress();
					}
				});
			}
		}).start();
	}

	public void onDestroy() {
		// Drops posted runnables so none reach the screen after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterQuitGroup(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// unbindService throws IllegalArgumentException if initialize never bound the connection.
		context.unbindService(mServiceConnection);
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
				// The callback is registered as soon as the interface exists, so remove and quit
				// replies are not lost.
				iCommunicationService.registerQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IQuitGroupCallback.Stub mCallback = new IQuitGroupCallback.Stub() {

		@Override
		public void onRemoveMember(final int result, String groupid) throws RemoteException {
			if (!chatid.equals(groupid)) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A result of 0 is success; any other code is shown through the
					// Result.ResultMessage text.
					if (result == 0) {
						screen.removeMember();
					} else {
						Toast.makeText(context, Result.ResultMessage.get(result), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onQuitGroup(final int result, String groupid) throws RemoteException {
			if (!chatid.equals(groupid)) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						screen.quitGroup();
					} else {
						Toast.makeText(context, Result.ResultMessage.get(result), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
}
