/*
 * Serializable like record holding only the id of the person who liked.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 圈子点赞记录
 */
public class WorkRingPointEntity implements Serializable {
    public int person_id;
}
