/*
 * Declares a schedule list view: loading and change notices, starting a chat for one schedule,
 * reading back its list, and a get and set pair for an int read-state tag.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface ScheduleScreen extends Screen{
	
	/**
	 * 通知变化
	 */
	public void notifyChanged();
	
	/**
	 * 显示日程
	 */
	public void loadSchedule(ArrayList<ScheduleModel> scheduleList);

	/**
	 * 开始聊天
	 */
	public void startChat(ScheduleModel model);
	
	/**
	 * 获取日程
	 */
	public ArrayList<ScheduleModel> getScheduleModels();
	
	/**
	 * 获取阅读状态tag
	 */
	public int getReadTag();
	
	/**
	 * 设置阅读状态tag
	 */
	public void setReadTag(int tempReadTag);
}
