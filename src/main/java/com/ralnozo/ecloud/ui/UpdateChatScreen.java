/*
 * Declares a chat update view that is told the new chat id when an update finishes, or an error
 * message.
 */
package com.ralnozo.ecloud.ui;

public interface UpdateChatScreen extends Screen{

	/**
	 * 更新聊天，结束
	 */
	public void onUpdateFinish(String newChatId);
	
	
	public void onError(String message);
}
