/*
 * Encodes one chat message addressed to a list of receivers, with optional file details appended
 * at the end. The constructor fixes the sender, receivers, IDs, time and types. setFileValue may
 * be called afterwards to fill in the file size, name and URL, and it must come before encode for
 * them to be included. encode computes the total length from the receiver count and the UTF-8
 * sizes of the three strings, allocates content, writes fields at fixed offsets up to 36, and then
 * writes the rest in sequence with a moving cursor.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

/**
 * 群发消息（一呼万应）：同一条消息发给多个接收者，文件消息另带文件大小、名称和地址.
 */
public final class Out0069 extends OutgoingMessage {
    private final int userid;// 发送者id
    private final JSONArray receivers;// 接收者id列表
    /**
     * Kept apart from receivers: encode loops exactly this many times and sizes the buffer from
     * it, and org.json's optInt yields 0 for any index past the end of the array.
     */
    private final int receiverCount;// 接收者数量
    private final long messageid;// 本次发送的消息id
    private final int sendtime;// 发送时间
    private final int contenttype;// 内容类型
    private final int msgtype;// 消息类型
    private final long scrMessageId;// 源消息id
    private final String message;// 消息内容
    /**
     * These stay 0 and null unless setFileValue is called; null strings then encode as empty
     * length-prefixed fields.
     */
    private int filesize;
    private String filename;
    private String url;

    public Out0069(int userid, JSONArray receivers, int receiverCount, long messageid, int sendtime,
            int contenttype, int msgtype, long scrMessageId, String message) {
        super();
        this.userid = userid;
        this.receivers = receivers;
        this.receiverCount = receiverCount;
        this.messageid = messageid;
        this.sendtime = sendtime;
        this.contenttype = contenttype;
        this.msgtype = msgtype;
        this.scrMessageId = scrMessageId;
        this.message = message;
        functionNo = 69;
    }

    /**
     * The values are only read when encode builds the buffer, so the call must come before encode.
     */
    public void setFileValue(int filesize, String filename, String url) {
        this.filesize = filesize;
        this.filename = filename;
        this.url = url;
    }

    public long getScrMessageId() {
        return scrMessageId;
    }

    /**
     * Null becomes an empty array, so an unset file name or URL still writes a 2-byte length of 0
     * and no bytes.
     */
    private static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encode() {
        // 8 user ID, 12 msg ID (8), 20 source msg ID (8), 28 send time, 32 content type (1),
        // 33 msg type (1), 34 receiver count (2), 36 receiver IDs (4 each), then content length (2)
        // + content, file size (4), file name length (2) + name, url length (2) + url; strings UTF-8.
        byte[] _message = utf8(message);
        byte[] _filename = utf8(filename);
        byte[] _url = utf8(url);
        // Example: 2 receivers, a 5-byte message and no file fields give 36 + 8 + 2 + 5 + 4 + 2 +
        // 0 + 2 + 0 = 59 bytes.
        length = 36 + receiverCount * 4 + 2 + _message.length + 4 + 2 + _filename.length + 2 + _url.length;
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
        intToBytes4((int) (messageid >> 32), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 12, 4);
        intToBytes4((int) messageid, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 16, 4);
        intToBytes4((int) (scrMessageId >> 32), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 20, 4);
        intToBytes4((int) scrMessageId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 24, 4);
        intToBytes4(sendtime, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 28, 4);
        // Content type and message type take one byte each, so only their low 8 bits are sent.
        content[32] = (byte) contenttype;
        content[33] = (byte) msgtype;
        intToBytes2(receiverCount, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 34, 2);

        int start = 36;
        for (int i = 0; i < receiverCount; i++) {
            // optInt also reads ids stored as numeric strings
            intToBytes4(receivers.optInt(i), tmpbuffer);
            System.arraycopy(tmpbuffer, 0, content, start, 4);
            start += 4;
        }
        // From here on the offsets depend on the receiver count and the string sizes, so start
        // tracks the next free byte.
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
        System.arraycopy(_url, 0, content, start, _url.length);
        return content;
    }
}
