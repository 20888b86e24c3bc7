/*
 * Encodes a 16-byte message with function number 45 that holds the common 8-byte header and the
 * user id. The album id passed to the constructor is kept for getUpdatealbum and is not written
 * into the frame.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0045 extends OutgoingMessage {
    private final int userid;
    /**
     * 更新的相册ID
     */
    private final int updatealbum;

    public Out0045(int userid, int updatealbum) {
        super();
        this.userid = userid;
        this.updatealbum = updatealbum;
        functionNo=45;
    }

    /**
     * Returns true when the base class asks whether this message carries a transaction id.
     */
    @Override
    public boolean isSupportTransactionId() {
        return true;
    }

    public int getUpdatealbum() {
        return updatealbum;
    }

    @Override
    public byte[] encode() {
        // Only bytes 0–11 are written below, so bytes 12–15 of the 16-byte frame stay zero.
        length = 16;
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
        return content;
    }
}
