package com.priderix.android.model;

import java.io.Serializable;

public class Advertisement implements Serializable {
    public  int id;
    public String memo;// "备注",
    public String picture;//  "picurl",                 //图片路径
    public String jump_url;//web页面跳转地址
    /**
     * ordered and status hold digits as strings, so parse them before sorting or comparing
     * numerically.
     */
    public String ordered;//    "1",                    //显示顺序（正序排列）
    public String status;//  "1",                    //启用状态 0-禁用 1-启用时才发布

    public String create_time;// "2017-08-29 10:00:00",   //创建时间
    public String is_delete;//   "2",                    //是否删除 0-未删除 1-已删除
}
