package com.ralnozo.ecloud.link.proxy;

import android.content.Context;
import android.content.Intent;

public class LoginProxy extends AbsLinkProxy {
    /**
     * Broadcasts a login notice with no extras.
     */
    public void notifyLogin(Context context) {
        Intent data =new Intent("com.im.ljth.login");
        context.sendBroadcast(data);
    }
}
