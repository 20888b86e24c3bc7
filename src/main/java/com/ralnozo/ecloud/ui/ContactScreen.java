/*
 * Declares a contacts view that is told when its data set or a user status map changes.
 */
package com.ralnozo.ecloud.ui;

import java.util.Map;

public interface ContactScreen extends Screen{
	
	/**
	 * 通知变化
	 */
	public void notifyDataSetChanged();
	
	/**
	 * 通知用户状态变化
	 */
	public void notifyUserStatus(Map userStatus);
}
