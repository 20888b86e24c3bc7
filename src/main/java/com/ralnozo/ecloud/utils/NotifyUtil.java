/*
 * Two small helpers. getBeforeMinute turns a server timestamp into minutes elapsed, using the
 * server clock stored in the app. Each getInstance call builds a fresh object holding a Context,
 * which shows a two-button confirm dialog.
 */
package com.ralnozo.ecloud.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.ralnozo.ecloud.ECloudApp;

public class NotifyUtil {
    private final Context context;

    private NotifyUtil(Context context) {
        this.context = context;
    }

    public static NotifyUtil getInstance(Context context) {
        return new NotifyUtil(context);
    }

    /**
     * 从 time（服务器时间，秒）到现在经过的整分钟数。现在的服务器时间由登录时同步的服务器时间加上之后经过的时间得出
     */
    public static long getBeforeMinute(int time) {
        ECloudApp app = ECloudApp.i();
        // Uses elapsedRealtime deltas rather than the wall clock, so changing the device time does
        // not skew it; e.g. synced server time 1000 s plus 90 000 ms elapsed since gives now =
        // 1090.
        long now = app.getServerCurrentTime() + (SystemClock.elapsedRealtime() - app.getElapsedRealtime()) / 1000;
        // Integer division truncates, so 119 s elapsed gives 1 minute.
        return (now - time) / 60;
    }

    /**
     * 确认框；点按钮先关闭对话框再调用对应的监听，监听可为 null
     */
    public void showConfirmDialog(String message, String okText, String cancelText,
                                  final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, null)
                .setNegativeButton(cancelText, null)
                .create();
        dialog.show();
        // getButton returns the buttons only after show() has built them, so this order is
        // required; these listeners replace the default button handling, so each one dismisses the
        // dialog itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }
}
