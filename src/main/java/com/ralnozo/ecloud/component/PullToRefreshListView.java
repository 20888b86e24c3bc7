/*
 * Turns downward drags at the top of the list into a four-state machine: onTouchEvent moves
 * between the states, and changeHeaderViewByState redraws the arrow, spinner and text for each new
 * state. While pulling, the header's top padding rises from minus its height by a third of the
 * drag, so the header is fully shown after three header heights of drag. Releasing past that point
 * enters REFRESHING and calls the listener's onRefresh, and the header stays open until
 * onRefreshComplete. onScroll keeps firstItemIndex current, so a pull only starts when the header
 * row is at the top.
 */
package com.ralnozo.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * ListView with a pull-down header: pulling the top of the list past the header's height and
 * releasing asks the listener for older content. The header is list position 0, so adapter
 * position n is list position n + 1.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header states; state is changed only by initView, onTouchEvent and onRefreshComplete.
     */
    private static final int RELEASE_TO_REFRESH = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    // 下拉距离与头部移动距离之比
    private static final int RATIO = 3;

    private Context mContext;
    private LinearLayout headView;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private RotateAnimation mAnimation;
    private RotateAnimation mReverseAnimation;

    /**
     * Measured header height in pixels; it is both the hidden offset and, multiplied by RATIO, the
     * drag needed to reach RELEASE_TO_REFRESH.
     */
    private int headContentHeight;
    /**
     * First visible position from onScroll; 0 means the header row is at the top, the only case
     * where a pull begins.
     */
    private int firstItemIndex;
    private int startY;
    // 本次触摸是否从列表顶端开始记录
    private boolean isRecored;
    /**
     * Set on entering RELEASE_TO_REFRESH so that falling back to PULL_TO_REFRESH plays the reverse
     * arrow turn once; cleared when the touch ends.
     */
    private boolean isBack;
    private int state = DONE;
    /**
     * Checked only on ACTION_MOVE: with false the header no longer follows the finger, but
     * ACTION_DOWN still records the start and notifies the listener.
     */
    private boolean isRefreshable = true;
    private OnRefreshListener refreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        headView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pullrefresh_header, null);
        mArrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        mProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        // Measured before attachment, while getHeight is still 0, because the height is needed now
        // to hide the header.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        // The header starts hidden above the first row.
        headView.setPadding(0, -headContentHeight, 0, 0);
        headView.invalidate();
        addHeaderView(headView, null, false);
        // A caller's own setOnScrollListener would replace this and stop firstItemIndex from
        // updating.
        setOnScrollListener(this);

        // The arrow turns 180 degrees about its centre in 250 ms and back in 200 ms; fill-after
        // keeps it at the end angle.
        mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(250);
        mAnimation.setFillAfter(true);

        mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation.setDuration(200);
        mReverseAnimation.setFillAfter(true);

        state = DONE;
        changeHeaderViewByState();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        if (refreshListener != null) {
            refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (refreshListener != null) {
            refreshListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (refreshListener != null) {
                    refreshListener.onListViewTouch();
                }
                // Recording starts only when the header row is visible; otherwise ACTION_MOVE
                // records later, once the list has been scrolled to the top.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release short of the threshold hides the header, one past it starts loading,
                // and during REFRESHING the header stays open.
                if (state != REFRESHING) {
                    if (state == PULL_TO_REFRESH) {
                        state = DONE;
                        changeHeaderViewByState();
                    } else if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        onRefresh();
                    }
                }
                // Clearing the flag makes the next gesture measure from its own start.
                isRecored = false;
                isBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRefreshable) {
                    break;
                }
                int tempY = (int) event.getY();
                if (!isRecored && firstItemIndex == 0) {
                    isRecored = true;
                    startY = tempY;
                }
                if (state != REFRESHING && isRecored) {
                    // 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
                    if (state == RELEASE_TO_REFRESH) {
                        setSelection(0);
                        // With a 60 px header, RELEASE_TO_REFRESH holds while the drag is at least
                        // 180 px; from 1 to 179 px it returns to PULL_TO_REFRESH, and at or above
                        // the start point it closes.
                        if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
                            state = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    // These checks are not else-if, so a state set just above is examined again in
                    // the same event.
                    if (state == PULL_TO_REFRESH) {
                        setSelection(0);
                        // For the 60 px header this flips at 180 px of drag.
                        if ((tempY - startY) / RATIO >= headContentHeight) {
                            state = RELEASE_TO_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                        } else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    }
                    if (state == DONE) {
                        if (tempY - startY > 0) {
                            state = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                    }
                    if (state == PULL_TO_REFRESH) {
                        // A 90 px drag with a 60 px header gives -60 + 30 = -30, so half the
                        // header shows.
                        headView.setPadding(0, -headContentHeight + (tempY - startY) / RATIO, 0, 0);
                    }
                    if (state == RELEASE_TO_REFRESH) {
                        // Past the threshold the padding turns positive and leaves space above the
                        // header: 240 px of drag gives 80 - 60 = 20.
                        headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Callers set state first. Padding is set here only for REFRESHING (0, the full header) and
     * DONE (hidden); the pulling states get theirs in onTouchEvent.
     */
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                mArrowImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mTipsTextView.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(mAnimation);
                mTipsTextView.setText(mContext.getResources().getString(R.string.release_refresh));
                break;
            case PULL_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mTipsTextView.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.VISIBLE);
                // 从松开刷新状态退回下拉状态时箭头转回
                if (isBack) {
                    isBack = false;
                    mArrowImageView.startAnimation(mReverseAnimation);
                }
                mTipsTextView.setText(mContext.getResources().getString(R.string.pulldown_refresh));
                break;
            case REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                mProgressBar.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.GONE);
                mTipsTextView.setText(mContext.getResources().getString(R.string.refreshing));
                break;
            case DONE:
                headView.setPadding(0, -headContentHeight, 0, 0);
                mProgressBar.setVisibility(View.GONE);
                mArrowImageView.clearAnimation();
                mTipsTextView.setText(mContext.getResources().getString(R.string.pulldown_refresh));
                break;
        }
    }

    /**
     * Also receives the list's scroll events, since the list keeps its scroll listener for itself.
     */
    public interface OnRefreshListener extends AbsListView.OnScrollListener {
        public void onRefresh();

        public void onListViewTouch();
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Call when loading ends: the header hides again.
     */
    public void onRefreshComplete() {
        // Hides the header whatever the current state is.
        state = DONE;
        changeHeaderViewByState();
    }

    /**
     * False turns pulling off, e.g. when no older content is left.
     */
    public void setRefreshable(boolean refreshable) {
        this.isRefreshable = refreshable;
    }

    public void setHeadUpdatedText(String text) {
        mLastUpdatedTextView.setText(text);
    }

    public void setListViewAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Measures a view that has not been laid out: width from its layout params, height exact when
     * the params give a positive size, otherwise unconstrained so the view reports its natural
     * height. The header was inflated without a parent, so it falls back to full width and wrap
     * content.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
