/*
 * Response whose data holds two strings, small and big, in a nested MyIcon.
 */
package com.priderix.android.model.response;

import java.io.Serializable;

public class MyIconResult extends RequestBaseResult implements Serializable {
    public MyIcon data;

    public class MyIcon {
        public String small;
        public String big;
    }
}
