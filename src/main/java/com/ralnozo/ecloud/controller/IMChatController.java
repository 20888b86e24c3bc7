/*
 * Runs one open chat screen: it binds to the communication service, registers a callback, and
 * loads history through a ChatMessageLoad worker that reports back in loadComplete. The expected
 * call order is constructor, initialize (which starts the binding), initChat (which starts the
 * loader), and destroy at the end. destroy expects initChat to have run, because it stops the
 * loader. Each outgoing message is first saved through ChatDAO, and its row id is then queued as a
 * type 3 load; loadComplete sends text and revoke rows over the service, while file messages go
 * out through sendMediaMessage. Saving to the cloud runs on YunOperator threads that poll until
 * the YunOperatorUtil callbacks clear the shared saving flag.
 */
package com.ralnozo.ecloud.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.ChatInfoActivity;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.service.ChatMessageLoad;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.YhbyChangeBg;
import com.ralnozo.ecloud.service.aidl.ChatSysModel;
import com.ralnozo.ecloud.service.aidl.IChatMessageCallback;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.YhbyDAO;
import com.ralnozo.ecloud.ui.ChatScreen;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.L;
import com.ralnozo.ecloud.utils.YunOperatorUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMChatController implements ChatMessageLoad.LoadMessageLisenter,YunOperatorUtil.YunOperatorListener{

	/**
	 * Request code passed to startActivityForResult when the chat info screen is opened.
	 */
	private final int CHAT_INFO_MENU = 1;

	private ChatScreen screen;
	private Context context;
	private ECloudApp app;
	private ChatMessageLoad chatMessageLoad;
	private YhbyChangeBg yhbyChangeBg;
	private ChatDAO chatDAO;
	private YhbyDAO yhbyDAO;
	private String username;
	/**
	 * False for chattype 100 and updated by onGroupQuit. openChatInfoActivity only opens the info
	 * screen while this is true.
	 */
	private boolean isExist;
	private String chatid;
	private int userid;
	/**
	 * The code branches on 0 (chatid is parsed as a numeric user id), 1 (member ids are loaded and
	 * the title shows a member count), 2 (group data comes from the FGroup DAO methods) and 100
	 * (isExist is false).
	 */
	private int chattype;
	/**
	 * Static, so every controller instance shares it. getMessageId increments it to build the
	 * per-message sequence digit.
	 */
	private static int msgseq = 0;
	/**
	 * Masked to two bits and placed in bits 30–31 of the high word of each message id.
	 */
	private int TermType = 1;
	private String subject;
	/**
	 * Filled only for chattype 1. setChatTitle clears and reloads it so that its size gives the
	 * member count in the title.
	 */
	private ArrayList<Integer> userids = new ArrayList<Integer>();
	/**
	 * Kept across YunOperator threads. An empty value or the text "null" makes the upload path
	 * fetch a new token.
	 */
	private String yunToken = "";
	/**
	 * Loop condition for the cloud-save threads. YunOperator's constructor sets it true,
	 * onOperatorSuccess clears it once a file id arrives, a "saving" state sets it again, and
	 * onOperatorFail clears it.
	 */
	private boolean saving = false;

	/**
	 * Numbers offered by startTopCall, in single chats only. An empty list disables the top-call
	 * button.
	 */
	private ArrayList<String> topCallList = new ArrayList<String>();
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	
	/**
	 * Null until onServiceConnected runs; yhbyReadNotice waits for it for up to 500 ms.
	 */
	private ICommunicationService iCommunicationService;
	
	// 返回按钮上显示的未读消息条数格式
	private static String BACKTITLE = "返回(%d) ";
	/**
	 * Built in the constructor, so its messages are handled on that thread's Looper.
	 */
	private NewMessageCountHandler newMessageCountHandler;

	public IMChatController(Context context, ChatScreen screen) {
		this.screen = screen;
		this.context = context;
		chatDAO = ChatDAO.getInstance();
		yhbyDAO = YhbyDAO.getInstance();
		app = ECloudApp.i();
		yunUtil = new YunOperatorUtil(this);
		newMessageCountHandler = new NewMessageCountHandler(screen);
		// BACKTITLE is static, so building any controller switches the format used by every
		// instance, and by the static handler, to "(%d) ". For example, a count of 3 becomes "(3)
		// ".
		BACKTITLE = "(%d) ";
	}

	/**
	 * Stores the chat identity before binding, because onServiceConnected reads chatid and
	 * chattype once the binding completes.
	 */
	public void initialize(int userid, String chatid, int chattype) {
		this.userid = userid;
		this.chattype = chattype;
		this.chatid = chatid;
		if(chattype == 100){
			isExist = false;
		}else{
			isExist = true;
		}
		initYhbyStatus();
		
		if(chattype == 1){
			chatDAO.loadChatMemberID(chatid,userids);
		}
		
		Intent i = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		// The bind is asynchronous, and with BIND_AUTO_CREATE the service is created if needed.
		// Sending becomes possible only when onServiceConnected later enables the send button.
		context.bindService(i, mServiceConnection,Context.BIND_AUTO_CREATE);
	}
	
	private ChatServiceConnection mServiceConnection;
	
	/**
	 * Types 0 and 7 are resent as text, so a forwarded long text is measured again and may go out
	 * as type 0 if it is short. Any other type is resent as a file. The target comes from the
	 * controller's own chattype field.
	 */
	public void forwardMessage(int chattype,int contentType,String value,int filesize){
		if(contentType == 0 || contentType == 7){
			sendTextMessage(value,0,0);
		}else{
			File file = new File(value);
			// When no size is given, the length of the local file is used. For example, filesize 0
			// with a 2048-byte file gives 2048.
			sendMediaFile(value,filesize == 0 ? (int)file.length(): filesize, file.getName(),contentType, 0,0,null);
		}
	}
	
	/**
	 * Passes the existing url, so the forwarded attachment keeps its remote address.
	 */
	public void forwardFile(int chattype,int contentType,String value,int filesize,String name,String url){
		sendMediaFile(value,filesize, name,contentType, 0,0,url);
	}
	
	/**
	 * 关闭会话后，释放相应的资源
	 */
	public void destroy(){
		try {
			// Unregistering first stops callbacks into this screen before unbinding. If either
			// remote call throws, the unbind still runs.
			if (iCommunicationService != null) {
				iCommunicationService.unregisterChatMessage(mCallback);
				iCommunicationService.setChatId("", chattype);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
		// chatMessageLoad is created only in initChat, so destroy must come after it.
		chatMessageLoad.stopLoad();
		if(yhbyChangeBg != null){
			yhbyChangeBg.stopYhby();
		}
	}
	
	/**
	 * Sets the title according to chattype, shows the unread count, and then replaces the loader.
	 */
	public void initChat(){
		
		if(chattype == 0){
			// For single chats, chatid must parse as an integer; otherwise Integer.valueOf throws
			// NumberFormatException.
			UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context,Integer.valueOf(chatid));
			
			subject = userInfo == null?"未知用户":userInfo.getUserName();
			screen.setSubject(subject);
			
			// Cleared before refilling, so calling this again does not duplicate numbers.
			topCallList.clear();
			
			if(userInfo != null){
				if(!TextUtils.isEmpty(userInfo.getPhone())){
					topCallList.add(userInfo.getPhone());
				}
				if(!TextUtils.isEmpty(userInfo.getTel())){
					topCallList.add(userInfo.getTel());
				}
			}
			// Phone and tel are both optional, so the list holds zero, one or two entries.
			if(topCallList.size() > 0){
				screen.setTopCallValid(true);
			}else{
				screen.setTopCallValid(false);
			}
		
		}else if(chattype == 2){
			subject = chatDAO.getFGroupName(chatid);
			screen.setSubject(subject);
		}else{
			subject = chatDAO.getChatSubject(chatid);
			if(TextUtils.isEmpty(subject)){
				subject = chatDAO.getChatSubject(chatid);
			}
			setChatTitle(subject);
		}
		
		
		// A count of zero leaves the back button title unchanged.
		int count = chatDAO.getUnreaderMessageCount(chatid, String.valueOf(userid));
		if (count > 0) {
			screen.setBackButtonTitle(String.format(BACKTITLE, count));
		}
	
		// Any previous loader is stopped before a new one is built, so only one delivers results
		// to loadComplete.
		if(chatMessageLoad != null){
			chatMessageLoad.stopLoad();
			chatMessageLoad = null;
		}
		
		chatMessageLoad = new ChatMessageLoad(chatid,userid, this);
		chatMessageLoad.start();
	}
	
	/**
	 * Same as the single-chat part of initChat, but it does not reload messages or the unread
	 * count.
	 */
	public void initTopCall(){
		if(chattype == 0){
			UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context,Integer.valueOf(chatid));

			subject = userInfo == null?"未知用户":userInfo.getUserName();
			screen.setSubject(subject);
			
			topCallList.clear();

			if(userInfo != null){
				
				topCallList.clear();
				
				if(!TextUtils.isEmpty(userInfo.getPhone())){
					topCallList.add(userInfo.getPhone());
				}
				if(!TextUtils.isEmpty(userInfo.getTel())){
					topCallList.add(userInfo.getTel());
				}
			}
			if(topCallList.size() > 0){
				screen.setTopCallValid(true);
			}else{
				screen.setTopCallValid(false);
			}
		
		}
	}
	
	/**
	 * 取得当前聊天消息的条数
	 */
	public int getChatContentCount(){
		return chatDAO.getChatContentTotalCount(chatid,userid,"");
	}
	
	private ChatMessageLoad.LoadModel loadModel;
	
	/**
	 * 加载消息记录
	 */
	public void loadChatContent(int unReadCount){
		// Load types used in this class: 0 loads unread messages (parameter = count), 1 loads
		// older pages before the first shown time, 2 loads a received row id, and 3 loads a
		// just-saved outgoing row id. For example, unReadCount 5 gives type 0 with parameter 5.
		loadModel = chatMessageLoad.new LoadModel();
		L.test("loadChatContent "+unReadCount);
		//加载离线消息
		if(unReadCount > 0){
			loadModel.type = 0;
			loadModel.parameter = unReadCount;
			chatMessageLoad.notifyContentLoad(loadModel);
		}else{
			loadModel.type = 1;
			loadModel.parameter = screen.getFirstChatTime();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}
	
	/**
	 * Attachment files are deleted from disk for every content type except 0 and 3.
	 */
	public void deleteChat(ChatContentModel model){
		chatDAO.deleteChatContent(chatid,model.getId());
		
		//删除附件文件
		if(model.getContenttype() != 0 && model.getContenttype() != 3){
			File file = new File(model.getAttachment());
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	public int getUnReadCount(){
		return chatDAO.getUnreadCount(chatid, userid);
	}
	
	/**
	 * The length is measured in bytes, not characters. For example, 300 Chinese characters encode
	 * to 900 UTF-8 bytes, which is more than 780, so the text is sent as a file.
	 */
	public void sendTextMessage(String message,int msgType, int receipt){
		//如果消息长度大于780字节，则转成文件发送
		sendUpdateGroupName(message);
		if(message.getBytes().length > 780){
			sendLongTextMessage(message,msgType, receipt);
		}else{
			ChatContentModel model = new ChatContentModel();
			// Estimates the server time in milliseconds: server seconds × 1000 plus the
			// elapsedRealtime passed since the app stored its reference. For example, 1000 s and
			// 2500 ms elapsed give 1002500 ms, so chattime is 1002. elapsedRealtime does not
			// change when the device clock is changed.
			long _chattime = app.getServerCurrentTime()*1000 + (SystemClock.elapsedRealtime()-app.getElapsedRealtime());
			model.setChatid(chatid);
			model.setSelfid(userid);
			model.setContenttype(0);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int)(_chattime/1000));
			model.setUserid(userid);
			model.setSendflag(1);
			// 2 is set on every message built here. 1 is the value sendYhbyReadNotice checks for
			// on incoming rows.
			model.setFromToFlag(2);
			model.setContent(message);
			model.setMsgType(msgType);
			model.setReceipt(receipt);
			
			model.setMsgid(getMessageId((int)(_chattime/1000)));
			// The DAO is expected to set the row id on the model. Only a positive id queues the
			// type 3 load, and loadComplete then performs the actual network send for text.
			chatDAO.saveChatContent(chattype,model,false);
			
			// 通知加载新消息，刷新聊天界面
			if (model.getId() > 0) {
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 3; 
				loadModel.parameter = model.getId();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		}
	}

	/**
	 * Saves a file message locally and queues it for display. loadComplete only sends types 0 and
	 * 50, so the network send for files happens in sendMediaMessage.
	 */
	public void sendMediaFile(String filePath, int fileSize, String fileName, int contentType,int msgType,int receipt,String url){

		// This check is separate from the chain below, so type 1 uses only the picture mark.
		if (contentType == 1) {
			sendUpdateGroupName(context.getResources().getString(R.string.picture_mark));
		}

		if (contentType == 3) {
			sendUpdateGroupName(context.getResources().getString(R.string.video_mark));
		} else if (contentType == 2) {
			sendUpdateGroupName(context.getResources().getString(R.string.voice_mark));
		} else if (contentType == 4) {
			sendUpdateGroupName(context.getResources().getString(R.string.file_mark));
		}

		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime()*1000 + (SystemClock.elapsedRealtime()-app.getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contentType);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int)(_chattime/1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId((int)(_chattime/1000)));
		model.setContent("");
		model.setReceipt(receipt);
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentUrl(url);
		model.setAttachmentSize(fileSize);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		
		chatDAO.saveChatContent(chattype,model,false);
		
		// 通知加载新消息，刷新聊天界面
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3; 
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	/**
	 * The send time is refreshed and the row is marked as sending for every type. Only content
	 * type 0 is actually resent here.
	 */
	public void retrySend(ChatContentModel model){
		
		int contenttype = model.getContenttype();
		
		int chattime = (int)((app.getServerCurrentTime()*1000+(SystemClock.elapsedRealtime()-app.getElapsedRealtime()))/1000);
		chatDAO.updateSendTime(model.getId(),chattime);
		model.setSendflag(1);
		screen.updateListView();
		if(contenttype == 0){
			String message =  model.getContent();
			try {
				// The stored text is escaped, so &lt; and &gt; are turned back into < and > before
				// sending.
				iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0,message.replace("&lt;", "<").replace("&gt;", ">"),chattime,chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
			} catch (RemoteException e1) {
				e1.printStackTrace();
				// Type 4 is the same refresh request that onSendFail makes.
				screen.refreshListView(4, null);
			}
		}
	}
	
	/**
	 * Sends a new message with content type 50 and msg type 3, using a fresh msgid. srcmsgid
	 * points back to the message being revoked. The local row is rewritten first, so the list
	 * shows the revoke notice.
	 */
	public void revokeSend(ChatContentModel model){
		int contenttype = 50;
		String revokecontent = "@\"recall msg\"";
		long srcmsgid = model.getMsgid();
		long _chattime = app.getServerCurrentTime()*1000 + (SystemClock.elapsedRealtime()-app.getElapsedRealtime());
		int chattime = (int)(_chattime/1000);
		long msgid = getMessageId((int)(_chattime/1000));
		int msgtype = 3;

		screen.updateListView();
		
		try {
			chatDAO.updateContenttype(""+model.getMsgid(),50,"您撤回一条信息");
			iCommunicationService.sendMessageWithReceipt(model.getId(), model.getChatid(), msgid, contenttype,revokecontent,chattime, chattype, msgtype, model.getReceipt(), 0, srcmsgid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// A revoked long text (type 7) also loses its local .txt file.
		if(model.getContenttype() == 7 && !TextUtils.isEmpty(model.getAttachment())){
			try{
				File file = new File(model.getAttachment());
				if(file.exists()){
					file.delete();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Group chats without a subject take their name from the first outgoing text or media mark.
	 * For example, a 20-character message becomes a 16-character group name.
	 */
	private void sendUpdateGroupName(String groupname){
		if(chattype == 1){
			if(TextUtils.isEmpty(subject)){
				try {
					if(groupname.length() > 16){
						groupname = groupname.substring(0, 16);
					}
					iCommunicationService.updateChatGroup(chatid, groupname);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes the text to a millisecond-named .txt file under ecloud_root and saves a type 7 row
	 * that holds both the full text and the file. If writing throws IOException, no row is saved
	 * and nothing is queued.
	 */
	private void sendLongTextMessage(String message,int msgType, int receipt){
		FileWriter fileWriter = null;
		BufferedWriter bWriter = null;
		String msgName = System.currentTimeMillis()+".txt";
		String destFile = FileHelper.ecloud_root+msgName;
		File file = new File(destFile);
		try {
			fileWriter = new FileWriter(file);
			bWriter = new BufferedWriter(fileWriter);
			bWriter.write(message.toString());
			bWriter.flush();
			
			ChatContentModel model = new ChatContentModel();
			
			long _chattime = app.getServerCurrentTime()*1000 + (SystemClock.elapsedRealtime()-app.getElapsedRealtime());
			model.setChatid(chatid);
			model.setSelfid(userid);
			model.setContenttype(7);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int)(_chattime/1000));
			model.setUserid(userid);
			model.setSendflag(1);
			model.setMsgid(getMessageId((int)(_chattime/1000)));
			model.setContent(message);
			model.setAttachment(destFile);
			model.setAttachmentName(msgName);
			// Read after flush, so the length covers all the bytes written.
			model.setAttachmentSize((int)file.length());
			model.setFromToFlag(2);
			model.setMsgType(msgType);
			model.setReceipt(receipt);
			
			chatDAO.saveChatContent(chattype,model,false);
			
			// 通知加载新消息，刷新聊天界面
			if (model.getId() > 0) {
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 3; 
				loadModel.parameter = model.getId();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fileWriter != null){
					fileWriter.close();
				}
				if(bWriter != null){
					bWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送剪切板粘贴的图片消息
	 */
	public void sendPasteImage(String filePath, int fileSize, String fileName, int contentType,String url,int msgType, int receipt){
		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime()*1000 + (SystemClock.elapsedRealtime()-app.getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contentType);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int)(_chattime/1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId((int)(_chattime/1000)));
		model.setContent("");
		
		model.setAttachmentUrl(url);
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentSize(fileSize);
		model.setFromToFlag(2);
		model.setMsgType(msgType);
		model.setReceipt(receipt);

		chatDAO.saveChatContent(chattype,model,false);
		
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3; 
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}
	
	/**
	 * 通过通信服务发送文件类消息
	 */
	public void sendMediaMessage(ChatContentModel model){
		int chattime = model.getChattime();
		if(chattime == 0){
			chattime = (int)((app.getServerCurrentTime()*1000+(SystemClock.elapsedRealtime()-app.getElapsedRealtime()))/1000);
			chatDAO.updateSendTime(model.getId(),chattime);
			model.setChattime(chattime);
		}
		
		String filename = model.getAttachmentName();
		String url = model.getAttachmentUrl();
		int size = model.getAttachmentSize();
		
		String content = "";
		if(model.getContenttype() == 7){
			// Type 7 rows from sendLongTextMessage exceed 780 bytes and so hold well over 15
			// characters. Only the first 15 characters are sent as the preview content.
			content = model.getContent().substring(0, 15);
		}
		
		try {
			iCommunicationService.sendFileMessageWithReceipt(model.getId(), chatid, model.getMsgid(), model.getContenttype(),content,chattime,chattype,filename,url,size,model.getMsgType(),model.getReceipt(),0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}                 
	}
	
	/**
	 * 发送消息收到的回执标志
	 */
	public void sendReceipt(ChatContentModel model){
			
			long readtime = app.getServerCurrentTime()*1000 + (SystemClock.elapsedRealtime()-app.getElapsedRealtime());
			
			// The receipt flag is updated locally and in the database first, so the list shows the
			// change before the remote call.
			model.setReceipt(2);

			chatDAO.updateReceiptFlag(String.valueOf(model.getId()),2);
			screen.updateListView();

			try {
				iCommunicationService.sendReceipt(model.getUserid(), model.getMsgid(), (int)(readtime/1000),model.getMsgType());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}
	
	//在聊天界面(检查每条消息)的时候，发送回执
	public void sendYhbyReadNotice(List<ChatContentModel> chatListData) {
		for (ChatContentModel model : chatListData) {
			if (model.getMsgType() == 1 && model.getFromToFlag() == 1
					&& (model.getContenttype() == 0
					|| model.getContenttype() == 1
					|| model.getContenttype() == 7)) {
				if (model.getYhbyReadTag() == 0) {
					yhbyReadNotice(model);
					model.setYhbyReadTag(1);
					chatDAO.updateYhbyReadTag(String.valueOf(model.getMsgid()),1);
				}
			}
		}
				
	}
	
	private void yhbyReadNotice(ChatContentModel model){

		long readtime = app.getServerCurrentTime() * 1000
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		// The tag is set before the send, so a failed send still leaves the message marked.
		model.setYhbyReadTag(1);
		chatDAO.updateYhbyReadTag(String.valueOf(model.getMsgid()), 1);
		try {
			//等待通信服务连接成功
			int count = 0;
			while(iCommunicationService == null && count != 10){
				System.out.println("iCommunicationService == null,count ="+count);
				Thread.sleep(50);
				count++;
			}

			iCommunicationService.sendReceipt(model.getUserid(),model.getMsgid(), (int) (readtime / 1000), model.getMsgType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//单条发送回执
	public void sendYhbyReadNotice(ChatContentModel model) {
		yhbyReadNotice(model);
		screen.updateListView();
	}

	public int getMemberCount(String chatid) {
		return chatDAO.getChatMemberCount(chatid);
	}
	
	/**
	 * 根据title和chattype修改标题
	 */
	
	public void setChatTitle(String title){
			if(chattype == 1){
				if(TextUtils.isEmpty(title)){
					title = chatDAO.loadChat(ECloudApp.i().getLoginInfo().getUserid(),chatid).getSubject();
				}
				subject = title;
				userids.clear();
				chatDAO.loadChatMemberID(chatid, userids);
				title = title+"("+userids.size()+")";
				screen.setSubject(title);
			}else if(chattype == 2){
				subject = title;
				screen.setSubject(title);
			}else if(chattype == 100){
				screen.setSubject(title);
			}
	}

	/**
	 * 查看会话成员信息
	 */
	public void openChatInfoActivity(){
		if(isExist){
			Intent intent = new Intent(context,ChatInfoActivity.class);
			intent.putExtra("chatid", chatid);
			intent.putExtra("chattype", chattype);
			intent.putExtra("subject", subject);
			((Activity)screen).startActivityForResult(intent,CHAT_INFO_MENU);
		}
	}

	/**
	 * 消息ID的规则:高32位为终端类型和userid,低32位为时间戳与序号
	 */
	private long getMessageId(int chattime) {
		//messageid
		TermType &=0x03;
		int tmp = TermType << 30;
		int tuserid = userid & 0x3FFFFFFF;
		//seq
		int seq = (++msgseq)%10;
		long messageid = tuserid | tmp;
		// Example: chattime 1375100003 with seq 4 gives (3) × 10 + 4 = 34.
		int uTime = (chattime - 1375100000)*10 + seq;
		// Masking to 0xFFFFFFFFL stops a negative uTime from spreading sign bits into the high
		// word.
		return (messageid << 32) | (uTime & 0xFFFFFFFFL);
	}
	
	/**
	 * 重置最新消息个数为0
	 */
	public void clearNewMessageCount(){
		chatDAO.updateMessageRead(chatid, userid);
		LinkManager.getExtraProxy().sendUnread(context,
				ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(ECloudApp.i().getLoginInfo().getUserid())));
	}

	@Override
	public void loadComplete(int type, ArrayList<ChatContentModel> resultList) {
		screen.refreshListView(type,resultList);
			
			if(type == 3){
				int count = resultList.size();
				for(int i = 0;i<count;i++){
					ChatContentModel model = resultList.get(i);
					int contenttype = model.getContenttype();
					if(contenttype == 0){
						int chattime = model.getChattime();
						if(chattime == 0){
							chattime = (int)((app.getServerCurrentTime()*1000+(SystemClock.elapsedRealtime()-app.getElapsedRealtime()))/1000);
							chatDAO.updateSendTime(model.getId(),chattime);
							model.setChattime(chattime);
						}
						try {
							iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0,model.getContent(),chattime,chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
						} catch (Exception e) {
							DBLog.writeLoseMesage("IMChatController sendMessage exception:"+ e.getMessage());
							e.printStackTrace();
						}
					}else if(contenttype == 50){
						int chattime = model.getChattime();
						if(chattime == 0){
							chattime = (int)((app.getServerCurrentTime()*1000+(SystemClock.elapsedRealtime()-app.getElapsedRealtime()))/1000);
							model.setChattime(chattime);
						}
						try {
							iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 50,model.getContent(),chattime,chattype,model.getMsgType(),model.getReceipt(),0,model.getSrcMsgid());
						} catch (RemoteException e1) {
							DBLog.writeLoseMesage("IMChatController sendMessage exception:"+ e1.getMessage());
							e1.printStackTrace();
						}
					}
				}
			}
	}
	
	// 初始化硬件版加载动画
	private void initYhbyStatus(){
		int msgtype = 0;
		screen.setYhbyView(msgtype);
	}
	
	// 修改硬件版模式时，调用该方法，刷新聊天界面，背景切换
	public void initYhbyChangeBg(int msgtype){
		if(yhbyChangeBg == null){
			yhbyChangeBg = new YhbyChangeBg(screen);
			yhbyChangeBg.start();
		}
		yhbyChangeBg.notifyChanged(msgtype);
	}
	
	// 点击切换一般、硬件版模式时，更新数据库的状态
	public void updateChatMsgTypeStatus(int msgtype){
		yhbyDAO.updateYhbyStatus(chatid, userid, msgtype);
	}
	
	/**
	 * 获取当前消息的阅读状态(已读人数/总人数)
	 */
	public String getYhbyCount(String msgid) {
		int allCount = yhbyDAO.getAllYhbyMember(msgid);
		int readCount = yhbyDAO.getYhbyMemberByReadCount(msgid,1);
		return readCount+"/"+allCount;
	}
	
	public void updateYhbySendTag(String msgid){
		chatDAO.updateYhbyReadTag(msgid, 1);
	}
	
	@SuppressLint("NewApi") 
	public void startTopCall(){
		if(topCallList != null && topCallList.size() != 0){
			
			View viewDialog = View.inflate(context, R.layout.im_dialog_list, null) ;
			
			final Dialog dialog = new Dialog(context,R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			dialog.show();
			
			TextView title = (TextView)viewDialog.findViewById(R.id.dialog_title);
			title.setText(context.getResources().getString(R.string.fast_dialup));
			
			ListView listview = (ListView)viewDialog.findViewById(R.id.dialog_content_listview);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
			adapter.addAll(topCallList);
			adapter.add(context.getResources().getString(R.string.cancel));
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(position != topCallList.size()){
						makePhoneCall(topCallList.get(position));
					}
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 直接拨打
	 */
	public void makePhoneCall(String number){
		Uri uri = Uri.parse("tel:"+number);
		Intent it = new Intent(Intent.ACTION_CALL,uri);
		context.startActivity(it);
	}

	/**
	 * Changes only the field; the chat id already given to the service is not set again.
	 */
	public void updateChatType(int type){
		chattype = type;
	}

	private final class ChatServiceConnection implements
			ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			try {
				iCommunicationService.unregisterChatMessage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			try {
				iCommunicationService = ICommunicationService.Stub
						.asInterface(service);
				
				L.test("setChatID: "+chatid);
				iCommunicationService.setChatId(chatid,chattype);
				L.test("setChatID: "+chatid);
				iCommunicationService.registerChatMessage(mCallback);
				screen.setSendButtonEnable();
				screen.sendForwardMessage();
				screen.sendMsgsForward();
				
				// Single chats pull status for the one peer. Other chats pull status for every
				// loaded member, and chattype 1 also asks the service to refresh group info.
				if(chattype == 0){
					int[] idList = new int[]{Integer.valueOf(chatid)};
					if (app.GetStatusThread() != null) {
						app.GetStatusThread().SetPullStatus(3, idList);
					}
				}else{
					
					ArrayList<ChatMemberModel> result = new ArrayList<ChatMemberModel>();
					if(chattype == 2){
						chatDAO.loadFGroupMember(chatid, result);
					}else{
						result = chatDAO.loadChatMember(chatid);
						chatDAO.getChatMemberCount(chatid);
                        DBLog.writeV10Mesage("群组人数小于3，则再拉群组信息");
						iCommunicationService.getChatGroupInfo(chatid);
					}
					int size = result.size();
					if(size > 0){
						int[] idList = new int[size];
						for(int i = 0 ;i<size;i++){
							idList[i] = result.get(i).getUserid();
						}
						if (app.GetStatusThread() != null) {
							app.GetStatusThread().SetPullStatus(3, idList);
						}
					}
				}
				
				try {		
					if (iCommunicationService != null) {
						
						ChatModel chatModel = ChatDAO.getInstance().getChat(
								chatid, userid);
						
						// The sync is sent only for a stored chat with a positive chattime. Its
						// type is 0 for single chats and 1 otherwise.
						if (chatModel != null
								&& chatModel.getChattime() > 0) {
							
							List<ChatSysModel> chatListData = new ArrayList<ChatSysModel>();
							ChatSysModel model = new ChatSysModel();
							
							model.setTimestamp(chatModel
									.getChattime());
							model.setChatid(chatid);

							if (chattype == 0) {
								model.setType(0);
								chatListData.clear();
								chatListData.add(model);
								iCommunicationService.sendSyncReadModel(userid,chatListData);

							} else {
								model.setType(1);
								chatListData.clear();
								chatListData.add(model);
								iCommunicationService.sendSyncReadModel(userid,chatListData);
							}

						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};

	// 更新返回按钮上显示的新消息条数
		private static class NewMessageCountHandler extends Handler {

			private ChatScreen screen;

			public NewMessageCountHandler(ChatScreen screen) {
				this.screen = screen;
			}

			@Override
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					screen.setBackButtonTitle(String.format(BACKTITLE, msg.what));
				} else if (msg.what == 0) {
					screen.setBackButtonTitle("");
				}
			}

		}
	
	/*
	 * 通信服务的回调
	 */
	private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {

		@Override
		public void onMessageSent(int result, int localmsgid, int type) throws RemoteException {
			//发送状态改变，通知列表刷新
			if (result == 0) {
				screen.messageSent(localmsgid, result);
			}else if(result == 8){
				screen.messageSent(localmsgid, result);
			}
		}

		@Override
		public void onMessageReceive(int id, String chatid) throws RemoteException {
			
			L.test("onMessageReceive: "+id+"/"+chatid);
			
			if(chatMessageLoad != null && chatMessageLoad.isRunning()){
					
					L.test(app.getChatid());
					
					//只有在聊天界面时，才会更新已读数
					if (!TextUtils.isEmpty(app.getChatid())) {
						chatDAO.updateMessageRead(chatid, userid);					
					} 
					
					loadModel = chatMessageLoad.new LoadModel();
					loadModel.type = 2; 
					loadModel.parameter = id;
					
					chatMessageLoad.notifyContentLoad(loadModel);
				}
		}

		@Override
		public void onNewMessageArrive() throws RemoteException {
			L.test("onNewMessageArrive");
			int count = chatDAO.getUnreaderMessageCount(chatid,String.valueOf(userid));
			newMessageCountHandler.sendEmptyMessage(count);
		}

		@Override
		public void onSendFail() throws RemoteException {
			System.out.println("ImChatController-----发送消息失败");
			screen.refreshListView(4, null);
		}

		@Override
		public void onGroupUpdate(String groupid, String groupname) throws RemoteException {
			subject = groupname;
			setChatTitle(groupname);
		}

		@Override
		public void onGroupQuit(int type) throws RemoteException {
			if(type == 0){
				isExist = true;
			}else{
				isExist = false;
			}
			screen.setFunctionButtonStatus(isExist);
		}

		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {
			if(chattype == 0){
				screen.onReadNoticeForSingle(msgid);
			}else{
				int allCount = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(msgid));
				int readCount = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(msgid), 1);
				String count = readCount+"/"+allCount;
				screen.onReadNotice(msgid, count);
			}
		}

		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
			screen.notifyUserStatus(users);
		}

	};
	
	//云盘相关
	YunOperatorUtil yunUtil;
	@Override
	public void onOperatorSuccess(Map<String, String> results) {
		String fileId = results.get("file_id");
		long file_id = 0;
		if(!TextUtils.isEmpty(fileId)){
			file_id = Long.valueOf(fileId);
		}
		String ID = results.get("_id");
		int _id = 0;
		if(!TextUtils.isEmpty(ID)){
			_id = Integer.valueOf(ID);
		}
		String fileName = results.get("file_name");
		if(0 != file_id){
			saving = false;
			chatDAO.updateAttachmentFileId(_id, file_id);
			screen.notifyCloudSaveSuccess(fileName,file_id);
		}else{
			String state = results.get("state");
			if(!TextUtils.isEmpty(state)){
				if(state.equals("saving")){
					saving = true;
				}
			}
		}
	}

	@Override
	public void onOperatorFail(int type) {
		screen.notifyCloudSaveSuccess("", 0);
		saving = false;
	}

	//开启新的线程访问接口，进行获取、上传、预览等操作
	public void yunOperator(String code,int type,ChatContentModel model){
		new YunOperator(code, type, model).start();
	}
	private class YunOperator extends Thread{
		private String code = "";
		private int type = -1;
		private ChatContentModel model;
		Map<String, String> temp_params = null;
		public YunOperator(String code,int type,ChatContentModel model) {
			this.code = code;
			this.type = type;
			this.model = model;
			temp_params =new HashMap<String, String>();
			temp_params.put("filename", model.getAttachmentName());
			temp_params.put("attachment", model.getAttachment());
			temp_params.put("id", model.getId()+"");
			temp_params.put("fileurl", model.getAttachmentUrl());
			// Set here on the caller's thread before start, so the run loop sees true from its
			// first check.
			saving = true;
		}
		@Override
		public void run() {
			super.run();
			switch (type) {
			case 0:
				//进行上传操作
				if(!TextUtils.isEmpty(yunToken) && !"null".equals(yunToken)){
					while (saving) {
						yunUtil.saveFileToCloud(context, temp_params);
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else{
					yunToken = yunUtil.getYunToken(context, code);
					if(!TextUtils.isEmpty(yunToken) && !"null".equals(yunToken)){
						while (saving) {
							yunUtil.saveFileToCloud(context, temp_params);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						yunUtil.yunOauth(context);
					}
				}
				break;
			case 1:
				//进行预览--获取云文档地址
				String previewYunUrl = yunUtil.getPreviewYunUrl(context, model.getFileid());
				if(!TextUtils.isEmpty(previewYunUrl)){
					screen.notifyCloudSaveSuccess("" + 3, 3);
					previewYunFile(1, model.getAttachmentName(), previewYunUrl);
				}else{
					screen.notifyCloudSaveSuccess("" + 3, 0);
				}
				break;
			case 2:
				//继续保存文件到云盘
				while (saving) {
					yunUtil.saveFileToCloud(context, temp_params);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 用浏览器打开云文件的预览地址
	 */
	public void previewYunFile(long fileId, String fileName, String token) {
		Intent intent = new Intent();  
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(token);   
		intent.setData(content_url);  
		context.startActivity(intent);
    }
}
