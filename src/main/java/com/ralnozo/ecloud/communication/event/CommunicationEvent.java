/*
 * Callback interface for the IM connection. The messenger's reader thread decodes each incoming
 * frame by its function number and calls one method here with the decoded fields, before it reads
 * the next frame. A RuntimeException thrown by a callback is printed, and reading goes on with the
 * next frame. onDisconnected and exceptionCaught are the calls not tied to a frame, and frames
 * with unknown numbers produce no call.
 */
package com.ralnozo.ecloud.communication.event;

import com.ralnozo.ecloud.communication.exception.MessageNotSendException;
import com.ralnozo.ecloud.ec.model.Platform;
import com.ralnozo.ecloud.ec.model.PlatformMessage;
import com.ralnozo.ecloud.model.ChangeEmployee;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.model.ContactAck;
import com.ralnozo.ecloud.model.DeptInfo;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.model.LoginParam;
import com.ralnozo.ecloud.model.ReadedNotice;
import com.ralnozo.ecloud.model.ScheduleModel;
import com.ralnozo.ecloud.model.SpecialMemberModel;
import com.ralnozo.ecloud.model.UserDept;
import com.ralnozo.ecloud.model.UserRank;
import com.ralnozo.ecloud.model.UserRegion;
import com.ralnozo.ecloud.model.UserStatus;
import com.ralnozo.ecloud.model.UserWork;
import com.ralnozo.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 通讯事件回调: ECloudMessenger decodes every incoming frame into one of these calls (see the
 * function number table at the top of ECloudMessenger).
 */
public interface CommunicationEvent {

	/**
	 * Frame 22. employee and loginParam are null unless result is 0.
	 */
	void onLogin(final int result, final Employee employee, final LoginParam loginParam);
	/**
	 * Frame 176. The ids come from an int array and go into a set, so duplicates collapse.
	 */
	void onRoamData(int type, HashSet<Integer> idList);
	void onAlive(int result);
	void onServTime(int serial, int servtime);
	/**
	 * Called when the socket fails or closes while it is still the current connection. It is not
	 * called after stop() or destroy().
	 */
	void onDisconnected();
	void onOfflineMessage(int total);
	/**
	 * Frame 63. The client acknowledges it with Out0064.
	 */
	void onMessageReceive(ChatMessage msg);
	/**
	 * Frame 187. Each entry holds a chat id and its timestamp.
	 */
	void onReadedNotice(ArrayList<ReadedNotice> msg);
	void onSent(int result, long messageid);
	void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime);
	void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title, String message, long messageId, int contentType, int callreply, long srcMessageId, int filesize, String filename, String url);
	void onBroadcastMessageReply(ChatMessage msg);
	void onBroadcastMessageSent(int result, long messageid);
	/**
	 * Frame 38. A long list is split over several calls, and end is true on the last one. The same
	 * applies to the next two download callbacks.
	 */
	void onDeptDownload(ArrayList<DeptInfo> depts, boolean end);
	void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean end);
	void onChangeEmployeeDownload(int result, ArrayList<ChangeEmployee> changeEmployees, boolean end);
	/**
	 * Frame 30. result comes from the server, while type and content are copied from the pending
	 * Out0029 with the same transaction id. There is no call when no such request is pending.
	 */
	void onUserInfoEdit(int result, int type, String content);
	void onGroupCreated(int result, String groupid, String groupname, int createtime, int[] members);
	void onGroupCreateNotice(int createUserid,String groupid, String groupname, int createtime, int[] users);
	void onGroupEdit(int result, String groupid, String groupname, int moditime);
	void onGroupEditNotice(String groupid, String groupname, int modiuser, int moditime);
	void onGroupInfoGet(int result, int createuserid,String groupid, String groupname, int moditime, int[] users);
	void onGroupMemberEdit(int result, String groupid, int type, int createtime, int[] users);
	void onGroupMemberEditNotice(int createuserid, String groupid, int type, int createtime, int[] users);
	void onQuitGroup(int result, String groupid);
	void onQuitGroupNotice(int contactid, int createtime, String groupid);
	void onScreenGroup(int result, String groupid);
	void onVirtualGroupDownload(String groupid, String groupname, int timestamp, int[] users);
	/**
	 * Frame 46. updatealbum comes from the matching pending Out0045 request, or is 0 when there is
	 * none.
	 */
	void onEmployeeInfoDownload(int result, int updatealbum, Employee employee);
	void onUserInfoEditNotice(int contactid, int type, String content);
	/**
	 * Frame 24. The map is keyed by user id, so a user id repeated in one frame keeps its last
	 * entry.
	 */
	void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus);
	/**
	 * Frame 183. The page is read before the map on the wire but passed second here. Page 0 marks
	 * the last page.
	 */
	void onEmployeeStateGet(HashMap<Integer, UserStatus> userState, int currentPage);
	/**
	 * funNo is read from bytes 2 and 3 of the encoded frame. The call comes from the writer thread
	 * after a failed write, or from the sender's thread when there is no connection. Any pending
	 * transaction entry for the message is removed first.
	 */
	void exceptionCaught(int funNo, MessageNotSendException throwable);
	void onCreatSchedule(int result, String scheduleId, int operType);
	void onCreatScheduleNotice(ScheduleModel model);
	void onPlatformScheduleMessageNotice(String message);
	void onDeleteSchedule(int result, String scheduleId);
	void onDeleteScheduleNotice(int creatorid, String scheduleId, String groupid);
	/**
	 * Frame 99. The message is built by MusicMessage.parseJson when the content type is "music",
	 * and by NewsMessage.parseJson for anything else.
	 */
	void onPlatformMessageNotice(PlatformMessage message);
	void onPlatformMessageRsp(int transactionid);
	void onPlatformSync(int sequence, ArrayList<Platform> platforms);
	void onPlatGroupCreateNotice(int createUserid, String groupid, String groupname, int createtime, int[] users);
	void onCompLastTimeNotice(int compid, int dtimestamp, int dutimestamp, int utimestamp, int vgutimestamp);
	/**
	 * Frames 161 to 163 share this shape for ranks, works and regions: currentPage 0 marks the
	 * last page.
	 */
	void onUpdateUserRank(int currentPage, ArrayList<UserRank> list);
	void onUpdateUserWork(int currentPage, ArrayList<UserWork> list);
	void onUpdateUserRegion(int currentPage, ArrayList<UserRegion> list);
	void onMessageReadSent(int result, long msgid);
	void onSpecialListGet(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialMemberModels, List<WhiteMemberModel> whiteMemberModels);
	/**
	 * Frame 132. The client acknowledges it with Out0133.
	 */
	void onSpecialListUpdateNotice(int timeStamp, int whiteTimeStamp, List<SpecialMemberModel> specialList, List<WhiteMemberModel> whiteList, long messageid);
	/**
	 * Frame 82. Each member map holds the FixedGroup USER_ID and USER_TYPE keys.
	 */
	void onFixedGroupCreated(int creatId, String groupId, String groupName , String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList);
	/**
	 * Frame 140 has the same fields as onFixedGroupCreated, followed by totalPage and currentPage.
	 */
	void onSuperFixedGroupCreated(int creatId, String groupId, String groupName, String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList, int totalPage, int currentPage);
	void onFixedGroupMemberChange(int modiftId, int modiftTime, int operType , String groupId, int userNum, ArrayList<HashMap<String, Integer>> userList);
	void onFixedGroupDelete(int deleteId, int deleteTime, String groupId);
	void onFxedGroupNameChange(int modiftId, int modiftTime, String groupId, String groupName);
	void onFxedGroupNoticeChange(int modiftId, int modiftTime, String groupId, String groupNotice);
	void onUserRelogin(int userid, int loginType);
	/**
	 * Frame 160. The map goes from user id to change type, so a repeated user id keeps its last
	 * value. end is true on the last frame.
	 */
	void onAlbumChangeList(int result,HashMap<Integer, Integer> changeList, boolean end);
	void onRoamDataEditAck(int mResult);
	/**
	 * Frame 107. Only result is read from the body, and contactAck is always a new empty
	 * ContactAck.
	 */
	void onContactsAck(int result, ContactAck contactAck);
	void onForbidden(int userid);
	/**
	 * Frame 192. The client reports completion with Out0193.
	 */
	void onEntireUpdate(int timeStamp, int updateType, int countBack);
}
