package com.priderix.android.utility;

/**
 * Every method has an empty body, so calls here log nothing.
 */
public class Log {

	
	public static void log(Class<?> klass, String msg)
	{
		
	}
	public static void log(String tag, String msg)
	{
		
	}
	public static void log(String tag, Exception e)
	{
		
	}
	
	public static void e(String tag, String msg)
	{
	}

	public static void i(String string, String msg) {
	}
}
