/*
 * Encodes a login request from the email, password and version given to the constructor, plus the
 * IMEI taken from ECloudApp at encode time. The frame is first laid out in a 128-byte scratch
 * buffer: the 8-byte header (length, function number 21, transaction id), a 20-byte version field,
 * an email with a length prefix, a device-type byte, a 16-byte password field, six skipped bytes
 * and an IMEI with a length prefix. The real end offset is then written back into the length
 * field, and only that many bytes are returned.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;
import com.ralnozo.ecloud.utils.DBLog;

public final class Out0021 extends OutgoingMessage {
    private final int mTerminal = 1; // device type
    private static final int EMAIL_LEN = 29;
    private static final int CONTENT_LEN = 128;
    private static final int PASSWORD_LEN = 16;
    private static final int MAC_ADDR_MAXLEN = 6;

    private final String mEmail;
    private final String mPassword;
    private final String mVersion;

    public Out0021(String email, String password, String version) {
        functionNo = 21;
        this.mEmail = email;
        this.mPassword = password;
        this.mVersion = version;
    }

    @Override
    public byte[] encode() {
        DBLog.writeLoseMesage("Out0021:发送登录请求");
        length = CONTENT_LEN;
        // CONTENT_LEN is only the size of the scratch buffer; the length stored at bytes 0–1 here
        // is overwritten once the real size is known.
        content = new byte[CONTENT_LEN];
        byte[] parameter = new byte[4];
        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, 0, 2);
        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, 2, 2);
        intToBytes4(transactionId, parameter);
        System.arraycopy(parameter, 0, content, 4, 4);
        // Bytes 0–7 hold the common header: a 2-byte length, a 2-byte function number and a 4-byte
        // transaction id.
        int _content_position = 8;
        byte[] _version = mVersion.getBytes();
        int verLen = 0;
        // Versions longer than 20 bytes are cut to 20, and the position always moves by the full
        // 20 bytes, so shorter versions leave zero padding.
        if (_version.length > 20) {
            verLen = 20;
        } else {
            verLen = _version.length;
        }
        System.arraycopy(_version, 0, content, _content_position, verLen);
        _content_position += 20;
        byte[] _email = mEmail.getBytes();
        int _email_len = 0;
        if (_email.length > EMAIL_LEN) {
            _email_len = EMAIL_LEN;
        } else {
            _email_len = _email.length;
        }
        // The email is capped at EMAIL_LEN bytes, and its real byte count goes in a single length
        // byte ahead of it.
        content[_content_position] = (byte) _email_len;
        _content_position++;
        System.arraycopy(_email, 0, content, _content_position, _email_len);
        _content_position = _email_len + EMAIL_LEN;

        byte[] _terminal = new byte[1];
        _terminal[0] = (byte) mTerminal;
        System.arraycopy(_terminal, 0, content, _content_position, 1);// 设备类型
        _content_position++;

        // Passwords are cut to 16 bytes, and the PASSWORD_LEN step below skips the whole field
        // whatever the real length, leaving the unused bytes zero.
        int passwordLen = 0;
        byte[] _password = mPassword.getBytes();
        if (_password.length > 16) {
            passwordLen = 16;
        } else {
            passwordLen = _password.length;
        }
        System.arraycopy(_password, 0, content, _content_position, passwordLen);
        // 密码
        _content_position += PASSWORD_LEN;
        // MAC_ADDR_MAXLEN bytes are passed over and nothing is written there, so they stay zero.
        _content_position +=MAC_ADDR_MAXLEN;
        String imei = ECloudApp.i().getIMEI();
        byte[] _imei = imei.getBytes();
        // The IMEI length is not capped, so an IMEI that runs past the 128-byte buffer makes
        // arraycopy throw.
        int _imei_len = _imei.length;
        content[_content_position] = (byte) _imei_len;
        _content_position++;
        System.arraycopy(_imei, 0, content, _content_position, _imei_len);
        _content_position += _imei_len;
        // Example: a 5-byte email puts the device-type byte at 34, the password at 35–50 and the
        // IMEI length byte at 57, and a 15-byte IMEI ends at 73, so 73 replaces 128 in bytes 0–1.
        intToBytes2(_content_position, parameter);
        System.arraycopy(parameter, 0, content, 0, 2);
        // Only the bytes actually written are returned, so the frame length matches the value now
        // in the header.
        byte[] content_new = new byte[_content_position];
        System.arraycopy(content, 0, content_new, 0, _content_position);
        return content_new;
    }


}
