/*
 * Declares an organization view that is fed DeptElement query results, told to drop a frequent
 * contact or department, and given user status updates.
 */
package com.ralnozo.ecloud.ui;

import com.ralnozo.ecloud.im.activity.DeptElement;

import java.util.ArrayList;
import java.util.Map;

public interface OrganizationScreen extends Screen {

	/**
	 * 列表数据加载
	 */
	public void onQueryResult(final ArrayList<DeptElement> arrDeptElemList);

	/**
	 * 删除常联系人
	 */
	public void removeFreqContact(DeptElement deptInfo);
	public void removeFreqDept(DeptElement deptInfo);
	
	/**
	 * 用户状态通知
	 */
	public void notifyUserStatus(Map userModel);
}
