/*
 * Wraps a single WorkRingDetailEntity behind a getter and setter; toString prints only that
 * entity, leaving out the inherited status fields, and relies on the entity's own toString for its
 * text.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.WorkRingDetailEntity;

import java.io.Serializable;

/**
 * 任务: 获取圈子的某条消息
 */
public class WorkRingDetailResult extends RequestBaseResult implements  Serializable {

    private WorkRingDetailEntity data;

    public void setData(WorkRingDetailEntity data) {
        this.data = data;
    }

    public WorkRingDetailEntity getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WorkRingDetailResult{" +
                "data=" + data +
                '}';
    }
}
