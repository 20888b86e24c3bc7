// Stand-in for the settings library's red-packet launcher: opens the app's own
// SendHongBaoActivity / OpenHongBaoActivity.
package com.maxrocky.settinglibrary.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Launcher {
    private static final String SEND_ACTIVITY = "com.priderix.android.activity.SendHongBaoActivity";
    private static final String OPEN_ACTIVITY = "com.priderix.android.activity.OpenHongBaoActivity";

    /**
     * Opens the send screen. The created packet reaches callback through
     * RedPacketProxy.inst.notifyCreateRPSuccess.
     */
    public static void sendRedPacket(Context context, int hostID, String receiverID, int receiverType,
                                     int maxCount, Callback<RedPacketInfo> callback) {
        RedPacketProxy.inst.setSendCallback(callback);
        Intent intent = new Intent();
        intent.setClassName(context, SEND_ACTIVITY);
        intent.putExtra("hostID", hostID);
        intent.putExtra("receiverID", receiverID);
        intent.putExtra("receiverType", receiverType);
        intent.putExtra("max_count", maxCount);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the open screen for result; on a grab it returns hostID, redPacketID, receiverID and
     * receiverType.
     */
    public static void pullRedPacket(Activity activity, int requestCode, String redPacketID, int hostID,
                                     int receiverType, String receiverID, int pullID) {
        Intent intent = new Intent();
        intent.setClassName(activity, OPEN_ACTIVITY);
        intent.putExtra("redPacketID", redPacketID);
        intent.putExtra("hostID", hostID);
        intent.putExtra("receiverType", receiverType);
        intent.putExtra("receiverID", receiverID);
        intent.putExtra("pullID", pullID);
        activity.startActivityForResult(intent, requestCode);
    }
}
