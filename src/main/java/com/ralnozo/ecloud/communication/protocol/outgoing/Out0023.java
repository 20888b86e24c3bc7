/*
 * Encodes a fixed 15-byte message with function number 23: the common 8-byte header, the user id,
 * then three constant bytes. The status passed to the constructor is not written into the frame
 * and is only returned by getStatus.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.util.Arrays;

public final class Out0023 extends OutgoingMessage {

    private final int status;
    private final int userid;

    public Out0023(int status, int userid) {
        super();
        this.status = status;
        this.userid = userid;
        functionNo = 23;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public byte[] encode() {
        // Both printlns go to standard output; the second dumps every byte of the finished frame.
        System.out.println("1content=============>>>>>");

        // 15 = 8 header bytes + 4 bytes of user id + 3 trailing bytes.
        length = 15;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        intToBytes4(this.userid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);

        // Bytes 12–14 are the constants 3, 1, 1 whatever the constructor arguments are.
        content[12] = (byte) 3;
        content[13] = (byte) 1;
        content[14] = (byte) 1;
        System.out.println("2content=============>>>>>" + Arrays.toString(content));
        return content;
    }
}
