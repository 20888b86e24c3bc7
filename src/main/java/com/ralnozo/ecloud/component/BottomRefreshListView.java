/*
 * A ListView with a tap-to-load-more footer at its bottom. At construction it inflates the footer,
 * keeps its views and adds it as a footer that cannot be selected. Tapping the footer shows the
 * progress bar, changes the tip to the loading string and calls the listener's onLoadMore. The
 * caller ends that cycle with onRefreshComplete, which hides the progress bar and restores the
 * "more" prompt. At any time the caller can also hide or show the footer's loading area or set its
 * last-updated text, and two rotate animations are built once at construction.
 */
package com.ralnozo.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class BottomRefreshListView extends ListView {
    private Context mContext;
    private RotateAnimation mAnimation;
    private RotateAnimation mReverseAnimation;
    private LayoutInflater mInflater;
    private TextView mFootTipsTextview;                        // 提示,最后更新
    private TextView mFootLastUpdatedTextView;
    private ProgressBar mFootProgressBar;                    // 刷新进度条
    private RelativeLayout loadingLayout;
    /**
     * Set through setonRefreshListener and called directly from the footer's click handler, so it
     * has to be set before the footer can be tapped.
     */
    private OnRefreshListener refreshListener;

    private LinearLayout footView;                            // 上拉,加载更多

    public BottomRefreshListView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public BottomRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);

        initFootView();

        // 初始化动画效果
        initAnimation();

    }
    /**
     * 初始化底部加载栏
     */
    private void initFootView() {

        // The footer is inflated with no parent, so its root layout params are not resolved here;
        // addFooterView below attaches it to the list.
        footView = (LinearLayout) mInflater.inflate(R.layout.pullrefresh_footer, null);
        mFootTipsTextview = (TextView) footView.findViewById(R.id.foot_tipsTextView);
        mFootLastUpdatedTextView = (TextView) footView.findViewById(R.id.foot_updatedTextView);
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
        loadingLayout= (RelativeLayout) footView.findViewById(R.id.loadingLayout);
        // Passing false for isSelectable keeps the footer out of item selection, while the click
        // listener set next still receives taps on it.
        addFooterView(footView, null, false);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state is shown before the callback, so a listener that finishes at
                // once and calls onRefreshComplete leaves the footer in its "more" state.
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTipsTextview.setText(mContext.getResources().getString(R.string.loading));
              refreshListener.onLoadMore();
            }
        });

    }

    /**
     * 初始化旋转动画
     */
    private void initAnimation() {
        // Turns from 0 to -180 degrees about the view's centre in 250 ms, and fill-after holds the
        // final angle; mReverseAnimation turns back from -180 to 0 in 200 ms.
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
    }

    /**
     * Ends a load-more cycle started by a footer tap by hiding the progress bar and putting back
     * the "more" prompt.
     */
    public void onRefreshComplete() {
        mFootProgressBar.setVisibility(View.GONE);
        mFootTipsTextview.setText(mContext.getResources().getString(R.string.more));
    }

    public interface OnRefreshListener {
        public void onLoadMore();
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置最后刷新时间
     *
     * @param text
     */
    public void setFootUpdatedText(String text) {
        mFootLastUpdatedTextView.setText(text);
    }

    /**
     * Only loadingLayout inside the footer is hidden, so the footer stays attached and can still
     * be tapped.
     */
    public void removeFootView(){
        loadingLayout.setVisibility(GONE);
    }
    public void showFootView(){
        loadingLayout.setVisibility(VISIBLE);
    }

    public void setListViewAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

}
