/*
 * Builds the fixed 24-byte acknowledgement sent back after a chat message arrives. The constructor
 * stores the receiver ID, message ID and net ID and sets function number 64; encode writes the
 * shared 8-byte header and then those three values into the inherited content buffer.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 收到聊天消息后的应答.
 */
public final class Out0064 extends OutgoingMessage {
    private final int receiverid;// 接收者id
    private final long messageid;// 消息id
    private final int netid;// 服务器分配的网络id

    public Out0064(int receiverid, long messageid, int netid) {
        super();
        this.receiverid = receiverid;
        this.messageid = messageid;
        this.netid = netid;
        // functionNo is an inherited field that encode writes into bytes 2-3 of the header.
        functionNo = 64;
    }

    @Override
    public byte[] encode() {
        // 24 bytes: 8-byte header, receiver ID at 8, message ID (8) at 12, net ID at 20.
        length = 24;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        intToBytes4(receiverid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        // The 64-bit message ID goes out as two 4-byte words, high half at 12 and low half at 16;
        // each int cast keeps only the low 32 bits of the shifted value.
        intToBytes4((int) (messageid >> 32), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);
        intToBytes4((int) messageid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 16, 4);
        intToBytes4(netid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 20, 4);
        return content;
    }
}
