/*
 * Lets the user pick up to MAX_SELECT images, drawn from every image MediaStore lists with the
 * newest first, and returns the picked paths to the caller. onCreate loads the rows into
 * pictureList and hands that list to PictureFloderPreviewAdapter, which reports each check-box
 * change through selectedPicture. selectPaths keeps the picks in the order they were made. The
 * confirm button's label counts the picks and is refreshed after each change; clicking the button
 * returns the picks, or just finishes when there are none.
 */
package com.ralnozo.ecloud.im.multimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.PictureFloderPreviewAdapter;
import com.ralnozo.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 从相册多选图片发送：列出本机所有图片（新的在前），最多选 MAX_SELECT 张，
 * 确定后以 "paths"（ArrayList<String>，按选择顺序）返回 RESULT_OK
 */
public class GalleryActivity extends BaseActivity implements PictureFloderPreviewAdapter.PictureCallback {

	public static final String TAG = "GalleryActivity";
	/**
	 * Used both for the limit check and for the label: with three picks the button shows the ok
	 * text followed by (3/9).
	 */
	private static final int MAX_SELECT = 9;

	private Button okButton;
	private GridView gvPicture;
	private ArrayList<PictureFolderItem> pictureList = new ArrayList<PictureFolderItem>();
	private PictureFloderPreviewAdapter adapter;
	// 已选图片路径，保持选择的先后
	private LinkedHashSet<String> selectPaths = new LinkedHashSet<String>();

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictrue_folder_preview);
		initHeader();
		setTopTitle(R.string.picture_select_label);

		// The view with id btn_cancel serves as the confirm button, and refreshOkButton overwrites
		// its text.
		okButton = (Button) findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing picked no result is set, so the caller receives RESULT_CANCELED.
				if (selectPaths.isEmpty()) {
					finish();
					return;
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", new ArrayList<String>(selectPaths));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Column indexes 0 and 1 below follow this projection, and DATE_ADDED desc puts the newest
		// image first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PictureFolderItem item = new PictureFolderItem();
				item.setImageid(cursor.getLong(0));
				item.setFilePath(cursor.getString(1));
				pictureList.add(item);
			}
			cursor.close();
		}
		// Must run after okButton is assigned; before any pick the label ends in (0/9).
		refreshOkButton();

		gvPicture = (GridView) findViewById(R.id.picture_in_folder_gv);
		adapter = new PictureFloderPreviewAdapter(this, pictureList, gvPicture);
		adapter.setCallback(this);
		gvPicture.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}

	@Override
	public void selectedPicture(boolean selected, String path, CheckBox checkBox) {
		if (!selected) {
			selectPaths.remove(path);
		} else if (selectPaths.size() >= MAX_SELECT) {
			// 超出上限：撤销这次勾选
			checkBox.setChecked(false);
			// With nine paths held, a tenth tap lands here. The box is unchecked again and every
			// item with that path is marked unselected, so the grid's data matches the box while
			// the count stays at nine.
			for (PictureFolderItem item : pictureList) {
				if (path.equals(item.getFilePath())) {
					item.setSelected(false);
				}
			}
			Toast.makeText(this, "最多只能选择" + MAX_SELECT + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			// A path already in the set is not added twice, so a repeated tap cannot raise the
			// count.
			selectPaths.add(path);
		}
		refreshOkButton();
	}

	@Override
	public int getSelectCount() {
		return selectPaths.size();
	}

	private void refreshOkButton() {
		okButton.setText(getResources().getString(R.string.ok) + "(" + selectPaths.size() + "/" + MAX_SELECT + ")");
	}
}
