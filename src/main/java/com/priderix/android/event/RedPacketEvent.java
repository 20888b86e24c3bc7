package com.priderix.android.event;

/**
 * 红包记录统计：b 为 true 时是收到的 (get 收到个数, max 手气最佳个数)，false 时是发出的 (num 发出个数)
 */
public class RedPacketEvent {
    public boolean b;
    public String money;
    public int get;
    public int max;
    public int num;
}
