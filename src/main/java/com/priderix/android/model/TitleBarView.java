package com.priderix.android.model;

import java.io.Serializable;

public class TitleBarView implements Serializable {
    public String controlType;// 按钮类型：1:text 2:小图标 3:大图标 4:选项卡
    public String position;// 位置： l:左 r:右 m:中间 多个用逗号
    public String fontColor;
    public String fontSize;
    public String data;// 数据：Json串
    public String callBack;// 回调函数：数据加载到Json串
    /**
     * selectedIndex is the only int. controlType and fontSize hold numbers as strings.
     */
    public int  selectedIndex;
    public String localCall;// NativeMark标识 Tahoe.previewImage




    //标题栏和底部导航栏正则表达式
    public static String urlStart = "setnavbar://";
    public static String CONTROLTYPE = "ct";// 按钮类型：1:text 2:小图标 3:大图标
    public static String POSITION = "p";// 位置： l:左 r:右 m:中间（多个用逗号分隔）
    public static String STYLE = "s";// 样式：Json串
    public static String DATA = "d";// 数据：Json串
    public static String CALLBACK = "cb";// 回调函数：
    public static String BTN = "btn";
    public static String LS = "ls";//弹出选项框
    public static String LB = "lb";//标题按钮
    public static String R = "r";//窗口模式 false默认保持原有模式 true 覆盖模式
    public static String M = "m"; //在不切换模块下， 刷新栏目页面
    public static String L = "l"; //点击左侧按钮
    public static String SELECTEDINDEX = "si";//选中索引  从0开始

}
