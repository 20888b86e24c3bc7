/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ralnozo.ecloud.im.share;

public class RefreshMoment {
}
