/*
 * Adapts the ICommunicationService interface to CommunicationService. Each method forwards its
 * arguments unchanged to one service method or to one of the service's callback registries. The
 * binder keeps no state of its own besides the service reference, so behaviour, validation and
 * threading all come from CommunicationService. Register and unregister calls come in pairs that
 * reach the same registry field: register adds to it and unregister removes from it. Only login
 * returns a value; every other call returns nothing to the caller, and no method catches, so
 * exceptions thrown by the service pass straight back to the caller.
 */
package com.ralnozo.ecloud.service;

import android.os.RemoteException;

import com.ralnozo.ecloud.service.aidl.ChatSysModel;
import com.ralnozo.ecloud.service.aidl.IBroadcastMessageCallback;
import com.ralnozo.ecloud.service.aidl.IScheduleNoticeCallback;
import com.ralnozo.ecloud.service.aidl.IChatMessageCallback;
import com.ralnozo.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IContactViewCallback;
import com.ralnozo.ecloud.service.aidl.IConversationCallback;
import com.ralnozo.ecloud.service.aidl.IEditUserCallback;
import com.ralnozo.ecloud.service.aidl.IGroupChatCallback;
import com.ralnozo.ecloud.service.aidl.ILoginCallback;
import com.ralnozo.ecloud.service.aidl.IQuitGroupCallback;
import com.ralnozo.ecloud.service.aidl.IPlatformMessageCallback;
import com.ralnozo.ecloud.service.aidl.IUserStatusCallback;

import java.util.List;

/**
 * The binder CommunicationService returns from onBind. Clients live in the same process, so every
 * call runs directly on the caller's thread and is handed to the service.
 */
public class CommunicationBinder extends ICommunicationService.Stub {
	/**
	 * Set once by the constructor and read by every method. A null service makes each call fail
	 * with a NullPointerException.
	 */
	private CommunicationService service;

	public CommunicationBinder(CommunicationService service) {
		this.service = service;
	}

	@Override
	public boolean login(String loginname, String password) throws RemoteException {
		// The service's boolean is returned as is; the binder adds no check of its own on the name
		// or password.
		return service.login(loginname, password);
	}

	@Override
	public void clientExit() throws RemoteException {
		// Client exit is handled by the service's exitApp. The binder itself has nothing to clear.
		service.exitApp();
	}

	@Override
	public void registerLoginCallback(ILoginCallback callback) throws RemoteException {
		// The registry is read from the service at each call, so the binder never holds its own
		// copy of any callback list.
		service.loginCallbacks.register(callback);
	}

	@Override
	public void unregisterLoginCallback(ILoginCallback callback) throws RemoteException {
		service.loginCallbacks.unregister(callback);
	}

	@Override
	public void unregisterUserSetting(IEditUserCallback callback) throws RemoteException {
		// Removes from editUserInfoCallback, the same registry that registerUserSetting fills
		// further down. The pair is only split by declaration order.
		service.editUserInfoCallback.unregister(callback);
	}

	@Override
	public void registerChatMessage(IChatMessageCallback callback) throws RemoteException {
		service.chatMessageCallback.register(callback);
	}

	@Override
	public void unregisterChatMessage(IChatMessageCallback callback) throws RemoteException {
		service.chatMessageCallback.unregister(callback);
	}

	@Override
	public void registerGroupChat(IGroupChatCallback callback) throws RemoteException {
		service.groupChatCallback.register(callback);
	}

	@Override
	public void unregisterGroupChat(IGroupChatCallback callback) throws RemoteException {
		service.groupChatCallback.unregister(callback);
	}

	@Override
	public void registerYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException {
		// The Yhby registry is separate from chatMessageCallback, so a client that wants both
		// kinds of events registers in both.
		service.yhbyMessageCallback.register(callback);
	}

	@Override
	public void unregisterYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException {
		service.yhbyMessageCallback.unregister(callback);
	}

	@Override
	public void editUserInfo(int flag, String updatecontent) throws RemoteException {
		service.editUserInfo(flag, updatecontent);
	}

	@Override
	public void getContactInfo(int contactid, int type) throws RemoteException {
		service.getContactInfo(contactid, type);
	}

	@Override
	public void pullStatus(int pullType, int[] contactArrays) throws RemoteException {
		// The contact array is handed over as the same reference, neither copied nor checked. A
		// null or empty array reaches the service as given.
		service.pullStatus(pullType, contactArrays);
	}

	@Override
	public void refreshContacts() throws RemoteException {
		service.refreshContacts();
	}

	@Override
	public void entireUpdateDone(int userid, int entireUpdateTimestamp) throws RemoteException {
		// Both ints pass through untouched; any meaning of the timestamp is left to the service.
		service.entireUpdateDone(userid, entireUpdateTimestamp);
	}

	@Override
	public void setChatId(String chatId, int chatType) throws RemoteException {
		// Forwards the current chat id and type. Nothing is stored in the binder, so the service
		// alone holds the value.
		service.setChatId(chatId, chatType);
	}

	@Override
	public void getChatGroupInfo(String groupid) throws RemoteException {
		service.getChatGroupInfo(groupid);
	}

	@Override
	public void createChatGroup(String newGrpName, String grpTitle, int[] members) throws RemoteException {
		// The members array is passed by reference. Changing it after the call can affect the
		// service if it keeps the array.
		service.createChatGroup(newGrpName, grpTitle, members);
	}

	@Override
	public void editChatGroupMember(String groupname, int flag, int[] userlist) throws RemoteException {
		service.editChatGroupMember(groupname, flag, userlist);
	}

	@Override
	public void updateChatGroup(String groupname, String grouptitle) throws RemoteException {
		service.updateChatGroup(groupname, grouptitle);
	}

	@Override
	public void sendMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime,
			int chatType, int msgType, int sendreceipt, int utilizescount, long autoid) throws RemoteException {
		// All eleven arguments go to the service in declared order. Swapping any two would go
		// unnoticed by the compiler for same-typed neighbours such as chattime and chatType.
		service.sendMessageWithReceipt(senderid, tochatid, msgid, method, content, chattime, chatType, msgType, sendreceipt,
				utilizescount, autoid);
	}

	@Override
	public void sendFileMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime,
			int chatType, String filename, String url, int filesize, int msgType, int sendreceipt, int utilizecount)
			throws RemoteException {
		// There are thirteen arguments; filename, url and filesize sit between chatType and
		// msgType. This order must match the service method exactly, since several neighbours
		// share the int or String type.
		service.sendFileMessageWithReceipt(senderid, tochatid, msgid, method, content, chattime, chatType, filename, url, filesize,
				msgType, sendreceipt, utilizecount);
	}

	@Override
	public void sendReceipt(int toId, long chatid, int time, int recepType) throws RemoteException {
		// The second argument is a long named chatid, passed as is; the time and receipt type are
		// plain ints.
		service.sendReceipt(toId, chatid, time, recepType);
	}

	@Override
	public void sendSyncReadModel(int userid, List<ChatSysModel> chatSysModels) throws RemoteException {
		// The interface name sendSyncReadModel maps to the service's sendSyncRead. The
		// ChatSysModel list is passed as the same reference.
		service.sendSyncRead(userid, chatSysModels);
	}

	@Override
	public void registerUserSetting(IEditUserCallback callback) throws RemoteException {
		// Pairs with unregisterUserSetting above; both use editUserInfoCallback.
		service.editUserInfoCallback.register(callback);
	}

	@Override
	public void registerConversation(IConversationCallback callback) throws RemoteException {
		service.conversationCallback.register(callback);
	}

	@Override
	public void unregisterConversation(IConversationCallback callback) throws RemoteException {
		service.conversationCallback.unregister(callback);
	}

	@Override
	public void registerUserStatus(IUserStatusCallback callback) throws RemoteException {
		service.userStatusCallback.register(callback);
	}

	@Override
	public void unregisterUserStatus(IUserStatusCallback callback) throws RemoteException {
		service.userStatusCallback.unregister(callback);
	}

	@Override
	public void registerQuitGroup(IQuitGroupCallback callback) throws RemoteException {
		service.quitGroupCallback.register(callback);
	}

	@Override
	public void unregisterQuitGroup(IQuitGroupCallback callback) throws RemoteException {
		service.quitGroupCallback.unregister(callback);
	}

	@Override
	public void registerContactInfo(IContactViewCallback callback) throws RemoteException {
		service.contactInfoCallback.register(callback);
	}

	@Override
	public void unregisterContactInfo(IContactViewCallback callback) throws RemoteException {
		service.contactInfoCallback.unregister(callback);
	}

	@Override
	public void quitGroup(String groupid) throws RemoteException {
		// Takes the group id as a String, unlike the int ids used for contacts.
		service.quitGroup(groupid);
	}

	@Override
	public void checkTime() throws RemoteException {
		service.checkTime();
	}

	@Override
	public void RoamDataEdit(int requestType, int editType, int[] roamMsgIds) throws RemoteException {
		// The capitalised name is used as written on both the interface and the service, so
		// renaming one side means renaming the other.
		service.RoamDataEdit(requestType, editType, roamMsgIds);
	}

	@Override
	public void sendPlatformMsg(String xml, int transactionid) throws RemoteException {
		// The xml string and transactionid go through untouched; the binder does no parsing.
		service.sendPlatformMsg(xml, transactionid);
	}

	@Override
	public void registerPlatformMessage(IPlatformMessageCallback callback) throws RemoteException {
		service.platformMessageCallback.register(callback);
	}

	@Override
	public void unregisterPlatformMessage(IPlatformMessageCallback callback) throws RemoteException {
		service.platformMessageCallback.unregister(callback);
	}

	@Override
	public void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content)
			throws RemoteException {
		// Six arguments in declared order; scrmsgid is the only long among them.
		service.sendBroadcastMessage(userid, sendtime, contenttype, msgtype, scrmsgid, content);
	}

	@Override
	public void registerBroadcastMessage(IBroadcastMessageCallback callback) throws RemoteException {
		service.broadcastMessageCallback.register(callback);
	}

	@Override
	public void unregisterBroadcastMessage(IBroadcastMessageCallback callback) throws RemoteException {
		service.broadcastMessageCallback.unregister(callback);
	}

	@Override
	public void deleteSchedule(int creatorid, String scheduleid, String groupid) throws RemoteException {
		// Forwards three arguments. The method returns nothing, so the caller gets no result from
		// this call.
		service.deleteSchedule(creatorid, scheduleid, groupid);
	}

	@Override
	public void registerScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException {
		service.scheduleNoticeCallback.register(callback);
	}

	@Override
	public void unregisterScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException {
		service.scheduleNoticeCallback.unregister(callback);
	}
}
