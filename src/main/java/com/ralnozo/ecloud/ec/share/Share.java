/*
 * Asks the package manager which activities accept a plain-text ACTION_SEND intent, which gives
 * the candidate apps for sharing text.
 */
package com.ralnozo.ecloud.ec.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class Share {

    /**
     * 本机能接收文字分享（ACTION_SEND，text/plain）的应用
     */
    public List<ResolveInfo> getShareTargets(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }
}
