/*
 * Encodes a message with function number 47 made of the common 8-byte header, the user id, a
 * zero-padded 20-byte group id, a 51-byte group name, a creation time, a 2-byte count of invited
 * users and one 4-byte id per user. The frame length grows with the size of the users array, which
 * must not be null.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public final class Out0047 extends OutgoingMessage {
    private final int userid;
    private final String groupid;
    private final String groupname;
    private final int createtime;
    /**
     * 邀请加入讨论组的成员ID
     */
    private final int[] users;

    public Out0047(int userid, String groupid, String groupname, int createtime, int[] users) {
        super();
        this.userid = userid;
        this.groupid = groupid;
        this.groupname = groupname;
        this.createtime = createtime;
        this.users = users;
        functionNo=47;
    }

    @Override
    public byte[] encode() {
        int usercount = users.length;
        // 89 = 8 header + 4 user id + 20 group id + 51 name + 4 create time + 2 count; for
        // example, 3 users give 89 + 12 = 101 bytes.
        length = 89 + usercount * 4;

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
        // The group id bytes are copied into a zeroed 20-byte field, so shorter ids are padded,
        // while an id longer than 20 bytes makes arraycopy throw.
        byte[] _groupid = new byte[20];
        byte[] _groupidbytes = groupid.getBytes();
        System.arraycopy(_groupidbytes, 0, _groupid, 0, _groupidbytes.length);
        System.arraycopy(_groupid, 0, content, 12, 20);

        byte[] _groupname = new byte[51];
        byte[] _groupnamebytes = groupname.getBytes();
        // the name field is fixed-size, longer names are cut off
        int _groupnamelen = Math.min(_groupnamebytes.length, _groupname.length);
        System.arraycopy(_groupnamebytes, 0, _groupname, 0, _groupnamelen);
        // The whole 51-byte field is copied to offsets 32–82 whatever the name's length, so short
        // names are zero-padded.
        System.arraycopy(_groupname, 0, content, 32, _groupname.length);

        intToBytes4(createtime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 83, 4);

        // Only two bytes hold the count, while the frame size above uses the full array length.
        intToBytes2(usercount, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 87, 2);
        int index = 89;

        // Each invited user id takes 4 bytes, starting at offset 89, in array order.
        for (int i = 0; i < usercount; i++) {
            int userid = users[i];
            intToBytes4(userid, tmpbuffer);
            System.arraycopy(tmpbuffer, 0, content, index, 4);
            index += 4;
        }
        return content;
    }
}
