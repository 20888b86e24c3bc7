/*
 * Mutable holder for one schedule entry, with no logic beyond getters and setters.
 * ScheduleListActivity and AlarmReceiver read it. Both treat starttime and endtime as epoch
 * seconds and multiply them by 1000 before building a Date or Calendar. A readFlag of 0 marks an
 * unread entry, and a non-empty date is put in front of the list row. The int id serves as the
 * notification id and PendingIntent request code, while the string scheduleId is the key passed to
 * ScheduleDAO.
 */
package com.ralnozo.ecloud.model;

public class ScheduleModel {
	private int id;
	private String scheduleId;
	private int creatorId;
	private String creatorName;
	private int selfId;
	private String title;
	private String content;
	private String chatid;
	private long starttime;
	private long endtime;
	private int type;
	private int readFlag;
	private int operType;
	/**
	 * The setter stores the caller's array itself and the getter returns that same array, so a
	 * change made through either reference is seen by both.
	 */
	private int[] users;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public int getSelfId() {
		return selfId;
	}

	public void setSelfId(int selfId) {
		this.selfId = selfId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public int[] getUsers() {
		return users;
	}

	public void setUsers(int[] users) {
		this.users = users;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
