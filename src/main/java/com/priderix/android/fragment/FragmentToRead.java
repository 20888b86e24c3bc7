/*
 * Shows the current user's to-read messages from the local database in a grouped, always-expanded
 * list with paging. The first page of num rows is loaded on creation. Pulling up appends the next
 * page from the database, while pulling down asks MessagesLogic.byDate for messages newer than a
 * saved timestamp. A successful fetch is saved by MessageUtil.saveMessage, which signals the
 * handler so loadData resets the list to page 1. Tapping a message opens HtmlViewActivity, and a
 * result code of 2 starts a new refresh.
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
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;

import java.util.ArrayList;

public class FragmentToRead extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    private final String TAG = "FragmentToRead";
    private View view;
    private ExpandableListView listView;
    private ToDoToReadAdapter adapter;
    private LinearLayout noResult;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private ILoadingLayout proxy;

    private ArrayList<MessageModel> list_toread = new ArrayList<MessageModel>();
    /**
     * Page of local rows, starting at 1; pull-up increments it and loadData resets it to 1.
     */
    private int page = 1;
    private int num = 10;
    private int userID;// 用户id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_todo_toread, null);
        initView();
        setFormData();
        return view;
    }

    public void initView() {
        userID = LoginInfo.getCurrentUserID(getActivity());
        noResult = (LinearLayout) view.findViewById(R.id.todotoread_no_result);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listView);
        listView = mPullToRefreshExpandableListView.getRefreshableView();
        // 设置移动类别
        mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshExpandableListView.setShowIndicator(false);
        mPullToRefreshExpandableListView.setOnRefreshListener(this);

        // 设置下拉头部和上拉底部文字
        proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
        proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
        proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));

        // proxy is reassigned to the footer here, so after initView it no longer points at the
        // header; updateUIByError fetches the header proxy directly for that reason.
        proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
        proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
        proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_ready));
    }

    public void setFormData() {
        Log.log(TAG, "界面刷新列表数据");
        // 查询数据
        list_toread.clear();
        // Query type 2 with the current page, 1 on first creation, selects the stored rows shown.
        list_toread = MessageUtil.getOAMessageDatas(getActivity(), 2, userID, page, num, false);
        if (list_toread.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }
        // 设置适配器
        adapter = new ToDoToReadAdapter(getActivity(), list_toread);
        listView.setAdapter(adapter);
        expandItem();
        // 监听

        listView.setOnChildClickListener(onChildClickListener);
        listView.setOnGroupClickListener(onGroupClickListener);
    }

    /**
     * 展开子节点数据
     */
    private void expandItem() {
        // 默认展开项
        int len = adapter.getGroupCount();
        for (int i = 0; i < len; i++) {
            listView.expandGroup(i);
        }
    }

    // ========================================================== Listener
    // ==========================================================
    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The message is found by the group's key in adapter.map, then by child index, so
            // groupList and map must match the grouping on screen.
            final MessageModel mes = adapter.map.get(adapter.groupList.get(groupPosition).toString()).get(childPosition);

            if (mes.goto_mode == 99 || (mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1"))) {
                showConfirmDialog(getString(R.string.ToDoToRead_PC));
            } else {
                // page is kept, since the loaded pages stay in the list. A result code of 2
                // triggers a refresh that reloads from page 1.
                mes.is_read = 1; // 手动更新内存数据
                adapter.notifyDataSetChanged();

                // 进入h5界面
                Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
                intent.putExtra("moduleName", mes.getModuleName());
                intent.putExtra("bizModuleID", mes.biz_module_id);
                intent.putExtra("gotoURL", mes.goto_url);
                intent.putExtra("notificationID", mes.id);
                intent.putExtra("webview_loadurl", false);
                intent.putExtra("todo_intent_flag", 2);
                startActivityForResult(intent, 2);
            }
            return false;
        }
    };

    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Consuming the tap keeps groups from collapsing, so they stay as expandItem left
            // them.
            return true;
        }
    };

    Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2001: {// 获取并保存时间戳
                    // msg.obj must be non-null; an empty time is not saved, so the previous
                    // timestamp is reused next time.
                    String time = msg.obj.toString();
                    if (!TextUtils.isEmpty(time))
                        saveData("msg_push_time" + userID, time);
                    // Both save outcomes go through loadData, which drops appended pages and ends
                    // the refresh animation.
                    loadData();
                    break;
                }
                case 2002: {
                    loadData();
                    break;
                }
                default: {
                    break;
                }
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        getMessages();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Pages come only from the local database, not the server; an empty page still advances
        // page, so repeated pulls past the end keep counting up.
        page++;
        ArrayList<MessageModel> temp = MessageUtil.getOAMessageDatas(getActivity(), 2, userID, page, num, false);
        // Appends to the same list and hands it to the adapter again, so earlier pages stay
        // visible.
        list_toread.addAll(temp);
        adapter.setData(list_toread);
        expandItem();
        adapter.notifyDataSetChanged();
        // Scrolls to flat position (page - 1) * num, e.g. 20 after loading page 3, near where the
        // appended rows begin.
        listView.setSelection((page - 1) * num);
        mPullToRefreshExpandableListView.onRefreshComplete();
    }

    /**
     * 后台获取消息
     */
    public void getMessages() {
        MessagesLogic msgLogic = new MessagesLogic() {

            @Override
            public void updateUIBySucess(MessagesResult result) {
                MessageUtil.saveMessage(getActivity(), result, handler, 2001, 2002);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.xlistview_failure));
                mPullToRefreshExpandableListView.onRefreshComplete();
                dealErrorMsg("", result, false);
            }
        };

        // Key example: user 42 reads msg_push_time42; GlobalPamas.MESSAGE_TIME is used until a
        // timestamp has been saved.
        String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
        msgLogic.byDate(date);
    }

    private void loadData() {
        // Resetting page makes later pull-ups count on from the freshly loaded first page.
        page = 1;
        // 查询数据
        list_toread = MessageUtil.getOAMessageDatas(getActivity(), 2, userID, page, num, false);

        if (list_toread.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }

        // 更新数据
        adapter.setData(list_toread);
        expandItem();
        adapter.notifyDataSetChanged();
        mPullToRefreshExpandableListView.onRefreshComplete();
    }

    // ========================================================= Override

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            // Starts the view's refreshing state; when the header side is current this runs
            // through onPullDownToRefresh and getMessages.
            mPullToRefreshExpandableListView.setRefreshing();
        }
    }
}
