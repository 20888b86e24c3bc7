package com.priderix.android.model;

import com.priderix.android.model.response.RequestBaseResult;

import java.io.Serializable;

/*
* 查看红包状态接口(type 0领取红包 1个人红包 2拼手气红包 100企业红包)
红包ID
发送者ID
标题
类型
金额（若领取红包则显示 0 或 *）
当前广播数量（若领取红包则显示 剩余数量）
祝福语
* */

public class StatusHBResultEntity extends RequestBaseResult implements Serializable {

    /**
     * packet_id and type are ints here, unlike the string fields of SendHBResultEntity.
     */
    public int packet_id;
    public String send_person_id;//发送者id
    public String title;
    public int type;
    public String money;
    public String data;

}
