/*
 * Maps each page position to the page object registered for it. It turns a position back into a
 * child view by asking the current PagerAdapter which attached child belongs to that object.
 */
package com.priderix.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 记住每个位置的页面对象，以便销毁页面时按位置找回它的视图。
 */
public class JazzyViewPager extends ViewPager {

    /**
     * Keyed by position. Calling setObjectForPosition again for the same position overwrites the
     * earlier object.
     */
    private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    /**
     * 该位置登记的页面对象对应的子视图，没有时为 null
     */
    public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        PagerAdapter a = getAdapter();
        if (o == null || a == null) {
            return null;
        }
        // Scans the attached children in order and returns the first one the adapter matches. A
        // page that was registered but is not attached at the moment gives null.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (a.isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }
}
