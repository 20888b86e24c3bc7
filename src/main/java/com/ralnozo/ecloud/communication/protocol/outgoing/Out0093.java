/*
 * Encodes a notice that the user's profile changed, addressed to a list of contacts and groups.
 * encode converts the new value to UTF-8 and sizes the buffer from it and from both list sizes. It
 * then writes the fixed head up to offset 15 and appends the two counted lists with a moving
 * cursor.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 个人资料修改后通知最近会话中的联系人和群组.
 */
public final class Out0093 extends OutgoingMessage {
    private final int userid;
    private final int type;// 修改的资料类型
    private final String message;// 修改后的内容
    private final ArrayList<Integer> contacts;// 通知的联系人id
    private final ArrayList<String> groups;// 通知的群组id

    public Out0093(int userid, int type, String message, ArrayList<Integer> contacts, ArrayList<String> groups) {
        super();
        this.userid = userid;
        this.type = type;
        this.message = message;
        this.contacts = contacts;
        this.groups = groups;
        functionNo = 93;
    }

    @Override
    public byte[] encode() {
        // 8 user ID, 12 type (1), 13 content length (2) + content (UTF-8), then contact count (2)
        // + contact IDs (4 each), then group count (2) + group IDs (20 each, zero-padded).
        byte[] _message = message.getBytes(StandardCharsets.UTF_8);
        // The 15 covers the header, user ID, type byte and content length field. For example, a
        // 4-byte message, 2 contacts and 1 group give 15 + 4 + 2 + 8 + 2 + 20 = 51 bytes.
        length = 15 + _message.length + 2 + contacts.size() * 4 + 2 + groups.size() * 20;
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
        // The type is one byte, so only its low 8 bits are sent.
        content[12] = (byte) type;
        intToBytes2(_message.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 13, 2);
        System.arraycopy(_message, 0, content, 15, _message.length);

        int start = 15 + _message.length;
        intToBytes2(contacts.size(), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        for (int contact : contacts) {
            intToBytes4(contact, tmpbuffer);
            System.arraycopy(tmpbuffer, 0, content, start, 4);
            start += 4;
        }
        intToBytes2(groups.size(), tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        // Each group takes exactly 20 bytes whatever its length, so start advances by 20 even for
        // shorter IDs, which keeps the slots in line with the size computed above.
        for (String group : groups) {
            byte[] _groupidbytes = group.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(_groupidbytes, 0, content, start, Math.min(_groupidbytes.length, 20));
            start += 20;
        }
        return content;
    }
}
