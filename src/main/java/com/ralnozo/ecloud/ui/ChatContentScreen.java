/*
 * Declares one callback that hands a history load's status code, last index and loaded messages to
 * the chat content view.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ChatContentModel;

import java.util.ArrayList;

public interface ChatContentScreen extends Screen{
	
	/**
	 * 加载历史记录完成
	 */
	public void loadComplete(int statusCode, int lastIndex, ArrayList<ChatContentModel> result);

}
