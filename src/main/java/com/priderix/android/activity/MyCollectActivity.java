/*
 * Shows the logged-in user's saved collection items in a list and lets them pick and delete
 * entries. onCreate wires the views, then asks MyCollectLogic to sync from an update time saved
 * under a per-user key. Whether the sync succeeds or fails, initData reloads the list from the
 * local MyCollectDao. The shared select flag switches what a row tap does: open the item in
 * HtmlViewActivity, or toggle its checkbox in the adapter's selection map. Deleting gathers
 * checked items into dlist and sends their ids joined by commas; after the server accepts, a
 * second sync runs before the rows leave the adapter.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.Logic.MyCollectLogic;
import com.priderix.android.R;
import com.priderix.android.adapter.MyCollectAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.MyCollectDao;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseSwipeActivity {
	public static final String TAG = "MyCollectActivity";
	private LinearLayout l_back;
	private TextView collect_null;
	private TextView r_redact;
	private Button all, noall, delete;
	private ListView listView;
	private List<MyCollectEntity> list;
	/**
	 * Items picked for deletion; created anew in redact() on each entry to or exit from edit mode,
	 * filled by delColl and emptied after a successful refresh.
	 */
	private List<MyCollectEntity> dlist;
	private MyCollectAdapter adapter;
	/**
	 * True while edit mode is on; the item listener reads it, and it is handed to the adapter so
	 * rows can show checkboxes.
	 */
	private Boolean select;
	private RelativeLayout redact;
	MyCollectDao dao;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, int position, final long id) {
			// The row's tag is the adapter's ViewHolder, which gives direct access to that row's
			// checkbox.
			MyCollectAdapter.ViewHolder viewHolder = (MyCollectAdapter.ViewHolder) view.getTag();
			if (select) {
				viewHolder.cBox.toggle();// 反转
				// Selection is kept by list position in the adapter's map, which delColl and all()
				// read back.
				adapter.getIsSelected().put(position, viewHolder.cBox.isChecked());
			} else {
				Intent myIntent = new Intent(getApplicationContext(), HtmlViewActivity.class);
				myIntent.putExtra("gotoURL", adapter.getList().get(position).detailUrl);
				myIntent.putExtra("moduleName", adapter.getList().get(position).type);
				startActivity(myIntent);
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.head_bt_back) {
				finish();
			}
			if (v.getId() == R.id.head_tv_right) {
				redact();
			}
			if (v.getId() == R.id.all_collect) {
				choice();
			}
			if (v.getId() == R.id.no_all_collect) {
				noAll();
			}
			if (v.getId() == R.id.del_collect) {
				// Deletion runs only when rows exist; butGone afterwards resets the select-all and
				// select-none buttons.
				if (adapter.getList().size() > 0) {
					delColl();
					butGone();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collect);
		dao = new MyCollectDao(this);
		init();
		// init must come first, because the sync callbacks end in initData, which uses listView
		// and collect_null.
		getCollect();
		isNeedLogin = false;
	}

	private void initData() {
		dateList();
		select = false;
		// The adapter starts with edit mode off and is attached only when the list is non-empty,
		// so an empty result leaves the ListView without it and the empty-state text shows.
		adapter = new MyCollectAdapter(this, list, select);// 创建adapter
		if (adapter.getList().size() > 0) {
			listView.setAdapter(adapter);
		}
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.head_tv_title);
		title.setText(getString(R.string.collect_title));
		redact = (RelativeLayout) findViewById(R.id.collect_redact);
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		all = (Button) findViewById(R.id.all_collect);
		noall = (Button) findViewById(R.id.no_all_collect);
		delete = (Button) findViewById(R.id.del_collect);
		collect_null = (TextView) findViewById(R.id.collect_null);

		r_redact = (TextView) findViewById(R.id.head_tv_right);
		r_redact.setVisibility(View.VISIBLE);
		r_redact.setText(getString(R.string.collect_redact));

		l_back.setOnClickListener(clickListener);
		r_redact.setOnClickListener(clickListener);
		all.setOnClickListener(clickListener);
		noall.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.lv_collect);
		listView.setOnItemClickListener(listener);// 设置点击事件
	}

	private void dateList() {
		list = new ArrayList<MyCollectEntity>();
		// Loads rows stored for the logged-in user id, passed as a string; both null and empty
		// show the empty-state text.
		list = dao.getMyCollect(""+Constants.loginInfo.userID);
		if (list == null || list.size() == 0) {
			collect_null.setVisibility(View.VISIBLE);
		} else {
			collect_null.setVisibility(View.GONE);
		}
	}

	// 编辑
	public void redact() {
		if (adapter.getList().size() > 0) {
			dlist = new ArrayList<MyCollectEntity>();
			// Edit state is read from the header label: the redact text means edit mode is off, so
			// this branch enters it and the label becomes Cancel.
			if (r_redact.getText().toString().equals(getString(R.string.collect_redact))) {
				r_redact.setText(getString(R.string.text_cancel));

				redact.setVisibility(View.VISIBLE);
				select = true;
				adapter.setSelect(select);
				adapter.notifyDataSetChanged();

				butGone();
			} else {
				// Leaving edit mode drops pending picks and clears every checkbox through noAll.
				dlist.clear();
				noAll();
				redact.setVisibility(View.GONE);
				r_redact.setText(getString(R.string.collect_redact));
				select = false;
				adapter.setSelect(select);
				adapter.notifyDataSetChanged();
			}
		} else {
			// With nothing collected, only an explanatory dialog appears.
			showConfirmDialog(null, getString(R.string.collect_null));
		}
	}

	public void delColl() {
		StringBuilder sb = new StringBuilder();
		// get(i) is unboxed to boolean, so every position needs an entry in the selection map.
		for (int i = 0; i < adapter.getList().size(); i++) {
			if (adapter.getIsSelected().get(i)) {
				dlist.add(adapter.getList().get(i));
			}
		}

		// Joins ids with commas, e.g. ids 3, 7 and 9 give "3,7,9".
		for (int i = 0; i < dlist.size(); i++) {
			if (i == 0) {
				sb.append(dlist.get(i).id);
			} else {
				sb.append("," + dlist.get(i).id);
			}
		}
		// With nothing checked, no request is sent.
		if (dlist.size() > 0) {
			deleteCollect(sb.toString(), dlist);
		}
	}

	// 删除收藏，成功后刷新我的收藏数据
	public void deleteCollect(final String ids, final List<MyCollectEntity> dList) {
		MyCollectLogic myCollectLogic = new MyCollectLogic(this) {

			@Override
			public void requestDeleteError(RequestBaseResult result) {
				showConfirmDialog(null,getString(R.string.collect_dia_dlt_error));
			}

			@Override
			public void requestDeleteOk() {
				// Server deletion alone does not change the list; a fresh sync follows and the
				// rows are removed in requestUpdateOk.
				String UpdateTime = getSaveStringData("MyCollectDate" + LoginInfo.getCurrentUserID(MyCollectActivity.this), GlobalPamas.SCAN_UPDATE_TIME);
				getCollect(UpdateTime);
			}

			@Override
			public void requestUpdateOk(String updateTime) {
				super.requestUpdateOk(updateTime);
				// Saves the returned time under the same per-user key read before each sync.
				saveData("MyCollectDate" + LoginInfo.getCurrentUserID(MyCollectActivity.this), updateTime);
				dismissDialog();
				// 更新数据
				adapter.getList().removeAll(dlist);
				// Positions shift after removal, so the selection map is reset, as in noAll.
				adapter.initDate();
				adapter.notifyDataSetChanged();
				dlist.clear();
				if (adapter.getList().size() == 0) {
					collect_null.setVisibility(View.VISIBLE);
				}else{
					collect_null.setVisibility(View.GONE);
				}
				butGone();
			}

			@Override
			public void requestUpdateError(RequestBaseResult result) {
				super.requestUpdateError(result);
				showConfirmDialog(null,getString(R.string.collect_dia_dlt_error));
			}
		};
		myCollectLogic.deleteCollect(ids, dList);
	}

	// 向服务器请求收藏数据，完成后刷新列表
	public void getCollect() {
		showWaitDialog("");
		final String UpdateTime = getSaveStringData("MyCollectDate" + LoginInfo.getCurrentUserID(this), GlobalPamas.SCAN_UPDATE_TIME);
		MyCollectLogic mCollectLogic = new MyCollectLogic(this) {

			@Override
			public void requestUpdateError(RequestBaseResult result) {
				// A failed sync still shows whatever is stored locally.
				dismissDialog();
				initData();
			}

			@Override
			public void requestUpdateOk(String updateTime) {
				saveData("MyCollectDate" + LoginInfo.getCurrentUserID(MyCollectActivity.this), updateTime);
				dismissDialog();
				// 更新数据
				initData();
			}

		};
		mCollectLogic.getCollect(UpdateTime);
	}

	// 全选
	public void choice() {
		all();
	}

	// 全不选
	public void noAll() {
		adapter.initDate();
		adapter.notifyDataSetChanged();
		all.setVisibility(View.VISIBLE);
		noall.setVisibility(View.GONE);
	}

	public void all() {
		for (int i = 0; i < adapter.getList().size(); i++) {
			// Marks each position checked, then swaps the select-all button for select-none.
			adapter.getIsSelected().put(i, true);
		}
		adapter.notifyDataSetChanged();
		all.setVisibility(View.GONE);
		noall.setVisibility(View.VISIBLE);
	}

	// 列表为空时隐藏编辑相关按钮，否则恢复显示全选按钮
	public void butGone() {
		// An empty list hides all edit controls and restores the redact label, ending edit mode
		// visually.
		if (adapter.getList().size() < 1) {
			all.setVisibility(View.GONE);
			noall.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			redact.setVisibility(View.GONE);
			r_redact.setText(getString(R.string.collect_redact));
		} else {
			noall.setVisibility(View.GONE);
			all.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageDownloadLogic.cancelRequest(TAG);
	}
}
