/*
 * Encodes a 32-byte request to leave a discussion group: the user ID, followed by the group ID in
 * a fixed 20-byte slot.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.StandardCharsets;

/**
 * 退出讨论组.
 */
public final class Out0089 extends OutgoingMessage {
    private final int userid;
    private final String groupid;

    public Out0089(int userid, String groupid) {
        super();
        this.userid = userid;
        this.groupid = groupid;
        functionNo = 89;
    }

    @Override
    public byte[] encode() {
        // 32 = 8-byte header + 4-byte user ID at 8 + 20-byte group ID at 12 (UTF-8, zero-padded).
        length = 32;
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
        byte[] _groupidbytes = groupid.getBytes(StandardCharsets.UTF_8);
        // Group IDs longer than 20 UTF-8 bytes are cut at 20; shorter ones leave the rest of the
        // slot as zeros from allocation. For example, an 8-byte ID fills 12..19 and leaves 20..31
        // zero.
        System.arraycopy(_groupidbytes, 0, content, 12, Math.min(_groupidbytes.length, 20));
        return content;
    }
}
