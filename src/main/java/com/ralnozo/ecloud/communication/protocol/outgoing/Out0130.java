/*
 * Encodes a request for the special list and the white list. It gives the server the user's two
 * local timestamps, a request type, the terminal type and the departments the user belongs to.
 * Every field sits at a fixed offset except the department IDs, which follow a 2-byte count at 22.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

/**
 * 请求特殊列表和白名单（按本地时间戳增量获取）.
 */
public final class Out0130 extends OutgoingMessage {
    private final int userid;
    private final int requestType;// 请求类型
    private final int[] deptids;// 用户所在部门id
    private final int specialTimeStamp;// 本地特殊列表时间戳
    private final int whiteTimeStamp;// 本地白名单时间戳
    private final int terminal;// 终端类型

    public Out0130(int userid, int requestType, int[] deptids, int specialTimeStamp, int whiteTimeStamp, int terminal) {
        super();
        this.userid = userid;
        this.requestType = requestType;
        this.deptids = deptids;
        this.specialTimeStamp = specialTimeStamp;
        this.whiteTimeStamp = whiteTimeStamp;
        this.terminal = terminal;
        functionNo = 130;
    }

    @Override
    public byte[] encode() {
        // 8 user ID, 12 request type (1), 13 special-list timestamp, 17 white-list timestamp,
        // 21 terminal (1), 22 dept count (2), 24 dept IDs (4 each).
        length = 24 + deptids.length * 4;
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
        // Request type and terminal are one byte each, so the timestamps land at odd offsets 13
        // and 17, with no padding between fields.
        content[12] = (byte) requestType;
        intToBytes4(specialTimeStamp, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 13, 4);
        intToBytes4(whiteTimeStamp, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 17, 4);
        content[21] = (byte) terminal;
        intToBytes2(deptids.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 22, 2);
        int start = 24;
        for (int i = 0; i < deptids.length; i++) {
            intToBytes4(deptids[i], tmpbuffer);
            System.arraycopy(tmpbuffer, 0, content, start, 4);
            start += 4;
        }
        return content;
    }
}
