/*
 * Declares the calls of a member-picking view: adding and removing picked DeptElement entries,
 * reporting their names and a schedule id, receiving query results, and then opening a chat or
 * starting schedule publishing.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

public interface ChatAddMemberScreen extends Screen{
	
	/**
	 * 根据别的返回的值来关闭该界面或者关闭该界面之前的多个界面
	 */
	public void startChat(int clientid, String chatId, String title);
	
	/**
	 * 添加已经选择的人
	 */
	public void addSelect(DeptElement elem);
	
	/**
	 * 获取所有已经选择的人
	 */
	public String getSelectUserName();
	
	/**
	 * 去除已经选择的人
	 */
	public void removeSelect(DeptElement elem);
	
	/**
	 * 获取Schedule ID
	 */
	public String getScheduleId();
		
		
	/**
	 * Delivers the queried DeptElement list for display.
	 */
	public void onQueryResult(ArrayList<DeptElement> memberList);
	
	/**
	 * 开始进行日程发布
	 */
	public void startSchedule();
	
}
