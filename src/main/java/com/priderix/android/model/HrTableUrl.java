/*
 * Serializable title and URL pair. The fixed serialVersionUID of 1 keeps the serialized form
 * compatible across builds.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * HrTableUrl.java   人事模块查询详情
 *
 */
public class HrTableUrl implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String url;

}
