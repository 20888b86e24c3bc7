package com.ralnozo.ecloud.communication.impl;

import com.ralnozo.ecloud.communication.event.CommunicationEvent;
import com.ralnozo.ecloud.communication.exception.MessageNotSendException;
import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0029;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0045;
import com.ralnozo.ecloud.ec.model.MusicMessage;
import com.ralnozo.ecloud.ec.model.NewsMessage;
import com.ralnozo.ecloud.ec.model.Platform;
import com.ralnozo.ecloud.im.data.FixedGroup;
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

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * IM socket protocol, server -> client (incoming). This table is the spec; the IM server speaks it.
 *
 * Frame: the same header as OutgoingMessage: total length u16 (incl. the 8-byte header),
 * function number u16, transaction id int32, then the body. All numbers big-endian.
 * A reply to a request that supports transaction ids (Out0029, Out0045) echoes the request's
 * transaction id; every other frame may carry 0.
 * Body primitives: int = 4 bytes, long = 8 bytes, bool = 1 byte (0/1),
 *   str = u16 byte count + UTF-8 bytes, int[] = u16 count + ints, list<X> = u16 count + X items.
 * A list too big for one frame is split over several frames (the "end" flag / page numbers).
 *
 * Records:
 *   Employee   = int userid, str usercode, str username, str usernameEn, int sex, str sign,
 *                str token, int enterpriseid, str deptname, str parentname, int albumUpdateTime
 *   LoginParam = int companyID, int servercurrenttime, int syntype, int dtimestamp, int utimestamp,
 *                int dutimestamp, int ranktimestamp, int protimestamp, int areatimestamp,
 *                int vgutimestamp, int selfInfoTime, int selfPortraitTime, int othersPortraitTime,
 *                int freqContactTime, int defaultFreqContactTime, int freqDeptTime,
 *                int concernUserTime, int cModifyPersonalAuditPeriod, int cMobileGetStatusInterval,
 *                int cMobileMaxSendFileSize, int cMobileServiceExpiry, int wGroupMaxMemberNum,
 *                int wGetStatusMaxNum, int wPCUploadRecentContact, int wPCTempSubscribeMaxNum,
 *                int[] purview, int[] purviewAttr
 *   ChatMessage = int messageType, int groupFlag, str groupId, int senderId, int receiverId,
 *                long messageId, int netId, int sendtime, str message, str filename, int filesize,
 *                str url, int receipt, int callreply, long scrMessageId, int offline, int msgtotal,
 *                int offlinemsgtotal, int grouptime
 *   Status     = int userid, int logintype, int onLinetype
 *   Member     = int userid, int usertype                 (fixed group member)
 *   Special    = int specialId, int idType, int hideType, int operType
 *   White      = int specialId, int whiteId, int idType, int operType
 *
 * No.  callback                          body
 *  22  onLogin (reply to 21)             int result; if result == 0: Employee, LoginParam
 *  24  onUserStatusNotice                list<Status>
 *  25  onUserRelogin                     int userid, int loginType
 *  26  onForbidden                       int userid
 *  28  onAlive (reply to 27)             int result
 *  30  onUserInfoEdit (reply to 29)      int result   (type and content come from the Out0029
 *                                        with the same transaction id; ignored if none pending)
 *  38  onDeptDownload (reply to 37)      list<int deptid, int parentid, str deptname,
 *                                        str deptnameEn, int sort, int updatetype>, bool end
 *  39  onVirtualGroupDownload            str groupid, str groupname, int timestamp, int[] users
 *  42  onChangeEmployeeDownload (to 41)  int result, list<int userid, str usercode, str username,
 *                                        str usernameEn, int sex, int updatetype>, bool end
 *  44  onUserDeptDownload (reply to 43)  list<int userid, int deptid, int rankid, int workid,
 *                                        int areaid, int updatetype, str usercode, str username,
 *                                        str usernameEn, int sex, str phone, str logourl>, bool end
 *  46  onEmployeeInfoDownload (to 45)    int result, Employee  (updatealbum comes from the
 *                                        Out0045 with the same transaction id, 0 if none)
 *  48  onGroupCreated (reply to 47)      int result, str groupid, str groupname, int createtime,
 *                                        int[] members
 *  49  onGroupCreateNotice               int createUserid, str groupid, str groupname,
 *                                        int createtime, int[] users
 *  52  onGroupEdit (reply to 51)         int result, str groupid, str groupname, int moditime
 *  53  onGroupEditNotice                 str groupid, str groupname, int modiuser, int moditime
 *  56  onGroupInfoGet (reply to 55)      int result, int createuserid, str groupid,
 *                                        str groupname, int moditime, int[] users
 *  58  onGroupMemberEdit (reply to 57)   int result, str groupid, int type, int createtime,
 *                                        int[] users
 *  59  onGroupMemberEditNotice           int createuserid, str groupid, int type, int createtime,
 *                                        int[] users
 *  62  onSent (reply to 61)              int result, long messageid
 *  63  onMessageReceive                  ChatMessage   (client acknowledges with Out0064)
 *  65  onScreenGroup                     int result, str groupid
 *  70  onBroadcastMessageSent (to 69)    int result, long messageid
 *  71  onBroadcastMessageNotice          int senderid, int recverid, int sendtime, str title,
 *                                        str message, long messageId, int contentType,
 *                                        int callreply, long srcMessageId, int filesize,
 *                                        str filename, str url
 *  72  onBroadcastMessageReply           ChatMessage   (client acknowledges with Out0064)
 *  74  onMessageReadSent (reply to 73)   int result, long msgid
 *  75  onMessageReadNotice               int senderid, int recverid, long msgid, int msgtype,
 *                                        int readtime
 *  82  onFixedGroupCreated (reply to 81) int creatId, str groupId, str groupName,
 *                                        str groupNotice, int creatTime, int userNum,
 *                                        list<Member>
 *  84  onServTime (reply to 83)          int serial, int servtime
 *  86  onOfflineMessage (reply to 85)    int total
 *  90  onQuitGroup (reply to 89)         int result, str groupid
 *  91  onQuitGroupNotice                 int contactid, int createtime, str groupid
 *  94  onUserInfoEditNotice              int contactid, int type, str content
 *  98  onPlatformMessageRsp (to 97)      int transactionid
 *  99  onPlatformMessageNotice           str contenttype ("music" or "news"), str json
 *                                        (parsed by MusicMessage/NewsMessage.parseJson)
 * 100  onPlatformSync                    int sequence, list<int pid, str title, str desc,
 *                                        str imgpath>
 * 101  onPlatGroupCreateNotice           int createUserid, str groupid, str groupname,
 *                                        int createtime, int[] users
 * 103  onCreatSchedule (reply to 102)    int result, str scheduleId, int operType
 * 104  onCreatScheduleNotice             str scheduleId, int creatorId, str title, str content,
 *                                        str chatid, int starttime, int endtime, int type,
 *                                        int operType, int[] users
 * 105  onPlatformScheduleMessageNotice   str message
 * 107  onContactsAck (reply to 106)      int result
 * 110  onDeleteSchedule (reply to 109)   int result, str scheduleId
 * 111  onDeleteScheduleNotice            int creatorid, str scheduleId, str groupid
 * 131  onSpecialListGet (reply to 130)   int timeStamp, int whiteTimeStamp, list<Special>,
 *                                        list<White>
 * 132  onSpecialListUpdateNotice         int timeStamp, int whiteTimeStamp, list<Special>,
 *                                        list<White>, long messageid (client acks with Out0133)
 * 140  onSuperFixedGroupCreated (to 81)  as 82, then int totalPage, int currentPage
 * 141  onFixedGroupMemberChange          int modiftId, int modiftTime, int operType, str groupId,
 *                                        int userNum, list<Member>
 * 142  onFixedGroupDelete                int deleteId, int deleteTime, str groupId
 * 143  onFxedGroupNameChange             int modiftId, int modiftTime, str groupId, str groupName
 * 144  onFxedGroupNoticeChange           int modiftId, int modiftTime, str groupId,
 *                                        str groupNotice
 * 160  onAlbumChangeList (reply to 159)  int result, list<int userid, int changeType>, bool end
 * 161  onUpdateUserRank                  int currentPage (0 = last), list<int rankid,
 *                                        str rankname, int updatetype>
 * 162  onUpdateUserWork                  int currentPage (0 = last), list<int workid,
 *                                        str workname, int updatetype>
 * 163  onUpdateUserRegion                int currentPage (0 = last), list<int areaid,
 *                                        str areaname, int updatetype>
 * 176  onRoamData (reply to 175)         int type, int[] ids
 * 178  onRoamDataEditAck (reply to 177)  int result
 * 183  onEmployeeStateGet (to 182)       int currentPage (0 = last), list<Status>
 * 187  onReadedNotice                    list<str chatID, int timestamp>
 * 191  onCompLastTimeNotice (to 190)     int compid, int dtimestamp, int dutimestamp,
 *                                        int utimestamp, int vgutimestamp
 * 192  onEntireUpdate                    int timeStamp, int updateType, int countBack
 *                                        (client reports completion with Out0193)
 *
 * Not frames: onDisconnected (the socket closed or failed while connected; not after stop()),
 * exceptionCaught(functionNo, MessageNotSendException) (a message could not be written).
 * Unknown function numbers are skipped.
 */
public class ECloudMessenger {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int HEADER_LENGTH = 8;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private volatile CommunicationEvent event;
	private Socket socket;
	private volatile OutputStream out;
	private volatile ExecutorService writer;
	private final AtomicInteger transactionId = new AtomicInteger();
	/** Sent messages that support a transaction id, until their reply arrives. */
	private final Map<Integer, OutgoingMessage> pending = new ConcurrentHashMap<Integer, OutgoingMessage>();

	public void setCommunicationEvent(CommunicationEvent event) {
		this.event = event;
	}

	/** Connects to the IM server and starts reading. Returns whether the connection is up. */
	public boolean start(String ip, int port) {
		final Socket s = new Socket();
		final DataInputStream in;
		OutputStream o;
		try {
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			o = s.getOutputStream();
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		} catch (Exception e) {
			close(s);
			return false;
		}
		synchronized (this) {
			stop();
			socket = s;
			out = o;
			writer = Executors.newSingleThreadExecutor();
		}
		new Thread(new Runnable() {
			public void run() {
				read(s, in);
			}
		}, "ECloudMessenger-reader").start();
		return true;
	}

	/** Closes the connection without reporting onDisconnected. */
	public synchronized void stop() {
		Socket s = socket;
		socket = null;
		out = null;
		if (writer != null) {
			writer.shutdown();
			writer = null;
		}
		pending.clear();
		close(s);
	}

	public void destroy() {
		stop();
		event = null;
	}

	public void send(final OutgoingMessage msg) {
		if (msg.isSupportTransactionId()) {
			msg.transactionId = transactionId.incrementAndGet();
			pending.put(msg.transactionId, msg);
		}
		final byte[] data = msg.encode();
		if (data == null) {
			return;
		}
		final OutputStream o = out;
		ExecutorService w = writer;
		if (o == null || w == null) {
			notSent(msg, data, new IOException("not connected"));
			return;
		}
		try {
			w.execute(new Runnable() {
				public void run() {
					try {
						o.write(data);
						o.flush();
					} catch (IOException e) {
						notSent(msg, data, e);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			notSent(msg, data, e);
		}
	}

	private void notSent(OutgoingMessage msg, byte[] data, Exception cause) {
		pending.remove(msg.transactionId);
		CommunicationEvent e = event;
		if (e != null) {
			// the function number is bytes 2-3 of the encoded header
			int functionNo = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
			e.exceptionCaught(functionNo, new MessageNotSendException(msg, cause));
		}
	}

	private void read(Socket s, DataInputStream in) {
		try {
			while (true) {
				int length = in.readUnsignedShort();
				int functionNo = in.readUnsignedShort();
				int tid = in.readInt();
				if (length < HEADER_LENGTH) {
					throw new IOException("bad frame length " + length);
				}
				byte[] body = new byte[length - HEADER_LENGTH];
				in.readFully(body);
				CommunicationEvent e = event;
				if (e == null) {
					continue;
				}
				try {
					dispatch(e, functionNo, pending.remove(tid), ByteBuffer.wrap(body));
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		} catch (IOException ex) {
			boolean lost;
			synchronized (this) {
				lost = socket == s;
				if (lost) {
					stop();
				}
			}
			close(s);
			CommunicationEvent e = event;
			if (lost && e != null) {
				e.onDisconnected();
			}
		}
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void dispatch(CommunicationEvent e, int functionNo, OutgoingMessage request, ByteBuffer b) {
		switch (functionNo) {
		case 22: {
			int result = b.getInt();
			Employee employee = null;
			LoginParam param = null;
			if (result == 0) {
				employee = employee(b);
				param = loginParam(b);
			}
			e.onLogin(result, employee, param);
			break;
		}
		case 24:
			e.onUserStatusNotice(statusMap(b));
			break;
		case 25:
			e.onUserRelogin(b.getInt(), b.getInt());
			break;
		case 26:
			e.onForbidden(b.getInt());
			break;
		case 28:
			e.onAlive(b.getInt());
			break;
		case 30:
			if (request instanceof Out0029) {
				Out0029 edit = (Out0029) request;
				e.onUserInfoEdit(b.getInt(), edit.getType(), edit.getMessage());
			}
			break;
		case 38: {
			int n = count(b);
			ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>(n);
			for (int i = 0; i < n; i++) {
				DeptInfo d = new DeptInfo();
				d.setDeptid(b.getInt());
				d.setParentid(b.getInt());
				d.setDeptname(str(b));
				d.setDeptnameEn(str(b));
				d.setSort(b.getInt());
				d.setUpdatetype(b.getInt());
				depts.add(d);
			}
			e.onDeptDownload(depts, bool(b));
			break;
		}
		case 39:
			e.onVirtualGroupDownload(str(b), str(b), b.getInt(), ints(b));
			break;
		case 42: {
			int result = b.getInt();
			int n = count(b);
			ArrayList<ChangeEmployee> list = new ArrayList<ChangeEmployee>(n);
			for (int i = 0; i < n; i++) {
				ChangeEmployee c = new ChangeEmployee();
				c.setUserid(b.getInt());
				c.setUsercode(str(b));
				c.setUsername(str(b));
				c.setUsernameEn(str(b));
				c.setSex(b.getInt());
				c.setUpdatetype(b.getInt());
				list.add(c);
			}
			e.onChangeEmployeeDownload(result, list, bool(b));
			break;
		}
		case 44: {
			int n = count(b);
			ArrayList<UserDept> list = new ArrayList<UserDept>(n);
			for (int i = 0; i < n; i++) {
				UserDept u = new UserDept();
				u.setUserid(b.getInt());
				u.setDeptid(b.getInt());
				u.setRankid(b.getInt());
				u.setWorkid(b.getInt());
				u.setAreaid(b.getInt());
				u.setUpdatetype(b.getInt());
				u.setUsercode(str(b));
				u.setUsername(str(b));
				u.setUsernameEn(str(b));
				u.setSex(b.getInt());
				u.setPhone(str(b));
				u.setLogourl(str(b));
				list.add(u);
			}
			e.onUserDeptDownload(list, bool(b));
			break;
		}
		case 46: {
			int updatealbum = request instanceof Out0045 ? ((Out0045) request).getUpdatealbum() : 0;
			e.onEmployeeInfoDownload(b.getInt(), updatealbum, employee(b));
			break;
		}
		case 48:
			e.onGroupCreated(b.getInt(), str(b), str(b), b.getInt(), ints(b));
			break;
		case 49:
			e.onGroupCreateNotice(b.getInt(), str(b), str(b), b.getInt(), ints(b));
			break;
		case 52:
			e.onGroupEdit(b.getInt(), str(b), str(b), b.getInt());
			break;
		case 53:
			e.onGroupEditNotice(str(b), str(b), b.getInt(), b.getInt());
			break;
		case 56:
			e.onGroupInfoGet(b.getInt(), b.getInt(), str(b), str(b), b.getInt(), ints(b));
			break;
		case 58:
			e.onGroupMemberEdit(b.getInt(), str(b), b.getInt(), b.getInt(), ints(b));
			break;
		case 59:
			e.onGroupMemberEditNotice(b.getInt(), str(b), b.getInt(), b.getInt(), ints(b));
			break;
		case 62:
			e.onSent(b.getInt(), b.getLong());
			break;
		case 63:
			e.onMessageReceive(chatMessage(b));
			break;
		case 65:
			e.onScreenGroup(b.getInt(), str(b));
			break;
		case 70:
			e.onBroadcastMessageSent(b.getInt(), b.getLong());
			break;
		case 71:
			e.onBroadcastMessageNotice(b.getInt(), b.getInt(), b.getInt(), str(b), str(b), b.getLong(),
					b.getInt(), b.getInt(), b.getLong(), b.getInt(), str(b), str(b));
			break;
		case 72:
			e.onBroadcastMessageReply(chatMessage(b));
			break;
		case 74:
			e.onMessageReadSent(b.getInt(), b.getLong());
			break;
		case 75:
			e.onMessageReadNotice(b.getInt(), b.getInt(), b.getLong(), b.getInt(), b.getInt());
			break;
		case 82:
			e.onFixedGroupCreated(b.getInt(), str(b), str(b), str(b), b.getInt(), b.getInt(), members(b));
			break;
		case 84:
			e.onServTime(b.getInt(), b.getInt());
			break;
		case 86:
			e.onOfflineMessage(b.getInt());
			break;
		case 90:
			e.onQuitGroup(b.getInt(), str(b));
			break;
		case 91:
			e.onQuitGroupNotice(b.getInt(), b.getInt(), str(b));
			break;
		case 94:
			e.onUserInfoEditNotice(b.getInt(), b.getInt(), str(b));
			break;
		case 98:
			e.onPlatformMessageRsp(b.getInt());
			break;
		case 99: {
			String type = str(b);
			String json = str(b);
			e.onPlatformMessageNotice("music".equals(type) ? MusicMessage.parseJson(json) : NewsMessage.parseJson(json));
			break;
		}
		case 100: {
			int sequence = b.getInt();
			int n = count(b);
			ArrayList<Platform> platforms = new ArrayList<Platform>(n);
			for (int i = 0; i < n; i++) {
				Platform p = new Platform();
				p.setPid(b.getInt());
				p.setTitle(str(b));
				p.setDesc(str(b));
				p.setImgpath(str(b));
				platforms.add(p);
			}
			e.onPlatformSync(sequence, platforms);
			break;
		}
		case 101:
			e.onPlatGroupCreateNotice(b.getInt(), str(b), str(b), b.getInt(), ints(b));
			break;
		case 103:
			e.onCreatSchedule(b.getInt(), str(b), b.getInt());
			break;
		case 104: {
			ScheduleModel m = new ScheduleModel();
			m.setScheduleId(str(b));
			m.setCreatorId(b.getInt());
			m.setTitle(str(b));
			m.setContent(str(b));
			m.setChatid(str(b));
			m.setStarttime(b.getInt());
			m.setEndtime(b.getInt());
			m.setType(b.getInt());
			m.setOperType(b.getInt());
			m.setUsers(ints(b));
			e.onCreatScheduleNotice(m);
			break;
		}
		case 105:
			e.onPlatformScheduleMessageNotice(str(b));
			break;
		case 107:
			e.onContactsAck(b.getInt(), new ContactAck());
			break;
		case 110:
			e.onDeleteSchedule(b.getInt(), str(b));
			break;
		case 111:
			e.onDeleteScheduleNotice(b.getInt(), str(b), str(b));
			break;
		case 131:
			e.onSpecialListGet(b.getInt(), b.getInt(), specials(b), whites(b));
			break;
		case 132:
			e.onSpecialListUpdateNotice(b.getInt(), b.getInt(), specials(b), whites(b), b.getLong());
			break;
		case 140:
			e.onSuperFixedGroupCreated(b.getInt(), str(b), str(b), str(b), b.getInt(), b.getInt(), members(b),
					b.getInt(), b.getInt());
			break;
		case 141:
			e.onFixedGroupMemberChange(b.getInt(), b.getInt(), b.getInt(), str(b), b.getInt(), members(b));
			break;
		case 142:
			e.onFixedGroupDelete(b.getInt(), b.getInt(), str(b));
			break;
		case 143:
			e.onFxedGroupNameChange(b.getInt(), b.getInt(), str(b), str(b));
			break;
		case 144:
			e.onFxedGroupNoticeChange(b.getInt(), b.getInt(), str(b), str(b));
			break;
		case 160: {
			int result = b.getInt();
			int n = count(b);
			HashMap<Integer, Integer> changes = new HashMap<Integer, Integer>();
			for (int i = 0; i < n; i++) {
				changes.put(b.getInt(), b.getInt());
			}
			e.onAlbumChangeList(result, changes, bool(b));
			break;
		}
		case 161: {
			int page = b.getInt();
			int n = count(b);
			ArrayList<UserRank> list = new ArrayList<UserRank>(n);
			for (int i = 0; i < n; i++) {
				UserRank r = new UserRank();
				r.setRankid(b.getInt());
				r.setRankname(str(b));
				r.setUpdatetype(b.getInt());
				list.add(r);
			}
			e.onUpdateUserRank(page, list);
			break;
		}
		case 162: {
			int page = b.getInt();
			int n = count(b);
			ArrayList<UserWork> list = new ArrayList<UserWork>(n);
			for (int i = 0; i < n; i++) {
				UserWork w = new UserWork();
				w.setWorkid(b.getInt());
				w.setWorkname(str(b));
				w.setUpdatetype(b.getInt());
				list.add(w);
			}
			e.onUpdateUserWork(page, list);
			break;
		}
		case 163: {
			int page = b.getInt();
			int n = count(b);
			ArrayList<UserRegion> list = new ArrayList<UserRegion>(n);
			for (int i = 0; i < n; i++) {
				UserRegion r = new UserRegion();
				r.setAreaid(b.getInt());
				r.setAreaname(str(b));
				r.setUpdatetype(b.getInt());
				list.add(r);
			}
			e.onUpdateUserRegion(page, list);
			break;
		}
		case 176: {
			int type = b.getInt();
			HashSet<Integer> ids = new HashSet<Integer>();
			for (int id : ints(b)) {
				ids.add(id);
			}
			e.onRoamData(type, ids);
			break;
		}
		case 178:
			e.onRoamDataEditAck(b.getInt());
			break;
		case 183: {
			int page = b.getInt();
			e.onEmployeeStateGet(statusMap(b), page);
			break;
		}
		case 187: {
			int n = count(b);
			ArrayList<ReadedNotice> list = new ArrayList<ReadedNotice>(n);
			for (int i = 0; i < n; i++) {
				ReadedNotice r = new ReadedNotice();
				r.setChatID(str(b));
				r.setTimestamp(b.getInt());
				list.add(r);
			}
			e.onReadedNotice(list);
			break;
		}
		case 191:
			e.onCompLastTimeNotice(b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt());
			break;
		case 192:
			e.onEntireUpdate(b.getInt(), b.getInt(), b.getInt());
			break;
		default:
			break;
		}
	}

	// ---- body primitives (see the table above) ----

	private static int count(ByteBuffer b) {
		return b.getShort() & 0xffff;
	}

	private static boolean bool(ByteBuffer b) {
		return b.get() != 0;
	}

	private static String str(ByteBuffer b) {
		byte[] bytes = new byte[count(b)];
		b.get(bytes);
		return new String(bytes, UTF8);
	}

	private static int[] ints(ByteBuffer b) {
		int[] values = new int[count(b)];
		for (int i = 0; i < values.length; i++) {
			values[i] = b.getInt();
		}
		return values;
	}

	// ---- records ----

	private static Employee employee(ByteBuffer b) {
		Employee e = new Employee();
		e.setUserid(b.getInt());
		e.setUsercode(str(b));
		e.setUsername(str(b));
		e.setUsernameEn(str(b));
		e.setSex(b.getInt());
		e.setSign(str(b));
		e.setToken(str(b));
		e.setEnterpriseid(b.getInt());
		e.setDeptname(str(b));
		e.setParentname(str(b));
		e.setAlbumUpdateTime(b.getInt());
		return e;
	}

	private static LoginParam loginParam(ByteBuffer b) {
		LoginParam p = new LoginParam();
		p.setCompanyID(b.getInt());
		p.setServercurrenttime(b.getInt());
		p.setSyntype(b.getInt());
		p.setDtimestamp(b.getInt());
		p.setUtimestamp(b.getInt());
		p.setDutimestamp(b.getInt());
		p.setRanktimestamp(b.getInt());
		p.setProtimestamp(b.getInt());
		p.setAreatimestamp(b.getInt());
		p.setVgutimestamp(b.getInt());
		p.setSelfInfoTime(b.getInt());
		p.selfPortraitTime = b.getInt();
		p.othersPortraitTime = b.getInt();
		p.freqContactTime = b.getInt();
		p.defaultFreqContactTime = b.getInt();
		p.freqDeptTime = b.getInt();
		p.concernUserTime = b.getInt();
		p.cModifyPersonalAuditPeriod = b.getInt();
		p.cMobileGetStatusInterval = b.getInt();
		p.cMobileMaxSendFileSize = b.getInt();
		p.cMobileServiceExpiry = b.getInt();
		p.wGroupMaxMemberNum = b.getInt();
		p.wGetStatusMaxNum = b.getInt();
		p.wPCUploadRecentContact = b.getInt();
		p.wPCTempSubscribeMaxNum = b.getInt();
		p.setPurview(ints(b));
		p.setPurviewAttr(ints(b));
		return p;
	}

	private static ChatMessage chatMessage(ByteBuffer b) {
		ChatMessage m = new ChatMessage();
		m.setMessageType(b.getInt());
		m.setGroupFlag(b.getInt());
		m.setGroupId(str(b));
		m.setSenderId(b.getInt());
		m.setReceiverId(b.getInt());
		m.setMessageId(b.getLong());
		m.setNetId(b.getInt());
		m.setSendtime(b.getInt());
		m.setMessage(str(b));
		m.setFilename(str(b));
		m.setFilesize(b.getInt());
		m.setUrl(str(b));
		m.setReceipt(b.getInt());
		m.setCallreply(b.getInt());
		m.setScrMessageId(b.getLong());
		m.setOffline(b.getInt());
		m.setMsgtotal(b.getInt());
		m.setOfflinemsgtotal(b.getInt());
		m.setGrouptime(b.getInt());
		return m;
	}

	private static HashMap<Integer, UserStatus> statusMap(ByteBuffer b) {
		int n = count(b);
		HashMap<Integer, UserStatus> map = new HashMap<Integer, UserStatus>();
		for (int i = 0; i < n; i++) {
			int userid = b.getInt();
			UserStatus s = new UserStatus();
			s.setLogintype(b.getInt());
			s.setOnLinetype(b.getInt());
			map.put(userid, s);
		}
		return map;
	}

	private static ArrayList<HashMap<String, Integer>> members(ByteBuffer b) {
		int n = count(b);
		ArrayList<HashMap<String, Integer>> list = new ArrayList<HashMap<String, Integer>>(n);
		for (int i = 0; i < n; i++) {
			HashMap<String, Integer> member = new HashMap<String, Integer>();
			member.put(FixedGroup.FixedGroupColumns.USER_ID, b.getInt());
			member.put(FixedGroup.FixedGroupColumns.USER_TYPE, b.getInt());
			list.add(member);
		}
		return list;
	}

	private static ArrayList<SpecialMemberModel> specials(ByteBuffer b) {
		int n = count(b);
		ArrayList<SpecialMemberModel> list = new ArrayList<SpecialMemberModel>(n);
		for (int i = 0; i < n; i++) {
			SpecialMemberModel s = new SpecialMemberModel();
			s.setSpecialId(b.getInt());
			s.setIdType(b.getInt());
			s.setHideType(b.getInt());
			s.setOperType(b.getInt());
			list.add(s);
		}
		return list;
	}

	private static ArrayList<WhiteMemberModel> whites(ByteBuffer b) {
		int n = count(b);
		ArrayList<WhiteMemberModel> list = new ArrayList<WhiteMemberModel>(n);
		for (int i = 0; i < n; i++) {
			WhiteMemberModel w = new WhiteMemberModel();
			w.setSpecialId(b.getInt());
			w.setWhiteId(b.getInt());
			w.setIdType(b.getInt());
			w.setOperType(b.getInt());
			list.add(w);
		}
		return list;
	}
}
