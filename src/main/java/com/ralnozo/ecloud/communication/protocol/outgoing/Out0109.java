/*
 * Encodes the delete-schedule request: the creator ID, the owning group ID in a fixed 20-byte
 * slot, and the schedule ID as a length-prefixed UTF-8 string at the end.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.StandardCharsets;

/**
 * 删除日程.
 */
public final class Out0109 extends OutgoingMessage {
    private final int creatorid;// 创建者id
    private final String scheduleid;// 日程id
    private final String groupid;// 所属群组id

    public Out0109(int creatorid, String scheduleid, String groupid) {
        super();
        this.creatorid = creatorid;
        this.scheduleid = scheduleid;
        this.groupid = groupid;
        functionNo = 109;
    }

    @Override
    public byte[] encode() {
        // 8 creator ID, 12 group ID (20, zero-padded), 32 schedule ID length (2) + schedule ID;
        // strings UTF-8.
        byte[] _scheduleid = scheduleid.getBytes(StandardCharsets.UTF_8);
        // The 34 is the header, creator ID, 20-byte group slot and 2-byte length field; for
        // example, a 12-byte schedule ID gives 46 bytes.
        length = 34 + _scheduleid.length;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        intToBytes4(creatorid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        // A null group ID is accepted and leaves bytes 12..31 zero from allocation; IDs longer
        // than 20 bytes are cut to 20.
        if (groupid != null) {
            byte[] _groupidbytes = groupid.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(_groupidbytes, 0, content, 12, Math.min(_groupidbytes.length, 20));
        }
        // The group slot has a fixed width, so the schedule ID's length can go at fixed offset 32
        // and its bytes at 34.
        intToBytes2(_scheduleid.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 32, 2);
        System.arraycopy(_scheduleid, 0, content, 34, _scheduleid.length);
        return content;
    }
}
