/*
 * Shows one Advertisement handed over in the "advertisement" extra. The caller must supply that
 * extra, because it is dereferenced without a null check. Only the header, the image view and its
 * click handler are set up, and nothing is reloaded later.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.priderix.android.R;
import com.priderix.android.model.Advertisement;
import com.priderix.android.utility.ImageUtils;

/**
 * 引导页上的广告：标题为广告备注，显示广告图，点击图片打开广告的网页
 */
public class AdvertisementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		isNeedLogin = false;

		final Advertisement advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");
		setHeadTitle(advertisement.memo);
		setHeadBackBtn();

		ImageView iv_ad = (ImageView) findViewById(R.id.advertisement_iv);
		ImageUtils.loadImage(advertisement.picture, iv_ad, -1);
		iv_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 没有跳转地址的广告只显示图片
				if (!TextUtils.isEmpty(advertisement.jump_url)) {
					// HtmlViewActivity takes the link under "gotoURL" and the page title under
					// "moduleName", the same keys CaptureActivity uses.
					Intent intent = new Intent(AdvertisementActivity.this, HtmlViewActivity.class);
					intent.putExtra("gotoURL", advertisement.jump_url);
					intent.putExtra("moduleName", advertisement.memo);
					startActivity(intent);
				}
			}
		});
	}
}
