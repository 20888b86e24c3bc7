/*
 * Encodes a 12-byte request for the frequent-contacts list, carrying only the user ID after the
 * 8-byte header.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 请求常用联系人列表.
 */
public final class Out0085 extends OutgoingMessage {
    private final int userid;

    public Out0085(int userid) {
        super();
        this.userid = userid;
        functionNo = 85;
    }

    @Override
    public byte[] encode() {
        // 12 bytes: 8-byte header, then the user ID at 8.
        length = 12;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        // intToBytes4 fills the shared 4-byte scratch buffer, and all four bytes are copied to
        // offset 8.
        intToBytes4(userid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        return content;
    }
}
