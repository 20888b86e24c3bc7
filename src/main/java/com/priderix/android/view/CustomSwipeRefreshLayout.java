/*
 * Extends SwipeRefreshLayout so that a CustomProgressDrawable can sit in the refresh circle and
 * spin while the layout is refreshing. setOnRefreshListener wraps the caller's listener so the
 * drawable starts first. setRefreshing starts or stops the drawable, and startRefresh reuses the
 * stored listener to trigger a load from code.
 */
package com.priderix.android.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 可换刷新图标（setProgressView）、可在代码里开始刷新（startRefresh）的 SwipeRefreshLayout。
 * 下拉松手或 startRefresh 都回调 OnRefreshListener.onRefresh；setRefreshing(false) 结束。
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener mListener;
    private CustomProgressDrawable mProgressDrawable;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 用 drawable 替换默认的转圈图标（放进刷新圆圈里）
     */
    public void setProgressView(CustomProgressDrawable drawable) {
        mProgressDrawable = drawable;
        // Only the first ImageView child found receives the drawable.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(drawable);
                break;
            }
        }
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The unwrapped listener is kept for startRefresh, which starts the drawable through
        // setRefreshing(true) instead of through the wrapper.
        mListener = listener;
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the icon spinning before the caller's work begins when the refresh comes
                // from a pull.
                if (mProgressDrawable != null) {
                    mProgressDrawable.start();
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (mProgressDrawable != null) {
            if (refreshing) {
                mProgressDrawable.start();
            } else {
                mProgressDrawable.stop();
            }
        }
    }

    /**
     * 显示刷新状态，并在调用方返回后回调 onRefresh（FragmentWorkRing 首次显示时先调用本方法再清 isFirst）
     */
    public void startRefresh() {
        // setRefreshing(true) alone does not invoke the refresh listener in SwipeRefreshLayout.
        // onRefresh is therefore posted to the message queue, and runs after the current call and
        // the rest of the caller's code have finished.
        setRefreshing(true);
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }
}
