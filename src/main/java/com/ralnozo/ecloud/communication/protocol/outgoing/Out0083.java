/*
 * Encodes the time-check request, which has no body: only the 8-byte header with length 8,
 * function number 83 and the inherited transaction ID.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 时间校验请求：服务器应答当前服务器时间.
 */
public final class Out0083 extends OutgoingMessage {

    public Out0083() {
        super();
        functionNo = 83;
    }

    @Override
    public byte[] encode() {
        // 8 bytes: the header only (length, function number, transaction ID), no body.
        length = 8;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        // The transaction ID is not set in this class; whatever the base class holds when encode
        // runs is sent.
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        return content;
    }
}
