/*
 * Serializable push notification with message text, a map of string keys to integer values, a tab
 * index and a sound name.
 */
package com.priderix.android.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 推送通知到通知栏
 *
 * 调用MessageReceiver ---》TahoeBoradcastReceiver--》MyPushMessageReceiver
 *
 *
 */

public class MessagePush implements Serializable {

    public String message;
    public HashMap<String, Integer> data;
    public int tab;
    public String sound;
}
