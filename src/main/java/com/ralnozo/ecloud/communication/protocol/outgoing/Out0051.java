/*
 * Encodes a fixed 88-byte message with function number 51. It holds the common 8-byte header, the
 * user id, a zero-padded 20-byte group id, a type byte fixed at 0, a 51-byte group name field and
 * the modification time. Names longer than 51 bytes are cut, but a group id longer than 20 bytes
 * makes arraycopy throw.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0051 extends OutgoingMessage {
    private final int userid;
    private final String groupid;
    private final String groupname;
    private final int moditime;

    public Out0051(int userid, String groupid, String groupname, int moditime) {
        super();
        this.userid = userid;
        this.groupid = groupid;
        this.groupname = groupname;
        this.moditime = moditime;
        functionNo=51;
    }


    @Override
    public byte[] encode() {

        // 88 = 8 header + 4 user id + 20 group id + 1 type + 51 name + 4 time.
        length = 88;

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
        // The group id goes into a zeroed 20-byte field at offsets 12–31, so shorter ids end in
        // zero bytes.
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        System.arraycopy(_groupidbytes, 0, _groupid, 0, _groupidbytes.length);
        System.arraycopy(_groupid, 0, content, 12, 20);

        // The type byte at offset 32 is always 0 in this message.
        byte[] _type = new byte[1];
        _type[0] = (byte) 0;
        System.arraycopy(_type, 0, content, 32, 1);

        byte[] _groupname = new byte[51];
        byte[] _groupnamebytes = groupname.getBytes();
        // the name field is fixed-size, longer names are cut off
        int _groupnamelen = Math.min(_groupnamebytes.length, _groupname.length);
        System.arraycopy(_groupnamebytes, 0, _groupname, 0, _groupnamelen);
        // The full 51-byte field fills offsets 33–83, which leaves exactly offsets 84–87 for the
        // time.
        System.arraycopy(_groupname, 0, content, 33, 51);

        intToBytes4(moditime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 84, 4);
        return content;
    }
}
