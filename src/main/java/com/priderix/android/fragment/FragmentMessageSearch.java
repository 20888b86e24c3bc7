/*
 * Shows either the user's saved message-search history or the results of a keyword search, chosen
 * by the "case" argument set in newInstance: 1 for history, 2 for results. Results load on
 * InitResultThread, which fills the result and noFlag fields and then posts to the main-thread
 * handler. The handler binds them to the expandable list and expands every group. Tapping a
 * history row stamps its time, increments its count, saves it and reruns the search with its
 * keyword. Tapping a result child opens the message in HtmlViewActivity unless its gotoMode is 99.
 */
package com.priderix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.DBmodel.MessageSearchHistory;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.adapter.MessageSearchHistoryAdapter;
import com.priderix.android.adapter.MessageSearchResultExpandAdapter;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.dbDao.MessageSearchHistoryDao;
import com.priderix.android.model.MessageReminder;
import com.priderix.android.model.Search4ShowInfo;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;
import com.priderix.android.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessageSearch extends BaseFragment implements
		AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

	private ListView historylistView;
	private ExpandableListView resultlistView;
	private LinearLayout noResult;
	private View view;

	/**
	 * Used as the case when no arguments exist, which shows the history view.
	 */
	private int defaultNum = 1;
	private int userID;

	private RelativeLayout layout;
	
	private List<MessageSearchHistory> history;
	/**
	 * Replaced on the worker thread by getResultDatas, then read on the main thread by the handler
	 * and onChildClick.
	 */
	private ArrayList<Search4ShowInfo> result = new ArrayList<Search4ShowInfo>();

	private MessageSearchHistoryAdapter hAdapter;
	private MessageSearchResultExpandAdapter mAdapter;
	private String keyword;
	/**
	 * True when the DAO returned no messages; set on the worker thread and read by the handler.
	 */
	private boolean noFlag = false;
	public static final String TAG = "FragmentMessageSearch";
	
	/**
	 * The values go into the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static FragmentMessageSearch newInstance(int s, String keyword) {

		Log.log(TAG, "s = " + s + "\nkeyword=" + keyword);
		FragmentMessageSearch newFragment = new FragmentMessageSearch();
		Bundle bundle = new Bundle();
		bundle.putInt("case", s);
		bundle.putString("keyword", keyword);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message_search, null);
		Bundle args = getArguments();
		// With no arguments, the case is 1 and the keyword is "". With arguments that lack "case",
		// getInt yields 0, which initForm's switch ignores.
		int CASE = args != null ? args.getInt("case") : defaultNum;
		
		keyword = args != null ? args.getString("keyword") : "";
		userID = LoginInfo.getCurrentUserID(getActivity());
		resultlistView = (ExpandableListView)view.findViewById(R.id.msg_search_result_listView);
		historylistView = (ListView)view.findViewById(R.id.msg_search_history_listView);
		layout = (RelativeLayout)view.findViewById(R.id.msg_search_history_layout);
		noResult = (LinearLayout)view.findViewById(R.id.msg_search_no_result);
		resultlistView.setOnChildClickListener(this);
		historylistView.setOnItemClickListener(this);
		// Consuming the group click stops groups from collapsing, so expandItem's open state
		// stays.
		resultlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				//禁止点击
				return true;
			}
		});
		initForm(CASE);
		return view;
	}
	
	public void initForm(int CASE){

		switch (CASE) {
		case 1:
			layout.setVisibility(View.VISIBLE);
			resultlistView.setVisibility(View.GONE);
			getHistoryDatas();
			hAdapter = new MessageSearchHistoryAdapter(getActivity());
			hAdapter.setHistoryData(history);
			historylistView.setAdapter(hAdapter);
			break;
		case 2:
			resultlistView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			mAdapter = new MessageSearchResultExpandAdapter(getActivity());
			// The handler dismisses this dialog once the worker thread finishes.
			showWaitDialog(getString(R.string.text_loading));
			new InitResultThread().start();
			break;
		default:
			break;
		}
	}

	public void getHistoryDatas(){
		history = new MessageSearchHistoryDao(getActivity()).getMessageSearchHistory(userID);
	}
	
	public void getResultDatas(){
		// Runs on the worker thread. noFlag comes from the raw message count, not from the grouped
		// list built by MessageUtil.
		List<MessageModel> msgs = new MessageOperateDao(getActivity()).getMessageSearchResult(keyword, userID);
		result = MessageUtil.getMessageSearchResult(getActivity(), msgs);
		if (msgs.size() == 0) noFlag = true;
		else noFlag = false;
	}
	
	/** 刷新取得的 result 数据 */
	public class InitResultThread extends Thread {
		@Override
		public void run() {
			super.run();
			getResultDatas();
			// The what value 1 is not inspected; any message triggers the bind.
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Built without a Looper during field initialisation, so it runs on the thread that constructs
	 * the fragment, normally the main thread.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			dismissDialog();
			if (noFlag) noResult.setVisibility(View.VISIBLE);
			else noResult.setVisibility(View.GONE);
			mAdapter.setResultData(result, keyword);
			resultlistView.setAdapter(mAdapter);
			expandItem();
			// Returning false lets the Handler's own handleMessage run after the callback.
			return false;
		}
	});
	private void expandItem(){
		// Opens each group in turn, e.g. with 3 groups it expands 0, 1 and 2.
		int len = mAdapter.getGroupCount();
		for (int i = 0; i < len; i++) 
			resultlistView.expandGroup(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//根据点击历史搜索结果获得搜索结果
		layout.setVisibility(View.GONE);
		resultlistView.setVisibility(View.VISIBLE);
		showWaitDialog(getString(R.string.text_loading));
		// The chosen entry's time is stamped and its count rises by one (2 becomes 3) before it is
		// saved back.
		history.get(position).time = Utils.getCurrentTime();
		history.get(position).count ++ ;
		//修改历史搜索记录
		new MessageSearchHistoryDao(getActivity()).saveMessageSearchHistory(history.get(position));
		// Set before the thread starts, because getResultDatas reads this field.
		keyword = history.get(position).keyword;
		// The adapter is missing when the fragment opened in history mode; both branches then
		// start the same search.
		if (mAdapter == null){
			mAdapter = new MessageSearchResultExpandAdapter(getActivity());
			new InitResultThread().start();
		}else{
			new InitResultThread().start();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		//打开模块
		
		MessageReminder mr = result.get(groupPosition).searchResult.get(childPosition);
		if (mr.gotoMode==99) {
			showConfirmDialog(getString(R.string.ToDoToRead_PC));
			return false;
		} 
		Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
		intent.putExtra("moduleName", mr.moduleName);
		intent.putExtra("gotoURL", mr.gotoURL);
		intent.putExtra("notificationID", mr.msgID);
		intent.putExtra("isRead", mr.isRead);
		intent.putExtra("bizModuleID", mr.bizModuleID);
		intent.putExtra("todoType", mr.todoType);
		intent.putExtra("toUserID", mr.toUserID);
		startActivity(intent);
		// Returning true marks the child click as handled.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ImageDownloadLogic is asked to cancel requests under this fragment's TAG when the
		// fragment is destroyed.
		ImageDownloadLogic.cancelRequest(TAG);
	}
}
