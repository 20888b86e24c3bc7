/*
 * Serializable record with public fields; money and time are strings, and only those two have
 * getters.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 收到的红包记录
 */
public class RedPacketGetEntity implements Serializable {
    public int send_person_id;
    public String money;
    public String time;
    public String memo;
    public int type;

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
