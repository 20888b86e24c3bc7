/*
 * Serializable pair of an unread mail's subject and its content string.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class UnreadMailInfo implements  Serializable {
    public String subject;//: String型，必填，邮件主题
    public String data;//: String型，邮件内容


}
