/*
 * Encodes the fixed 21-byte reply to a special-list update notice. It echoes the notice's 64-bit
 * message ID, followed by the user ID and a one-byte result code.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 特殊列表更新通知的应答.
 */
public final class Out0133 extends OutgoingMessage {
    private final long messageid;// 通知的消息id
    private final int userid;
    private final int result;// 处理结果，0 成功

    public Out0133(long messageid, int userid, int result) {
        super();
        this.messageid = messageid;
        this.userid = userid;
        this.result = result;
        functionNo = 133;
    }

    @Override
    public byte[] encode() {
        // 21 bytes: 8-byte header, message ID (8) at 8, user ID at 16, result (1) at 20.
        length = 21;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        // Here the message ID comes straight after the header, high 32 bits at 8 and low 32 bits
        // at 12, which pushes the user ID to 16.
        intToBytes4((int) (messageid >> 32), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        intToBytes4((int) messageid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);
        intToBytes4(userid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 16, 4);
        // The result is cast to a single byte, so only its low 8 bits are sent.
        content[20] = (byte) result;
        return content;
    }
}
