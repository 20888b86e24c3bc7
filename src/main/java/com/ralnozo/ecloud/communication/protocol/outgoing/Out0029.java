/*
 * Encodes a variable-length message with function number 29: the common 8-byte header, a 4-byte
 * user id, a one-byte type, a one-byte message length and then the message bytes themselves. The
 * type and the message can also be read back through their getters.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0029 extends OutgoingMessage {
    private final int userid;
    private final int type;
    private final String message;

    public Out0029(int userid, int type, String message) {
        super();
        this.userid = userid;
        this.type = type;
        this.message = message;
        functionNo=29;
    }

    public int getType() {
        return type;
    }



    public String getMessage() {
        return message;
    }




    /**
     * Returns true when the base class asks whether this message carries a transaction id.
     */
    @Override
    public boolean isSupportTransactionId() {
        return true;
    }

    @Override
    public byte[] encode() {
        // String.valueOf turns a null message into the text "null", so a null message is sent as
        // those four bytes and does not throw.
        byte[] _message = String.valueOf(message).getBytes();
        int msglength=_message.length;
        // 14 = 8 header bytes + 4 user id + 1 type + 1 length; a 10-byte message gives a 24-byte
        // frame.
        length = 14+msglength;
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

        byte[] _type = new byte[1];
        _type[0] = (byte) type;
        System.arraycopy(_type, 0, content, 12, 1);

        byte[] _len = new byte[1];
        // The cast keeps only the low 8 bits, so a 300-byte message records 44 here while all 300
        // bytes are still copied after it.
        _len[0] = (byte) _message.length;
        System.arraycopy(_len, 0, content, 13, 1);

        System.arraycopy(_message, 0, content,14, _message.length);
        return content;
    }
}
