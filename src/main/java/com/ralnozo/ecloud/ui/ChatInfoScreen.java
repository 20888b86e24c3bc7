/*
 * Declares the calls of a group info view: reading and refreshing its member grid, removing
 * members, quitting, hiding the status area, dismissing progress once the server finishes, and
 * setting the add button, title and top state.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.model.ChatMemberModel;

import java.util.List;

public interface ChatInfoScreen extends Screen {

	/**
	 * 删除成员状态
	 * 
	 */
	public void removeMember();

	/**
	 * 退出该群
	 * 
	 */
	public void quitGroup();

	/**
	 * 隐藏基础信息控件
	 * 
	 */
	public void setHideStatusView(int visibility, boolean isTouch);

	/**
	 * 得到数据
	 * 
	 */
	public List<ChatMemberModel> getListData();

	/**
	 * 更新成员网格
	 * 
	 */
	public void updateGridView();

	/**
	 * 服务器完成操作隐藏正在处理
	 * 
	 */
	public void dismissProgress();

	/**
	 * 更新只是否显示添加按钮
	 * 
	 */
	public void setAddContact(boolean isAdmin, boolean isAdd); 

	/**
	 * 设置标题名称
	 * 
	 */
	public void setTitle(String title);

	public void setTop(boolean isTop);
}
