/*
 * First-run guide. It shows the PAGES images in a JazzyViewPager and reveals the start button only
 * on the last page. Tapping the button saves wel as true, opens LoginActivity and finishes.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.priderix.android.R;
import com.priderix.android.adapter.WelViewPagerAdapter;
import com.priderix.android.view.JazzyViewPager;

import java.util.ArrayList;

/**
 * 首次安装后的引导页，最后一页进入登录界面
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * The display order of the pages; its length defines which page is the last.
	 */
	private static final int[] PAGES = { R.drawable.wel_page1, R.drawable.wel_page2, R.drawable.wel_page3 };
	private Button bt_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		isNeedLogin = false;

		JazzyViewPager jvp = (JazzyViewPager) findViewById(R.id.wel_viewpager);
		bt_start = (Button) findViewById(R.id.wel_bt_start);

		ArrayList<View> views = new ArrayList<View>();
		for (int page : PAGES) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(page);
			views.add(iv);
		}
		jvp.setAdapter(new WelViewPagerAdapter(this, views, jvp));
		jvp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 只在最后一页显示“立即体验”
				bt_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// Hidden at start because onPageSelected does not fire for the first page.
		bt_start.setVisibility(View.GONE);
		bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 引导页只显示一次
				saveData("wel", true);
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				// Finishing keeps back from returning to the guide.
				finish();
			}
		});
	}
}
