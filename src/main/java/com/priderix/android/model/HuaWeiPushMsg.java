/*
 * Serializable push payload with a tab index, a title and content text.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class HuaWeiPushMsg implements Serializable {
    public  int tab;
    public  String title;
    public  String content;  //推送给Push服务器的消息 会截断   "设备21 ："应用程序崩溃"
}
