/*
 * Encodes the publish request for a schedule, used for both creating and editing as chosen by
 * operType. encode turns the variable strings into UTF-8 through a helper that tolerates null, and
 * sizes the buffer from them and the member count. It writes the fixed fields up to offset 44,
 * then the member IDs and the three length-prefixed strings with a moving cursor.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.StandardCharsets;

/**
 * 发布（新建或修改）日程.
 */
public final class Out0102 extends OutgoingMessage {
    private final int creatorid;// 创建者id
    private final String scheduleid;// 日程id
    private final String schedulename;// 日程标题
    private final String message;// 日程内容
    private final String groupid;// 所属群组id
    private final int starttime;
    private final int endtime;
    private final int type;// 日程类型
    private final int operType;// 操作类型：1 新建，其他为修改
    /**
     * The array length is both the member count and part of the buffer size, so the array must be
     * non-null; an empty array writes a count of 0 and no IDs.
     */
    private final int[] members;// 参与者id

    public Out0102(int creatorid, String scheduleid, String schedulename, String message, String groupid,
            int starttime, int endtime, int type, int operType, int[] members) {
        super();
        this.creatorid = creatorid;
        this.scheduleid = scheduleid;
        this.schedulename = schedulename;
        this.message = message;
        this.groupid = groupid;
        this.starttime = starttime;
        this.endtime = endtime;
        this.type = type;
        this.operType = operType;
        this.members = members;
        functionNo = 102;
    }

    /**
     * Null becomes an empty array, so a missing schedule ID, title or content encodes as length 0,
     * and a missing group ID leaves its slot as zeros.
     */
    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encode() {
        // 8 creator ID, 12 group ID (20, zero-padded), 32 start time, 36 end time, 40 type (1),
        // 41 oper type (1), 42 member count (2), 44 member IDs (4 each), then schedule ID length (2)
        // + ID, title length (2) + title, content length (2) + content; strings UTF-8.
        byte[] _scheduleid = utf8(scheduleid);
        byte[] _schedulename = utf8(schedulename);
        byte[] _message = utf8(message);
        // The 44 is the fixed head. For example, 3 members, a 10-byte schedule ID, a 6-byte title
        // and 12 bytes of content give 44 + 12 + 2 + 10 + 2 + 6 + 2 + 12 = 90 bytes.
        length = 44 + members.length * 4 + 2 + _scheduleid.length + 2 + _schedulename.length + 2 + _message.length;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        intToBytes4(creatorid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        byte[] _groupidbytes = utf8(groupid);
        // The group ID occupies a fixed 20-byte slot at 12..31 and is truncated if longer, so the
        // start and end times always sit at 32 and 36 whatever its length.
        System.arraycopy(_groupidbytes, 0, content, 12, Math.min(_groupidbytes.length, 20));
        intToBytes4(starttime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 32, 4);
        intToBytes4(endtime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 36, 4);
        // Type and operation type are single bytes; only the low 8 bits of each are sent.
        content[40] = (byte) type;
        content[41] = (byte) operType;
        intToBytes2(members.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 42, 2);

        // From here on the offsets depend on the member count and the string sizes, so start
        // tracks the next free byte.
        int start = 44;
        for (int i = 0; i < members.length; i++) {
            intToBytes4(members[i], tmpbuffer);
            System.arraycopy(tmpbuffer, 0, content, start, 4);
            start += 4;
        }
        intToBytes2(_scheduleid.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_scheduleid, 0, content, start, _scheduleid.length);
        start += _scheduleid.length;
        intToBytes2(_schedulename.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_schedulename, 0, content, start, _schedulename.length);
        start += _schedulename.length;
        intToBytes2(_message.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_message, 0, content, start, _message.length);
        return content;
    }
}
