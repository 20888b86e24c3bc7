/*
 * Extends ViewPager with timed paging, driven by a Handler bound to the looper of the thread that
 * builds the view. startAutoScroll posts a delayed message, and each delivery advances one page
 * and posts the next, so the loop runs until the flag is cleared on detach. Page-change animations
 * are slowed or sped up by using reflection to swap ViewPager's internal Scroller for one that
 * multiplies every duration by a factor.
 */
package com.ralnozo.ecloud.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval milliseconds once startAutoScroll is
 * called. After the last page it goes back to the first, with a slide when border animation is on.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int SCROLL_WHAT = 0;

    /**
     * Delay in milliseconds between page moves; a change applies from the next message posted.
     */
    private long interval = 1500;
    private boolean isBorderAnimation = true;
    private boolean isAutoScroll = false;
    private DurationScroller scroller;

    /**
     * Each handled message posts the next one, so at most one message is pending; the isAutoScroll
     * check ends the chain after detach.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_WHAT && isAutoScroll) {
                scrollOnce();
                sendScrollMessage();
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    /**
     * ViewPager keeps its page-change Scroller in the private field mScroller. It is replaced by
     * one whose duration can be stretched by setAutoScrollDurationFactor.
     */
    private void setScroller() {
        try {
            // If either reflective lookup fails, the exception is printed, scroller stays null,
            // and setAutoScrollDurationFactor then has no effect.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, hence get(null); reusing it keeps ViewPager's own easing
            // curve while only the duration changes.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage();
    }

    private void sendScrollMessage() {
        // Clearing pending messages first stops repeated startAutoScroll calls from running
        // several chains at once.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int totalCount;
        // With no adapter or only one page there is nothing to move to, but the handler still
        // re-posts and tries again after the next interval.
        if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
            return;
        }
        int nextItem = getCurrentItem() + 1;
        // Past the last page it wraps to 0, animated only when border animation is on; with 4
        // pages, item 3 goes to 0.
        if (nextItem >= totalCount) {
            setCurrentItem(0, isBorderAnimation);
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    public void setAutoScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.scrollFactor = scrollFactor;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After the view is reattached, auto-scrolling stays off until startAutoScroll is called
        // again.
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    private static class DurationScroller extends Scroller {
        private double scrollFactor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Every page-change duration is scaled: a factor of 2 turns a 600 ms scroll into 1200
            // ms, and the int cast drops any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
