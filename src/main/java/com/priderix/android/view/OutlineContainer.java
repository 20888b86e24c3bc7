/*
 * FrameLayout subclass that only forwards the two constructors and adds nothing beyond its parent.
 */
package com.priderix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 的页面容器，页面视图是它的第一个子视图。
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
