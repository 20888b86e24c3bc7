package com.ralnozo.ecloud.link.proxy;

import android.content.Context;
import android.content.Intent;

import com.ralnozo.ecloud.utils.L;

public class ExtraProxy extends AbsLinkProxy {
    /**
     * Broadcasts the unread message count under the "unReadCount" extra.
     */
    public void sendUnread(Context context, int unread) {
        L.test("发送未读数广播");
        Intent intent = new Intent("com.im.ljth.im.unread");    //发送未读取消息数
        intent.putExtra("unReadCount", unread);
        context.sendBroadcast(intent);
    }
}
