/*
 * Encodes a fixed 29-byte read receipt. After the common 8-byte header come the reader's ID, the
 * original sender's ID, the 64-bit message ID, the read time and a one-byte receipt type.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 消息已读回执.
 */
public final class Out0073 extends OutgoingMessage {
    private final int userid;// 阅读者id
    private final int toid;// 消息发送者id
    private final long msgid;// 消息id
    private final int readtime;// 阅读时间
    private final int receiptType;// 回执类型

    public Out0073(int userid, int toid, long msgid, int readtime, int receiptType) {
        super();
        this.userid = userid;
        this.toid = toid;
        this.msgid = msgid;
        this.readtime = readtime;
        this.receiptType = receiptType;
        functionNo = 73;
    }

    @Override
    public byte[] encode() {
        // 29 bytes: 8-byte header, user ID at 8, sender ID at 12, message ID (8) at 16,
        // read time at 24, receipt type (1) at 28.
        length = 29;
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
        intToBytes4(toid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);
        // The message ID is written as two 4-byte words, high half at 16 and then low half at 20;
        // the int cast on each keeps the low 32 bits of the shifted value.
        intToBytes4((int) (msgid >> 32), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 16, 4);
        intToBytes4((int) msgid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 20, 4);
        intToBytes4(readtime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 24, 4);
        // Only the low 8 bits of receiptType survive the cast, so values above 255 wrap around.
        content[28] = (byte) receiptType;
        return content;
    }
}
