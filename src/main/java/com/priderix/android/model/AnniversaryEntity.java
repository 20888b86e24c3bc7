/*
 * Serializable holder for a message string and two anniversary URL strings.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class AnniversaryEntity  implements Serializable{
    public String msg;
    public String anniversaryurl1;
    public String anniversaryurl2;
}
