/*
 * Previews the photo whose path arrives in the "photo_path" extra and, when the use button is
 * tapped, returns a compressed copy. initView decodes a reduced bitmap through ImageUtil and
 * rotates it when ImageUtil reports a positive degree. call() writes that bitmap into a new
 * time-named .jpg in the photo's own directory, returns the new path under "path" with RESULT_OK
 * and deletes the original file. onDestroy recycles the bitmap.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.SuperImageView;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.io.File;

/**
 * 图片发送
 * 
 * 当点击发送时，图片发送并关闭此页面
 */
public class PictureActivity extends BaseActivity{

	public static final String TAG = "PictureActivity";
	
	private SuperImageView pictureview;
	private Button useBtn;
	private String photopath;
	private Bitmap mBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_picture_screen);
		 initView();
	}

	private void initView() {
		// 头部初始化
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		hiddenFunctionButton();
		
		photopath = getIntent().getStringExtra("photo_path");
		pictureview = (SuperImageView) findViewById(R.id.pictureview);
		pictureview.setImageResource(R.drawable.default_image_icon);
		if(!TextUtils.isEmpty(photopath)){
			mBitmap = ImageUtil.getSmallBitmap(photopath);
			int degree = ImageUtil.readPictureDegree(photopath);
			// Only a positive angle triggers rotation, and mBitmap is replaced by the rotated
			// result.
			if(degree >0){
				mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, degree);
			}
			// A decode that returns null falls back to the default icon already set above.
			if(mBitmap != null){
				pictureview.setImageBitmap(mBitmap);
			}else{
				pictureview.setImageResource(R.drawable.default_image_icon);
			}

		}else{
			pictureview.setImageResource(R.drawable.default_image_icon);
		}

		useBtn = (Button) findViewById(R.id.use_btn);
		useBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		});
		
	}
	@Override
	protected void call() {
		super.call();
		File file = new File(photopath);
		String dir = file.getParent();
		// The new file is named with the current time in milliseconds, so it sits beside the
		// original under a different name.
		String picName = System.currentTimeMillis() + ".jpg";
		//压缩图片
		String path = mBitmap != null ? ImageUtil.compressImage(mBitmap, dir, picName) : null;
		
		// If no bitmap was loaded or compression gave no path, the activity finishes with no
		// result set, so the caller sees the default cancelled result.
		if(!TextUtils.isEmpty(path)){
			Intent i = new Intent(PictureActivity.this, ChatActivity.class);
			i.putExtra("path", path);
			setResult(RESULT_OK, i);
			// The original file is deleted only after a compressed copy exists.
			file.delete();
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is released here because it is held for the whole life of the screen so that
		// call() can compress it.
		if(mBitmap != null){
			mBitmap.recycle();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
