package com.priderix.android.model;

import java.io.Serializable;

/**
 * Every field is a string, so is_allday compares as the text "1" or "0". The sample's creator key
 * has no matching field.
 */
public class DeskMeetingEntity implements Serializable {

    /**
     * id : 1107
     * meeting_id : 0
     * type : gantt
     * schedule_name : gantt任务
     * schedule_start_time : 2017-07-07 09:30:40
     * schedule_end_time : 2017-07-09 17:31:04
     * is_allday : 1
     * schedule_place : 888888
     * creator :
     * url : gotoTodoList()
     */
    public String id;
    public String meeting_id;
    public String type;
    public String schedule_name;
    public String schedule_start_time;
    public String schedule_end_time;
    public String is_allday;
    public String schedule_place;
    public String url;

}
