/*
 * Wraps the refreshed post response; the private field is set only at construction and read back
 * through getResult.
 */
package com.priderix.android.event;

import com.priderix.android.model.response.WorkRingDetailResult;

/**
 * 点赞、评论或打赏后更新的圈子动态
 */
public class WorkRingPointEvent {
    private WorkRingDetailResult result;

    public WorkRingPointEvent(WorkRingDetailResult result) {
        this.result = result;
    }

    public WorkRingDetailResult getResult() {
        return result;
    }
}
