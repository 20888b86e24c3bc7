/*
 * Displays the image file whose path arrives in the IMAGE_SOURCE_SOURCE extra, decoded at screen
 * size and rotated by the angle read from the file. A placeholder and a toast are shown when the
 * path is missing or decoding fails. When IMAGE_SOURCE_TAG is 1, the title's right button is shown
 * and call() forwards the same path to ForwardActivity.
 */
package com.ralnozo.ecloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralnozo.ecloud.im.activity.ForwardActivity;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.io.File;

/**
 * Shows one picture file. Opened with IMAGE_SOURCE_TAG 1 (from the forward menu) the title button
 * forwards the picture.
 */
public class ImageViewActivity extends BaseActivity {

	public static final String TAG = "ImageViewActivity";

	public static final String IMAGE_SOURCE_TYPE = "image_source_type";
	public static final String IMAGE_SOURCE_SOURCE = "image_source_source";
	public static final String IMAGE_SOURCE_ID = "image_source_id";
	public static final String IMAGE_SOURCE_TAG = "image_source_tag";

	// IMAGE_SOURCE_TYPE: the source is a local file path
	public static final int IMAGE_SOURCE_FILE = 1;

	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		// Any other value hides the button, including a missing extra, which defaults to 0.
		if (getIntent().getIntExtra(IMAGE_SOURCE_TAG, 0) == 1) {
			setTitleRightButtonSrc(R.drawable.title_btn_forward);
		} else {
			hiddenFunctionButton();
		}
		path = getIntent().getStringExtra(IMAGE_SOURCE_SOURCE);

		ImageView imageView = (ImageView) findViewById(R.id.image_view);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A null path skips decoding and goes straight to the placeholder branch.
		Bitmap bitmap = path == null ? null : FileHelper.readImageFile(path, dm.widthPixels, dm.heightPixels);
		if (bitmap != null) {
			// The angle returned by readPictureDegree for the same path is applied to the decoded
			// bitmap before it is shown.
			imageView.setImageBitmap(ImageUtil.adjustPhotoRotation(bitmap, ImageUtil.readPictureDegree(path)));
		} else {
			imageView.setImageResource(R.drawable.default_image_icon);
			displayToastShort(getResources().getString(R.string.picture_analysize_fail));
		}
	}

	@Override
	protected void call() {
		Intent intent = new Intent(this, ForwardActivity.class);
		intent.putExtra("contentType", 1);
		intent.putExtra("value", path);
		// The file length in bytes is narrowed to int. File.length() gives 0 when the file does
		// not exist.
		intent.putExtra("filesize", (int) new File(path).length());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
