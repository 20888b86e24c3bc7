package com.priderix.android.model;

import com.priderix.android.model.response.RequestBaseResult;

import java.io.Serializable;

/*
* 发红包返回结果(type 1个人红包 2拼手气红包)
红包ID
发送者ID
标题
类型
* */

public class SendHBResultEntity extends RequestBaseResult implements Serializable {

    /**
     * packet_id is a string here but an int in StatusHBResultEntity.
     */
    public String packet_id;
    public String send_person_id;//发送者id
    public String title;
}
