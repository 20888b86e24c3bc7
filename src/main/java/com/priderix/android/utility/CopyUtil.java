/*
 * Copies text to the system clipboard as an unlabelled plain-text clip, replacing the current
 * clip.
 */
package com.priderix.android.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtil {

    /**
     * 复制文字到剪贴板
     */
    public static void setClipBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
