/*
 * Declares a settings view that is told the active message sync mode as an int.
 */
package com.ralnozo.ecloud.ui;

public interface MoreScreen extends Screen {

	/**
	 * 设置消息同步模式
	 */
	public void setMessageSyncMode(int mode);

}
