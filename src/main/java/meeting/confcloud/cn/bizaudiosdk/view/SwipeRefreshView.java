/*
 * Records the vertical drag in dispatchTouchEvent and watches the list's scroll position. Both the
 * list's scroll listener and the finger-up event ask canLoadMore, so a load can start when the
 * finger lifts or while a fling carries the list to its end. The found ListView, the two touch
 * positions and isLoading are shared by these paths. setLoading(false) also zeroes the positions,
 * so a stale drag cannot start another load.
 */
package meeting.confcloud.cn.bizaudiosdk.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新 + 上拉加载更多。子 View 须为 ListView：列表已到底、向上拖动超过 touchSlop、
 * 条目数不少于 itemCount、且不在刷新或加载中时，回调 onLoadMore 并进入加载状态，
 * 由调用方 setLoading(false) 结束。
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    private final int mScaledTouchSlop;
    private ListView mListView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private int mItemCount;
    private float mDownY;
    private float mUpY;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled to the screen density: an upward drag must reach this many pixels before it
        // counts as a pull.
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The list is looked up only once, on the first layout that has a ListView child. The
        // scroll listener set here replaces any listener a caller set on that list earlier,
        // because a ListView holds only one.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Runs on every scroll callback, so a list still moving after the
                            // finger lifts can start a load once its last row shows. It uses the
                            // drag distance of the finished gesture.
                            if (canLoadMore()) {
                                loadData();
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared unmasked, so a second finger's pointer-down or pointer-up matches
        // no case and leaves the positions alone.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // The end point is reset to the start, so a plain tap gives a drag of 0 and cannot
                // trigger loading.
                mUpY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mUpY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                mUpY = ev.getY();
                if (canLoadMore()) {
                    loadData();
                }
                break;
        }
        // Positions are recorded before the superclass sees the event, so the layout's own
        // pull-to-refresh handling still gets every event.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        if (mListView == null || mOnLoadMoreListener == null || isLoading || isRefreshing()) {
            return false;
        }
        ListAdapter adapter = mListView.getAdapter();
        // Example: with setItemCount(20) and 15 rows, loading is refused. mItemCount defaults to
        // 0, so without that call any non-null adapter passes this check.
        if (adapter == null || adapter.getCount() < mItemCount) {
            return false;
        }
        // The last row only needs to be visible. With 20 rows, the last visible position must be
        // 19.
        boolean atBottom = mListView.getLastVisiblePosition() == adapter.getCount() - 1;
        // Y grows downward, so a finger moving up gives a positive difference. Example: down at
        // 800 and up at 770 give 30, which passes with a slop of 24.
        boolean pulledUp = mDownY - mUpY >= mScaledTouchSlop;
        return atBottom && pulledUp;
    }

    private void loadData() {
        // The flag is set before the listener runs, so scroll callbacks during the load are
        // refused until the caller clears it.
        setLoading(true);
        mOnLoadMoreListener.onLoadMore();
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (!loading) {
            mDownY = 0;
            mUpY = 0;
        }
    }

    /**
     * 列表条目数达到 itemCount 才允许加载更多
     */
    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
