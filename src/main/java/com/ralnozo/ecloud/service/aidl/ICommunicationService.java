/*
 * Defines the full command set a client uses against the communication service. It covers login
 * and exit, paired register and unregister calls for each callback type, and contact, group,
 * message, receipt, schedule and platform requests. Stub.asInterface turns an IBinder back into
 * this interface by a plain cast, so the binder object must itself implement it, as
 * CommunicationBinder does. Only login returns a value.
 */
package com.ralnozo.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ICommunicationService extends IInterface {
	boolean login(String loginname, String password) throws RemoteException;

	void clientExit() throws RemoteException;

	void registerLoginCallback(ILoginCallback callback) throws RemoteException;

	void unregisterLoginCallback(ILoginCallback callback) throws RemoteException;

	/**
	 * Declared apart from its partner registerUserSetting further down; both take
	 * IEditUserCallback.
	 */
	void unregisterUserSetting(IEditUserCallback callback) throws RemoteException;

	void registerChatMessage(IChatMessageCallback callback) throws RemoteException;

	void unregisterChatMessage(IChatMessageCallback callback) throws RemoteException;

	void registerGroupChat(IGroupChatCallback callback) throws RemoteException;

	void unregisterGroupChat(IGroupChatCallback callback) throws RemoteException;

	void registerYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException;

	void unregisterYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException;

	void editUserInfo(int flag, String updatecontent) throws RemoteException;

	void getContactInfo(int contactid, int type) throws RemoteException;

	void pullStatus(int pullType, int[] contactArrays) throws RemoteException;

	void refreshContacts() throws RemoteException;

	void entireUpdateDone(int userid, int entireUpdateTimestamp) throws RemoteException;

	void setChatId(String chatId, int chatType) throws RemoteException;

	void getChatGroupInfo(String groupid) throws RemoteException;

	void createChatGroup(String newGrpName, String grpTitle, int[] members) throws RemoteException;

	void editChatGroupMember(String groupname, int flag, int[] userlist) throws RemoteException;

	void updateChatGroup(String groupname, String grouptitle) throws RemoteException;

	/**
	 * Eleven parameters. Implementations must keep this exact order, since many neighbours share
	 * the int type.
	 */
	void sendMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType,
			int msgType, int sendreceipt, int utilizescount, long autoid) throws RemoteException;

	/**
	 * Thirteen parameters, with the file fields placed between chatType and msgType.
	 * Implementations must match this order exactly.
	 */
	void sendFileMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType,
			String filename, String url, int filesize, int msgType, int sendreceipt, int utilizecount) throws RemoteException;

	void sendReceipt(int toId, long chatid, int time, int recepType) throws RemoteException;

	/**
	 * The list elements are ChatSysModel, which is Parcelable.
	 */
	void sendSyncReadModel(int userid, List<ChatSysModel> chatSysModels) throws RemoteException;

	void registerUserSetting(IEditUserCallback callback) throws RemoteException;

	void registerConversation(IConversationCallback callback) throws RemoteException;

	void unregisterConversation(IConversationCallback callback) throws RemoteException;

	void registerUserStatus(IUserStatusCallback callback) throws RemoteException;

	void unregisterUserStatus(IUserStatusCallback callback) throws RemoteException;

	void registerQuitGroup(IQuitGroupCallback callback) throws RemoteException;

	void unregisterQuitGroup(IQuitGroupCallback callback) throws RemoteException;

	void registerContactInfo(IContactViewCallback callback) throws RemoteException;

	void unregisterContactInfo(IContactViewCallback callback) throws RemoteException;

	void quitGroup(String groupid) throws RemoteException;

	void checkTime() throws RemoteException;

	/**
	 * The capitalised name is part of the contract; CommunicationBinder and the service use it as
	 * written.
	 */
	void RoamDataEdit(int requestType, int editType, int[] roamMsgIds) throws RemoteException;

	void sendPlatformMsg(String xml, int transactionid) throws RemoteException;

	void registerPlatformMessage(IPlatformMessageCallback callback) throws RemoteException;

	void unregisterPlatformMessage(IPlatformMessageCallback callback) throws RemoteException;

	void sendBroadcastMessage(int userid, int sendtime, int contenttype, int msgtype, long scrmsgid, String content) throws RemoteException;

	void registerBroadcastMessage(IBroadcastMessageCallback callback) throws RemoteException;

	void unregisterBroadcastMessage(IBroadcastMessageCallback callback) throws RemoteException;

	void deleteSchedule(int creatorid, String scheduleid, String groupid) throws RemoteException;

	void registerScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException;

	void unregisterScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements ICommunicationService {
		public static ICommunicationService asInterface(IBinder binder) {
			// A null binder yields null rather than a NullPointerException.
			if (binder == null) {
				return null;
			}
			// No proxy is built; the binder is cast directly. Any binder that does not implement
			// this interface throws ClassCastException.
			return (ICommunicationService) binder;
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder, so asBinder and the cast in asInterface refer to the
			// same object.
			return this;
		}
	}
}
