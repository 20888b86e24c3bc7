/*
 * Holds one red-packet claim as a Gson-mapped object: which packet was claimed, by whom and from
 * whom. Its serialized names match keys in RedPacketConfig.Json. RedPacketConfig.toActionJson
 * fills it through the setters and serializes it, while toAction and translateAction read it back
 * through the getters. All IDs are kept as strings.
 */
package com.ralnozo.ecloud.function.redpacket.model;

import com.google.gson.annotations.SerializedName;
import com.ralnozo.ecloud.function.FunctionModel;

public class RedPacketActionModel implements FunctionModel {

    @SerializedName("redPacketId")
    private String redPacketId;
    @SerializedName("hostId")
    private String hostId;
    @SerializedName("guestId")
    private String guestId;
    @SerializedName("guestName")
    private String guestName;
    @SerializedName("type")
    private String type;

    public void setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public String getHostId(){
        return hostId;
    }

    public String getGuestId() {
        return guestId;
    }

    public  String getGuestName(){
        return guestName;
    }

    public String getType() {
        return type;
    }

    /**
     * The fixed code 4 marks a claim; translateAction in RedPacketConfig switches on this value.
     */
    @Override
    public int getFunctionType() {
        // red packet action
        return 4;
    }
}
