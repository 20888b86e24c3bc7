package com.ralnozo.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView，监听手势滑动不在可见区域的ListView.
 */
public class ScrollerListView extends ListView {

    /**
     * The state stays REST until a horizontal move passes the touch slop. It then stays SCROLLING
     * until up or cancel.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private float mLastMotionX;
    private float xDistance, yDistance, xLast, yLast;
    private int mTouchState;
    private int mTouchSlop;

    public ScrollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScrollerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Density-scaled slop; horizontal drift at or below it is not treated as a drag.
        mTouchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onMotionEvent will be called and we do the actual
		 * scrolling there.
		 */

        /*
         * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
        final int action = ev.getAction();
        // Once scrolling, every move is intercepted without checking the distance again.
        if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                /*
				 * Not scrolling yet, otherwise the shortcut would have
				 * caught it. Check whether the user has moved far enough from
				 * his original down touch.
				 */

			/*
             * Locally do absolute value. mLastMotionX is set to the x value of
			 * the down event.
			 */
                final int xDiff = (int) Math.abs(mLastMotionX - x);
                // Only horizontal distance from the down point counts. With a slop of 8, x moving
                // from 100 to 110 gives xDiff 10 and starts intercepting. Vertical movement never
                // changes the state.
                if (xDiff > mTouchSlop) {
                    // StartDrag
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch
                mLastMotionX = x;
                // Each new down resets the state, so a fresh gesture starts out not intercepted.
                mTouchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
			/*
             * The user has moved his finger up. We're not going to handle any
			 * more events.
			 */
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
        return mTouchState != TOUCH_STATE_REST;
    }


}
