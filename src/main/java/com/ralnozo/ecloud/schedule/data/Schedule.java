/*
 * Defines the schedule authority and the change-notification URI that is built from it.
 */
package com.ralnozo.ecloud.schedule.data;

import android.net.Uri;

/**
 * 日程表（ScheduleDAO 的 schedule 表）变化时通知的 URI
 */
public class Schedule {

	public static final String AUTHORITY = "com.ralnozo.ecloud.schedule";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/schedule");

}
