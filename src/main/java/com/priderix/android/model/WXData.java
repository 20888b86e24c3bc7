/*
 * Wraps a single WXContent under the field name content.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class WXData implements Serializable {

    public WXContent content;

}
