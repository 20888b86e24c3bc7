package com.priderix.android.utility;

/**
 * Everything the callers read through Constants is declared in BaseConstants.
 */
public class Constants extends BaseConstants {
}
