/*
 * Lists platforms for the current user and opens a chat screen for the one that is tapped.
 * onCreate gets the DAO singleton, builds the list view around the shared listData list and starts
 * a background query. When the query returns, listData is replaced in place and the adapter is
 * told to redraw. Taps read from the same list, so positions line up with what the adapter shows.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.activity.adapter.ServiceCodeAdapter;
import com.ralnozo.ecloud.ec.model.Platform;
import com.ralnozo.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;

public class ServiceCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "ServiceCodeActivity";
	/**
	 * The adapter holds this list by reference. It is refilled in place and never reassigned, so
	 * the adapter always sees the current rows.
	 */
	private List<Platform> listData = new ArrayList<Platform>();
	private ServiceCodeAdapter adapter;
	private ListView serviceListView;
	private PlatFormDao platformDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_code);
		platformDAO = PlatFormDao.getInstance();

		initView();
		loadData();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.org_header_name);
		hiddenFunctionButton();
		serviceListView = (ListView) findViewById(R.id.service_listview);
		serviceListView.setOnItemClickListener(this);
		adapter = new ServiceCodeAdapter(this, listData, serviceListView);
		serviceListView.setAdapter(adapter);
	}

	private void loadData() {
		// The DAO query runs off the main thread. onPostExecute runs on the main thread, where the
		// list and the adapter may be changed.
		AsyncTask<Void, Void, List<Platform>> task = new AsyncTask<Void, Void, List<Platform>>() {
			@Override
			protected List<Platform> doInBackground(Void... params) {
				return platformDAO.getServivceCode(userid);
			}

			@Override
			protected void onPostExecute(List<Platform> result) {
				listData.clear();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			}
		};
		task.execute();
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// These extra keys (pid, subject, desc, imagePath) are the same ones that
		// ServiceCodeInfo's initView reads.
		Platform p = listData.get(position);
		Intent intent = new Intent(this, PlatformChatActivity.class);
		intent.putExtra("pid", p.getPid());
		intent.putExtra("subject", p.getTitle());
		intent.putExtra("desc", p.getDesc());
		intent.putExtra("imagePath", p.getImgpath());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
