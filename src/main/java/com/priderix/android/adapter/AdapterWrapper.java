/*
 * Wraps another RecyclerView adapter and appends one footer row that shows a loading progress bar
 * and text. In linear mode the footer directly follows the inner items. In grid mode, invisible
 * padding cells are added first so that the footer starts on a new row. Creation, binding and view
 * types are delegated to the inner adapter for every position except the last one, which uses a
 * single cached footer holder while the footer is shown.
 */
package com.priderix.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priderix.android.R;

/**
 * Adapter包装类
 */
public class AdapterWrapper extends RecyclerView.Adapter {
    public static final int ADAPTER_TYPE_GRID = 2;
    public static final int ADAPTER_TYPE_LINEAR = 1;
    /**
     * Must differ from every view type the inner adapter returns, because this value is always
     * routed to the footer holder.
     */
    private static final int ITEM_TYPE_LOAD = Integer.MAX_VALUE >> 1;// 加载进度view类型
    private RecyclerView.Adapter mAdapter;
    private boolean mShowLoadItem = true;// 是否显示进度view
    private int mAdapterType = ADAPTER_TYPE_LINEAR;
    /**
     * Created on the first request for the footer type and reused after that. setLoadItemState
     * relies on it already existing.
     */
    private WrapperHolder mWrapperHolder;

    private RotateAnimation rotateAnimation;
    private int mSpanCount;// 网格布局列数

    public AdapterWrapper(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 设置Adapter的展示类型
     */
    public void setAdapterType(int type) {
        // Only stores the type. No refresh is triggered here, even though the item count may
        // change.
        if (mAdapterType != type) {
            mAdapterType = type;
        }
    }

    /**
     * 设置网格布局的列数
     */
    public void setSpanCount(int count) {
        // Serves as the divisor in getItemCount's grid branch, so it must be positive before grid
        // mode is used with the footer shown.
        if (count != mSpanCount) {
            mSpanCount = count;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_LOAD) {
            if (mWrapperHolder == null) {
                mWrapperHolder = new WrapperHolder(View.inflate(parent.getContext(), R.layout.layout_footer_work_ring, null));
            }
            holder = mWrapperHolder;
        } else {
            holder = mAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position is skipped, so its holder is never bound by this method.
        if (!mShowLoadItem || position != getItemCount() - 1) {// 正常类型的view
            // 网格布局时补位的空白项不显示
            if (position < mAdapter.getItemCount()) {
                holder.itemView.setVisibility(View.VISIBLE);
                mAdapter.onBindViewHolder(holder, position);
            } else {
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // 返回总数加一为了让动画状态显示在最后
        int itemCount;
        if (mAdapterType == ADAPTER_TYPE_LINEAR) {// 线性布局
            itemCount = mShowLoadItem ? mAdapter.getItemCount() + 1 : mAdapter
                    .getItemCount();
        } else {// 网格布局
            if (!mShowLoadItem) {
                itemCount = mAdapter.getItemCount();
            } else {
                // Example: 7 items in 3 columns give mod 1, so the count is 7 + 1 + 2 = 10.
                // Positions 7 and 8 are blank cells and position 9 is the footer. With 6 items,
                // mod is 0 and the count is 7.
                int mod = mAdapter.getItemCount() % mSpanCount;
                itemCount = (mod == 0) ? mAdapter.getItemCount() + 1
                        : mAdapter.getItemCount() + 1 + (mSpanCount - mod);
            }
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // In grid mode, padding cells take whatever type the inner adapter returns for their
        // position past its own count.
        return mShowLoadItem && (position == getItemCount() - 1) ? ITEM_TYPE_LOAD
                : mAdapter.getItemViewType(position);
    }

    /**
     * 设置Load View的可见性
     */
    public void setLoadItemVisibility(boolean isShow) {
        if (mShowLoadItem != isShow) {
            mShowLoadItem = isShow;
            // Refreshes only on a real change, because the count gains or loses the footer and any
            // padding cells.
            notifyDataSetChanged();
        }
    }

    /**
     * 设置Load View是否显示加载状态
     */
    public void setLoadItemState(boolean isLoading) {
        // Requires that onCreateViewHolder has already created the footer holder.
        if (mWrapperHolder.mLoadPb != null) {
            if (isLoading) {
                mWrapperHolder.setLoadPbVisibility(true);
            } else {
                mWrapperHolder.setLoadPbVisibility(false);

            }
        }
    }

    /**
     * 用于展示动画状态的View
     */
    class WrapperHolder extends RecyclerView.ViewHolder {
        ProgressBar mLoadPb;
        TextView mLoadTv;

        WrapperHolder(View itemView) {
            super(itemView);
            mLoadPb = (ProgressBar) itemView
                    .findViewById(R.id.item_load_pb_work_ring);
            mLoadTv = (TextView) itemView
                    .findViewById(R.id.item_load_tv_work_ring);
        }

        public void setLoadPbVisibility(boolean show) {
            // The progress bar and the text are always shown or hidden together.
            mLoadPb.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoadTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
