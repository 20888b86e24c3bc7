package com.ralnozo.ecloud.ui;

import android.graphics.Bitmap;

/**
 * 用户信息接口
 * 
 */
public interface EmployeeScreen extends Screen {

	/*** 设置用户名 */
	public void setUserName(String userName);

	/*** 设置用户部门 */
	public void setDept(String dept);

	/*** 设置用户头像 */
	public void setAlbum(Bitmap bitmap);

	/*** 设置用户职位 */
	public void setPosition(String position);

	/*** 设置用户签名 */
	public void setSign(String sign);

	/*** 设置用户头像资源 */
	public void setAlbumRes(int res);

	/*** 设置收藏状态 */
	public void changeFavorite(boolean isFavorite);

	/*** 设置集团短号 */
	public void setUserCode(String userCode);

	/*** 设置手机短号 */
	public void setPhone(String phone);

	/*** 设置固定短号 */
	public void setTel(String tel);

	/*** 设置传真 */
	public void setFax(String fax);

	/*** 设置邮箱 */
	public void setEmail(String email);

	/*** 设置详细地址 */
	public void SetAddress(String address);

	/*** 设置用户性别 */
	public void setSex(int userSex);

	/*** 设置职责 */
	public void setJodDuties(String jobDuties);

	/*** 设置收藏 */
	public void setFavorite(boolean favorite);

	/*** 是否机器人 */
	public void checkForRobot();

	/*** 隐藏用户信息 */
	public void hiddenUserInfo(int successor);

	/*** 隐藏快捷按钮 */
	public void hiddenButton();

}
