/*
 * Encodes a 16-byte request for fixed-group data. It carries the user ID and the local fixed-group
 * timestamp after the 8-byte header.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 请求固定群组（超级群组）数据，时间戳为0时请求全部.
 */
public final class Out0081 extends OutgoingMessage {
    private final int userid;
    private final int timestamp;// 本地固定群组时间戳

    public Out0081(int userid, int timestamp) {
        super();
        this.userid = userid;
        this.timestamp = timestamp;
        functionNo = 81;
    }

    @Override
    public byte[] encode() {
        // 16 bytes: 8-byte header, user ID at 8, local fixed-group timestamp at 12.
        length = 16;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        intToBytes4(userid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        // The timestamp is sent unchanged; this class never replaces it with 0, so a full fetch
        // depends on the caller passing 0.
        intToBytes4(timestamp, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);
        return content;
    }
}
