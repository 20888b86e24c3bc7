/*
 * Extends the shared global fields with a company code, "1".
 */
package com.priderix.android.app;

public class GlobalPamas extends BaseGlobalPamas {
       public static String COMPANY = "1";
}
