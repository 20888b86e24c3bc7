/*
 * Integer codes for to-do item states: none, to do, to read, done.
 */
package com.priderix.android.utility;

public class TodoType {
	public static final int None=0;
	public static final int ToDO=1;
	public static final int ToRead=2;
	public static final int Done=3;
}
