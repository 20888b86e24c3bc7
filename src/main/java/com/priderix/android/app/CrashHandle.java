/*
 * Installs itself as the process-wide handler for uncaught exceptions. init saves whatever handler
 * was set before and replaces it. Each crash is then written through OALogUtil.w, with the thread
 * name and the full stack trace, before being passed on to the saved handler. When no earlier
 * handler existed, the process is ended directly.
 */
package com.priderix.android.app;

import android.content.Context;

import com.priderix.android.utility.OALogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常：把崩溃信息写入当天的日志文件（LOGFILEPHOT 下，随日志上传），再交给原来的处理器
 */
public class CrashHandle implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandle";
    private static CrashHandle instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandle() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized CrashHandle getInstance() {
        if (instance == null) {
            instance = new CrashHandle();
        }
        return instance;
    }

    public void init(Context context) {
        // This read must come before the set below, so that the earlier handler is saved rather
        // than this one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            pw.close();
            OALogUtil.w(TAG, "崩溃 thread=" + thread.getName() + "\n" + sw.toString());
        } catch (Throwable e) {
            // writing the log must not hide the original crash
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // killProcess normally ends the process at once; System.exit follows in case control
            // ever returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
