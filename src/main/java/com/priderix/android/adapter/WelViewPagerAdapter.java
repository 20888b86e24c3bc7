/*
 * Pages a fixed list of views in a JazzyViewPager. instantiateItem adds the view at a position to
 * the container and records it in jvp under that position. destroyItem removes whatever view jvp
 * holds for that position. The page count is the number of views.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.priderix.android.activity.AdvertisementActivity;
import com.priderix.android.model.Advertisement;
import com.priderix.android.view.JazzyViewPager;
import com.priderix.android.view.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面的广告轮播图
 */

public class WelViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;
    private List<Advertisement> ADlist;
    private JazzyViewPager jvp;
    private Context mContext;

    public WelViewPagerAdapter(Context context, ArrayList<View> views, JazzyViewPager jvp) {
        this.views = views;
        this.jvp = jvp;

        this.mContext = context;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // When the page is wrapped in an OutlineContainer, the match is made against its first
        // child, which is the view instantiateItem returned.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == obj;
        } else {
            return view == obj;
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(jvp.findViewFromObject(position));
    }

    @Override
    public Object instantiateItem(View container, final int position) {

        ((ViewPager) container).addView(views.get(position), 0);
        jvp.setObjectForPosition(views.get(position), position);

        // Clicks are wired only when ADlist is set, and it must then have an entry for every view
        // position. Each page captures its own advertisement and passes it as the extra
        // "advertisement".
        if (ADlist != null) {
            final Advertisement advertisement = ADlist.get(position);

            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, AdvertisementActivity.class);
                    intent.putExtra("advertisement", advertisement);
                    mContext.startActivity(intent);

                }
            });
        }
        return views.get(position);
    }

}
