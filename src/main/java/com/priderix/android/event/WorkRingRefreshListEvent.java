/*
 * Wraps one page-of-posts response; the private result is set once at construction and read
 * through getResult.
 */
package com.priderix.android.event;

import com.priderix.android.model.response.WorkRingResult;

/**
 * 圈子动态列表 (刷新或加载更多)
 */
public class WorkRingRefreshListEvent {
    private WorkRingResult result;

    public WorkRingRefreshListEvent(WorkRingResult result) {
        this.result = result;
    }

    public WorkRingResult getResult() {
        return result;
    }
}
