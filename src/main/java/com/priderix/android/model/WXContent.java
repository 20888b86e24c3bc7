/*
 * Pairs a display value with a color string, as wrapped by WXData.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class WXContent implements Serializable {

    public String color;
    public String value;

}
