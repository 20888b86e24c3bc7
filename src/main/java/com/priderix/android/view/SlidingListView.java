/*
 * Extends the pull-to-refresh list. While sliding is enabled, each gesture is offered first to the
 * row under the finger, translated into that row's coordinates. Once the row reports a horizontal
 * slide, the list is sent one ACTION_CANCEL and then sees no more of that gesture. The list also
 * reports scrolling to a wider listener interface: the first visible position on every scroll,
 * plus a signal whenever the last item is visible.
 */
package com.priderix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * 可下拉刷新、行可左滑（SlidingViewItem）的列表。
 * 按下时找到手指下的 SlidingViewItem，把触摸事件转交给它；它横向滑动时列表不再处理该手势（不会触发点击）。
 */
public class SlidingListView extends XListView {

    public interface IXListViewListener extends XListView.IXListViewListener {
        /**
         * 滚动时回调第一个可见位置
         */
        void onScrollListener(int position);

        /**
         * 滚动到底部时回调
         */
        void onScrollListenerBottom();
    }

    /**
     * Off by default, so onTouchEvent passes everything straight to the parent until
     * setEnableSliding(true) is called.
     */
    private boolean mEnableSliding = false;
    private SlidingViewItem mFocusedItemView;
    private IXListViewListener mSlidingListener;
    /**
     * Set once per gesture, after the list has received its single ACTION_CANCEL, so later events
     * are swallowed without cancelling again.
     */
    private boolean mCancelSent;

    public SlidingListView(Context context) {
        super(context);
    }

    public SlidingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSliding(boolean enable) {
        mEnableSliding = enable;
    }

    /**
     * This overloads the parent's setter rather than overriding it. Only a call through this
     * method fills mSlidingListener; the parent version alone leaves the scroll callbacks silent.
     */
    public void setXListViewListener(IXListViewListener l) {
        mSlidingListener = l;
        super.setXListViewListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mEnableSliding) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mFocusedItemView = null;
                mCancelSent = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION) {
                    // pointToPosition returns an adapter position, while getChildAt counts
                    // attached children, so subtracting the first visible position converts one to
                    // the other. The header row at position 0 is not a SlidingViewItem, so it is
                    // never captured.
                    View child = getChildAt(position - getFirstVisiblePosition());
                    if (child instanceof SlidingViewItem) {
                        mFocusedItemView = (SlidingViewItem) child;
                    }
                }
            }
            if (mFocusedItemView != null) {
                // 事件坐标换算到行内
                MotionEvent itemEvent = MotionEvent.obtain(ev);
                itemEvent.offsetLocation(0, -mFocusedItemView.getTop());
                // The row tracks the gesture itself and returns true while it is sliding
                // horizontally. On UP or CANCEL it returns whether it had been sliding, so the
                // release that ends a slide is kept from the list too.
                boolean sliding = mFocusedItemView.onRequireTouchEvent(itemEvent);
                itemEvent.recycle();
                if (sliding) {
                    if (mCancelSent) {
                        // After the cancel, nothing more of this gesture reaches the list,
                        // including the UP, so no click and no pull step fires.
                        return true;
                    }
                    // 取消列表自己的按下/点击处理
                    mCancelSent = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
            }
        }
        // Reached when sliding is off, when no row was captured, or when the row is not sliding.
        // Normal scrolling and pulling then work as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The parent call comes first because it records the total item count that load-more
        // depends on.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mSlidingListener != null) {
            mSlidingListener.onScrollListener(firstVisibleItem);
            // Fires on every scroll event while the last item is visible, not just once. For
            // example, 20 items with 8 to 19 visible gives 8 + 12 >= 20 and fires. An empty total
            // of 0 never fires.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                mSlidingListener.onScrollListenerBottom();
            }
        }
    }
}
