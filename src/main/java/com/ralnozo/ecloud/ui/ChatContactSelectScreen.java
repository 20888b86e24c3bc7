/*
 * Declares the callbacks of a contact picker: selection changes for single entries, lists and
 * search hits, the select-all button's checked and clickable state, search and normal query
 * results, and the exits to a chat or a schedule submission result.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

public interface ChatContactSelectScreen extends Screen{
	
	/**
	 * 通知选择/取消选择
	 */
	public void setContactSelected(DeptElement dept, boolean selected);

	/**
	 * 通知选择/取消选择
	 */
	public void setContactSelected(ArrayList<DeptElement> list, boolean selected);
	
	/**
	 * 搜索内容时选择/取消选择/分配专门的selected状态
	 */
	public void setSearchContactSelected(DeptElement dept, boolean selected);
	
	/**
	 * 设置全选按钮
	 */
	public void setCheckAllButton(boolean selected, boolean clickable);
	
	/**
	 * 搜索出的列表
	 */
	public void onSearchResult(ArrayList<DeptElement> selectedList);
	
	/**
	 * 普通列表
	 */
	public void onQueryResult(ArrayList<DeptElement> memberList);
	
	/**
	 * 根据别的返回的值来关闭该界面或者关闭该界面之前的多个界面
	 */
	public void startChat(int clientid, String chatId, String title);
	
	/**
	 * 发布日程的回调
	 */
	public void submitResult(String title);
}
