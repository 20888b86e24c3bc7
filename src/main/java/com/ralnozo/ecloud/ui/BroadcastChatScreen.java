/*
 * Declares a broadcast chat view whose one callback tells it its data changed.
 */
package com.ralnozo.ecloud.ui;

public interface BroadcastChatScreen extends Screen{
	
	/**
	 * 通知变化
	 */
	public void notifyChangeData();
}
