/*
 * Encodes a 12-byte message with function number 27, made of the common 8-byte header (length,
 * function number, transaction id) followed by the user id in 4 bytes.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0027 extends OutgoingMessage {

    private final int mUserID;

    public Out0027(int userid) {
        super();
        mUserID = userid;
        functionNo = 27;
    }

    @Override
    public byte[] encode() {
        // 12 = 2 length + 2 function number + 4 transaction id + 4 user id.
        length = 12;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        intToBytes4(mUserID, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        return content;
    }
}
