/*
 * Opens the row by scrolling its own content with scrollTo instead of moving child views, so
 * getScrollX() is the open amount, kept between 0 and the strip width. Each gesture is classified
 * once it passes the touch slop: vertical leaves the row untouched, horizontal then drags the
 * offset by the finger's X change since the previous event. On release the offset snaps to fully
 * open or fully shut. shrink, shrinkByFast and setHolderWidth change the offset from outside.
 */
package com.priderix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderix.android.R;

/**
 * 可左滑露出按钮的列表行：左边是内容（setContentView），右边是按钮区（置顶 top_holder、删除 delete_holder），
 * 按钮区宽度由 setHolderWidth 设置（dp，0 表示不能滑开）。
 * 触摸事件由 SlidingListView 转交 onRequireTouchEvent；滑动状态通过 OnSlideListener 回调：
 * 按下时 SLIDE_STATUS_START_SCROLL，松手后 SLIDE_STATUS_ON（已滑开）或 SLIDE_STATUS_OFF（已收起）。
 */
public class SlidingViewItem extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private FrameLayout mViewContent;
    private LinearLayout mHolder;
    private TextView mTopButton;
    /**
     * Strip width in pixels. It is also the upper bound that every drag and snap clamps
     * getScrollX() to.
     */
    private int mHolderWidth;
    private OnSlideListener mOnSlideListener;
    /**
     * X of the previous event, written at the end of every call to onRequireTouchEvent and used
     * for incremental drag deltas.
     */
    private float mLastX;
    private float mDownX;
    private float mDownY;
    /**
     * mSliding and mVertical exclude each other within a gesture. At most one becomes true on a
     * MOVE past the slop, and both reset on DOWN.
     */
    private boolean mSliding;
    private boolean mVertical;
    /**
     * Distance in pixels the finger must move before a direction is chosen.
     */
    private final int mTouchSlop;

    public SlidingViewItem(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mViewContent = new FrameLayout(context);
        // The screen width is only a starting value; onMeasure replaces it with the row's real
        // width.
        addView(mViewContent, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHolder = new LinearLayout(context);
        mHolder.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout topHolder = new LinearLayout(context);
        topHolder.setId(R.id.top_holder);
        topHolder.setGravity(Gravity.CENTER);
        topHolder.setBackgroundColor(0xFFC7C7CC);
        mTopButton = new TextView(context);
        mTopButton.setTextColor(Color.WHITE);
        mTopButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTopButton.setGravity(Gravity.CENTER);
        topHolder.addView(mTopButton);
        // Width 0 with weight 1 splits the strip evenly between the two buttons.
        mHolder.addView(topHolder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout deleteHolder = new LinearLayout(context);
        deleteHolder.setId(R.id.delete_holder);
        deleteHolder.setGravity(Gravity.CENTER);
        deleteHolder.setBackgroundColor(0xFFFF3B30);
        TextView deleteButton = new TextView(context);
        deleteButton.setText(context.getString(R.string.delete_lable));
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        deleteButton.setGravity(Gravity.CENTER);
        deleteHolder.addView(deleteButton);
        mHolder.addView(deleteHolder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // The strip starts at width 0. It lies past the row's right edge because the content
        // already fills the full row width.
        addView(mHolder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 内容区与本行同宽，按钮区在右侧屏幕外，滑动时露出
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewContent.getLayoutParams();
        // Skipped when the spec carries size 0, which keeps the previous content width.
        if (width > 0) {
            lp.width = width;
        }
        // Writing lp.width directly is enough here, since super.onMeasure measures the children
        // with it right after.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setContentView(View view) {
        // Any earlier content is removed first, so a reused row shows only the newest view.
        mViewContent.removeAllViews();
        mViewContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 按钮区宽度（dp）
     */
    public void setHolderWidth(int widthDp) {
        // Rounds dp to pixels. For example, 80 dp at density 3.0 gives 240.5, which becomes 240.
        mHolderWidth = (int) (widthDp * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHolder.getLayoutParams();
        lp.width = mHolderWidth;
        mHolder.setLayoutParams(lp);
        // Keeps the offset within the new strip. For example, a row open at 240 px that is set to
        // 60 dp at density 3 clamps to 180.
        if (getScrollX() > mHolderWidth) {
            scrollTo(mHolderWidth, 0);
        }
    }

    public void setButtonText(String text) {
        mTopButton.setText(text);
    }

    public String getButtonText() {
        return mTopButton.getText().toString();
    }

    /**
     * 收起
     */
    public void shrink() {
        // Only resets the offset and leaves mSliding as it is. Neither this method nor
        // shrinkByFast sends an OnSlideListener status.
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }

    /**
     * 立即收起（行被复用时）
     */
    public void shrinkByFast() {
        scrollTo(0, 0);
        // Also clears mSliding, so the next MOVE tests the direction again from the last DOWN
        // point instead of continuing an old drag.
        mSliding = false;
    }

    /**
     * 由列表转交的触摸事件。返回 true 表示正在横向滑动，列表不应再处理该事件。
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The direction is judged from this point, while mLastX, set at the end of the
                // call, drives the per-event drag.
                mDownX = x;
                mDownY = y;
                mSliding = false;
                mVertical = false;
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSliding && !mVertical) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    // Vertical wins ties and needs only more Y than X, but horizontal needs X to
                    // exceed twice Y. For example, with slop 24, dx 30 and dy 20 is neither, since
                    // 30 < 40, so the next MOVE tries again.
                    if (dy > mTouchSlop && dy > dx) {
                        mVertical = true;
                    } else if (mHolderWidth > 0 && dx > mTouchSlop && dx > dy * 2) {
                        mSliding = true;
                    }
                }
                if (mSliding) {
                    // Moving the finger left raises the offset. For example, offset 100 with
                    // mLastX 300 and x 280 gives 120 before clamping. Distance covered before
                    // sliding began is not applied, because mLastX follows the previous event
                    // rather than the DOWN point.
                    int newScrollX = getScrollX() - (int) (x - mLastX);
                    newScrollX = Math.max(0, Math.min(mHolderWidth, newScrollX));
                    scrollTo(newScrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasSliding = mSliding;
                mSliding = false;
                // Snaps open at half the strip or more. With a 240 px strip, 130 opens to 240 and
                // 110 closes to 0. A strip of width 0 always closes.
                int newScrollX = (mHolderWidth > 0 && getScrollX() >= mHolderWidth * 0.5f) ? mHolderWidth : 0;
                scrollTo(newScrollX, 0);
                // The listener hears the final state on every release, even a tap that never slid.
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                }
                mLastX = x;
                // Returns the flag from before the reset, so the list also swallows the UP that
                // ends a slide.
                return wasSliding;
        }
        mLastX = x;
        // False for DOWN and for moves before sliding starts, true once sliding has begun.
        return mSliding;
    }
}
