package com.priderix.android.model;

import java.io.Serializable;

public class ShareMag implements Serializable {
    public   String title;
    public   String   imgurl;//    图片链接，支持JPG、PNG格式，较好的效果为大图360*200，小图200*200
    public   String url;
    public   String desc;
    /**
     * flag and type both default to 0, so a new instance shares a web page to the first platform
     * listed.
     */
    public   int   flag=0;//分享平台 0微信 1微信朋友圈 2QQ 3新浪微博 4信内 5钉钉 6云盘  默认微信9 文件分享 10收藏 11复制链接
    public  int type = 0;//分享类型 0分享网页 1分享图片
}
