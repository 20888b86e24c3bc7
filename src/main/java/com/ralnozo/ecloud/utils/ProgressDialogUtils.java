/*
 * Creates and shows a progress dialog that the back key cannot dismiss; the returned instance is
 * the only handle for closing it.
 */
package com.ralnozo.ecloud.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {

    /**
     * 显示一个不可取消的等待框，由调用方关闭
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
