/*
 * Declares a profile view that is given the user's name, avatar bitmap or resource id and
 * signature, and is told when its data changes.
 */
package com.ralnozo.ecloud.ui;

import android.graphics.Bitmap;

public interface MyScreen extends Screen {

	/**
	 * 设置名字
	 */
	public void setUserName(String userName);

	/**
	 * 设置头像
	 */
	public void setAlbum(Bitmap packagePath);

	/**
	 * 设置头像资源
	 */
	public void setAlbumRes(int resourceId);

	/**
	 * 设置签名
	 */
	public void setUserSign(String sign);

	/**
	 * 通知变化
	 */
	public void notifyChangeData();
}
