/*
 * Shows the image gallery plugin layout with no other logic and reports its TAG through getTAG.
 */
package com.ralnozo.ecloud.im.activity;

import android.os.Bundle;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

public class ImageGalleryActivity extends BaseActivity {

	public static final String TAG = "ImageGalleryActivity";

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_plugin);
	}

}
