/*
 * Dialog activity that decodes the image named by the "image" extra into one Bitmap for preview
 * and recycles it in onDestroy; the send and cancel buttons only set the result and close.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.utils.FileHelper;

/**
 * Previews the pasted image passed as "image" and reports through the result code whether to
 * send it (RESULT_OK) or not.
 */
public class ChatImageSendDialog extends Activity {

	private ImageView imagePreview;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendimg_dialog);
		imagePreview = (ImageView) findViewById(R.id.imagePreview);
		String imagePath = getIntent().getStringExtra("image");
		if (imagePath != null) {
			// Decodes through FileHelper with 480 by 480 as the size arguments; a missing extra
			// leaves bitmap null.
			bitmap = FileHelper.readImageFile(imagePath, 480, 480);
		}
		// A failed decode leaves the preview empty but still lets the user send.
		if (bitmap != null) {
			imagePreview.setImageBitmap(bitmap);
		}
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result carries no data, so the caller must remember which image it passed
				// in.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the view first, so it no longer refers to the bitmap that is recycled next.
		imagePreview.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
