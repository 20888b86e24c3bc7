/*
 * Base interface that the other interfaces here extend. getUiScreen returns the underlying UI
 * object as a plain Object.
 */
package com.ralnozo.ecloud.ui;

public interface Screen {

	/***
	 * 获取ui界面
	 */
	public Object getUiScreen();
}
