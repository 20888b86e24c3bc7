/*
 * ListView that asks for a height large enough for all its rows, so it lays out every row at once
 * and never scrolls itself. It works the same way as MyGridView.
 */
package com.priderix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 工作圈动态里的评论、打赏列表：按内容展开全部行（不滚动）。
 */
public class WorkRingChildListView extends ListView {

    public WorkRingChildListView(Context context) {
        super(context);
    }

    public WorkRingChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shifted value fits a MeasureSpec's size bits. Under AT_MOST, ListView measures its
        // rows one by one and sums their heights, capped only by this very large limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
