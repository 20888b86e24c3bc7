/*
 * Declares a login view that can be filled with a username, password and save-password choice,
 * move focus between the two fields, and report those three values back.
 */
package com.ralnozo.ecloud.ui;

public interface LoginScreen extends Screen{

	/*** 设置用户名 */
	public void setUsername(String username);
	
	/*** 是否保存密码 */
	public void setSavePassword(boolean isSave);
	
	/*** 设置密码 */
	public void setPassword(String password);
	
	/*** 设置用户名控件焦点 */
	public void setUserNameEditFocus();
	
	/*** 设置密码控件焦点 */
	public void setPasswordEditFocus();
	
	
	/*** 返回的信息是否是保存密码的状态 */
	public boolean isSavePassword();
	
	/*** 返回的用户名 */
	public String getUsername();
	
	/*** 返回的密码 */
	public String getPassword();
}
