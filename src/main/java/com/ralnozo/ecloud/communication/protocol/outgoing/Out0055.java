/*
 * Encodes a fixed 32-byte message with function number 55, made of the common 8-byte header, the
 * user id and the group id, which is padded with zeros to 20 bytes.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0055 extends OutgoingMessage {

    private final int userid;
    /**
     * 讨论组ID
     */
    private final String groupid;

    public Out0055(int userid, String groupid) {
        super();
        this.userid = userid;
        this.groupid = groupid;
        functionNo=55;
    }

    @Override
    public byte[] encode() {

        // 32 = 8 header + 4 user id + 20 group id, so the group id field ends exactly at the end
        // of the buffer.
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

        byte[] _groupid = groupid.getBytes();
        // A zeroed 20-byte field pads short ids, while an id longer than 20 bytes makes the copy
        // above throw.
        byte groupbytes[] = new byte[20];
        System.arraycopy(_groupid, 0, groupbytes, 0, _groupid.length);
        System.arraycopy(groupbytes, 0, content, 12, 20);
        return content;
    }
}
