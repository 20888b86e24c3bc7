/*
 * Encodes a message to a service-account platform: a one-byte type and the platform's own
 * transaction number, then three length-prefixed UTF-8 strings for the user code, the method name
 * and the XML body, in that order. The platform transaction number is separate from the inherited
 * transaction ID written in the header, and the two are set independently.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

import java.nio.charset.StandardCharsets;

/**
 * 向服务号（公众平台）发送消息，消息体为xml；服务器以同一交易号应答.
 */
public final class Out0097 extends OutgoingMessage {
    private final int type;// 类型
    private final String usercode;// 用户账号
    private final int platformTransactionId;// 平台交易号
    private final String xml;// 消息内容
    private final String method;// 平台方法名，如 upMessage

    public Out0097(int type, String usercode, int platformTransactionId, String xml, String method) {
        super();
        this.type = type;
        this.usercode = usercode;
        this.platformTransactionId = platformTransactionId;
        this.xml = xml;
        this.method = method;
        functionNo = 97;
    }

    @Override
    public byte[] encode() {
        // 8 type (1), 9 platform transaction ID (4), 13 user code length (2) + user code,
        // then method length (2) + method, then xml length (2) + xml; strings UTF-8.
        byte[] _usercode = usercode.getBytes(StandardCharsets.UTF_8);
        byte[] _method = method.getBytes(StandardCharsets.UTF_8);
        byte[] _xml = xml.getBytes(StandardCharsets.UTF_8);
        // The 15 is the header, type, platform transaction number and user-code length field. For
        // example, a 6-byte user code, 9-byte method and 40-byte XML give 15 + 6 + 2 + 9 + 2 + 40
        // = 74 bytes.
        length = 15 + _usercode.length + 2 + _method.length + 2 + _xml.length;
        content = new byte[length];
        byte[] tmpbuffer = new byte[4];
        intToBytes2(length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 0, 2);
        intToBytes2(functionNo, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 2, 2);
        intToBytes4(transactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 4, 4);
        content[8] = (byte) type;
        intToBytes4(platformTransactionId, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, 9, 4);

        // Offsets after the user code depend on the string sizes, so start tracks the next free
        // byte.
        int start = 13;
        intToBytes2(_usercode.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_usercode, 0, content, start, _usercode.length);
        start += _usercode.length;
        intToBytes2(_method.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_method, 0, content, start, _method.length);
        start += _method.length;
        intToBytes2(_xml.length, tmpbuffer);
        System.arraycopy(tmpbuffer, 0, content, start, 2);
        start += 2;
        System.arraycopy(_xml, 0, content, start, _xml.length);
        return content;
    }
}
