/*
 * Looks up the schedule named by the alarm's schedule_id for the logged-in user. Its start time
 * becomes year, month and day extras, which ScheduleListActivity uses to list schedules from that
 * day on. The notification and its PendingIntent both use the schedule's int id, so each schedule
 * has one notification slot.
 */
package com.ralnozo.ecloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.ScheduleModel;
import com.ralnozo.ecloud.schedule.activity.ScheduleListActivity;
import com.ralnozo.ecloud.store.ScheduleDAO;

import java.util.Calendar;

/**
 * 日程提醒：ScheduleDAO.setAlarm设定的闹钟（action "schedule_notice"）到时，显示该日程的通知，
 * 点击打开日程列表中日程当天。
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"schedule_notice".equals(intent.getAction())) {
			return;
		}
		String scheduleId = intent.getStringExtra("schedule_id");
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		ScheduleModel model = ScheduleDAO.getInstance().queryScheduleByID(scheduleId, userid);
		// The schedule may have been deleted after the alarm was set.
		if (model == null) {
			return;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(model.getStarttime() * 1000L);
		Intent listIntent = new Intent(context, ScheduleListActivity.class);
		// A fresh action each time keeps this intent distinct from earlier ones when the system
		// matches PendingIntents.
		listIntent.setAction(Long.toString(System.currentTimeMillis()));
		listIntent.putExtra("year", cal.get(Calendar.YEAR));
		listIntent.putExtra("month", cal.get(Calendar.MONTH));
		listIntent.putExtra("day", cal.get(Calendar.DAY_OF_MONTH));
		PendingIntent contentIntent = PendingIntent.getActivity(context, model.getId(), listIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Example: a start at 9:05 local time gives 09:05.
		String time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notify_newmessage)
				.setTicker("日程助手").setWhen(System.currentTimeMillis()).setContentTitle("日程提醒:" + model.getTitle())
				.setContentText("开始时间:" + time).setContentIntent(contentIntent).build();
		notification.defaults = Notification.DEFAULT_SOUND;
		// Assigning flags replaces whatever the builder set; auto-cancel removes the notification
		// once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing the schedule id means a second reminder for the same schedule replaces the first
		// instead of stacking.
		manager.notify(model.getId(), notification);
	}
}
