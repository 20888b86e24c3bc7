package com.ralnozo.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.RemoteCallbackList;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.api.BaseRequest;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0069;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0081;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0083;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0089;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0097;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0102;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0109;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0177;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0186;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0193;
import com.ralnozo.ecloud.function.FunctionConfig;
import com.ralnozo.ecloud.im.fragment.HomeFragment;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.DeptTree;
import com.ralnozo.ecloud.service.aidl.ChatSysModel;
import com.ralnozo.ecloud.service.aidl.IChatMessageCallback;
import com.ralnozo.ecloud.store.BroadcastDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.JsonValidator;
import com.ralnozo.ecloud.utils.L;
import com.ralnozo.ecloud.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	public SharedPreferences mPrefs;
	private static final String NotificationManager = null;
	private Bitmap largeIcon;
	private NotificationCompat.Builder builder;
	private int i = 0;
	private ECloudApp app;
	public int userid;
	private int companyid;
	private int lcldtimestamp;
	private int lcldutimestamp;
	private int lclutimestamp;
	private OrganizationDAO orgDao;
	public LinkedHashMap<Long,Out0069>out0069Queue;
	private long notificationTime = 0;
	private boolean isBackground = false;
	private StringUtil stringUtil = new StringUtil();
	private NotificationManager mNotiManager;
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();

	public ECloudMessenger messenger;

	/**--------------------------------------start出站数据处理 ----------------------------------*/
	public void quitGroup(String groupid) {
		Out0089 out0089 = new Out0089(userid, groupid);
		messenger.send(out0089);
	}

	public void publishSchedule(int creatorid, String scheduleid, String schedulename, String content, String groupid, int starttime, int endtime, int type, int operType, int[] memberid) {
		Out0102 out0102 = new Out0102(creatorid, scheduleid, schedulename, content, groupid, starttime, endtime, type, operType, memberid);
		messenger.send(out0102);
	}

	public void deleteSchedule(int creatorid, String scheduleid, String groupid) {
		Out0109 out0109 = new Out0109(creatorid, scheduleid, groupid);
		messenger.send(out0109);
	}

	public void sendPlatformMsg(String xml, int transactionid) {
		Out0097 out0100 = new Out0097(1, app.getLoginInfo().getUsercode(), transactionid, xml, "upMessage");
		messenger.send(out0100);
	}
	/**
	 * 群发消息
	 */
	public void sendBroadcastMessage(int userid,int sendtime, int contenttype, int msgtype, long scrmsgid, String content) {
		Out0069 out0069 = null;
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid,userid);

		// Each queue entry is JSON holding "msgid" and a receiver array "arr". A bad entry is
		// logged and skipped, and an empty queue sends nothing.
		for (String reciver : sendQueue) {
			try {
				JSONObject obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				out0069= new Out0069(userid,reciversJson, reciversJson.length(), message_id, sendtime, contenttype, msgtype, scrmsgid, content);
				// Registered before sending, keyed by msgid. A repeated msgid replaces the earlier
				// packet.
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * 群发消息(文件发送)
	 */
	public void sendBroadcastFileMessage(int userid,int sendtime, int contenttype, int msgtype, long scrmsgid, String content,
			String filename, String url, int filesize) {
		Out0069 out0069 = null;
		BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
		ArrayList<String> sendQueue = broadcastDAO.getBroadcastSendQueueList(scrmsgid,userid);
		for (String reciver : sendQueue) {
			try {
				JSONObject obj = new JSONObject(reciver);
				long message_id = obj.getLong("msgid");
				JSONArray reciversJson = (JSONArray) obj.get("arr");
				out0069= new Out0069(userid,reciversJson, reciversJson.length(), message_id, sendtime, contenttype, msgtype, scrmsgid, content);
				out0069.setFileValue(filesize, filename, url);
				out0069Queue.put(message_id, out0069);
				messenger.send(out0069);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void getToken(){
		StringBuilder sb = new StringBuilder();
		sb.append(BaseRequest.getTokenUrl).append("username=").append(stringUtil.getAesUserCode());

		OkHttpClient mOkHttpClient =new OkHttpClient.Builder().build();
		final Request request = new Request.Builder() //创建一个请求实例
				.url(sb.toString())
				.method("GET",null).build();
		Call call = mOkHttpClient.newCall(request);
		// Asynchronous. Both callbacks run on an OkHttp thread, not the main thread.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				L.e("onFailure url");
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {

				try {
					// The body can be read only once, and it is consumed here for logging.
					L.e("onResponse url "+response.body().string());
					Headers headers = response.headers();
					Set<String> set = headers.names();//保存name的集合
					for (String s:set){
						L.e(String.format("name : %s", s));
					}

					// 服务器通过 Set-Cookie 返回令牌
					HomeFragment.ralnozoToken = headers.get("Set-Cookie");
					System.out.println("taiheToken===========>>>>>" + (HomeFragment.ralnozoToken != null));
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

		});
	}

	/**--------------------------------------end出站数据处理----------------------------------*/

	/*---------------------------start入站数据处理------------------------------------*/
	private void updateSpecialOrg(int idType, int specialId, int hidetype) {
		OrganizationDAO dao = OrganizationDAO.getInstance();

		// idType 0 is a user and 1 is an organization. Any other value changes nothing.
		if (idType == 0) {
			dao.updateDeptUserHideType(specialId, hidetype);
			int[] depts = orgDao.getUserDeptNoHide(specialId);
			// A hidetype of 0 removes the user from the special list. Other values update the
			// entry only if the user is already listed and never add one.
			if (hidetype == 0) {
				if (app.getSpecialUserList().containsKey(specialId))
					app.getSpecialUserList().remove(Integer.valueOf(specialId));
			} else {
				if (app.getSpecialUserList().containsKey(specialId))
					app.getSpecialUserList().put(specialId, hidetype);
			}

			// A hidden user is taken out of the online set of every department. Otherwise the user
			// is added only when the online status is 1 or 2.
			if (app.isAllHidden(hidetype) || app.isStatusHidden(hidetype)) {
				for (int deptid : depts) {
					if (app.getDeptTreeMap().containsKey(deptid))
						((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().remove(specialId);
				}
			} else {
				int status = app.getUserOnLineType(specialId);
				for (int deptid : depts) {
					if (status == 1 || status == 2) {
						if (app.getDeptTreeMap().containsKey(deptid))
							((DeptTree) app.getDeptTreeMap().get(deptid)).getOnlineuser().add(specialId);
					}
				}
			}
		} else if (idType == 1) {//组织
			dao.updateDeptIsShow(specialId, hidetype);
		}

	}


	public void onReceiveOfflineFinish() {
		if (lcldtimestamp == 0) {
		}
	}

	public void showNotification(PendingIntent contextIntent,
								 String notificationName, String contentTitle,
								 String contentText) {

		if (IMManager.getInstance().isNotify()) {
			boolean bNotifi = false;
			// 两次提醒间隔超过2秒才响铃或震动
			long newCurrent = System.currentTimeMillis();
			long diff = newCurrent - notificationTime;
			// Sound and vibration fire only if more than 2000 ms passed since the last alert that
			// actually fired. For example, a last alert at 10,000 ms and a new one at 11,500 ms
			// gives a diff of 1,500, so the notification is shown silently.
			if (diff > 2000) {
				bNotifi = true;
			}
			if (JsonValidator.valids(notificationName)) {
				notificationName = JsonValidator
						.parseTitleNotice(notificationName);
			}
			// When contentText is JSON it overrides all three fields. The name and title are
			// parsed from it before contentText itself is overwritten, so this order must stay.
			if (JsonValidator.valids(contentText)) {
				notificationName = JsonValidator
						.parseTitleNotice(contentText);
				contentTitle = JsonValidator.parseSenderNotice(contentText);
				contentText = JsonValidator
						.parseTitleNotice(contentText);
			}
			contentText = FunctionConfig.toContent(contentText);
			notificationName = FunctionConfig.toContent(notificationName);
			long when = System.currentTimeMillis();
			boolean playbytang = mPrefs.getBoolean("playbytang", true);
			boolean playbyshake = mPrefs.getBoolean("playbyshake", true);



			AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = volMgr.getRingerMode();


			if (isBackground()) {//后台
				System.out.println("1notice=======>>>>");
				if (largeIcon == null) {
					largeIcon = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.notify_newmessage);
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
				builder.setContentIntent(contextIntent)
						.setTicker(notificationName)
						.setSmallIcon(
								R.drawable.notify_newmessage)
						.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setLargeIcon(largeIcon).setWhen(when);

				int flag = Notification.DEFAULT_LIGHTS;
				// In vibrate mode only vibration can fire, because sound also needs
				// RINGER_MODE_NORMAL. notificationTime is reset only when sound or vibration
				// really fires.
				if(ringerMode != AudioManager.RINGER_MODE_SILENT) {//静音时 不触发声音和震动
					if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
						System.out.println("2notice=======>>>>");
						flag |= Notification.DEFAULT_SOUND;
						notificationTime = System.currentTimeMillis();
					}
					if (playbyshake && bNotifi) {
						System.out.println("3notice=======>>>>");
						// Starts at once: vibrate 100 ms, pause 200 ms, vibrate 100 ms.
						long[] vibrates = new long[]{0, 100, 200, 100};
						builder.setVibrate(vibrates);
						notificationTime = System.currentTimeMillis();
					}
				}
				builder.setDefaults(flag);
				// Clears the notification posted under the same id, which the foreground branch
				// below reuses.
				mNotiManager.cancel(R.string.app_name);

				boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
				if (isShowSysIcon) {
					// Dropping the old foreground notification first lets the new one replace it
					// under the same id, with its own sound and vibration defaults.
					stopForeground(true);
					builder.setAutoCancel(true);
					// 前台服务
					startForeground(R.string.app_name,
							builder.build());
					System.out.println("4notice=======>>>>");
				} else {
					// 通常的通知
					builder.setAutoCancel(false);
					builder.setOngoing(true);
					builder.setPriority(Notification.PRIORITY_HIGH);
					builder.setFullScreenIntent(contextIntent,
							false);
					// Uses a fixed id of 6, so each new message replaces the previous ongoing
					// notification.
					mNotiManager.notify(
							6,
							builder.build());
					System.out.println("5notice=======>>>>");
				}
			} else if (ringerMode != AudioManager.RINGER_MODE_SILENT && (playbytang || playbyshake)) {//前台, 静音时 不触发声音和震动
				Notification notification = new Notification();
				int flag = Notification.DEFAULT_LIGHTS;
				if (playbytang && ringerMode == AudioManager.RINGER_MODE_NORMAL && bNotifi) {
					flag |= Notification.DEFAULT_SOUND;
					notificationTime = System.currentTimeMillis();
				}
				if (playbyshake && bNotifi) {
					long[] vibrates = new long[]{0, 100, 200, 100};
					notification.vibrate = vibrates;
					notificationTime = System.currentTimeMillis();
				}
				notification.defaults = flag;

				try {
					if (mNotiManager == null) {
						mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					}
					mNotiManager.notify(
							R.string.app_name,
							notification);
				} catch (Exception e) {
				}
			}
		}
	}

	/**-------------------------------end入站数据处理-------------------------------**/

	public void callChatMessageCallback(int calltype, String chatid,
			int senderid, int recverid, long msgid, int type,String groupname,int result,int localmsgid) {

		int n = 0;
		try {
			// Every beginBroadcast must be matched by finishBroadcast. The finally block keeps the
			// list usable even if a callback throws.
			n = chatMessageCallback.beginBroadcast();
			// An exception from any callback ends this loop, so the remaining callbacks miss this
			// event. Unknown calltype values are ignored.
			for (int i = 0; i < n; i++) {
				if(calltype==1){//收到新消息
					chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();
				}else if(calltype==2){//发送回执
					Log.i("CommunicationService", "chatMessageCallback onMessageSent()开始");
					chatMessageCallback.getBroadcastItem(i).onMessageSent(result,localmsgid,type);
					Log.i("CommunicationService", "chatMessageCallback onMessageSent()结束");
				}else if(calltype==3){//收到消息
					chatMessageCallback.getBroadcastItem(i).onMessageReceive(localmsgid,chatid);
				}else if(calltype==4){//发送失败
					chatMessageCallback.getBroadcastItem(i).onSendFail();
					DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback 发送失败");
				}else if(calltype ==5){//群组信息
					chatMessageCallback.getBroadcastItem(i).onGroupUpdate(chatid,groupname);
				}else if(calltype ==6){//用户退出群组
					chatMessageCallback.getBroadcastItem(i).onGroupQuit(type);
				}else if(calltype ==7){
					chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderid,recverid,msgid);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (n > -1)
				chatMessageCallback.finishBroadcast();
		}
	}

	public void checkTime() {
		if (messenger != null) {
			Out0083 out0082 = new Out0083();
			messenger.send(out0082);
		} else {
			// Without a messenger the request is dropped and only logged.
			DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
		}
	}



	public void refreshContacts() {
		if (OrganizationDAO.getInstance() != null) {
			OrganizationDAO.getInstance().emptyContacts(companyid);
			// After the contacts are emptied, the three timestamps go back to 0 so the following
			// update check starts from nothing instead of the last synced state.
			lcldtimestamp = 0;
			lcldutimestamp = 0;
			lclutimestamp = 0;
			checkContactUpdate();
		}
	}


	public void RoamDataEdit(int requestType,int editType, int[] roamMsgIds) {
		if (messenger != null) {
			Out0177 out0177 = new Out0177(userid, companyid,
					requestType, editType, roamMsgIds);
			messenger.send(out0177);
		}
	}

	public void updateSuperGroup() {
		if (messenger != null) {
			// The flag is set and the collections are emptied before the request, so replies
			// accumulate into empty collections. Nothing happens without a messenger.
			app.isSuperRequsted = true;
			app.superGroupList.clear();
			app.superGroupSize.clear();
			app.superGroupReceivedSize.clear();
			Out0081 out0081 = new Out0081(
					ECloudApp.i().getLoginInfo().getUserid(), 0);
			messenger.send(out0081);
		}
	}

	//通知服务器更新完成
	public void entireUpdateDone(int userid, int entireUpdateTimestamp) {
		Out0193 out0193 = new Out0193(userid,entireUpdateTimestamp);
		messenger.send(out0193);
	}

	public void sendSyncRead(int userID_, List<ChatSysModel> ChatSysModels){
		// The packet is built even when there is no messenger, but it is sent only if one exists.
		Out0186 out0186 = new Out0186(userID_,ChatSysModels);
		if(messenger != null){
			messenger.send(out0186);
		}
	}

}
