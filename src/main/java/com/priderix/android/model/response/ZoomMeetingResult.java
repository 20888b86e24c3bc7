/*
 * Meeting details returned to the app: uid, token, meeting id, start and join URLs, and capacity,
 * all as strings.
 */
package com.priderix.android.model.response;

import java.io.Serializable;

/**
 * Zoom会议返回数据
 */
public class ZoomMeetingResult extends RequestBaseResult implements Serializable {

    public String uid;
    public String token;
    public String meeting_id;
    public String start_url;
    public String meeting_capacity;
    public String join_url;

}
