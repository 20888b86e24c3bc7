/*
 * Stores a user's calendar schedules and schedule members in an encrypted SQLite database, and
 * keeps an AlarmManager reminder for each stored schedule. Every schedule query is scoped by
 * self_id, so each signed-in user sees only their own copies. saveSchedule replaces the row,
 * cancels the alarm keyed by the old row _id, then registers a new one through setAlarm. After
 * most schedule changes, observers of Schedule.CONTENT_URI are notified. The paged loadSchedule
 * overload shares mutable state with getFristDate: the fristtime cursor and the calendar field.
 * That is how it fills in day headers, leaving a header blank when it repeats the previous day.
 */
package com.ralnozo.ecloud.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ScheduleModel;
import com.ralnozo.ecloud.schedule.activity.DayStyle;
import com.ralnozo.ecloud.schedule.data.Schedule;
import com.ralnozo.ecloud.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public final class ScheduleDAO {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	/**
	 * Application context and helper are taken once when the singleton is built; every method
	 * opens the database through this helper with DB_KEY.
	 */
	private Context context = ECloudApp.i();
	private DatabaseHelper helper = DatabaseHelper.getInstance(context);
	/**
	 * Shared scratch Calendar reused by calculateTime and getFristDate; each call overwrites its
	 * time, so the values read from it are valid only right after setTimeInMillis.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Lazily created through the holder class, so the instance is built on first call.
	 */
	public static ScheduleDAO getInstance(){
		return ScheduleDAOHolder .INSTANCE;
	}
	
	/**保存Schedule
	 * @param p
	 * @return
	 */
	public int saveSchedule(ScheduleModel p){
		// Returns the new row _id, or -1 when insert fails, in which case no alarm is set and no
		// change is notified.
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		// Deleting before inserting keeps one row per (schedule_id, self_id). Saving the same
		// schedule again replaces the row, and the new row gets a new _id.
		// The alarm registered under the old row's _id is cancelled first.
		Cursor old = database.query("schedule", new String[]{"_id"}, "schedule_id=? and self_id=?", new String[]{p.getScheduleId(),String.valueOf(p.getSelfId())}, null, null, null);
		// Alarms are keyed by row _id as the PendingIntent request code, so every old row for this
		// schedule must be looked up before it is deleted.
		while (old.moveToNext()) {
			Intent oldIntent = new Intent(context, AlarmReceiver.class);
			oldIntent.setAction("schedule_notice");
			// FLAG_NO_CREATE returns null when no matching broadcast was ever registered; matching
			// uses action, component and request code, not extras.
			PendingIntent oldSender = PendingIntent.getBroadcast(context, getInt(old, "_id"), oldIntent, PendingIntent.FLAG_NO_CREATE);
			if (oldSender != null) {
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(oldSender);
				oldSender.cancel();
			}
		}
		old.close();
		database.delete("schedule","schedule_id=? and self_id=?", new String[]{p.getScheduleId(),String.valueOf(p.getSelfId())});
		ContentValues v = new ContentValues();
		v.put("creator_id",p.getCreatorId());
		v.put("schedule_id",p.getScheduleId());
		v.put("title", p.getTitle());
		v.put("content", p.getContent());
		v.put("chatid", p.getChatid());
		v.put("starttime", p.getStarttime());
		v.put("endtime", p.getEndtime());
		v.put("type", p.getType());
		v.put("creator_name", p.getCreatorName());
		v.put("readflag",p.getReadFlag());
		v.put("self_id",p.getSelfId());
		long id = database.insert("schedule", null, v);
		// The alarm needs the fresh _id as its request code, so it is registered only after a
		// successful insert.
		if(id>0){
			p.setId((int)id);
			setAlarm(p);
			context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
		} 
		return (int) id;
	}
	
	/**设置日程提醒
	 * @param p
	 */
	public void setAlarm(ScheduleModel p) {
		// Maps the reminder type to a lead time in seconds before start; -1 means no reminder.
		int intervalSencond;
		// 0 means no alarm, 1 fires at start, 2 fires 10 minutes before, 3 fires 30 minutes
		// before, 4 fires an hour before, 5 fires a day before, and unknown types fire at start.
		switch (p.getType()) {
		case 0:
			intervalSencond = -1;
			break;
		case 1:
			intervalSencond = 0;
			break;
		case 2:
			intervalSencond = 60 * 10;
			break;
		case 3:
			intervalSencond = 60 * 30;
			break;
		case 4:
			intervalSencond = 60 * 60;
			break;
		case 5:
			intervalSencond = 24 * 60 * 60;
			break;
		default:
			intervalSencond = 0;
			break;
		}
			if(intervalSencond > -1){
				// starttime is in seconds, while the alarm needs milliseconds; e.g. starttime
				// 1000000 with type 2 gives 1000000*1000 - 600*1000 = 999400000 ms.
				long count = p.getStarttime() * 1000 - intervalSencond * 1000 ;
				//设置提醒
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
				
				Intent intent = new Intent(context, AlarmReceiver.class);
				intent.setAction("schedule_notice");
				intent.putExtra("schedule_id", p.getScheduleId());
				intent.putExtra("notice_type", p.getType());
				
				// Request code is the row _id; FLAG_UPDATE_CURRENT makes a repeat call for the
				// same row replace the extras of the existing PendingIntent.
				PendingIntent sender = PendingIntent.getBroadcast(context, p.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT); 
				
				Calendar c = Calendar.getInstance();  
			    c.setTimeInMillis(count);  
			    // RTC_WAKEUP uses wall-clock time and wakes the device.
			    am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);  
			}
	}
	
	/**
	 * Removes only the given user's copy of the schedule and notifies observers.
	 */
	public void deleteSchedule(String id,int userid){
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		database.delete("schedule", "schedule_id = ? and self_id = ?", new String[]{id,String.valueOf(userid)});
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
	}
	
	/**
	 * 根据scheduleId删除数据库中存储的日程成员
	 * @param scheduleId
	 */
	public void deleteScheduleMember(String scheduleId,int userid){
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		database.delete("schedule_member","schedule_id=? and userid=?", new String[]{scheduleId,String.valueOf(userid)});
	}
	
	/**
	 * Delete-then-insert keeps a single row per (schedule_id, userid), so saving the same member
	 * twice does not duplicate it.
	 */
	public void saveScheduleMember(String scheduleId,int userid,String username){
		ContentValues v = new ContentValues();
		v.put("schedule_id",scheduleId);
		v.put("userid",userid);
		v.put("username", username);
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		database.delete("schedule_member", "schedule_id=? and userid=?", new String[]{scheduleId,String.valueOf(userid)});
		database = helper.getWritableDatabase(DB_KEY);
		database.insert("schedule_member", null, v);
	}
	
	/**
	 * Returns the userids of all members of the schedule, across all owners, since only
	 * schedule_id is filtered.
	 */
	public int[] getMemberid(String scheduleId){
		String sql = "select userid from schedule_member where schedule_id=?";
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.rawQuery(sql,new String[]{scheduleId});
		// Sizing the array by getCount keeps index in range, because the loop visits exactly that
		// many rows; an unknown schedule yields an empty array.
		int[] memberid = new int[c.getCount()];
		int index = 0;
		while (c.moveToNext()) {
			int userid = getInt(c, "userid");
			memberid[index] = userid;
			index++;
		}
		c.close();
		return memberid;
	}
	
	public ArrayList<ChatMemberModel> loadScheduleMember(String scheduleid) {
		ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
		// The left join keeps members with no im_user row; those rows have null username, sex,
		// albums and pinyin.
		String sql = "select a.userid,b.username,sex,localalbum,album from schedule_member a left join im_user b on userid=user_id where schedule_id=? order by pinyin";
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.rawQuery(sql,new String[]{scheduleid});
		while (c.moveToNext()) {
			ChatMemberModel p = new ChatMemberModel();
			p.setChatid(scheduleid);
			p.setUserid(getInt(c, "userid"));
			String mUsername = getString(c, "username");
			// Null or empty names, as produced by the left join, fall back to the localized
			// unknown label.
			if (TextUtils.isEmpty(mUsername)) {
				mUsername = context.getResources().getString(R.string.unkown);
			}
			p.setUsername(mUsername);
			int mSex = getInt(c, "sex");
			p.setSex(mSex);
			p.setLocalAlbum(getString(c, "localalbum"));
			p.setAlbum(getString(c, "album"));
			data.add(p);
		}
		c.close();
		return data;
	}
	
	/**
	 * 根据scheduleId删除数据库一个成员
	 * @param scheduleId
	 */
	public void deleteMember(String scheduleId,int userid){
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		database.delete("schedule_member", "schedule_id=? and userid=?",new String[]{scheduleId,String.valueOf(userid)});
	}
	
	/**
	 * 获取某天未读日程数量
	 * @param startDayTime
	 * @param endDayTime
	 * @param userid
	 * @return
	 */
	public int getDayUnRead(long startDayTime,long endDayTime,int userid){
		// Both bounds are strict, so a schedule starting exactly at startDayTime or endDayTime is
		// not counted; times are in seconds, as stored.
		String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? and readflag = 0";
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.rawQuery(sql, new String[]{String.valueOf(startDayTime),String.valueOf(endDayTime),String.valueOf(userid)});
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * 获取某天日程数量
	 * @param startDayTime
	 * @param userid
	 * @return
	 */
	public int getScheduleCount(long startDayTime,long endDayTime,int userid){
		String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? ";
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.rawQuery(sql, new String[]{String.valueOf(startDayTime),String.valueOf(endDayTime),String.valueOf(userid)});
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * 加载某天日程
	 * @param startDayTime
	 * @param userid
	 * @return
	 */
	public ArrayList<ScheduleModel> loadSchedule(long startDayTime,long endDayTime,int userid) {
		ArrayList<ScheduleModel> list = new ArrayList<ScheduleModel>();
		ScheduleModel scheduleModel;
		// The outer sort on readflag ascending puts unread rows (0) ahead of read rows.
		String sql = "select * from (select * from schedule where starttime > ? and starttime < ? and self_id = ? order by starttime) order by readflag asc";
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.rawQuery(sql, new String[]{String.valueOf(startDayTime),String.valueOf(endDayTime),String.valueOf(userid)});
		while (c.moveToNext()) {
			int _id = getInt(c, "_id");
			int creator_id = getInt(c, "creator_id");
			String schedule_id = getString(c, "schedule_id");
			String title = getString(c, "title");
			String content = getString(c, "content");
			String chatid = getString(c, "chatid");
			long starttime = getLong(c, "starttime");
			long endtime = getLong(c, "endtime");
			int type = getInt(c, "type");
			int readflag = getInt(c, "readflag");
			String creatorname = getString(c, "creator_name");
			
			scheduleModel = new ScheduleModel();
			scheduleModel.setId(_id);
			scheduleModel.setCreatorId(creator_id);
			scheduleModel.setScheduleId(schedule_id);
			scheduleModel.setTitle(title);
			scheduleModel.setContent(content);
			scheduleModel.setChatid(chatid);
			scheduleModel.setStarttime(starttime);
			scheduleModel.setEndtime(endtime);
			scheduleModel.setType(type);
			scheduleModel.setCreatorName(creatorname);
			scheduleModel.setReadFlag(readflag);
			list.add(scheduleModel);
		}
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
		c.close();
		return list;
	}
	
	/**
	 * Start time of the last day that received a header in the paged load; 0 means the next
	 * getFristDate call seeds it.
	 */
	private long fristtime = 0;
	/**加载所有日程
	 * @param startDayTime
	 * @param readFalg
	 * @param flushtime
	 * @param userid
	 * @param list
	 * @return
	 */
	public ArrayList<ScheduleModel> loadSchedule(long startDayTime,int readFalg,long flushtime,int userid,ArrayList<ScheduleModel> list) {
		ArrayList<ScheduleModel> scrollList = new ArrayList<ScheduleModel>();
		ScheduleModel scheduleModel;
		String sql = "";
		String[] arg = null;
		// Reset so the first row of each page always seeds the header day.
		fristtime = 0;
		// Scroll-back paging: the 10 schedules just before flushtime are taken newest first, then
		// re-sorted ascending and later prepended to list.
		if(flushtime>0){
			sql = "select * from (select * from schedule where starttime < ? and self_id = ? order by starttime desc limit 10 offset 0) order by starttime";
			arg = new String[]{String.valueOf(flushtime),String.valueOf(userid)};
		}
		else if(readFalg == 0){
			sql = "select * from schedule where readflag = ? and self_id = ?  order by starttime";
			arg = new String[]{String.valueOf(readFalg),String.valueOf(userid)};
			list.clear();
		}else if(startDayTime>0){
			sql = "select * from schedule where starttime >= ? and self_id = ? order by starttime";
			arg = new String[]{String.valueOf(startDayTime),String.valueOf(userid)};
			list.clear();
		}else{
			// With no flushtime, read flag not 0 and no start day, list is returned untouched.
			return list;
		}
		int index = 0;
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.rawQuery(sql, arg);
		int count = c.getCount();
		while (c.moveToNext()) {
			int _id = getInt(c, "_id");
			int creator_id = getInt(c, "creator_id");
			String schedule_id = getString(c, "schedule_id");
			String title = getString(c, "title");
			String content = getString(c, "content");
			String chatid = getString(c, "chatid");
			long starttime = getLong(c, "starttime");
			long endtime = getLong(c, "endtime");
			int type = getInt(c, "type");
			int readflag = getInt(c, "readflag");
			String creatorname = getString(c, "creator_name");
			
			scheduleModel = new ScheduleModel();
			scheduleModel.setId(_id);
			scheduleModel.setCreatorId(creator_id);
			scheduleModel.setScheduleId(schedule_id);
			scheduleModel.setTitle(title);
			scheduleModel.setContent(content);
			scheduleModel.setChatid(chatid);
			scheduleModel.setStarttime(starttime);
			scheduleModel.setEndtime(endtime);
			scheduleModel.setType(type);
			scheduleModel.setCreatorName(creatorname);
			scheduleModel.setReadFlag(readflag);
			
			//当前时间和起始时间的日期是否相同，相同不显示，不同显示
			String date = getFristDate(starttime,index);
			scheduleModel.setDate(date);
			//当前日程时间和总list中第一条日程的时间进行比较
			if(index == count-1){
				// Only for a page's last row: if it falls on the same day as the current head of
				// list, the head's header is cleared, because the prepended page already shows
				// that day.
				if(list.size()>0){
					//相同的话第一条日程日期为空	
					boolean flag = calculateTime(list.get(0).getStarttime(), starttime);
					if(flag){
						list.get(0).setDate("");
					}
				}
			}
			
			scrollList.add(scheduleModel);
			index++;
		}
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
		c.close();
		// Prepending keeps list in ascending start-time order, since each page is older than what
		// list already holds.
		list.addAll(0, scrollList);
		return list;
	}
	
	/**计算两个时间是否是同一天
	 * @param time1
	 * @param time2
	 * @return 是同一天返回true
	 */
	private boolean calculateTime(long time1,long time2){
		// Converts both second timestamps to milliseconds and compares year, month and day in the
		// default time zone.
		calendar.setTimeInMillis(time1*1000);
		int  fYear = calendar.get(Calendar.YEAR);
		int fMonth = calendar.get(Calendar.MONTH);
		int fDay = calendar.get(Calendar.DATE);
		
		calendar.setTimeInMillis(time2*1000);
		int  sYear = calendar.get(Calendar.YEAR);
		int sMonth = calendar.get(Calendar.MONTH);
		int sDay = calendar.get(Calendar.DATE);
		
		if(sYear == fYear && sMonth == fMonth && sDay == fDay){//是同一天
			return true;
		}else{
			return false;
		}
	}
	
	/**格式化日期
	 * @param starttime
	 * @return 与上一个显示的日期是同一天时返回空字符串
	 */
	public String getFristDate(long starttime,int index){
		// The first call after a reset takes starttime as its reference day.
		if(fristtime == 0){
			fristtime = starttime;
		}
		calendar.setTimeInMillis(fristtime*1000);
		int  fYear = calendar.get(Calendar.YEAR);
		int fMonth = calendar.get(Calendar.MONTH);
		int fDay = calendar.get(Calendar.DATE);
		
		calendar.setTimeInMillis(starttime*1000);
		int  sYear = calendar.get(Calendar.YEAR);
		int sMonth = calendar.get(Calendar.MONTH);
		int sDay = calendar.get(Calendar.DATE);
		int sweekDay = calendar.get(Calendar.DAY_OF_WEEK);//是周几
		
		// Month is zero-based in Calendar, hence the +1; the weekday name comes from DAY_OF_WEEK.
		String date = sMonth+1+context.getResources().getString(R.string.month)+sDay+context.getResources().getString(R.string.day)+DayStyle.getWeekDayName(sweekDay);
		// Row 0 always gets a header. Later rows get one only when they fall on a later day than
		// fristtime, which then moves forward. E.g. rows on the 3rd, 3rd and 4th get a date, "",
		// then the date of the 4th.
		if(index != 0){//index为0时总是返回日期，其余与上一个日期相同的赋值为空
			if(sYear == fYear){
				if(sMonth == fMonth){
					if (sDay > fDay){
						fristtime = starttime;
						return date;
					}
				}else if(sMonth > fMonth){
					fristtime = starttime;
					return date;
				}
			}else if(sYear > fYear){//大于起始年
				fristtime = starttime;
				return date;
			}
			// Same day or an earlier day gives a blank header, and fristtime is left unchanged.
			date = "";
		}
		return date;
	}
	
	/**根据id加载日程
	 * @param scheduleId
	 * @return
	 */
	public ScheduleModel queryScheduleByID(String scheduleId,int userid){
		// Returns null when no row matches; with several rows, the last one wins. readflag is not
		// copied into the model.
		ScheduleModel scheduleModel = null;
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.query("schedule", null, "schedule_id = ? and self_id = ?", new String[]{scheduleId,String.valueOf(userid)}, null, null, null);
		while(c.moveToNext()){
			int _id = getInt(c, "_id");
			int creator_id = getInt(c, "creator_id");
			String schedule_id = getString(c, "schedule_id");
			String title = getString(c, "title");
			String content = getString(c, "content");
			String chatid = getString(c, "chatid");
			long starttime = getLong(c, "starttime");
			long endtime = getLong(c, "endtime");
			int type = getInt(c, "type");
			int self_id = getInt(c, "self_id");
			String creatorname = getString(c, "creator_name");
			scheduleModel = new ScheduleModel();
			scheduleModel.setId(_id);
			scheduleModel.setCreatorId(creator_id);
			scheduleModel.setScheduleId(schedule_id);
			scheduleModel.setTitle(title);
			scheduleModel.setChatid(chatid);
			scheduleModel.setContent(content);
			scheduleModel.setStarttime(starttime);
			scheduleModel.setEndtime(endtime);
			scheduleModel.setType(type);
			scheduleModel.setCreatorName(creatorname);
			scheduleModel.setSelfId(self_id);
			
		}
		c.close();
		return scheduleModel;
	}
	
	/**
	 * Changes only the stored type.
	 */
	public void updateScheduleType(String scheduleId,int type,int userid){
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		database.update("schedule", cv, "schedule_id = ? and self_id = ?", new String[]{scheduleId,String.valueOf(userid)});
	}
	
	/**设置日程的已读标记
	 * @param scheduleId
	 */
	public void updateUnreadSchedule(String scheduleId,int readflag,int userid) {
		// Updates and notifies observers even when no row matches.
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		ContentValues cv = new ContentValues();
		cv.put("readflag",readflag);
		database.update("schedule", cv, "schedule_id = ? and self_id = ?", new String[]{scheduleId,String.valueOf(userid)});
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);
	}

	/**将所有日程标记为已读
	 *
	 */
	public void updateAllScheduleUnread(int userid) {
		// Sets readflag to 1 on every schedule owned by the user.
		SQLiteDatabase database = helper.getWritableDatabase(DB_KEY);
		ContentValues cv = new ContentValues();
		cv.put("readflag",1);
		database.update("schedule",cv,"self_id = ?",new String[]{String.valueOf(userid)});
		context.getContentResolver().notifyChange(Schedule.CONTENT_URI,null);
	}

	/**获取未读日程数量
	 * @return
	 */
	public int getScheduleUnreadCount(int userid){
		// Counts unread schedules over all dates for the user.
		String sql = "select _id from schedule where readflag = 0 and self_id = ?";
		SQLiteDatabase database = helper.getReadableDatabase(DB_KEY);
		Cursor c = database.rawQuery(sql, new String[]{String.valueOf(userid)});
		int count = c.getCount();
		c.close();
		return count;
	}
	
	
	
	/**
	 * Columns are looked up by name on every call, so callers pass column names exactly as they
	 * appear in the query result.
	 */
	public String getString(Cursor cursor,String param){
		return cursor.getString(cursor.getColumnIndex(param));
	}
	
	public int getInt(Cursor cursor,String param){
		return cursor.getInt(cursor.getColumnIndex(param));
	}
	
	public long getLong(Cursor cursor,String param){
		return cursor.getLong(cursor.getColumnIndex(param));
	}

	/**
	 * Initialization-on-demand holder: the instance is created when this class is first loaded by
	 * getInstance.
	 */
	private static class ScheduleDAOHolder {
		private static final ScheduleDAO INSTANCE = new ScheduleDAO();
	}
	
}
