/*
 * Shows the work desktop as a list of module groups from DesktopDao, with up to five recently used
 * modules prepended as their own group. On resume it either requests mark numbers from the server
 * through DesktopLogic, rebuilding and redrawing the list when that succeeds, or, while a request
 * is outstanding, just rebuilds from local data.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.R;
import com.priderix.android.adapter.DeskTopAdapter;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class DeskTopActivity extends BaseSwipeFragmentActivity {
	private ListView listview;
	private DeskTopAdapter adapter;
	public static final String TAG = "DeskTopActivity";
	private List<List<Desktop>> list = new ArrayList<>();
	private List<Desktop> desks = new ArrayList<>();
	private DesktopDao dao;
	private int ivWidth;
	private int ivHeight;
	/**
	 * True when no mark-number request is in flight; both callbacks set it back, so the next
	 * resume fetches again.
	 */
	private boolean isLogic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desktop);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		ivWidth = width / 5;
		ivHeight = ivWidth;
		setHeadTitle("工作");
		setHeadBackBtn();
		init();
	}

	private synchronized void initData(){
		DesktopLogic workPlatformLogic = new DesktopLogic(){

			@Override
			public void updateUIBySucess(String result) {

			}

			@Override
			public void MarkNumDataSucess(boolean result) {
				isLogic = true;
				initCommentDesk();
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				isLogic = true;
			}
		};
		workPlatformLogic.getMarkNum(app);
	}
	private void init() {
		dao = new DesktopDao(app);
		initCommentDesk();
		listview = (ListView) findViewById(R.id.desktop_lv_module);
		adapter = new DeskTopAdapter(this, list);
		listview.setAdapter(adapter);
	}

	private void initCommentDesk() {
		// Only indexes 0 to 4 are used: seven ids give at most five entries, and fewer if some are
		// not in the dao.
		if (Constants.commentDesk.size() > 0) {
			desks.clear();
			for (int i = 0; i < Constants.commentDesk.size(); i++) {
				if (i <= 4) {
					Desktop dk = new Desktop();
					dk = dao.getDesktop(Constants.commentDesk.get(i));
					if (dk != null) {
						dk.setGroup_name("最近使用");
						desks.add(dk);
					}
				}
			}
		}
		// list is replaced by a fresh query each time, so callers must hand it to the adapter
		// again with setList.
		list = dao.getListDesk();
		if (desks.size() > 0) {
			list.add(0, desks);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLogic) {
			isLogic = false;
			initData();
		} else {
			initCommentDesk();
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}
}
