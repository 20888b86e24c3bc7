/*
 * Mail summary response: the latest unread mail's details, the unread count and a URL string.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.UnreadMailInfo;

import java.io.Serializable;

public class MailInfoResult extends RequestBaseResult implements Serializable {
    public UnreadMailInfo lastUnreadMailInfo;
    public int unreadMailCount;
    public String url;

}
