package com.priderix.android.model;

import java.io.Serializable;

/**
 * 签到提交
 *
 */

public class SignBody implements Serializable {
    /**
     * Coordinates as doubles, with the address text in position.
     */
    public double xaxis;//"数字 coordinate",
    public double yaxis;// "数字 coordinate",
    public String position;// "String addr

}
