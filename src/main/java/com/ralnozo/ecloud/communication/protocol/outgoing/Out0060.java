/*
 * Encodes a fixed 32-byte message with function number 60: the common 8-byte header, the 4-byte
 * user id and the group id in a zero-padded 20-byte field.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0060 extends OutgoingMessage {
    private final int userid;
    private final String groupid;

    public Out0060(int userid, String groupid) {
        super();
        this.userid = userid;
        this.groupid = groupid;
        functionNo=60;
    }


    @Override
    public byte[] encode() {
        // 32 = 8 header + 4 user id + 20 group id.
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

        // Short group ids leave zero bytes at the end of the field, and ids longer than 20 bytes
        // make the copy below throw.
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        System.arraycopy(_groupidbytes,0,_groupid,0,_groupidbytes.length);

        System.arraycopy(_groupid, 0, content, 12, 20);
        return content;
    }
}
