/*
 * Encodes a fixed 21-byte message with function number 43. After the common 8-byte header it holds
 * the user id and the enterprise id, a byte fixed at 1 at offset 16, and then the timestamp in the
 * last four bytes.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0043 extends OutgoingMessage {

    public Out0043(int userid, int enterpriseid, int timestamp) {
        this.userid = userid;
        this.enterpriseid = enterpriseid;
        this.timestamp=timestamp;
        functionNo=43;
    }

    private final int userid;

    private final int enterpriseid;
    private final int timestamp;

    @Override
    public byte[] encode() {
        // 21 = 8 header + 4 user id + 4 enterprise id + 1 constant byte + 4 timestamp.
        length = 21;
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

        intToBytes4(enterpriseid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);

        // Byte 16 is a literal 1, unlike Out0041, which keeps the same value in a field.
        byte[] _logintype = new byte[1];
        _logintype[0] = (byte) 1;
        System.arraycopy(_logintype, 0, content, 16, 1);

        // The timestamp fills offsets 17–20, the end of the buffer.
        intToBytes4(timestamp, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 17, 4);
        return content;
    }
}
