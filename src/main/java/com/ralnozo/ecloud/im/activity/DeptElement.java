/*
 * Represents one node of a department and contact tree, such as a department, a contact, a recent
 * entry, a label or a group. Each node records its kind, nesting level, parent link and child
 * list. Id and type are fixed at construction, while level, title, children and the fold, check,
 * status, sex and hide-type flags stay mutable for the list that renders and selects nodes.
 */
package com.ralnozo.ecloud.im.activity;

import java.util.ArrayList;

public class DeptElement {
	/**
	 * elementType holds one of these six codes; it is final, so a node cannot change kind after
	 * construction.
	 */
	public final static int DEPT_TYPE = 0;
	public final static int CONTACT_TYPE = 1;
	public final static int RECENTGROUP_TYPE = 2;
	public final static int RECENTCONTACT_TYPE = 3;
	public final static int LABEL_TYPE = 4;
	public final static int GROUP_TYPE = 5;
	private String title;
	private boolean showUserDept= false;
	private final int id;

	/**
	 * Level stays settable after construction, unlike id and type, so a node can be re-indented
	 * when it is shown in a different tree.
	 */
	public void setElementLevel(int elementLevel) {
		this.elementLevel = elementLevel;
	}

	private final int elementType;
	private int elementLevel;
	private String elementRemark;
	/**
	 * Stays null until setChildElements is called, so callers must handle a node without children.
	 * The setter stores the given list reference as is.
	 */
	private ArrayList<DeptElement> childElement;
	private DeptElement parentElement;
	private String stringid;
	/**
	 * Nodes start unfolded, unchecked and with checking enabled; status and hideType start at 0.
	 */
	private boolean fold = false;
	private boolean checked;
	private boolean checkEnable = true;
	private int status = 0;
	private int sex;
	private int hideType;

	/**
	 * The caller supplies the level; it is not derived from the parent's level, so the two can
	 * disagree unless the caller keeps them consistent.
	 */
	public DeptElement(int id, String title, int type, int level,
			DeptElement parent) {
		this.id = id;
		this.title = title;
		this.elementLevel = level;
		this.elementType = type;
		this.parentElement = parent;
		showUserDept= false;
	}

	public  int getStatus() {
		return status;
	}

	public  void setStatus(int status) {
		this.status = status;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getElementType() {
		return elementType;
	}

	public int getElementLevel() {
		return elementLevel;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public String getElementRemark() {
		return elementRemark;
	}

	public void setElementRemark(String elementRemark) {
		this.elementRemark = elementRemark;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this node's
	 * children.
	 */
	public ArrayList<DeptElement> getChildElement() {
		return childElement;
	}

	public void setChildElements(ArrayList<DeptElement> childElement) {
		this.childElement = childElement;
	}

	public DeptElement getParentElement() {
		return parentElement;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCheckEnable() {
		return checkEnable;
	}

	public void setCheckEnable(boolean checkEnable) {
		this.checkEnable = checkEnable;
	}

	public void setParentElement(DeptElement parentElement) {
		this.parentElement = parentElement;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

    public String getStringid() {
        return stringid;
    }

    public void setStringid(String stringid) {
        this.stringid = stringid;
    }

    public boolean getShowUserDept() {
        return showUserDept;
    }

    public void setShowUserDept(boolean showUserDept) {
        this.showUserDept = showUserDept;
    }

}
