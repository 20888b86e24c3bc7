/*
 * Push-message response holding a LastTime string and an ArrayList of MessagePush entries.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.MessagePush;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagePushResult extends RequestBaseResult implements Serializable {
    public String LastTime;
    public ArrayList<MessagePush> Messages;
}
