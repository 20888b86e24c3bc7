/*
 * Declares a schedule detail view that binds one ScheduleModel and loads its member list.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface ScheduleDetailScreen extends Screen {
	
	/**
	 * 绑定数据
	 *
	 */
	public void bindData(ScheduleModel schedule);
	
	/**
	 * 加载列表
	 *
	 */
	public void loadMember(ArrayList<ChatMemberModel> listData);
}
