/*
 * Adds an integer min and max pair to the shared response fields.
 */
package com.priderix.android.model.response;

import java.io.Serializable;

public class LevelAuthResult extends RequestBaseResult implements Serializable {
    public int min;
    public int max;
}
