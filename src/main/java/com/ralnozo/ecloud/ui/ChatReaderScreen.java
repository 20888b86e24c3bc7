/*
 * Declares how a read-receipt view is fed: counts of readers and non-readers, the read and unread
 * ChatMemberModel lists, and the message they refer to.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

public interface ChatReaderScreen extends Screen{

	/**
	  *  更新未读已读总人数
	  *
	 */
	public void setReadCount(int readerCount, int unReaderCount);

	/**
	 * 刷新未读已读列表
	 */
	public void notifyDataChanged(ArrayList<ChatMemberModel> hasRead,
			ArrayList<ChatMemberModel> noRead);

	/**
	 * 更新消息内容
	 * 
	 */
	public void setMessageText(ChatContentModel msg);

}
