/*
 * Shows the images of one folder as a checkable grid and returns up to five chosen file paths.
 * initView parses the "paths" extra as a JSON array and queries MediaStore for this folder's
 * images, newest id first. Any image whose path appears in that array starts out checked.
 * selectMap is the shared selection state: it is filled during loading, changed by the adapter
 * through selectedPicture, read back through getSelectCount, and written out as a JSON array under
 * "paths" when the confirm button is tapped.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.PictureFloderPreviewAdapter;
import com.ralnozo.ecloud.model.PictureFolderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择图片
 */
public class PictureFolderPreviewActivity extends BaseActivity implements PictureFloderPreviewAdapter.PictureCallback{

	public static final String TAG = "PictureFolderPreviewActivity";
	private TextView tvTitle;
	private Button backButton;
	private Button cancelButton;
	private GridView gvPreview;
	private ArrayList<PictureFolderItem> pictrueList;
	private PictureFloderPreviewAdapter adapter;
	/**
	 * Keys are the file paths of selected images; only the keys are used, and every value stored
	 * is true.
	 */
	private Map<String,Boolean> selectMap =new  HashMap<String,Boolean>();
	private String folder;
	private String selectPaths;
	
	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictrue_folder_preview);
	
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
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

		// The cancel button serves as the confirm button, and its label shows the count against
		// the limit of five.
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the screen finishes without setting a result.
				if(selectMap.size() > 0){
					JSONArray array = new JSONArray();
					// Paths come out in HashMap iteration order, not in the order they were
					// picked.
					for(Map.Entry<String, Boolean> entry : selectMap.entrySet()){
						array.put(entry.getKey());
					}
					Intent intent = new Intent();
					intent.putExtra("paths", array.toString());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					finish();
				}
				
			}
		});
		
		Intent intent = this.getIntent();
		folder = intent.getStringExtra("folder");
		tvTitle.setText(folder);
		
		selectPaths = intent.getStringExtra("paths");
		Map<String,Boolean> tempMap = new HashMap<String,Boolean>();
		try {
			// A string that does not parse as a JSON array is logged and leaves nothing
			// preselected.
			JSONArray array = new JSONArray(selectPaths);
			for(int i=0; i<array.length(); i++){
				tempMap.put(array.getString(i), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		pictrueList = new ArrayList<PictureFolderItem>();
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, 
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=?",
				new String[]{folder},  //参数配对
				MediaStore.Images.Media._ID+" desc");
		
		while (cursor.moveToNext()) {
			PictureFolderItem  pictrue =new PictureFolderItem();
			pictrue.setImageid(cursor.getLong(0));
			pictrue.setFilePath(cursor.getString(1));
			// Only paths found in this folder enter selectMap, so the selection holds this
			// folder's images alone.
			if(tempMap.containsKey(pictrue.getFilePath())){
				pictrue.setSelected(true);
				selectMap.put(pictrue.getFilePath(), true);
			}
			pictrueList.add(pictrue);
		}
		cursor.close();
		
		// For example, two preselected images give the ok label followed by "(2/5)".
		cancelButton.setText(getResources().getString(R.string.ok)+"("+selectMap.size()+"/5)");
		gvPreview= (GridView) findViewById(R.id.picture_in_folder_gv);
		adapter = new PictureFloderPreviewAdapter(this, pictrueList, gvPreview);
		adapter.setCallback(this);
		gvPreview.setAdapter(adapter);
	}
	
	@Override
	public void selectedPicture(boolean selected, String path, CheckBox checkBox) {
		if (selected) {
			selectMap.put(path, selected);
		} else {
			selectMap.remove(path);
		}
		// This enforces the limit. With five selected, checking a sixth raises the size to 6, so
		// that path is removed again and its checkbox unchecked, leaving 5.
		if (selectMap.size() > 5) {
			selectMap.remove(path);
			checkBox.setChecked(false);
		}
		cancelButton.setText(getResources().getString(R.string.ok)+"("+ selectMap.size() + "/5)");
	}
	
	@Override
	public int getSelectCount() {
		// Lets the adapter read the current selection size.
		return selectMap.size();
	}
}
