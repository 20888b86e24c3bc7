package com.priderix.android.model;

import com.priderix.android.model.response.RequestBaseResult;

import java.io.Serializable;

/*
* 查看红包状态接口(type 0领取红包 2所有红包)
红包ID
发送者ID
标题
类型
金额（若领取红包则显示 0 或 *）
祝福语
* */


public class ReceiveHBResultEntity extends RequestBaseResult implements Serializable {

   public String packet_id;
    public String send_person_id;//发送者id
    public String title;
    public String type;
    /**
     * Kept as a string because it may hold "*" instead of an amount.
     */
    public String money;
    public String memo;
}
