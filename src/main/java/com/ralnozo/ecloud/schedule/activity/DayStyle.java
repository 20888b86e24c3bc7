package com.ralnozo.ecloud.schedule.activity;

/**
 * 日程日期的星期名称
 */
public class DayStyle {

	// 下标为 Calendar.DAY_OF_WEEK（1 为周日）
	private static final String[] WEEK_DAY_NAMES = { "", " 周日", " 周一", " 周二", " 周三", " 周四", " 周五", " 周六" };

	/**
	 * Calendar.DAY_OF_WEEK 对应的星期名称，例如 Calendar.MONDAY 得到 " 周一"
	 */
	public static String getWeekDayName(int weekDay) {
		if (weekDay < 1 || weekDay > 7) {
			return "";
		}
		return WEEK_DAY_NAMES[weekDay];
	}
}
