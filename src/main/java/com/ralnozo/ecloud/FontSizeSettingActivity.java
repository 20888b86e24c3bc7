/*
 * Lets the user pick a text size from a five-item single-choice list. The list position is the
 * value stored in and read from the app's ConfigInfo, so changing the item order changes what each
 * saved index means.
 */
package com.ralnozo.ecloud;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ralnozo.ecloud.ec.activity.adapter.SelectListAdapter;
import com.ralnozo.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.ArrayList;
import java.util.List;

public class FontSizeSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "FontSizeSettingActivity";

	private ToggleButton sysFont;
	private ListView fontListView;
	private List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
	private SelectListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_size_set);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.wanxin_setting_font_size));
		initView();
	}

	private void initView() {
		fontListView = (ListView) findViewById(R.id.font_listview);
		fontListView.setOnItemClickListener(this);
		adapter = new SelectListAdapter(this, listData);
		fontListView.setAdapter(adapter);
		// Index 0 follows the system size; 1 to 4 run from small to extra large.
		listData.add(new SelectItemHolder("跟随系统", false));
		listData.add(new SelectItemHolder("小", false));
		listData.add(new SelectItemHolder("中", false));
		listData.add(new SelectItemHolder("大", false));
		listData.add(new SelectItemHolder("超大", false));
		int index = app.getConfigInfo().getFontSize();
		// The saved size index must be 0 to 4, or get throws.
		listData.get(index).setSelected(true);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// All items are cleared before marking pos, so exactly one stays selected;
		// notifyDataSetChanged redraws the list and pos is saved as the new size.
		for (SelectItemHolder he : listData) {
			he.setSelected(false);
		}
		listData.get(pos).setSelected(true);
		adapter.notifyDataSetChanged();
		app.getConfigInfo().setFontSize(pos);
	}
}
