package com.priderix.android.utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.priderix.android.adapter.AdapterWrapper;

/**
 * Load more on scrolling to the end: when the list comes to rest with the footer row of the
 * AdapterWrapper in view, the footer shows its progress and the listener loads; the caller ends
 * it with setLoadMoreFinish.
 */
public class SwipeToLoadHelper {

    public interface LoadMoreListener {
        void onLoad();
    }

    public boolean mLoading = false;
    private AdapterWrapper mAdapterWrapper;
    private LoadMoreListener mListener;

    public SwipeToLoadHelper(RecyclerView recyclerView, AdapterWrapper adapterWrapper) {
        mAdapterWrapper = adapterWrapper;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || mLoading || mListener == null) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager.findLastVisibleItemPosition() == mAdapterWrapper.getItemCount() - 1) {
                    mLoading = true;
                    mAdapterWrapper.setLoadItemState(true);
                    mListener.onLoad();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    public void setLoadMoreFinish() {
        mLoading = false;
        mAdapterWrapper.setLoadItemState(false);
    }
}
