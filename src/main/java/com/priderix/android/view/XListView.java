/*
 * Tracks each drag in onTouchEvent by raw Y and applies it to one of two ends: the header's inner
 * container grows in height, or the footer gains bottom padding, each by the finger's movement
 * divided by 1.8. mPullRefreshing and mPullLoading mark a request in flight. While one is set,
 * drags stop resizing that end and no second request starts, until stopRefresh or stopLoadMore
 * clears it. The header is added in the constructor and the footer on the first setAdapter, and
 * onScroll records the item total used to tell when the last row is visible. Every touch event
 * still reaches ListView afterwards, so normal scrolling goes on during a pull.
 */
package com.priderix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priderix.android.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部（位置 0）在下拉超过刷新高度并松手后进入刷新状态并回调 onRefresh，stopRefresh 收起；
 * 底部在列表到底后上拉超过一定距离松手、或点击底部时回调 onLoadMore，stopLoadMore 复位。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag resistance: the header or footer moves 1 px for every 1.8 px of finger travel.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Footer padding, in pixels, that a release must exceed to load more. It is not scaled by
     * density.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * Shared by header and footer: normal, ready to trigger on release, and request in progress.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Raw screen Y of the previous touch event. -1 means no gesture is being tracked.
     */
    private float mLastY = -1;
    protected IXListViewListener mListViewListener;

    private LinearLayout mHeaderContainer;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Full header height in pixels (60 dp). It is also the pull height a release must exceed to
     * start a refresh.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Bottom padding added to the footer by the current upward pull, in pixels. It is 0 when idle.
     */
    private int mFooterPull;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;

    /**
     * Count from the last onScroll, including the header and footer rows. A footer pull needs the
     * last visible position to equal this count minus one.
     */
    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The list is its own scroll listener so that onScroll keeps mTotalItemCount current. A
        // later setOnScrollListener call replaces it, and the count then stops updating.
        super.setOnScrollListener(this);
        mHeaderViewHeight = dp(60);

        // 头部：外层高度随下拉变化，内容贴底
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        // Starts at height 0, so the header row takes no space until it is pulled.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setIndeterminate(true);
        mHeaderProgress.setVisibility(View.GONE);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        pbParams.rightMargin = dp(8);
        content.addView(mHeaderProgress, pbParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderHint.setText(context.getString(R.string.xlistview_header_hint_normal));
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
        content.addView(texts);
        mHeaderContent = content;
        // The content keeps its fixed full height even when the container is shorter. With BOTTOM
        // gravity, only its lower part shows during a short pull.
        mHeaderContainer.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
        addHeaderView(header);

        // 底部：隐藏时只隐藏内容，外层高度随之为 0
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setMinimumHeight(dp(48));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setIndeterminate(true);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mFooterHint = new TextView(context);
        mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterHint.setPadding(dp(8), 0, 0, 0);
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setFooterState(STATE_NORMAL);
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，且在设置 adapter 之前
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // ListView on older Android versions rejects footers added after setAdapter, which is
            // why the footer must go in before the adapter.
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the hint but keeps the content's size. With the container forced to
        // height 0, the header takes no space anyway.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * 是否可以上拉加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
            mFooterContent.setVisibility(View.GONE);
            mFooterContent.setOnClickListener(null);
            mFooterContent.setClickable(false);
        } else {
            setFooterState(STATE_NORMAL);
            mFooterContent.setVisibility(View.VISIBLE);
            // A tap on the footer goes through startLoadMore, so it obeys the same in-flight guard
            // as a pull.
            mFooterContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 显示上次刷新的时间
     */
    public void setRefreshTime(String time) {
        // The time string is appended unchanged to the localized prefix.
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    /**
     * 不经手势，直接进入刷新状态并回调 onRefresh（正在刷新时不重复）
     */
    public void autoRefresh() {
        if (!mEnablePullRefresh || mPullRefreshing) {
            return;
        }
        // Jumps to the top so the opened header is on screen.
        setSelection(0);
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        // Opens the header to full height without any drag. It stays open until stopRefresh.
        setHeaderHeight(mHeaderViewHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    /**
     * 刷新成功：头部显示成功提示，随后由 stopRefresh 收起
     */
    public void refreshSuccess() {
        // Only changes the header's look. mPullRefreshing stays set, so pulls on the header are
        // still ignored until stopRefresh.
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint.setText(getContext().getString(R.string.xlistview_success));
    }

    /**
     * 刷新失败：头部显示失败提示，随后由 stopRefresh 收起
     */
    public void refreshFailed() {
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint.setText(getContext().getString(R.string.xlistview_failure));
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        // Closes the header and resets its hint even if no refresh was running.
        setHeaderHeight(0);
        setHeaderState(STATE_NORMAL);
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        // Clears any leftover pull padding as well as the loading state, so the footer returns to
        // its resting size.
        mFooterPull = 0;
        mFooterView.setPadding(0, 0, 0, 0);
        setFooterState(STATE_NORMAL);
    }

    private void startLoadMore() {
        // Ignored when load-more is disabled or already running, so taps and pulls cannot start
        // two loads at once.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // A negative height would be read as MATCH_PARENT (-1) or WRAP_CONTENT (-2), so it is
        // clamped to 0.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        // Reads the layout-param height rather than the measured one, so it reflects the last
        // value set right away.
        return mHeaderContainer.getLayoutParams().height;
    }

    /**
     * Any unknown state falls through to the normal look.
     */
    private void setHeaderState(int state) {
        switch (state) {
            case STATE_LOADING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderHint.setText(getContext().getString(R.string.xlistview_header_hint_loading));
                break;
            case STATE_READY:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderHint.setText(getContext().getString(R.string.xlistview_header_hint_ready));
                break;
            default:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderHint.setText(getContext().getString(R.string.xlistview_header_hint_normal));
                break;
        }
    }

    private void setFooterState(int state) {
        switch (state) {
            case STATE_LOADING:
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterHint.setText(getContext().getString(R.string.xlistview_footer_hint_loading));
                break;
            case STATE_READY:
                mFooterProgress.setVisibility(View.GONE);
                mFooterHint.setText(getContext().getString(R.string.xlistview_footer_hint_ready));
                break;
            default:
                mFooterProgress.setVisibility(View.GONE);
                mFooterHint.setText(getContext().getString(R.string.xlistview_footer_hint_normal));
                break;
        }
    }

    private void updateHeaderHeight(float delta) {
        // The delta is truncated toward zero before it is added. For example, height 40 with a
        // delta of 12.7 becomes 52, and moves under 1 px add nothing.
        setHeaderHeight((int) delta + getHeaderHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // Shows ready only when taller than the full height. At 60 dp and density 2 (120 px),
            // 121 px shows ready and 120 px does not.
            setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps position 0, the header, at the top of the list while it changes height.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        // While a refresh runs, the header settles at full height; otherwise it closes.
        setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
    }

    private void updateFooterPull(float delta) {
        // Floored at 0, so pushing back down only removes padding and never makes it negative.
        mFooterPull = Math.max(0, mFooterPull + (int) delta);
        mFooterView.setPadding(0, 0, 0, mFooterPull);
        if (!mPullLoading) {
            // For example, 51 px of padding shows ready and 50 px does not. While loading, the
            // loading look is kept.
            setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was recorded since the last release, the first event seen starts tracking, so
        // the next delta is not taken from the old -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes priority. It grows while the first row is at the top and the
                // finger moves down, and once open it follows the finger either way until it is
                // back to 0.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // For example, 18 px of finger travel changes the header by 10 px.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // Applies only when the footer row is the last one visible and the finger
                    // moves up, or when padding is already present. Negating deltaY turns an
                    // upward move into growth; for example, 90 px up adds 50 px.
                    updateFooterPull(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A release with the header above full height starts a refresh. The header then
                // settles at full height through resetHeaderHeight, because mPullRefreshing is
                // already set.
                if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing
                        && getHeaderHeight() > mHeaderViewHeight) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    resetHeaderHeight();
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else {
                    resetHeaderHeight();
                }
                // Needs strictly more than 50 px of padding. startLoadMore still checks the
                // enabled and in-flight flags itself.
                if (mFooterPull > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                // Padding is cleared at once on release, whether or not a load started.
                mFooterPull = 0;
                mFooterView.setPadding(0, 0, 0, 0);
                break;
        }
        // Every event is passed on, so the list scrolls normally alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Includes the header and footer rows. For example, 10 data rows give a total of 12, with
        // the footer at position 11.
        mTotalItemCount = totalItemCount;
    }

    protected int dp(float value) {
        // Rounds to the nearest pixel. For example, 24 dp at density 1.5 gives 36.5, which becomes
        // 36.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
