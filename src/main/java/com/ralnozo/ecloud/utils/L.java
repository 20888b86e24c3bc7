/*
 * Debug logging under one fixed tag; any object is turned into text with String.valueOf, so null
 * logs as "null".
 */
package com.ralnozo.ecloud.utils;

import android.util.Log;

/**
 * 调试日志，tag 固定为 "ln"
 */
public class L {
    private static final String TAG = "ln";

    public static void test(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
