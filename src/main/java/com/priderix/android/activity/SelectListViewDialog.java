/*
 * Lists the names of the RightMarkListEntity items passed as list_data and returns the tapped
 * item's url as result_Url with RESULT_OK.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priderix.android.R;
import com.priderix.android.model.RightMarkListEntity;

import java.util.ArrayList;

/**
 * 网页右上角菜单（list_data）的选择框，选中项的地址以 result_Url 返回
 */
public class SelectListViewDialog extends BaseActivity {
	public final String TAG = "SelectListViewDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_listview);

		// The caller must supply list_data, because the loop below iterates it directly.
		final ArrayList<RightMarkListEntity> list = getIntent().getParcelableArrayListExtra("list_data");
		ArrayList<String> names = new ArrayList<String>();
		for (RightMarkListEntity entity : list) {
			names.add(entity.name);
		}
		ListView listView = (ListView) findViewById(R.id.select_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// names was built in the same order as list, so the row position indexes the
				// matching entity.
				intent.putExtra("result_Url", list.get(position).url);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 点到列表外面即关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes without calling setResult, so the caller receives RESULT_CANCELED.
		finish();
		return true;
	}
}
