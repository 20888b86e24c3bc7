/*
 * Keeps one process-wide Volley request queue. init must run before getRequestQueue, which
 * otherwise throws IllegalStateException. Calling init again replaces the queue.
 */
package com.priderix.android.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HuaXiaMOAVolley {
	private static RequestQueue MOARequestQueue;

	private HuaXiaMOAVolley() {
	}

	/**
	 * 初试化Volley
	 * 
	 * @param c
	 *            Context
	 */
	public static void init(Context c) {
		MOARequestQueue = Volley.newRequestQueue(c);
	}

	/**
	 * 返回队列
	 * 
	 * @return RequestQueue
	 */
	public static RequestQueue getRequestQueue() {
		if (MOARequestQueue != null) {
			return MOARequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}
}
