/*
 * Builds a home-page banner: a grey 10dp strip that can be hidden, then a ViewPager two fifths of
 * the screen width tall, with a row of page dots laid over its bottom edge. setUI takes the ad
 * list from the entity, installs a new ADPagerAdapter, jumps to a page near the middle of the int
 * range and starts the timer. The handler and the lifecycle callbacks share the list and the
 * pager. Each timer message moves one page forward and schedules the next one. The page-change
 * listener repaints the dots, and detaching from the window drops every pending message.
 */
package com.priderix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priderix.android.R;
import com.priderix.android.adapter.ADPagerAdapter;
import com.priderix.android.model.HomeModuleEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播模块：entity.homeList.adModule 的图片在 ViewPager 中每 3 秒自动翻页，点击由 ADPagerAdapter 打开链接。
 * 消息 0 表示翻到下一页（ADPagerAdapter 按下时清空、松手 2 秒后再发），多于一张时才轮播。
 */
public class ADModuleView extends RelativeLayout {

    private static final int WHAT_NEXT = 0;
    private static final long INTERVAL = 3000;

    private Context mContext;
    private List<ADModule> list = new ArrayList<ADModule>();
    private View view_interval;
    private ViewPager pager;
    private LinearLayout ll_dots;
    private ADPagerAdapter adapter;

    /**
     * Keeps at most one WHAT_NEXT message queued. Each one advances the pager by a single page and
     * then reposts itself after INTERVAL, so pages turn every 3 seconds while the view is
     * attached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_NEXT && list.size() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                // Clears any other queued WHAT_NEXT first, so an extra one posted in the meantime
                // cannot double the turning speed.
                removeMessages(WHAT_NEXT);
                sendEmptyMessageDelayed(WHAT_NEXT, INTERVAL);
            }
        }
    };

    public ADModuleView(Context context, HomeModuleEntity entity, boolean isInterval) {
        super(context);
        mContext = context;
        init();
        setUI(entity, isInterval);
    }

    private void init() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);

        view_interval = new View(mContext);
        view_interval.setBackgroundColor(0xFFEEEEEE);
        root.addView(view_interval, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(10)));

        RelativeLayout frame = new RelativeLayout(mContext);
        pager = new ViewPager(mContext);
        // 宽高比 5:2
        int height = mContext.getResources().getDisplayMetrics().widthPixels * 2 / 5;
        // On a 1080 px wide screen, both the pager and the frame holding it are 432 px tall. The
        // dots row is aligned to the frame's bottom with a 6dp margin, so it is drawn on top of
        // the images.
        frame.addView(pager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ll_dots = new LinearLayout(mContext);
        ll_dots.setOrientation(LinearLayout.HORIZONTAL);
        ll_dots.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams dotsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotsParams.bottomMargin = dip2px(6);
        frame.addView(ll_dots, dotsParams);
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        addView(root, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Every page change highlights the dot for that page, whether it comes from a swipe, the
        // timer or setUI.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setDots(position);
            }
        });
    }

    /**
     * 广告列表变化时重建轮播；isInterval 控制顶部间隔条
     */
    public void setUI(HomeModuleEntity entity, boolean isInterval) {
        // The strip's visibility is applied before the early return, so a repeated call with the
        // same ads can still show or hide it.
        view_interval.setVisibility(isInterval ? View.VISIBLE : View.GONE);
        // List.equals compares element by element, and ADModule does not override equals. The
        // carousel is therefore kept only when the new list holds the very same ADModule objects
        // in the same order; a list of new objects rebuilds it.
        if (adapter != null && list.equals(entity.homeList.adModule)) {
            return;
        }
        list = entity.homeList.adModule;
        // Stops the old timer before the adapter is swapped, so it cannot turn a page of the new
        // list. The timer is restarted below only when there are two or more ads.
        handler.removeMessages(WHAT_NEXT);
        adapter = new ADPagerAdapter(mContext, list, handler, entity.name);
        pager.setAdapter(adapter);
        initDots();
        if (list.size() > 0) {
            // 从中间开始，两个方向都能滑
            int middle = Integer.MAX_VALUE / 2;
            // Integer.MAX_VALUE / 2 is 1073741823. With 4 ads the remainder is 3, so the start
            // page is 1073741820, a multiple of the list size, and setDots lights dot 0 because
            // 1073741820 % 4 is 0.
            pager.setCurrentItem(middle - middle % list.size(), false);
            setDots(pager.getCurrentItem());
        }
        if (list.size() > 1) {
            handler.sendEmptyMessageDelayed(WHAT_NEXT, INTERVAL);
        }
    }

    private void initDots() {
        ll_dots.removeAllViews();
        // No dots are drawn for zero or one ad, which is also when the timer stays off.
        if (list.size() <= 1) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ImageView dot = new ImageView(mContext);
            dot.setImageResource(R.drawable.dots_normal_quick);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(8), dip2px(8));
            params.setMargins(dip2px(4), 0, dip2px(4), 0);
            ll_dots.addView(dot, params);
        }
    }

    private void setDots(int position) {
        int count = ll_dots.getChildCount();
        // There is nothing to highlight when initDots added no dots.
        if (count == 0) {
            return;
        }
        // Maps the huge pager position back to an ad index; for example, position 1073741821 with
        // 4 dots gives dot 1.
        int current = position % count;
        for (int i = 0; i < count; i++) {
            ((ImageView) ll_dots.getChildAt(i)).setImageResource(i == current ? R.drawable.dots_focuse_quick : R.drawable.dots_normal_quick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the 3-second countdown from the moment of attaching. The message sent by setUI
        // in the constructor is replaced here rather than added to.
        handler.removeMessages(WHAT_NEXT);
        if (list.size() > 1) {
            handler.sendEmptyMessageDelayed(WHAT_NEXT, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every message and posted runnable of this handler, so the carousel
        // stops turning while the view is detached.
        handler.removeCallbacksAndMessages(null);
    }

    private int dip2px(float dpValue) {
        // Adds 0.5 before truncating to round to the nearest pixel: 6dp at density 2.75 is 16.5,
        // plus 0.5 gives 17.
        return (int) (dpValue * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 广告：图片地址、点击打开的链接
     */
    public static class ADModule implements Serializable {
        public String id;
        public String image;
        public String url;
    }
}
