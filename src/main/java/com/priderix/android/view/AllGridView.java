/*
 * Measures a GridView with an AT_MOST height of Integer.MAX_VALUE >> 2, a value that fits within a
 * MeasureSpec's 30 size bits, so the grid reports the height of all its rows instead of scrolling.
 */
package com.priderix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按内容展开全部行的 GridView，用在列表或滚动视图里。
 */
public class AllGridView extends GridView {

    public AllGridView(Context context) {
        super(context);
    }

    public AllGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
