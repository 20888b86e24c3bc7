package com.ralnozo.ecloud.ui;

/**
 * getFirstChatTime gives the time of the first loaded history entry.
 */
public interface YhwyChatScreen extends Screen{

	/**
	 * 通知变化
	 */
	public void notifyChangeData();
	
	/**
	 * 消息状态变化
	 * @param status 发送状态
	 * @param position 发送条目
	 */
	public void onMessageSent(int status, int position);

	
	/**
	 * 通知第一次获取的历史
	 */
	public int getFirstChatTime();
	
	
}
