// Stand-in for the settings library's red-packet data.
package com.maxrocky.settinglibrary.redpacket;

public class RedPacketInfo {
    private int hostID;
    private String receiverID;
    private int type;
    private String greeting;
    private String redPacketID;

    public int getHostID() {
        return hostID;
    }

    public String getGreeting() {
        return greeting;
    }

    public String getRedPacketID() {
        return redPacketID;
    }

    public static class Builder {
        private final RedPacketInfo info = new RedPacketInfo();

        public Builder hostID(int hostID) {
            info.hostID = hostID;
            return this;
        }

        public Builder receiverID(String receiverID) {
            info.receiverID = receiverID;
            return this;
        }

        public Builder type(int type) {
            info.type = type;
            return this;
        }

        public Builder greeting(String greeting) {
            info.greeting = greeting;
            return this;
        }

        public Builder redPacketId(String redPacketID) {
            info.redPacketID = redPacketID;
            return this;
        }

        public RedPacketInfo build() {
            return info;
        }
    }
}
