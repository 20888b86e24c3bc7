/*
 * Presents the quick modules as swipeable pages with a dot indicator. init and setUI split the
 * entity's id list into QuickFragmentView pages of ten and publish the ids in
 * GlobalPamas.quick_ids for those pages to read. The pages go to a ViewPager through
 * MyFragmentPagerAdapter, which uses the supplied FragmentManager. currIndex tracks the selected
 * page: the page listener updates it, and it decides which dot setDots highlights.
 */
package com.priderix.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.R;
import com.priderix.android.adapter.MyFragmentPagerAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.HomeModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项卡流程首页qucik
 * 
 */
public class QuickView extends RelativeLayout {
	private boolean isInterval = true;
	private List<String> ids = new ArrayList<String>();
	public ViewPager pager;
	private MyFragmentPagerAdapter mPagerAdapter;
	private LinearLayout ll_dots;
	private ArrayList<ImageView> dotsList;
	private RelativeLayout rl;
	private HomeModuleEntity entity;
	private ArrayList<Fragment> fragmentsList = new ArrayList<>();
	private View view_interval;
	private Context mContext;
	/**
	 * The fragment manager used by the pager adapter; only the four-argument constructor sets it.
	 */
	private FragmentManager fm;
	
	/**
	 * init returns at once while entity is null, so this constructor inflates no layout.
	 */
	public QuickView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public QuickView(Context context,FragmentManager fm,HomeModuleEntity entity,boolean isInterval) {
		super(context);
		mContext = context;
		this.fm = fm;
		this.isInterval = isInterval;
		this.entity = entity;
		init();
	}

	public QuickView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}


	public void notifyDataSetChanged(List<Desktop> list){
	}
	private int currIndex = 0;
	/**
	 * Rebuilds the pages for the new ids through message 301, while the separator visibility is
	 * applied immediately.
	 */
	public void setUI(HomeModuleEntity entity,boolean isInterval){
		ids = entity.homeList.ids;
		//用于区分创建的时候是否需要刷新
		GlobalPamas.quick_ids = entity.homeList.ids;
		if(isInterval){
			view_interval.setVisibility(View.VISIBLE);
		}else{
			view_interval.setVisibility(View.GONE);
		}
		handler.sendEmptyMessage(301);
	}
	    
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 301:
				int size = ids.size();
				// More than nine ids give size/10 + 1 pages, with only the last marked final. For
				// example, 25 ids give pages 0, 1 and 2, showing ids 0-9, 10-19, and 20-24 plus
				// the more cell. Exactly ten ids give a second page that holds only the more cell.
				int p = size / 10;
				if(size > 9){
					fragmentsList.clear();
					for (int i = 0; i <= p; i++) {
						if(i == p){
							QuickFragmentView qf = new QuickFragmentView(i, ids,true);
							fragmentsList.add(qf);
						}else{
							QuickFragmentView qf = new QuickFragmentView(i, ids,false);
							fragmentsList.add(qf);
						}
					}
				}else{
					fragmentsList.clear();
					QuickFragmentView qf = new QuickFragmentView(0, ids,true);
					fragmentsList.add(qf);
				}
				// Each rebuild creates a new adapter, replacing the old pages.
				mPagerAdapter = new MyFragmentPagerAdapter(fm, fragmentsList);
				pager.setAdapter(mPagerAdapter);
				// The selected page survives a rebuild unless there is a single page or
				// GlobalPamas.quick_reset is set. The flag is cleared once used.
				if(p < 1){
					//只有一页
					currIndex = 0;
				}
				if(GlobalPamas.quick_reset){
					GlobalPamas.quick_reset = false;
					currIndex = 0;
				}
				// Dots are recreated to match the new page count before the page is set, then
				// setDots moves focus to currIndex.
				initDots();
				pager.setCurrentItem(currIndex);
				setDots();
				break;
			}
		}
	};
	
	private long preClickTime = 0;
	protected final boolean isDoubleClick() {
		long curTime = System.currentTimeMillis();
		if (curTime - preClickTime < 800) {
			return true;
		}
		preClickTime = curTime;
		return false;
	}
	
	private void init(){
		if(entity == null){
			return;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// The height fits two rows of square cells a fifth of the screen wide. For example, 1080
		// px gives 216 * 2 = 432, and the pager gets 20 px more, 452.
		int height = width / 5 * 2;
		LayoutInflater.from(mContext).inflate(R.layout.layout_module_quick, this);
		view_interval = findViewById(R.id.view_interval);
		if(isInterval){
			view_interval.setVisibility(View.VISIBLE);
		}else{
			view_interval.setVisibility(View.GONE);
		}
		// Uses the same paging as message 301, run once at construction.
		ids = entity.homeList.ids;
		//用于区分创建的时候是否需要刷新
		GlobalPamas.quick_ids = entity.homeList.ids;
		int size = ids.size();
		int p = size / 10;
		if(size > 9){
			fragmentsList.clear();
			for (int i = 0; i <= p; i++) {
				if(i == p){
					QuickFragmentView qf = new QuickFragmentView(i, ids,true);
					fragmentsList.add(qf);
				}else{
					QuickFragmentView qf = new QuickFragmentView(i, ids,false);
					fragmentsList.add(qf);
				}
			}
		}else{
			fragmentsList.clear();
			QuickFragmentView qf = new QuickFragmentView(0, ids,true);
			fragmentsList.add(qf);
		}
		
		pager =  (ViewPager) findViewById(R.id.pager_quick);
		LayoutParams layoutParams = (LayoutParams) pager.getLayoutParams();
		layoutParams.height = height + 20;
		pager.setLayoutParams(layoutParams);
		mPagerAdapter = new MyFragmentPagerAdapter(fm, fragmentsList);
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageSelected(int position) {
				// Keeps currIndex in step with swipes so a later rebuild can restore the page.
				currIndex = position;
				setDots();
			}
		});
		
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		initDots();
	}
	/**
	 * The modulo keeps the focused dot within the page count; currIndex 4 with 3 pages focuses dot
	 * 1. initDots must already have built one dot per fragment.
	 */
	public void setDots() {
		for (int i = 0; i < fragmentsList.size(); i++) {
			if(i == currIndex % fragmentsList.size()){
				dotsList.get(i)
						.setImageDrawable(
								getResources().getDrawable(
										R.drawable.dots_focuse_quick));
				
			}else{
				dotsList.get(i)
				.setImageDrawable(
						getResources().getDrawable(
								R.drawable.dots_normal_quick));
			}
		}
	}
	/**
	 * Replaces all dots with one ImageView per page, with the first shown as focused. Each dot is
	 * 28 by 18 pixels with 5 dp side margins.
	 */
	private void initDots(){
		dotsList = new ArrayList<ImageView>();
		dotsList.clear();
		ll_dots.removeAllViews();
		for (int i = 0; i < fragmentsList.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			Drawable drawable;
			if (i == 0) {
				drawable = getResources().getDrawable(
						R.drawable.dots_focuse_quick);
			} else {
				drawable = getResources().getDrawable(
						R.drawable.dots_normal_quick);
			}
			imageView.setImageDrawable(drawable);
			imageView.setPadding(5, 0, 5, 0);
			LayoutParams params = new LayoutParams(28, 18);
			params.setMargins(dip2px(mContext, 5), 0,
					dip2px(mContext, 5), 0);
			ll_dots.addView(imageView, params);
			dotsList.add(imageView);
		}
	}
	/**
	 * Rounds to the nearest pixel. For example, 5 dp at density 2.75 is 13.75 + 0.5 = 14.25, which
	 * truncates to 14.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
