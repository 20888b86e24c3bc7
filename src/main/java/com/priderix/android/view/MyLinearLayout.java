/*
 * LinearLayout that claims every touch gesture for itself, so the layout's own touch handling sees
 * the whole gesture and its children never do.
 */
package com.priderix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 拦截所有触摸事件，交给自己的 OnTouchListener（来电悬浮窗整体拖动）。
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true already at ACTION_DOWN takes the gesture away from children, so clickable
        // children never fire.
        return true;
    }
}
