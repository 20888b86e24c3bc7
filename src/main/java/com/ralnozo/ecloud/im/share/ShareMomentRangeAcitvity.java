/*
 * Lets the user pick one entry from a list of range names passed in the launching intent, and
 * remembers the pick. The names arrive as the rangedata extra and the current choice as
 * defaultNAME. Both feed ShareMomentPopAdapter, and each tap updates the adapter's selection and
 * the stored value.
 */
package com.ralnozo.ecloud.im.share;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

import java.util.ArrayList;

public class ShareMomentRangeAcitvity extends BaseActivity{
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	@Override
	protected String getTAG() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_moment_rangeactivity);
		// Writes go to the private preferences file named by the packagename string resource.
		settings = this.getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		editor = settings.edit();
		initView();
		initHeader();
		setTopTitle("谁可以看");
		Intent intent = getIntent();
		data = intent.getStringArrayListExtra("rangedata");
		defaultNAME = intent.getStringExtra("defaultNAME");
		adapter = new ShareMomentPopAdapter(this, data);
		listView.setAdapter(adapter);		
		// Every index whose name equals defaultNAME is passed to changeSelected, so duplicate
		// names each get the call.
		for(int i=0;i<data.size();i++){
			if(defaultNAME.equals(data.get(i))){
				adapter.changeSelected(i);
			}
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
				adapter.changeSelected(position);
				defaultNAME = data.get(position);
				// commit writes synchronously, so the tapped name is stored under defaultNAME2
				// before the next tap is handled.
				editor.putString("defaultNAME2", defaultNAME).commit();
			}

		});
	}
	
	private void initView() {

		listView = (ListView)findViewById(R.id.share_moment_range_listview);
	}
	
	private ListView listView;
	private ArrayList<String> data = new ArrayList<String>();
	private ShareMomentPopAdapter adapter;
	private String defaultNAME;
	private int position;
}
