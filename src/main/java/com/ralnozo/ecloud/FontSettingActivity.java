/*
 * Lets the user pick one of three font families from a single-choice list. The list position is
 * the value stored in and read from the app's ConfigInfo, so item order fixes the meaning of each
 * stored index.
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

public class FontSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "FontSettingActivity";

	private ToggleButton sysFont;
	private ListView fontListView;
	private List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
	private SelectListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_set);
		initHeader();
		hiddenFunctionButton();
		setTopTitle("字体选择");
		initView();
	}

	private void initView() {
		fontListView = (ListView) findViewById(R.id.font_listview);
		fontListView.setOnItemClickListener(this);
		adapter = new SelectListAdapter(this, listData);
		fontListView.setAdapter(adapter);
		// Order sets the stored values: 0 sans, 1 serif, 2 monospace.
		listData.add(new SelectItemHolder("sans", false));
		listData.add(new SelectItemHolder("serif", false));
		listData.add(new SelectItemHolder("monospace", false));
		int index = app.getConfigInfo().getFont();
		// The saved font index must be 0 to 2, or get throws.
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
		// Clearing every item first keeps exactly one selected; the adapter is then told to redraw
		// and the position is saved as the new font.
		for (SelectItemHolder he : listData) {
			he.setSelected(false);
		}
		listData.get(pos).setSelected(true);
		adapter.notifyDataSetChanged();
		app.getConfigInfo().setFont(pos);
	}
}
