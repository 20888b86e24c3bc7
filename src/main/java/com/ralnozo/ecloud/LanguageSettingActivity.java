/*
 * Shows a two-entry language list with the current language ticked. A tap moves the tick, stores
 * the position, updates the app's current language, switches its resources and closes the screen.
 */
package com.ralnozo.ecloud;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnozo.ecloud.ec.activity.adapter.SelectListAdapter;
import com.ralnozo.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * IM language: 0 Chinese, 1 English, stored as "lang_select_index" (read by ECloudApp at start)
 * and applied to the app's resources at once.
 */
public class LanguageSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "LanguageSettingActivity";

	private List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
	private SelectListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_set);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.setting_tv_language);
		ListView listView = (ListView) findViewById(R.id.language_listview);
		listView.setOnItemClickListener(this);
		adapter = new SelectListAdapter(this, listData);
		listView.setAdapter(adapter);
		// The list position is the stored index.
		listData.add(new SelectItemHolder(getResources().getString(R.string.language_chinese), false));
		listData.add(new SelectItemHolder(getResources().getString(R.string.language_english), false));
		// Any current language other than 1 ticks Chinese, so an unset or unexpected value shows
		// as Chinese.
		listData.get(app.GetCurrnetLang() == 1 ? 1 : 0).setSelected(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every item first keeps exactly one item selected after the tap.
		for (SelectItemHolder holder : listData) {
			holder.setSelected(false);
		}
		listData.get(position).setSelected(true);
		adapter.notifyDataSetChanged();
		// The choice is stored before the app switches, so it survives a restart. commit writes
		// synchronously.
		getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE).edit()
				.putInt("lang_select_index", position).commit();
		// The list position is used directly as the language code, so the order of the two items
		// above must match 0 and 1.
		app.SetCurrnetLang(position);
		app.switchLanguage(position);
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
