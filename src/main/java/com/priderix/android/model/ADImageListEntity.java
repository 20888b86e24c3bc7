/*
 * Serializable response wrapper holding a message and a list of ADImageEntity items.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ADImageListEntity implements Serializable {
    public String msg;
    public ArrayList<ADImageEntity> adlist;
}
