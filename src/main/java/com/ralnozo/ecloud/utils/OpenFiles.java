package com.ralnozo.ecloud.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ralnozo.ecloud.ECloudApp;

import java.io.File;

/**
 * 用其他应用打开本地附件的 Intent
 */
public class OpenFiles {

    public static Intent getHtmlFileIntent(File file) {
        return viewIntent(file, "text/html");
    }

    public static Intent getApkFileIntent(File file) {
        return viewIntent(file, "application/vnd.android.package-archive");
    }

    public static Intent getAudioFileIntent(File file) {
        return viewIntent(file, "audio/*");
    }

    public static Intent getVideoFileIntent(File file) {
        return viewIntent(file, "video/*");
    }

    public static Intent getTextFileIntent(File file) {
        return viewIntent(file, "text/plain");
    }

    public static Intent getPdfFileIntent(File file) {
        return viewIntent(file, "application/pdf");
    }

    public static Intent getWordFileIntent(File file) {
        return viewIntent(file, "application/msword");
    }

    public static Intent getExcelFileIntent(File file) {
        return viewIntent(file, "application/vnd.ms-excel");
    }

    public static Intent getPPTFileIntent(File file) {
        return viewIntent(file, "application/vnd.ms-powerpoint");
    }

    private static Intent viewIntent(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // 7.0 起须经 FileProvider 共享文件
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is the package name plus ".provider" and must match a declared
            // FileProvider, otherwise getUriForFile throws IllegalArgumentException; the file must
            // also lie under a path that provider shares.
            uri = FileProvider.getUriForFile(ECloudApp.i(), ECloudApp.i().getPackageName() + ".provider", file);
            // Grants the receiving app temporary read access to the content URI; without it the
            // viewer cannot open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        return intent;
    }
}
