/*
 * Builds a fixed 63-byte request frame that starts with the ASCII text held in httpHeader, not
 * with the binary length and function-number header used by the other messages. After that come a
 * command byte, version bytes, a 20-byte version field, a device-type byte, and a username of at
 * most 29 bytes with a one-byte length in front.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;

public class Out0009 extends OutgoingMessage {
    private static String httpHeader = "req";
    private String version = "";
    private String username = "";

    public Out0009(String version, String username) {
        this.version = version;
        this.username = username;
    }

    @Override
    public byte[] encode() {

        // 63 is the largest frame this method can fill: the username starts at offset 34 (3 header
        // bytes, 8 command and version bytes, 20 version bytes, the type byte and the length
        // byte), and 34 + 29 = 63.
        byte[] _content = new byte[63];
        int _content_index = 0;
        System.arraycopy(httpHeader.getBytes(), 0, _content, 0, httpHeader.length());//head
        _content_index += httpHeader.length();
        _content[_content_index + 1] = 0x3c;// cmd
        _content_index += 2;
        _content[_content_index + 1] = 9;//mainver
        // The 2 + 4 step sets offset 11 as the sub-version byte, so bytes 7 to 10 stay zero.
        _content_index += 2+4;
        _content[_content_index ] = 0;//subver
        _content_index ++;
        // The cap is counted in characters but applied to the encoded bytes, and the field always
        // takes 20 bytes, so short versions are zero-padded.
        int versionlength=version.length();
        if(versionlength>20)
            versionlength=20;
        System.arraycopy(version.getBytes(), 0, _content, _content_index, versionlength);//version
        _content_index += 20;
        _content[_content_index] = 1;// 设备类型
        _content_index++;
        byte[] _message = username.getBytes();
        // Anything beyond 29 bytes is dropped, so the username always fits in the 63-byte buffer.
        int userlength =_message.length;
        if(userlength>29)
            userlength=29;
        _content[_content_index] = (byte) userlength;
        _content_index++;
        System.arraycopy(username.getBytes(), 0, _content, _content_index, userlength);// 用户名
        _content[4] = (byte) (_content_index + userlength);
        return _content;
    }
}
