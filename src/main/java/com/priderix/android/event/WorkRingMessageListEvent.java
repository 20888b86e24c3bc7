/*
 * Wraps a whole reminder-list response; the result is private and set only by the constructor, so
 * receivers read it through getResult.
 */
package com.priderix.android.event;

import com.priderix.android.model.response.WorkRingMessageEntityResult;

/**
 * 圈子提醒消息列表
 */
public class WorkRingMessageListEvent {
    private WorkRingMessageEntityResult result;

    public WorkRingMessageListEvent(WorkRingMessageEntityResult result) {
        this.result = result;
    }

    public WorkRingMessageEntityResult getResult() {
        return result;
    }
}
