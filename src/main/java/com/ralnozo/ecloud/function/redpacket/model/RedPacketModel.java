/*
 * Gson-mapped content of a red packet message: packet id, type, sender user id, greeting and
 * status, each bound to an explicit JSON key. getFunctionType reports it as the RED_PACKET kind of
 * FunctionModel, which lets callers tell it apart from other function payloads.
 */
package com.ralnozo.ecloud.function.redpacket.model;

import com.google.gson.annotations.SerializedName;
import com.ralnozo.ecloud.function.FunctionModel;

/**
 * 红包消息的内容，JSON 键见 RedPacketConfig.Json
 */
public class RedPacketModel implements FunctionModel {

    /**
     * Gson reads and writes this field under the key "redPacketId", not "id".
     */
    @SerializedName("redPacketId")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("userId")
    private String userId;
    @SerializedName("greeting")
    private String greeting;
    /** 0 未拆开 */
    @SerializedName("status")
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    /**
     * status has no setter here; apart from deserialization it stays at its default 0.
     */
    public int getStatus() {
        return status;
    }

    @Override
    public int getFunctionType() {
        // red packet
        return RED_PACKET;
    }
}
