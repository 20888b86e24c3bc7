/*
 * Serializable badge entry pairing an id and a business module id with a count, all kept as
 * strings.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * 桌面数字角标
 */

public class DesktopBadge implements Serializable {
    public  String  id;
    public  String  biz_module_id;
    public  String  num;
}
