/*
 * Bottom dialog that takes images from the camera or the gallery, or, when isFile is set, files
 * from MyFileActivity. Each image URI passes through addPhoto, which downsamples it (square-crops
 * it when isCrop is set) and writes a JPEG under Constants.PHOT. returnPhotos then sends the list
 * of file names back. cameraFile links takePhoto to the camera result and is kept in the saved
 * state, so a recreated dialog can still find the shot.
 */
package com.priderix.android.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.priderix.android.R;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选择图片的底部对话框：拍照、从相册选择，isFile 时还可选择“我的文件”里的文件。
 * 图片缩小后存到 Constants.PHOT 下，返回文件名列表 photo_path；文件返回完整路径列表 file_path。
 * 返回的 SelectPhotoDialog 为来源：1 拍照，2 相册，5 文件。
 */
public class SelectPhotoDialog extends BaseActivity {
	public final String TAG = "SelectPhotoDialog";
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/**
	 * Also sent back as the source value when files are returned.
	 */
	private static final int REQUEST_FILE = 5;
	/** 图片长边最大像素 */
	private static final int MAX_SIDE = 1280;
	/** 裁剪（头像）后的边长 */
	private static final int CROP_SIDE = 640;

	/**
	 * Defaults to 1. It caps how many gallery picks are kept and turns on multi-select when it is
	 * above 1.
	 */
	private int photoNum;
	private boolean isCrop;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_photo);
		overridePendingTransition(R.anim.select_photo_in, R.anim.no_anim);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = Utils.getScreenWidthPX(this);
		getWindow().setAttributes(lp);

		photoNum = getIntent().getIntExtra("photoNum", 1);
		isCrop = getIntent().getBooleanExtra("isCrop", false);
		// Restores the pending camera file after the activity is recreated during capture.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}

		View file = findViewById(R.id.select_photo_file);
		// The file row stays hidden unless the caller passes isFile.
		file.setVisibility(getIntent().getBooleanExtra("isFile", false) ? View.VISIBLE : View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.select_photo_camera:
					takePhoto();
					break;
				case R.id.select_photo_album:
					pickPhoto();
					break;
				case R.id.select_photo_file:
					Intent intent = new Intent(SelectPhotoDialog.this, MyFileActivity.class);
					intent.putExtra(MyFileActivity.TYPE, MyFileActivity.TYPE_PUT);
					startActivityForResult(intent, REQUEST_FILE);
					break;
				case R.id.select_photo_cancel:
					close();
					break;
				}
			}
		};
		findViewById(R.id.select_photo_camera).setOnClickListener(listener);
		findViewById(R.id.select_photo_album).setOnClickListener(listener);
		file.setOnClickListener(listener);
		findViewById(R.id.select_photo_cancel).setOnClickListener(listener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 拍照时本界面可能被回收，照片文件要记住
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getPath());
		}
	}

	private void takePhoto() {
		File dir = new File(Constants.PHOT);
		dir.mkdirs();
		// Timestamped name so repeated shots do not overwrite each other.
		cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file, and the result Intent
		// is not used for the camera case.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getPathUri(cameraFile));
		// Lets the camera app write to the URI given above.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Multi-select is requested only when more than one photo may be returned.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, photoNum > 1);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel the dialog stays open and nothing is returned.
		if (resultCode != RESULT_OK) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (cameraFile != null && cameraFile.exists()) {
				addPhoto(paths, Uri.fromFile(cameraFile));
				// The full-size shot is removed once processed; only the scaled copy is returned.
				// If processing failed, the list is empty and returnPhotos shows the error.
				cameraFile.delete();
			}
			returnPhotos(REQUEST_CAMERA, paths);
			break;
		case REQUEST_ALBUM:
			// No data means nothing was chosen; the dialog stays open without a result.
			if (data == null) {
				return;
			}
			ClipData clip = data.getClipData();
			if (clip != null) {
				// 多选时最多取 photoNum 张
				for (int i = 0; i < clip.getItemCount() && paths.size() < photoNum; i++) {
					addPhoto(paths, clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				addPhoto(paths, data.getData());
			}
			returnPhotos(REQUEST_ALBUM, paths);
			break;
		case REQUEST_FILE:
			Intent intent = new Intent();
			intent.putExtra("SelectPhotoDialog", REQUEST_FILE);
			// The file paths from MyFileActivity are passed through unchanged.
			intent.putStringArrayListExtra("file_path", data.getStringArrayListExtra("file_path"));
			setResult(RESULT_OK, intent);
			close();
			break;
		}
	}

	private void returnPhotos(int tag, ArrayList<String> paths) {
		// An empty list keeps the dialog open and shows an error instead of returning.
		if (paths.isEmpty()) {
			showConfirmDialog(getString(R.string.text_add_error));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("SelectPhotoDialog", tag);
		intent.putStringArrayListExtra("photo_path", paths);
		setResult(RESULT_OK, intent);
		close();
	}

	/**
	 * 把图片缩小（isCrop 时裁成正方形）后存到 Constants.PHOT，文件名加入 paths
	 */
	private void addPhoto(ArrayList<String> paths, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without decoding any pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int side = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			// Doubles the sample size while halving again still leaves at least MAX_SIDE. For a
			// 4000 px long side: 4000/2 = 2000 ≥ 1280 gives 2, then 4000/4 = 1000 < 1280 stops, so
			// it decodes at about 2000 px. A 1280 px side stays at 1.
			while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Content that cannot be decoded is skipped without an entry or a message.
			if (bitmap == null) {
				return;
			}
			if (isCrop) {
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// Takes the centered square. For 2000×1500: size 1500, x offset 250, y offset 0.
				// It then scales to 640×640; squares smaller than CROP_SIDE are not enlarged.
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
				bitmap = Bitmap.createScaledBitmap(square, Math.min(size, CROP_SIDE), Math.min(size, CROP_SIDE), true);
			}
			File dir = new File(Constants.PHOT);
			dir.mkdirs();
			// Timestamp plus current list size, so names in one batch differ even within the same
			// millisecond.
			String name = System.currentTimeMillis() + "_" + paths.size() + ".jpg";
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			paths.add(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void close() {
		finish();
		// Applied after finish so the slide-out animation runs.
		overridePendingTransition(R.anim.select_photo_out, R.anim.no_anim);
	}

	/**
	 * 点到对话框外面即关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		close();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
