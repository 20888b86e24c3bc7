/*
 * Each getter builds a view intent for a local file path with a fixed MIME type through the shared
 * viewIntent. Callers can pass the intent to isIntentAvailable before starting it.
 */
package com.priderix.android.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Intents that open a local file in another app.
 */
public class IntentUtil {

    public Intent getWordFileIntent(String path) {
        return viewIntent(path, "application/msword");
    }

    public Intent getExcelFileIntent(String path) {
        return viewIntent(path, "application/vnd.ms-excel");
    }

    public Intent getPptFileIntent(String path) {
        return viewIntent(path, "application/vnd.ms-powerpoint");
    }

    public Intent getPdfFileIntent(String path) {
        return viewIntent(path, "application/pdf");
    }

    public Intent getImageFileIntent(String path) {
        return viewIntent(path, "image/*");
    }

    public Intent getTextFileIntent(String path) {
        return viewIntent(path, "text/plain");
    }

    private Intent viewIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent start from a non-activity Context, and the read grant lets the
        // receiving app open the content Uri that getPathUri returns from Android 7.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Utils.getPathUri(new File(path)), type);
        return intent;
    }

    /**
     * Whether some activity can handle the intent.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the category
        // viewIntent adds.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
