/*
 * Declares a platform chat view that is refreshed with a PlatformChat and given a title.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.ec.model.PlatformChat;

public interface PlatformChatScreen extends Screen{
	
	/**
	 * 刷新
	 */
	public void notifyDataChanged(PlatformChat chat);
	
	/**
	 * 设置标题
	 */
	public void setTitle(String title);
}
