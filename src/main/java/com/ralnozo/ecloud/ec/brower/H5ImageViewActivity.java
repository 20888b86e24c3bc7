/*
 * Pages through the image list from the intent with a ViewPager. Each page is an ImageView created
 * in instantiateItem and filled through ImageLoader, and onPageSelected keeps the "n/total" title
 * current.
 */
package com.ralnozo.ecloud.ec.brower;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 网页中的图片预览：H5IMGTAG 为图片列表（网址或本地路径），TAGCURRENT 为先显示的那一张；
 * 左右滑动翻页，标题显示“第几张/共几张”，点图片关闭。
 */
public class H5ImageViewActivity extends BaseActivity {
	public static final String TAG = "H5ImageViewActivity";
	public static final String H5IMGTAG = "h5_image_list";
	public static final String TAGCURRENT = "h5_image_current";

	private ArrayList<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h5_image_view);
		initHeader();
		hiddenFunctionButton();
		// Must be non-null, since the pager and title read its size.
		images = getIntent().getStringArrayListExtra(H5IMGTAG);
		String current = getIntent().getStringExtra(TAGCURRENT);

		ViewPager pager = (ViewPager) findViewById(R.id.h5_image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		// A null current or one not in the list gives 0; for [a, b, c] with current "b" the index
		// is 1 and the title "2/3".
		int index = current == null ? 0 : Math.max(0, images.indexOf(current));
		pager.setCurrentItem(index);
		// Called directly because selecting the initial page need not trigger onPageSelected.
		showPosition(index);
	}

	private void showPosition(int position) {
		setTopTitle((position + 1) + "/" + images.size());
	}

	/**
	 * 本地路径转成 file:// 网址，其余原样交给 ImageLoader
	 */
	private static String toUri(String image) {
		return image.contains("://") ? image : Uri.fromFile(new File(image)).toString();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(H5ImageViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(toUri(images.get(position)), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
