/*
 * Holds a time string and a list of WorkRingMessageEntity items, readable as public fields or
 * through the getters and setters, which return and store the same list reference rather than
 * copies.
 */
package com.priderix.android.model.response;

import com.priderix.android.model.WorkRingMessageEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务: 圈子实体
 */
public class WorkRingMessageEntityResult extends RequestBaseResult implements Serializable  {

    public String time;

    public ArrayList<WorkRingMessageEntity> data;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<WorkRingMessageEntity> getData() {
        return data;
    }

    public void setData(ArrayList<WorkRingMessageEntity> data) {
        this.data = data;
    }

    /**
     * Inherited status fields are left out of this text.
     */
    @Override
    public String toString() {
        return "WorkRingMessageEntityResult{" +
                "time='" + time + '\'' +
                ", data=" + data +
                '}';
    }
}
