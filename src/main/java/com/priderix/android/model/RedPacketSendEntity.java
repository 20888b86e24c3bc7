package com.priderix.android.model;

import java.io.Serializable;

/**
 * 发出的红包记录 (type 2拼手气红包 3个人红包 其他普通红包)
 */
public class RedPacketSendEntity implements Serializable {
    public int type;
    public String money;
    public String time;
    public String memo;
}
