/*
 * Lists messages of category 3 from MessageUtil in an expandable list whose groups are all kept
 * expanded, with pull-to-refresh at both ends. Pull-up loads the next page of num items and
 * appends it. Pull-down asks the server for messages since the saved push time.
 * MessageUtil.saveMessage reports back through handler, which stores the new push time and reloads
 * page 1 through loadData. Tapping a child either warns that the item must be opened on a PC or
 * opens it in HtmlViewActivity, and a return with result code 2 starts a pull-down refresh.
 */
package com.priderix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.adapter.ToDoToReadAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.MessageUtil;

import java.util.ArrayList;

/**
 * 已办
 */
public class FragmentDone extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>{

	public final String TAG = "ToDoToReadFragment";
	private View view;
	private ToDoToReadAdapter adapter;
	private ExpandableListView listView;
	private ArrayList<MessageModel> list_done = new ArrayList<MessageModel>();
	private LinearLayout noResult;
	/**
	 * Page size for each MessageUtil query; page is 1-based and only moves forward on pull-up
	 * until loadData resets it.
	 */
	private int num=10;
	private int page = 1;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private ILoadingLayout proxy;
	private int userID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_todo_toread, null);

		initView();
		setFormData();
		return view;
	}


	public void initView() {
		// Read once; it keys both the message queries and the stored push time
		// "msg_push_time"+userID.
		userID = LoginInfo.getCurrentUserID(getActivity());
		noResult = (LinearLayout) view.findViewById(R.id.todotoread_no_result);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.listView);

        listView = mPullToRefreshExpandableListView.getRefreshableView();
		//设置下拉上拉刷新模式
		mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		//设置指示器不显示
		mPullToRefreshExpandableListView.setShowIndicator(false);
        mPullToRefreshExpandableListView
				.setOnRefreshListener(this);
		// 下拉的文字
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));
		// 设置上拉刷新文本
		proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_ready));
	}

	public void setFormData() {
		list_done.clear();
		// The cleared list is replaced by the list MessageUtil returns, so only the returned page
		// is shown.
		list_done = MessageUtil.getOAMessageDatas(getActivity(),3,userID,page,num,false);
		if (list_done.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter = new ToDoToReadAdapter(getActivity(),list_done);
		listView.setAdapter(adapter);
		// Expanding has to follow setAdapter, because the group count comes from the new adapter.
		expandItem();
		listView.setOnChildClickListener(onChildClickListener);
		listView.setOnGroupClickListener(onGroupClickListener);
	}

	/**
	 * 初始化列表的时候，让列表全部展开
	 */
	private void expandItem(){
		int len = adapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			listView.expandGroup(i);
		}
	}

	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Finds the message by the group's toString() key in adapter.map, then by the child
			// index within that group.
			MessageModel mes = adapter.map.get(adapter.groupList.get(groupPosition).toString()).get(childPosition);
			// Mode 99, or mode 98 whose URL lacks "mobile=1", only shows the PC notice; for
			// example mode 98 with a URL containing "mobile=1" opens normally.
			if(mes.goto_mode == 99||(mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1"))){
                showConfirmDialog(getString(R.string.ToDoToRead_PC));
			}else {
				// Marks the item read in memory so the adapter redraws it as read before the page
				// opens.
				mes.is_read = 1;
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
				intent.putExtra("moduleName", mes.getModuleName());
				intent.putExtra("gotoURL", mes.goto_url);
				intent.putExtra("notificationID", mes.id);
				intent.putExtra("todo_intent_flag",3);
				// onActivityResult checks only the result code, not this request code 2.
				startActivityForResult(intent, 2);
			}
			return false;
		}
	};
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Consuming every group click stops groups from collapsing, which keeps the expandItem
			// layout in place.
			return true;
		}
	};

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		getMessages();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// The page number goes up before the query, so the first pull-up fetches page 2 and
		// appends it to list_done.
		page++;
		list_done.addAll(MessageUtil.getOAMessageDatas(getActivity(), 3, userID,page,num,false));

		adapter.setData(list_done);
		expandItem();
		adapter.notifyDataSetChanged();
		// Selects flat position (page-1)*num; after the second page that is 10.
		listView.setSelection((page-1)*num);
		mPullToRefreshExpandableListView.onRefreshComplete();
	}

	public void getMessages() {
		MessagesLogic msgLogic = new MessagesLogic(){

			@Override
			public void updateUIBySucess(MessagesResult result) {
				// saveMessage reports back through handler with either the success or the empty
				// code, and both lead to loadData.
				MessageUtil.saveMessage(getActivity(),result,handler,Messages_Msg_push_success,Messages_Msg_push_empty);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				// On failure the header shows the failure text and the refresh spinner stops; the
				// list is left as it was.
				mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.xlistview_failure));
				mPullToRefreshExpandableListView.onRefreshComplete();
				dealErrorMsg("", result, false);
			}
		};
		// The last push time is stored per user; GlobalPamas.MESSAGE_TIME is used when none has
		// been saved.
		String date = getSaveStringData("msg_push_time"+ userID,GlobalPamas.MESSAGE_TIME);
		msgLogic.byDate(date);
	}

    private void loadData() {
		// Resetting to page 1 means the next pull-up loads page 2 again, appending to the freshly
		// loaded first page.
		page = 1;
		list_done = MessageUtil.getOAMessageDatas(getActivity(),3, userID,page,num,false);
		if (list_done.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
		} else {
			noResult.setVisibility(View.GONE);
		}
		adapter.setData(list_done);
		expandItem();
		adapter.notifyDataSetChanged();
		mPullToRefreshExpandableListView.onRefreshComplete();
	}
	private final int Messages_Msg_push_success = 2001;
	private final int Messages_Msg_push_empty = 2002;
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Messages_Msg_push_empty:
				// 拉取OA消息时，暂时没有新的消息
				loadData();
				break;
			case Messages_Msg_push_success:
				// The success message carries the new push time in obj; it is saved only when not
				// empty, and the list is reloaded either way.
				String time = msg.obj.toString();
				if(!TextUtils.isEmpty(time))
				saveData("msg_push_time"+userID, time);
				loadData();
				break;
			default:
				break;
			}
			return false;
		}
	});
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==2){
			// Starts the refreshing state in code, which the pull-to-refresh library passes to
			// this listener as a pull-down, leading to getMessages.
			mPullToRefreshExpandableListView.setRefreshing();
		}
	}

}
