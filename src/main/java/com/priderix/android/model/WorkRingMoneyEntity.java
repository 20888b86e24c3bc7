/*
 * Serializable tip record; the amount stays a string.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 圈子打赏记录
 */
public class WorkRingMoneyEntity implements Serializable {
    public int person_id;
    public String money;
}
