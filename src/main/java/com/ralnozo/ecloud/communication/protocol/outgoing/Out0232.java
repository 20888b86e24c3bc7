/*
 * Encodes function 232, which sends the logged-in user's id, a terminal byte, a device-maker byte,
 * and optional IMEI and device-token strings. The user id is read from the app's login info when
 * the message is constructed, so login info must already be available then. Each non-empty string
 * gets a fixed 128-byte slot. A null or empty string is left out entirely and makes the packet
 * shorter.
 */
package com.ralnozo.ecloud.communication.protocol.outgoing;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.protocol.OutgoingMessage;
import com.ralnozo.ecloud.utils.DBLog;

public class Out0232 extends OutgoingMessage {
    private int userid;
    private String deviceToken;
    private String imei;
    private int terminal = 1;
    private int mobileType = 2;//1表示华为  2表示小米
    private static final int TYPE_LENGTH = 50;

    public Out0232(String imei, String deviceToken) {
        this.imei = imei;
        this.deviceToken = deviceToken;
        functionNo = 232;
        userid = ECloudApp.i().getLoginInfo().getUserid();
        Log.e("TEST", userid + "");
        // mobileType starts at 2, and only a Huawei manufacturer changes it to 1, so every other
        // device reports 2.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            mobileType = 1;
        }
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            mobileType = 2;
        }
        DBLog.writeV10Mesage("mobileType====>>>>>" + android.os.Build.MANUFACTURER);

    }

    @Override
    public byte[] encode() {
        // There are 14 fixed bytes (8 header + 4 user id + 1 terminal + 1 maker), plus 128 for
        // each string present; with both strings the packet is 270 bytes.
        length = 14;
        if (!TextUtils.isEmpty(imei))
            length += 128;
        if (!TextUtils.isEmpty(deviceToken))
            length += 128;

        content = new byte[length];
        byte[] parameter = new byte[4];
        int start = 0;

        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, start, 2);
        start += 2;

        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, start, 2);
        start += 2;

        intToBytes4(transactionId, parameter);
        System.arraycopy(parameter, 0, content, start, 4);
        start += 4;

        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, content, start, 4);
        start += 4;

        // Only parameter[0] is set and copied, so a single byte of terminal is sent.
        parameter[0] = (byte) terminal;
        System.arraycopy(parameter, 0, content, start, 1);
        start += 1;

        parameter[0] = (byte) mobileType;
        System.arraycopy(parameter, 0, content, start, 1);
        start += 1;

        if (!TextUtils.isEmpty(imei)) {
            byte[] _imei = imei.getBytes();
            // The IMEI's default-charset bytes go into the 128-byte slot and the rest stays zero,
            // so it must not exceed 128 bytes.
            System.arraycopy(_imei, 0, content, start, _imei.length);
            // start skips the whole slot, so the token's offset does not depend on the IMEI's
            // length. Without an IMEI, the token starts right after the maker byte.
            start += 128;
            Log.i("out232, imei=", imei);
            DBLog.writeLoseMesage("out232, imei=" + imei);
        }

        if (!TextUtils.isEmpty(deviceToken)) {
            byte[] _token = deviceToken.getBytes();
            // The token is the last field, so start is not advanced after it; it too must fit in
            // 128 bytes.
            System.arraycopy(_token, 0, content, start, _token.length);
            Log.i("out232", "deviceToken set");
            DBLog.writeLoseMesage("out232, deviceToken set");
        }

        return content;
    }
}
