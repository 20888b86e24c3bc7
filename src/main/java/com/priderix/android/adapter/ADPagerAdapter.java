/*
 * Feeds a ViewPager with ad banner images that appear to repeat endlessly: the page count is
 * Integer.MAX_VALUE and each page index is wrapped onto the ad list with a modulo. Each page is a
 * new ImageView whose image is loaded from the ad's URL. Its touch listener detects taps and also
 * drives the shared Handler: it clears the handler's pending messages on touch-down and posts
 * message 0 two seconds after the finger lifts or the gesture is cancelled. A tap logs an
 * analytics event and then opens the ad link in HtmlViewActivity.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.view.ADModuleView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ADPagerAdapter extends PagerAdapter {
    public List<ADModuleView.ADModule> list;
    private Context context;
    private Handler handler;
    public String name;
    public ADPagerAdapter(Context context,
                          List<ADModuleView.ADModule> list,
                          Handler handler,String name) {
        this.handler = handler;
        this.context = context;
        this.list = list;
        this.name=name;
    }

    @Override
    public int getCount() {
        // The huge count lets the user keep swiping. The real ad for any page comes from position
        // % list.size() in instantiateItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = null;
        // With an empty list no view is created or added, and null is returned as the page object.
        if (list.size() > 0) {
            view = new ImageView(context);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            // Wraps the page index onto the list. For example, with 3 ads, position 7 gives 7 % 3
            // = 1, which is the second ad.
            final ADModuleView.ADModule adModule = list.get(position % list.size());
            final String imageUrl = adModule.image;
            ImageUtils.loadPathIcon("",imageUrl,view, -1);
            view.setOnTouchListener(new View.OnTouchListener() {
                private long downTime;
                private int downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every branch ends in returning true, so all events are consumed and taps are
                    // detected here rather than through a click listener.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // a short tap without much movement opens the ad link
                            if (System.currentTimeMillis() - downTime < 500
                                    && Math.abs(downX - event.getX()) < 30
                                    && !TextUtils.isEmpty(adModule.url)) {

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("ads_is","" + adModule.id);
                                MobclickAgent.onEvent(context, "home_banner_ads_click", map);

                                Intent intent = new Intent(context,
                                        HtmlViewActivity.class);
                                intent.putExtra("gotoURL", adModule.url);
                                intent.putExtra("isSendWX", true);
                                intent.putExtra("moduleName",""+name);
                                context.startActivity(intent);
                            }
                            // Runs whether or not the tap opened a link, so the delayed message is
                            // re-posted after every lift.
                            handler.sendEmptyMessageDelayed(0, 2000);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Passing null removes every pending callback and message on the
                            // handler while the finger is down.
                            handler.removeCallbacksAndMessages(null);
                            downX = (int) event.getX();
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            handler.sendEmptyMessageDelayed(0, 2000);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
