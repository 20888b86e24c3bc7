package com.ralnozo.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0029;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0037;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0041;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0043;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0045;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0047;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0051;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0055;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0057;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0061;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0073;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0085;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0159;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0182;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.service.aidl.IConversationCallback;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.AlbumDownLoadManager;
import com.ralnozo.ecloud.utils.DBLog;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Background service that owns the messenger connection: it sends outgoing protocol messages, runs
 * the contact and avatar sync stages, and echoes each sent chat to registered conversation
 * callbacks.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	public ECloudMessenger messenger;
	private DeptSync deptSync;
	private EmployeeDeptSync employeeDeptSync;
	private ChangeEmployeeSync changeEmployeeSync;
	private AlbumChangeListSync albumChangeListSync;
	private AlbumDownLoadManager albumDownLoadManager;
	private ECloudApp app;
	private int companyid;
	public int userid;
	private Vector<OutgoingMessage> contactUpdateQueue;
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	public String currentChatId;
	public SharedPreferences mPrefs;
	// 公司数据版本
	private int lcldtimestamp;
	private int srvdtimestamp;
	public static boolean JUST_IM = true;

	private int lcldutimestamp;
	private int srvdutimestamp;
	private int lclutimestamp;
	private int srvutimestamp;
	private int srvalbumtimestamp;

	private Out0061 out0061;
	private LinkedHashMap<Long, Out0061> out0061Queue;

	private int updateuserid;

	private ScheduleReconnect scheduleReconnect;

	private OrganizationDAO orgDao;
	private ReceiveChatMessage receiveChatMessage;
	private long keepAliveTime = 0L;
	private int i = 0;

	/**
	 * Compares local and server data versions and starts contact sync. Only the first queued stage
	 * is sent here, and the completion callback goes on the last stage created. When nothing is
	 * queued, it moves on to offline messages, avatar changes and the avatar downloader.
	 */
	private void checkContactUpdate() {
		if (JUST_IM) {
			return;
		}

		int theLastUpdate = 1;
		DBLog.writeLoseMesage("syncdbg: lcldtimestamp:" + lcldtimestamp + "; srvdtimestamp:" + srvdtimestamp);
		DBLog.writeLoseMesage("syncdbg: lcldutimestamp:" + lcldutimestamp + "; srvdutimestamp:" + srvdutimestamp);
		DBLog.writeLoseMesage("syncdbg: lclutimestamp:" + lclutimestamp + "; srvutimestamp:" + srvutimestamp);

		// If any server version is older than the local one, local data can't be patched forward.
		// Contacts are wiped and the local versions are reset to 0, so the checks below request a
		// full reload.
		if (srvdtimestamp < lcldtimestamp || srvdutimestamp < lcldutimestamp || srvutimestamp < lclutimestamp) {
			if (OrganizationDAO.getInstance() == null) {
				return;
			}
			System.out.println("checkContactUpdate============>>>>>");

			OrganizationDAO.getInstance().emptyContacts(companyid);
			clearLocalContactTimeStamp();

			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
		}

		if (srvdtimestamp > lcldtimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0037 out0037 = new Out0037(userid, companyid, lcldtimestamp);
			contactUpdateQueue.add(out0037);

			deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
			theLastUpdate = 1;
		}

		if (srvdutimestamp > lcldutimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0043 out0043 = new Out0043(userid, companyid, lcldutimestamp);
			contactUpdateQueue.add(out0043);

			employeeDeptSync = new EmployeeDeptSync(userid, companyid, srvdutimestamp, mPrefs);
			theLastUpdate = 2;
		}

		// The changed-user delta is only requested when a local version already exists. After a
		// reset, or on first load, the server version is stored as current instead.
		if (srvutimestamp > lclutimestamp && lclutimestamp > 0) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			Out0041 out0041 = new Out0041(userid, companyid, lclutimestamp);
			contactUpdateQueue.add(out0041);

			changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
			theLastUpdate = 3;
		} else {
			ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
			orgDao.saveCompanyInfo();
		}

		// Reached when every stage is up to date, so this is the normal path once sync has
		// finished.
		if (contactUpdateQueue == null || contactUpdateQueue.size() <= 0) {
			receiveChatMessage.startSaveOffline(0);
			Out0085 out0085 = new Out0085(userid);
			messenger.send(out0085);

			handleAlbumChangeList();
			
			// 检查未下载的头像
			if(albumDownLoadManager==null) {
				albumDownLoadManager = new AlbumDownLoadManager(app, userid);
				albumDownLoadManager.start();
			} else if(!albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}
			return;
		}
		// Stages are queued in order: departments, employee-department, then changed users. Taking
		// index 0 sends the earliest pending stage first.
		OutgoingMessage msg = contactUpdateQueue.remove(0);

		if (msg instanceof Out0037) {
			// Steps 1, 2 and 4 are broadcast so listeners can show download progress.
			deptSync.start();
			app.SetOrgDownloadStep(1);
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.download.step");
			intent.putExtra("step", 1);
			sendBroadcast(intent);
		} else if (msg instanceof Out0043) {
			employeeDeptSync.start();
			app.SetOrgDownloadStep(2);
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.download.step");
			intent.putExtra("step", 2);
			sendBroadcast(intent);
		} else if (msg instanceof Out0041) {
			changeEmployeeSync.start();
			app.SetOrgDownloadStep(4);
			Intent intent = new Intent();
			intent.setAction("com.wanda.ecloud.im.download.step");
			intent.putExtra("step", 4);
			sendBroadcast(intent);
		}

		// Only the stage created last gets the completion callback, so the callback fires once,
		// after the final stage.
		if (theLastUpdate == 1) {
			deptSync.setCompleteCallback(synsCompleteCallback);
		} else if (theLastUpdate == 2) {
			employeeDeptSync.setCompleteCallback(synsCompleteCallback);
		} else if (theLastUpdate == 3) {
			changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
		}

		messenger.send(msg);
	}
	
	/**
	 * 检查新头像服务器文件头像
	 */
	public void handleAlbumChangeList() {
		Log.i("CommunicationService", "头像更新服务器时间戳:"+srvalbumtimestamp+"-----本地更新时候戳:"+app.getCompanyInfo().getalbumtime());
		// With no local avatar version, the server version is adopted as-is and no change list is
		// downloaded.
		if (app.getCompanyInfo().getalbumtime() == 0) {
			app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
			orgDao.saveCompanyInfo();
		} else {
			int loacalAlbumTime=app.getCompanyInfo().getalbumtime();
			if(srvalbumtimestamp > loacalAlbumTime) {
				albumChangeListSync = new AlbumChangeListSync(srvalbumtimestamp);
				albumChangeListSync.start();
				// The request carries the local version, so the server returns the changes made
				// since then.
				Out0159 out0159 = new Out0159(userid,companyid,loacalAlbumTime);//取发出去的那个时间戳
				messenger.send(out0159);
			}
		}
	}

	public void editUserInfo(int flag, String updatecontent) {
		Out0029 out0029 = new Out0029(userid, flag, updatecontent);
		messenger.send(out0029);
	}

	public void getContactInfo(int contactid, int type) {
		// Type 0 asks the server for details and remembers the contact in updateuserid. Type 1
		// queues an avatar download stamped with the server avatar version. If the downloader has
		// not been created yet, that request is dropped.
		if (type == 0) {
			updateuserid = contactid;
			Out0045 out0045 = new Out0045(contactid, 0);
			if (messenger != null) {
				messenger.send(out0045);
			}
		} else if (type == 1) {
			// insert userid to queue
			Employee em = new Employee();
			em.setUserid(contactid);
			em.setAlbumUpdateTime(srvalbumtimestamp);

			if (albumDownLoadManager != null) {
				albumDownLoadManager.addDownload(em);
			}
		}
	}

	public void pullStatus(int pullType, int[] contactArrays) {
		// 100 and 101 are control codes, not status types. Any other value is forwarded to the
		// server as the status pull type.
		if(pullType==100) {
			//时间校验
			checkTime();			
		} else if(pullType==101) {
			//开屏时间校验
			if(System.currentTimeMillis()-keepAliveTime>15*1000) {
				Log.i("CommunicationService", "重连触发来自时间校验");
				DBLog.writeLoseMesage("CommunicationService：重连触发来自时间校验");
				if(scheduleReconnect!=null) {
					scheduleReconnect.notifyConnect();
				} else {
					DBLog.writeLoseMesage("CommunicationService：重连线程未启动");
				}
			} else {
				DBLog.writeLoseMesage("开屏时间校验成功");
			}	
		} else {
			// An empty ID list is not sent to the server.
			if(contactArrays.length==0) {
				Log.i("CommunicationService", "状态拉取请求ID为空");
				return;
			}
			
			Out0182 out0182 = new Out0182(companyid, userid, pullType, contactArrays);
			if (messenger != null) {
				messenger.send(out0182);
			}			
		}
	}

	public void getChatGroupInfo(String groupid) {
		Out0055 out0055 = new Out0055(userid, groupid);
		messenger.send(out0055);
	}

	public void setChatId(String chatId, int chatType) {
		currentChatId = chatId;
	}

	public void sendMessage(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, int msgType, int utilizescount) {
		// Type 7 goes out with chat type 0. The target id is parsed as a long and passed as the
		// last constructor argument, and utilizescount becomes the receiver. Other types set
		// currentChatId, and type 0 parses the id as an int receiver.
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, 0L);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				// The username prefix is added after the message is built, so only the local
				// callback text carries it. The text sent to the server does not.
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		// The message is queued by msgid even when there is no messenger. A repeated msgid
		// replaces the earlier entry.
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			// Every beginBroadcast must be matched by finishBroadcast. A RemoteException from one
			// callback is logged and does not stop the others.
			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}
	}

	public void sendMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, int msgType, int sendreceipt,
			int utilizescount, long autoid) {
		// Method 50 first notifies the local chat callback before the message is built.
		if (method == 50) {
			callChatMessageCallback(2, tochatid, 0, 0, 0L, 50, "", 0, 0);
		}
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, sendreceipt, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else if (chatType != 7 && method == 50) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, sendreceipt, autoid);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		} else {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, sendreceipt, 0L);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}
	}

	/**
	 * Same as sendMessageWithReceipt but without a sender id, and with no local notification for
	 * method 50.
	 */
	public void sendMessageWithReceiptNoID(String tochatid, long msgid, int method, String content, int chattime, int chatType, int msgType, int sendreceipt,
			int utilizescount, long autoid) {
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, msgType, sendreceipt, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else if (chatType != 7 && method == 50) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, msgType, sendreceipt, autoid);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		} else {
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, msgType, sendreceipt, 0L);
			currentChatId = tochatid;
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}
	}

	public void sendFileMessage(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, String filename, String url, int filesize,
			int msgType, int utilizescount) {
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizescount);
		} else {
			currentChatId = tochatid;
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, 0L);
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		// File details are added after the chat-type branches so they apply to every chat type.
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}

	}

	public void sendFileMessageWithReceipt(int senderid, String tochatid, long msgid, int method, String content, int chattime, int chatType, String filename, String url,
			int filesize, int msgType, int sendreceipt, int utilizecount) {
		if (chatType == 7) {
			out0061 = new Out0061(userid, msgid, method, content, chattime, 0, senderid, msgType, sendreceipt, Long.valueOf(tochatid).longValue());
			out0061.setReceiver(utilizecount);
		} else {
			currentChatId = tochatid;
			out0061 = new Out0061(userid, msgid, method, content, chattime, chatType, senderid, msgType, sendreceipt, 0L);
			if (chatType == 0) {
				out0061.setReceiver(Integer.parseInt(currentChatId));
			} else {
				out0061.setGroupID(currentChatId);
				content = app.getLoginInfo().getUsername() + ":" + content;
			}
		}
		out0061.setFilename(filename);
		out0061.setUrl(url);
		out0061.setFilesize(filesize);
		out0061Queue.put(msgid, out0061);// add to queue
		if (messenger != null) {
			messenger.send(out0061);

			int itemCount = conversationCallback.beginBroadcast();
			for (int i = 0; i < itemCount; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(tochatid, content, chattime, method, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			conversationCallback.finishBroadcast();
		}

	}

	public void sendReceipt(int toId, long chatid, int time, int recepType) {
		Out0073 out0073 = new Out0073(userid, toId, chatid, time, recepType);
		if (messenger != null) {
			messenger.send(out0073);
		}
	}

	public void createChatGroup(String newGrpName, String grpTitle, int Members[]) throws RemoteException {
		// Estimates the current server time in ms as the last known server time plus time elapsed
		// since then, measured with elapsedRealtime so device clock changes don't matter. For
		// example, 1,000,000 s plus 2,500 ms elapsed gives 1,000,002,500 ms, which is sent as
		// 1,000,002 s.
		long chattime = (long) ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		Out0047 out0047 = new Out0047(userid, newGrpName, grpTitle, (int) (chattime / 1000), Members);
		messenger.send(out0047);
	}

	public void updateChatGroup(String groupname, String grouptitle) {
		long chattime = (long) ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		Out0051 out0051 = new Out0051(userid, groupname, grouptitle, (int) (chattime / 1000));
		messenger.send(out0051);
	}

	public void editChatGroupMember(String groupname, int flag, int userlist[]) throws RemoteException {
		long chattime = (long) ECloudApp.i().getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
		Out0057 out0057 = new Out0057(userid, groupname, flag, (int) (chattime / 1000), userlist);
		messenger.send(out0057);
	}

}
