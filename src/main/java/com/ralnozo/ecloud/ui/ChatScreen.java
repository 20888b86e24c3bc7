/*
 * Declares the callbacks a chat view takes: list refreshes and loaded history, forward sends, send
 * results per position, cloud save notices, title, button and top-call state, read notices for
 * group and single chats, burn-after-reading view changes and user status updates.
 * getFirstChatTime is the only call that returns data, an int time.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ChatContentModel;

import java.util.ArrayList;
import java.util.Map;

public interface ChatScreen extends Screen{
	
	/**
	 * 通知变化
	 */
	public void updateListView();
	
	/**
	 * 下载历史记录
	 */
	public void refreshListView(int state, ArrayList<ChatContentModel> msgList);

	/**
	 * 发送转发的消息
	 */
	public void sendForwardMessage();

	/**
	 * 发送转发的消息
	 */
	public void sendMsgsForward();
	
	/**
	 * 发送消息成功/失败
	 */
	public void messageSent(int status, int position);
	

	/**
	 * 云存储保存成功通知
	 */
	public void notifyCloudSaveSuccess(String msgid, long date);
	
	/**
	 * 通知第一次获取的历史
	 */
	public int getFirstChatTime();
	
	/**
	 * 设置标题
	 */
	public void setSubject(String subject);
	
	/**
	 * 设置发送按钮可用
	 */
	public void setSendButtonEnable();
	
	/**
	 * 设置功能按钮状态
	 */
	public void setFunctionButtonStatus(boolean visible);
	
	/**
	 * 设置状态
	 */
	public void setTopCallValid(boolean visible);
	
	/**
	 * 已读通知
	 */
	public void onReadNotice(long time, String fromName);
	/**
	 * Single-chat form of onReadNotice, which carries only the time and no sender name.
	 */
	public void onReadNoticeForSingle(long time);
	
	public void setBackButtonTitle(String title);
	
	/**
	 * 阅后即焚
	 */
	public void setYhbyView(int type);
	public void YhbyChangedBg(int type); 
	
	/**
	 * 修改用户状态
	 */
	public void notifyUserStatus(Map userModel);
}
