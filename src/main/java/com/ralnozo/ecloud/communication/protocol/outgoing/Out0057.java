/*
 * Encodes a message with function number 57 made of the common 8-byte header, the user id, a
 * zero-padded 20-byte group id, a type byte, a creation time, a 2-byte user count and one 4-byte
 * id for each entry in users. Before encoding, the object is serialized with Gson and handed to
 * L.test. The frame grows by 4 bytes per user, and users must not be null.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.google.gson.Gson;
import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;
import com.ralnozo.ecloud.utils.L;

public final class Out0057 extends OutgoingMessage {
    private final int userid;
    private final String groupid;
    private final int type;
    private final int createtime;
    private final int[] users;

    public Out0057(int userid, String groupid, int type, int createtime, int[] users) {
        super();
        this.userid = userid;
        this.groupid = groupid;
        this.type = type;
        this.users = users;
        this.createtime = createtime;
        functionNo=57;
    }

    @Override
    public byte[] encode() {

        // The JSON is built from this object's fields and is passed on only; it has no effect on
        // the bytes produced.
        Gson gson = new Gson();
        L.test(gson.toJson(this));
        int usercount = users.length;
        // 39 = 8 header + 4 user id + 20 group id + 1 type + 4 create time + 2 count; for example,
        // 2 users give 47 bytes.
        length = 39 + usercount * 4;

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
        // The group id is zero-padded to 20 bytes at offsets 12–31, and a longer id makes
        // arraycopy throw.
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        System.arraycopy(_groupidbytes, 0, _groupid, 0, _groupidbytes.length);
        System.arraycopy(_groupid, 0, content, 12, 20);

        // The int type is cast to a byte, so only its low 8 bits reach offset 32.
        byte[] _type = new byte[1];
        _type[0] = (byte) type;
        System.arraycopy(_type, 0, content, 32, 1);

        intToBytes4(createtime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 33, 4);

        // The count takes two bytes at offsets 37–38, and the user ids follow from offset 39 in
        // array order.
        intToBytes2(usercount, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 37, 2);
        int index = 39;
        for (int i = 0; i < usercount; i++) {
            int userid = users[i];
            intToBytes4(userid, tmpbuffer);
            System.arraycopy(tmpbuffer, 0, content, index, 4);
            index += 4;
        }


        return content;
    }
}
