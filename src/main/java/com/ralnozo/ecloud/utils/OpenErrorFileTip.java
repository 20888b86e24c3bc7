/*
 * Shows a hint dialog when an attachment cannot be opened. OK opens a fixed app-market web page in
 * a viewer app, and Cancel only closes the dialog. Title, message and button texts come from the
 * given context's string resources.
 */
package com.ralnozo.ecloud.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralnozo.ecloud.R;

/**
 * 没有应用能打开附件时的提示，可转到安卓市场（hiapk）网页下载相应的应用
 */
public class OpenErrorFileTip {
    private static final String HIAPK_URL = "http://apk.hiapk.com/";

    public static void openhiapkBroser(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.hint))
                .setMessage(context.getResources().getString(R.string.open_file_error))
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HIAPK_URL));
                        // Lets the activity start from a non-Activity context such as the
                        // application, which Android rejects without this flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .show();
    }
}
