/*
 * Reports each new touch gesture to one optional listener from onInterceptTouchEvent, which the
 * list sees for ACTION_DOWN even when a child row takes the touch, then lets the list handle the
 * event as usual.
 */
package com.ralnozo.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that tells its listener when the user touches it, e.g. to close a search mask or the
 * soft keyboard.
 */
public class TouchListView extends ListView {

    private TouchEventListener touchEventListener;

    public TouchListView(Context context) {
        super(context);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is reported, so each gesture gives one callback; the list's own return
        // value is kept, so nothing is consumed here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && touchEventListener != null) {
            touchEventListener.onListViewTouch();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    public interface TouchEventListener {
        public void onListViewTouch();
    }
}
