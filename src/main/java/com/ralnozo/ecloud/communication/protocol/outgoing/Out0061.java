/*
 * Encodes a chat message, either one-to-one or to a group, into a single function-61 frame: a
 * fixed 62-byte prefix followed by three length-prefixed UTF-8 strings. The constructors fix the
 * sender, ids, type flags and send time, and the setters add the receiver, group id and file
 * details; all of these must be set before encode() runs. encode() rebuilds the whole frame from
 * the current fields on every call.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.StandardCharsets;

/**
 * 发送聊天消息（点对点或群组），文件消息另带文件名、大小和地址.
 */
public final class Out0061 extends OutgoingMessage {
    private final int userid;// 发送者id
    private final long message_id;// 消息id
    private final int messageType;// 内容类型
    private final String message;// 消息内容
    private final int sendtime;// 发送时间
    private final int groupFlag;// 0 点对点，其他为群组
    private final int localmsgid;// 消息对应本地id，不发送
    private final int msg_type;// 一呼百应标志
    private final int receipt;// 回执标志
    private final long srcMsgId;// 源消息id
    /**
     * Set after construction through the setters. An unset receiver encodes as 0, and unset
     * strings encode as zero-length fields.
     */
    private int receiver;// 接收者id
    private String groupId;// 群组id
    private String filename;
    private int filesize;
    private String url;

    /**
     * Same as the full constructor with receipt set to 0.
     */
    public Out0061(int userid, long message_id, int messageType, String message, int sendtime, int groupFlag,
            int localmsgid, int msg_type, long srcMsgId) {
        this(userid, message_id, messageType, message, sendtime, groupFlag, localmsgid, msg_type, 0, srcMsgId);
    }

    public Out0061(int userid, long message_id, int messageType, String message, int sendtime, int groupFlag,
            int localmsgid, int msg_type, int receipt, long srcMsgId) {
        super();
        this.userid = userid;
        this.message_id = message_id;
        this.messageType = messageType;
        this.message = message;
        this.sendtime = sendtime;
        this.groupFlag = groupFlag;
        this.localmsgid = localmsgid;
        this.msg_type = msg_type;
        this.receipt = receipt;
        this.srcMsgId = srcMsgId;
        // Written into header bytes 2..3 by encode().
        functionNo = 61;
    }

    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }

    public void setGroupID(String groupId) {
        this.groupId = groupId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getLocalmsgid() {
        return localmsgid;
    }

    public long getMessage_id() {
        return message_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public int getReceipt() {
        return receipt;
    }

    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encode() {
        // 8 user ID, 12 receiver ID, 16 group flag (1), 17 group ID (20, zero-padded), 37 msg ID (8),
        // 45 source msg ID (8), 53 send time, 57 content type (1), 58 msg type (1), 59 receipt (1),
        // 60 content length (2) + content, then file size (4), file name length (2) + name,
        // url length (2) + url; strings UTF-8.
        byte[] _message = utf8(message);
        byte[] _filename = utf8(filename);
        byte[] _url = utf8(url);
        // Fixed prefix (62) plus file size (4) and the two 2-byte length fields. For example,
        // message "hi" with no file or url gives 62+2+4+2+0+2+0 = 72. The frame's total length
        // goes into bytes 0..1.
        length = 62 + _message.length + 4 + 2 + _filename.length + 2 + _url.length;
        content = new byte[length];
        // One 4-byte scratch buffer is reused for every number. intToBytes2 fills only its first
        // two bytes, and only those are copied.
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);

        intToBytes4(userid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 8, 4);
        intToBytes4(receiver, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);
        // Only the low 8 bits of groupFlag are kept.
        content[16] = (byte) groupFlag;
        // The group id field is a fixed 20 bytes. Longer ids are cut to 20 bytes; shorter or null
        // ids leave the rest as the zero bytes the new array starts with.
        if (groupId != null) {
            byte[] _groupidbytes = groupId.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(_groupidbytes, 0, content, 17, Math.min(_groupidbytes.length, 20));
        }
        // Each 64-bit id is written as its high 32 bits, then its low 32 bits, so it is big-endian
        // across all 8 bytes.
        intToBytes4((int) (message_id >> 32), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 37, 4);
        intToBytes4((int) message_id, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 41, 4);
        intToBytes4((int) (srcMsgId >> 32), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 45, 4);
        intToBytes4((int) srcMsgId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 49, 4);
        intToBytes4(sendtime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 53, 4);
        content[57] = (byte) messageType;
        content[58] = (byte) msg_type;
        content[59] = (byte) receipt;

        // The variable part starts here. start advances past each field, so each length-prefixed
        // field follows the one before with no gaps.
        int start = 60;
        intToBytes2(_message.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_message, 0, content, start, _message.length);
        start += _message.length;
        intToBytes4(filesize, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 4);
        start += 4;
        intToBytes2(_filename.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_filename, 0, content, start, _filename.length);
        start += _filename.length;
        intToBytes2(_url.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        // After the url, start equals length, so the array is filled exactly to its end.
        System.arraycopy(_url, 0, content, start, _url.length);
        return content;
    }
}
