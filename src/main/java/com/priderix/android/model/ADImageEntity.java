/*
 * Serializable advertisement image entry. It holds sort order, department and person id arrays,
 * description, link and image path, plus login, display window, count and timing fields kept as
 * received.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class ADImageEntity implements Serializable {
    public   int id;
    public   int sort;
    public   int[] deptid;
    public   int[] personid;
    public   String ad_desc;//: "发发发",
    public   String ad_url;//: "http:\/\/www.baidu.com",
    public   String ad_img_src;//: "/upload/OFFICE/adpic/adpic2.png"

    //判断广告是否全部显示还是指定部门 all 全部 and 指定部门
    public    String  isall;
    public    String   islogin;
    public    String  start_time;
    public    String  end_time;
    public    int shownum;
    public    int time_lag;
    public    int stand_time;
}
