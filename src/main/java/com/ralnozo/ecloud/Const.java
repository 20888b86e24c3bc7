/*
 * Two mutable static strings, both starting empty, shared across the app.
 */
package com.ralnozo.ecloud;

/**
 * 工作台打开应用时记下的当前邮件应用名和待办首页地址
 */
public class Const {
	public static String MAIL_STR = "";
	public static String todo_home_url = "";
}
