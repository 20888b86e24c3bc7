package com.priderix.android.model;

import java.io.Serializable;

/**
 * 未读信息提醒
 * MessageReminder.java
 *
 */
public class MessageReminder extends MessageReminderEntity implements Serializable {
    /**
     * Inherits slideViewItem from MessageReminderEntity. Java serialization of a reminder needs
     * that view object to be Serializable or null. int fields default to 0 when unset.
     */
    public int msgID;//ID
    public String title;//消息标题 信息的主题、程序的名称
    public String content;//消息内容 信息对象的内容、待审批的表单
    public int fromUserID;// int pk_msgUserList 信息发送者人员ID
    public String fromUserName;// 信息发送者人员名称 申请人（与partners判断后显示）
    public String fromUserIcon;//   信息发送者的头像
    public String fromUserDeptName;// "xxxx子公司"
    public String fullPinYinName;
    public String partner;// 办理人
    public String fromUserTitle;// "xxxx子公司
    public String sendTime;// getGapTimeString  信息发送时间
    public int isRead;// 0：未读 1：已读
    public int bizModuleID;//应用程序的业务模块ID 对应应用程序tree.xml的

    public int gotoMode ;// int 0：原生 1：网页
    public String gotoURL;// For Tree module if m_GotoMode = 0 then,/Attendance/ToDesktop
    public String updateTime;// getNewDate  从服务器获取消息的时间

    public String moduleName;//模块中文名称 to do
    public String moduleIcon;// 模块图标url  to do Module's nativeMark

    public int count;// 显示的消息条数   to do count
    public  int gender;

    public int toUserID;// "toUserID": 分组筛选时，标记人员ID

    public int typeID;// 番茄表ID

    public int orderInTop;// 是否置顶 1-置顶 0-不置顶（默认不置顶）

    public int todoType;//待办类型 0：广播待办，1： 个人待办

}
