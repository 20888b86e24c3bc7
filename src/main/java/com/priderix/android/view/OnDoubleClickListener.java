/*
 * Touch listener that consumes every event on its view and fires a callback when two presses land
 * close together in time.
 */
package com.priderix.android.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 双击监听：两次按下间隔小于 300 毫秒时回调 onDoubleClick。
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    private static final long DOUBLE_TIME = 300;
    private final DoubleClickCallback mCallback;
    /**
     * Time of the last press that has not yet been paired with another. 0 means no press is
     * waiting.
     */
    private long mLastDownTime;

    public OnDoubleClickListener(DoubleClickCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            if (now - mLastDownTime < DOUBLE_TIME) {
                // Resetting to 0 makes a third quick press start a new pair instead of firing
                // again. For example, presses at 1000, 1200 and 1350 ms fire once at 1200, and
                // 1350 becomes the new pending press.
                mLastDownTime = 0;
                if (mCallback != null) {
                    mCallback.onDoubleClick();
                }
            } else {
                mLastDownTime = now;
            }
        }
        // Because every event is consumed, the view gets no click or long-press of its own.
        return true;
    }
}
