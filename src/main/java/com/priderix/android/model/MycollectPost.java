/*
 * Serializable favorite entry with content text, id, owner person id, deletion flag, and creation
 * and update timestamps as strings.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * post收藏
 *
 *
 */
public class MycollectPost implements  Serializable {
    public String content;//"ni hao",
    public String create_time;//"2016-08-19 10:58:21",
    public int id;// 2,
    public int is_delete;// 0,
    public String update_time;// "2016-08-19 10:58:21",
    public int person_id;// 1

}
