/*
 * Declares the calls of a conversation list: marking all as read, refreshing, updating group
 * titles, arriving chat content, replacing the shown chats, removing a group that was quit, and
 * user status changes.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ChatModel;

import java.util.List;
import java.util.Map;

public interface ConversationScreen extends Screen{

	public void markAllRead();
	public void refresh();
	public void onUpdateGroupTitle(String chatId, String groupName, String groupNamePy, int msgType, int ref);
	public void onChatArrived(String chatId, String contentId, int flag, int msgType, int time);
	public void notifyDataSetChanged(List<ChatModel> chats);
	public void onGroupQuit(String chatId);
	
	/**
	 * 通知用户状态变化
	 */
	public void notifyUserStatus(Map userStatus);
}
