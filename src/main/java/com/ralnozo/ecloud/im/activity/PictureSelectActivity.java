/*
 * Sets up a titled screen and, in onCreate, queries MediaStore for image counts grouped by
 * bucket_id. Each "bucket_id:count" pair is printed to standard output, and none of the query's
 * data is shown in the layout.
 */
package com.ralnozo.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

/**
 * 选择图片
 */
public class PictureSelectActivity extends BaseActivity {

	public static final String TAG = "PictureSelectActivity";

	@Override
	protected String getTAG() {
		return TAG;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select);
		initView();

		String[] projection = { "bucket_id",
				"count(_display_name) as imgcount" };
		// As in the folder list, the selection text closes the WHERE condition and adds a GROUP BY
		// on bucket_id; the sort order is empty.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				"1=1 )  group by ( bucket_id", null, "");
		int folderIdColumn = cursor.getColumnIndex("bucket_id");
		int countColumn = cursor.getColumnIndex("imgcount");
		while (cursor.moveToNext()) {
			System.out.println(cursor.getString(folderIdColumn) + ":"
					+ cursor.getInt(countColumn));
		}
		cursor.close();
	}

	private void initView() {
		// 头部初始化
		initHeader();
		setTopTitle(R.string.picture_select_label);
		hiddenFunctionButton();
	}
}
