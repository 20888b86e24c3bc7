/*
 * Carries the unread circle message count in a public field.
 */
package com.priderix.android.event;

/**
 * 圈子新消息数 (小红点)
 */
public class WorkRingDotEvent {
    public int count;

    public WorkRingDotEvent(int count) {
        this.count = count;
    }
}
