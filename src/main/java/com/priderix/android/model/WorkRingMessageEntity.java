package com.priderix.android.model;

import java.io.Serializable;

/**
 * 圈子提醒消息 (type 1评论 2点赞 3打赏，打赏时 content 为金额)
 */
public class WorkRingMessageEntity implements Serializable {
    public int reply_person_id;
    public int type;
    public String content;
    public String create_time;
}
