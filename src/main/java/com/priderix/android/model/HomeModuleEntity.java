/*
 * Serializable description of one home page module: numeric id and type, name, image, API, H5 and
 * more addresses, native mark and hide flag. It also defines string keys for ad, module, news and
 * to-do content, and an end type of 901.
 */
package com.priderix.android.model;

import java.io.Serializable;

/**
 * type:
 150 广告
 103 新闻
 109  待办
 104 全公司新闻
 201 公告
 type_moudule 201公告   140新闻  900广告栏
 */

public class HomeModuleEntity implements Serializable {
    static public final String AD = "ad";
    static public final String MODULE = "module";
    static public final String NEWS = "news";
    static public final String TODO = "todo";

    public static final int type_end = 901;

    public int id;
    public int type;
    public String name;
    public String module_img;
    public String api_address;
    public String h5_address;
    public String native_mark;
    public int is_hide;
    public String more_address;

    /**
     * Starts as an empty HomeListEntity, so every module carries its own content lists from
     * construction.
     */
    public HomeListEntity homeList = new HomeListEntity();


}
