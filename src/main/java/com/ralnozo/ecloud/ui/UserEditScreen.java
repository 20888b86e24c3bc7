package com.ralnozo.ecloud.ui;

import android.graphics.Bitmap;

/**
 * 用户编辑接口
 * 
 */
public interface UserEditScreen extends Screen {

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

	/*** 设置集团短号 */
	public void setUserCode(String userCode);

	/*** 设置手机短号 */
	public void setPhone(String phone);

	/*** 设置固定短号 */
	public void setTel(String tel);

	/*** 设置家庭电话 */
	public void setHomeTel(String telefax);

	/*** 设置邮箱 */
	public void setEmail(String email);

	/*** 设置紧急联系电话 */
	public void setEmeTel(String emeTel);

	/*** 设置用户性别 */
	public void setSex(int userSex);

}
