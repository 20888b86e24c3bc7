/*
 * Encodes a fixed 21-byte message with function number 41. After the common 8-byte header (length,
 * function number, transaction id) come the user id and the enterprise id, then the constant
 * login-type byte at offset 16 and the timestamp at offsets 17–20.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0041 extends OutgoingMessage {

    public Out0041(int userid, int enterpriseid, int utimestamp) {
        this.userid = userid;
        this.enterpriseid = enterpriseid;
        this.utimestamp =utimestamp;
        functionNo=41;
    }

    private final int userid;

    private final int enterpriseid;

    private final int utimestamp;

    /**
     * Always 1; encode writes it as the single byte at offset 16.
     */
    private final int logintype=1;//登陆类型

    @Override
    public byte[] encode() {
        // 21 = 8 header + 4 user id + 4 enterprise id + 1 login type + 4 timestamp.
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

        // The int is cast to a byte, so only its low 8 bits go on the wire; the value 1 fits.
        byte[] _logintype = new byte[1];
        _logintype[0] = (byte) logintype;
        System.arraycopy(_logintype, 0, content, 16, 1);

        // The timestamp fills bytes 17–20, the end of the 21-byte buffer.
        intToBytes4(utimestamp, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 17, 4);
        return content;
    }
}
