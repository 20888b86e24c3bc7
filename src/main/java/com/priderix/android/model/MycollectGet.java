/*
 * Serializable response for fetched favorites: a date string and a list of MycollectPost items.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取收藏*/

public class MycollectGet implements Serializable {

   public String date;
    public List<MycollectPost> list;

}
