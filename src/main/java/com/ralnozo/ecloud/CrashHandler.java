/*
 * A process-wide singleton uncaught-exception handler. init installs it and remembers the previous
 * default handler. uncaughtException logs the stack trace through DBLog, then passes the crash on
 * to that handler, or ends the process if there was none.
 */
package com.ralnozo.ecloud;

import android.content.Context;

import com.ralnozo.ecloud.utils.DBLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常：把崩溃信息写入当天的 IM 日志文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次 init 时当前处理器可能已是自己，不能把自己当作原处理器
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.close();
			// The full stack trace is first rendered into one string, so it goes into the log as a
			// single entry together with the thread name.
			DBLog.writeLoseMesage("崩溃 thread=" + thread.getName() + "\n" + sw.toString());
		} catch (Throwable e) {
			// 写日志失败不能掩盖原来的崩溃
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler to finish the crash, the process kills itself and exits with
			// status 1.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
