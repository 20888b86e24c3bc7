/*
 * Wraps the message text in a public field set at construction.
 */
package com.priderix.android.event;

/**
 * 圈子操作失败，eMsg 为提示文字
 */
public class WorkRingErrorEvent {
    public String eMsg;

    public WorkRingErrorEvent(String eMsg) {
        this.eMsg = eMsg;
    }
}
