/*
 * Declares a schedule publishing view: its member grid and the list behind it, the schedule id and
 * field values to show, and a callback after publishing completes.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface PublishScheduleScreen extends Screen{
	
	/**
	 * 更新成员网格
	 *
	 */
	public void updateGridView();

	/**
	 * 得到数据
	 *
	 */
	public ArrayList<ChatMemberModel> getListData();

	/**
	 * 设置日程id
	 *
	 */
	public void setScheduleId(String id);
		
	/**
	 * 页面接收数据
	 *
	 */
	public void setScheduleParamValue(ScheduleModel schedule);
	
	/**
	 * 发布成功后回调
	 */
	public void onPublishComplete();
}
