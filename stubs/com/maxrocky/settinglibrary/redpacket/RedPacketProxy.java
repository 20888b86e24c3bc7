// Stand-in for the settings library's red-packet proxy: hands the created packet to the
// callback given to Launcher.sendRedPacket.
package com.maxrocky.settinglibrary.redpacket;

import android.util.Log;

public class RedPacketProxy {
    private static final String TAG = "RedPacketProxy";

    public static final RedPacketProxy inst = new RedPacketProxy();

    private Callback<RedPacketInfo> sendCallback;

    void setSendCallback(Callback<RedPacketInfo> callback) {
        sendCallback = callback;
    }

    /** Called by the send screen once the server created the packet. */
    public void notifyCreateRPSuccess(RedPacketInfo info) {
        Callback<RedPacketInfo> callback = sendCallback;
        sendCallback = null;
        if (callback != null) {
            callback.callback(info);
        }
    }

    /** Called by the chat once the packet message was sent. */
    public void notifySendSuccess() {
        Log.d(TAG, "red packet message sent");
    }

    /** Called by the chat when the packet message could not be sent. */
    public void notifySendError(RedPacketException e) {
        Log.w(TAG, "red packet message not sent", e);
    }
}
