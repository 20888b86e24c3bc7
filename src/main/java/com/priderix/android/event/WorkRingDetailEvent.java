/*
 * Carries the created post in a public field set by the constructor.
 */
package com.priderix.android.event;

import com.priderix.android.model.WorkRingDetailEntity;

/**
 * 圈子动态创建成功
 */
public class WorkRingDetailEvent {
    public WorkRingDetailEntity entity;

    public WorkRingDetailEvent(WorkRingDetailEntity entity) {
        this.entity = entity;
    }
}
