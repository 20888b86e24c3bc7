/*
 * Serializable wrapper for the calendar response: an ecode string and a data list of
 * DeskMeetingEntity items.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * send getEventsFromCalendar
 * CalendarFragment数据的解析
 */

public class DeskListMeetingEntity implements Serializable {

    /**
     * data : [{"id":"1107","meeting_id":"0","type":"gantt","schedule_name":"gantt任务","schedule_start_time":"2017-07-07 09:30:40","schedule_end_time":"2017-07-09 17:31:04","is_allday":"1","schedule_place":"888888","creator":""},{"id":"1108","meeting_id":"0","type":"event","schedule_name":"我的任务","schedule_start_time":"2017-07-07 09:30:35","schedule_end_time":"2017-07-07 09:30:35","is_allday":"0","url":"gotoTodoList()","schedule_place":"\u2014","creator":""}]
     * ecode : 0
     */

    public String ecode;
    /**
     * Each element maps one object of the data array. As the sample shows, every value, including
     * ids and is_allday, arrives as a string.
     */
    public List<DeskMeetingEntity> data;

}
