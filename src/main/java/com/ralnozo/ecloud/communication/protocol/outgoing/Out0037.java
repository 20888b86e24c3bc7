/*
 * Encodes a fixed 21-byte message with function number 37. After the common 8-byte header it holds
 * the user id, the enterprise id, a flag byte fixed at 1 and the timestamp, each integer taking 4
 * bytes.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0037 extends OutgoingMessage {


    /**
     * The three values are only stored here; encode reads them and lays them out.
     */
    public Out0037(int userid,int enterpriseid,int dtimestamp) {
        super();
        this.mUserid = userid;
        this.menterpriseid = enterpriseid;
        this.mDtimestamp=dtimestamp;
        functionNo=37;
    }


    private final int mUserid;

    private final int menterpriseid;
    private final int mDtimestamp;

    @Override
    public byte[] encode() {
        // 21 = 8 header + 4 user id + 4 enterprise id + 1 flag + 4 timestamp.
        length = 21;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);

        intToBytes4(mUserid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);

        intToBytes4(menterpriseid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);

        // Byte 16 is always 1; no constructor argument controls it.
        byte[] _isCreate = new byte[1];
        _isCreate[0] = (byte) 1;
        System.arraycopy(_isCreate, 0, content, 16, 1);

        // The timestamp takes the last four bytes, offsets 17–20.
        intToBytes4(mDtimestamp, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 17, 4);
        return content;
    }


}
