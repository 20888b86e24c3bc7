/*
 * Serializable base class whose only field holds a SlidingViewItem reference for the reminder.
 */
package com.priderix.android.model;

import com.priderix.android.view.SlidingViewItem;

import java.io.Serializable;

/**
 * 消息提醒
 *
 */

public class MessageReminderEntity implements Serializable {

    public SlidingViewItem slideViewItem;
}
