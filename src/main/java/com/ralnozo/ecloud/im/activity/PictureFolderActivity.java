/*
 * Lists the device's image folders in a grid and hands the chosen folder to
 * PictureFolderPreviewActivity. initView runs one MediaStore query grouped by bucket name to get
 * each folder's image count. For each folder it then runs a second query, whose highest image id
 * becomes the folder's thumbnail id. The "paths" extra, a JSON array of already chosen files, is
 * passed on to the preview screen. An OK result from that screen is passed back up with its
 * "paths" unchanged, which closes this screen as well.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.PictureFloderAdapter;
import com.ralnozo.ecloud.model.PictureFolder;

import java.util.ArrayList;

/**
 * 选择相册
 */
public class PictureFolderActivity extends BaseActivity {

	public static final String TAG = "PictureFolderActivity";
	private TextView tvTitle;
	private Button backButton;
	private Button cancelButton;

	private GridView gvMedia;
	private ArrayList<PictureFolder> folderList;
	private PictureFloderAdapter adapter;
	/**
	 * Current selection as received from the caller; it is forwarded to the preview screen
	 * untouched.
	 */
	private String paths;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_folder);
		paths = this.getIntent().getStringExtra("paths");
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result, such as backing out of the preview, leaves this screen open on the
		// folder list.
		if(resultCode == RESULT_OK){
			String paths = data.getStringExtra("paths");
			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is created in initView, which onCreate always calls.
		adapter.onDestroy();
	}
	
	private void initView() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText(R.string.picture_select_label);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.GONE);

		folderList = new ArrayList<PictureFolder>();
		// Requests the bucket name and a per-group image count under the alias imgcount, which is
		// read back by that name below.
		String[] projection = { "bucket_display_name","count(_display_name) as imgcount"}; //对应 bucket_display_name
		// The selection text closes the WHERE condition and splices in a GROUP BY on bucket name,
		// so each row is one folder with its count. Rows are ordered newest-added first.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				"1=1 )  group by ( bucket_display_name",
				null, 
				MediaStore.Images.Media.DATE_ADDED+" desc");
		int countColumn = cursor.getColumnIndex("imgcount");
		int folderColumn = cursor.getColumnIndex("bucket_display_name");
		while (cursor.moveToNext()) {
			PictureFolder folder = new PictureFolder();
			folder.setName(cursor.getString(folderColumn));
			folder.setCount(cursor.getInt(countColumn));
			// Runs a second query for every folder row, using the folder name as the key.
			folder.setImageid(getFirstImage(cursor.getString(folderColumn)));
			folderList.add(folder);
		}
		cursor.close();

		gvMedia = (GridView) findViewById(R.id.media_gv);
		adapter = new PictureFloderAdapter(this, folderList, gvMedia);
		gvMedia.setAdapter(adapter);
		gvMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PictureFolderActivity.this, PictureFolderPreviewActivity.class);
				intent.putExtra("folder", folderList.get(position).getName());
				intent.putExtra("paths", paths);
				// Request code 0; the result is handled in onActivityResult, which checks only the
				// result code.
				PictureFolderActivity.this.startActivityForResult(intent, 0);
				
			}
		});
	}

	/**
	 * Returns the largest _ID among images whose bucket name equals folderName, or 0 when the
	 * folder has no images.
	 */
	private long getFirstImage(String folderName) {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=?",
				new String[]{folderName},
				MediaStore.Images.Media._ID+" desc");
		long id = 0;
		if(cursor.moveToNext()){
			id = cursor.getLong(0);
		}
		cursor.close();
		return id;
	}
}
