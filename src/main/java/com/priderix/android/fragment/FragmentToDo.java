/*
 * Shows the current user's to-do messages from the local database in a grouped list whose groups
 * are all expanded, and keeps them in step with the server. On creation it loads the first num
 * rows, then sends the ids of up to 15 local messages to MessagesLogic.diffDate. A pull-down
 * instead asks MessagesLogic.byDate for messages newer than a saved timestamp. Either success goes
 * through MessageUtil.saveMessage, which signals the shared handler, and each handled code (30,
 * 2001, 2002) ends in updateFormView reloading the list and stopping the refresh animation.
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
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.adapter.ToDoToReadAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;

import java.util.ArrayList;

public class FragmentToDo extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

    private View view;
    private ExpandableListView listView;
    private ToDoToReadAdapter adapter;
    private LinearLayout noResult;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private ILoadingLayout proxy;

    private ArrayList<MessageModel> list_todo = new ArrayList<MessageModel>();
    private int page = 1;
    private int num = 10;
    /**
     * Read from LoginInfo in initView; it selects the local rows and is part of the timestamp key
     * msg_push_time<userID>.
     */
    private int userID;// 用户id

    /**
     * Handler what code given to MessageUtil.saveMessage for a successful diff save, distinct from
     * the 2001 used by getMessages.
     */
    private static final int SAVE_MESSAGE_DIFF = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView assigns userID and the views that setFormData uses, and
        // setFormData creates the adapter that updateFormView, reached later through the handler,
        // relies on.
        view = inflater.inflate(R.layout.fragment_todo_toread, null);
        initView();
        setFormData();
        // 做差异化
        messageDiff();

        return view;
    }

    /**
     * 获取本地数据库消息，进行差异化获取
     */
    private void messageDiff() {
        // 查询数据
        ArrayList<MessageModel> list_message_todo = new ArrayList<MessageModel>();
        // Uses different arguments from setFormData (1 and 15 where setFormData passes 0 and num),
        // so the ids sent come from this separate query, not from the displayed list.
        list_message_todo = MessageUtil.getOAMessageDatas(getActivity(), 1, userID, 1, 15, false);
        // With nothing stored locally the empty-state view is shown and an empty id string is sent
        // to the diff request.
        if (list_message_todo.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
            getDiff("");
        } else {

            // 获取差异消息
            StringBuilder ids = new StringBuilder();
            // Joins ids with commas and no trailing comma, e.g. ids 5, 7 and 9 give "5,7,9"; a
            // single id gives just that id.
            for (int i = 0; i < list_message_todo.size(); i++) {
                if (i == list_message_todo.size() - 1)
                    ids.append("" + list_message_todo.get(i).id);
                else
                    ids.append(list_message_todo.get(i).id + ",");
            }
            noResult.setVisibility(View.GONE);
            getDiff(ids.toString());
        }
    }

    /**
     * Each call builds a new MessagesLogic whose overrides route the outcome: success is saved by
     * MessageUtil, which reports to handler with SAVE_MESSAGE_DIFF or 2002; failure marks the
     * header as failed, ends the refresh and passes the result to dealErrorMsg.
     */
    private synchronized void getDiff(String ids) {
        MessagesLogic msgLogic = new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagesResult result) {
                MessageUtil.saveMessage(getActivity(), result, handler, SAVE_MESSAGE_DIFF, 2002);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                proxy.setLastUpdatedLabel(getString(R.string.xlistview_failure));
                mPullToRefreshExpandableListView.onRefreshComplete();
                dealErrorMsg("", result, false);
            }
        };
        msgLogic.diffDate(ids);
    }

    public void initView() {
        Log.log("FragmentToDo", "排序监听");
        userID = LoginInfo.getCurrentUserID(getActivity());
        noResult = (LinearLayout) view.findViewById(R.id.todotoread_no_result);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listView);
        listView = mPullToRefreshExpandableListView.getRefreshableView();
        // 设置移动类别
        mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshExpandableListView.setShowIndicator(false);
        mPullToRefreshExpandableListView.setOnRefreshListener(this);

        // 设置下拉头部文字
        proxy = mPullToRefreshExpandableListView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
        proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
        proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));
    }

    public void setFormData() {
        // 查询数据
        list_todo.clear();

        list_todo = MessageUtil.getOAMessageDatas(getActivity(), 1, userID, 0, num, false);

        if (list_todo.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }
        // 设置适配器
        adapter = new ToDoToReadAdapter(getActivity(), list_todo);
        listView.setAdapter(adapter);
        expandItem();
        // 监听

        listView.setOnChildClickListener(onChildClickListener);
        listView.setOnGroupClickListener(onGroupClickListener);
    }

    /**
     * Reloads the first num rows into the existing adapter, so setFormData must have run first;
     * every handled handler message ends here.
     */
    public void updateFormView() {
        page = 1;
        // 查询数据
        list_todo = MessageUtil.getOAMessageDatas(getActivity(), 1, userID, 0, num, GlobalPamas.todo_orderBy);

        if (list_todo.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }

        // 更新数据
        adapter.setData(list_todo);
        expandItem();
        adapter.notifyDataSetChanged();

        if (getActivity() instanceof ToDoToReadActivity) {
            int todoCount = new MessageOperateDao(getActivity()).getToDoCount(userID);
            ToDoToReadActivity toDoToReadActivity = (ToDoToReadActivity) getActivity();
            toDoToReadActivity.setShowToDoCount(todoCount);
        }

    }

    /**
     * Same reload with a caller-chosen order flag; it leaves page alone and scrolls to the top so
     * the re-sorted list starts at its first row.
     */
    public void updateFormView(boolean orderBy) {

        // 查询数据
        list_todo = MessageUtil.getOAMessageDatas(getActivity(), 1, userID, 0, num, orderBy);

        if (list_todo.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
        } else {
            noResult.setVisibility(View.GONE);
        }

        // 更新数据
        adapter.setData(list_todo);
        expandItem();
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        if (getActivity() instanceof ToDoToReadActivity) {
            int todoCount = new MessageOperateDao(getActivity()).getToDoCount(userID);
            ToDoToReadActivity toDoToReadActivity = (ToDoToReadActivity) getActivity();
            toDoToReadActivity.setShowToDoCount(todoCount);
        }
    }

    /**
     * 展开子节点数据
     */
    private void expandItem() {
        // 默认展开项
        int len = adapter.getGroupCount();
        // Groups are expanded here and onGroupClickListener consumes group taps, so they stay
        // open.
        for (int i = 0; i < len; i++) {
            listView.expandGroup(i);
        }
    }

    // ========================================================== Listener
    // ==========================================================
    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Looks the message up by the group's key in adapter.map, then by child index, so
            // groupList and map must match the grouping the list shows.
            final MessageModel mes = adapter.map.get(adapter.groupList.get(groupPosition).toString()).get(childPosition);

            if (mes.goto_mode == 99 || (mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1"))) {
                showConfirmDialog(getString(R.string.ToDoToRead_PC));
            } else {
                page = 1;
                mes.is_read = 1; // 手动更新内存数据
                adapter.notifyDataSetChanged();

                // 进入h5界面
                Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
                intent.putExtra("moduleName", mes.getModuleName());
                intent.putExtra("gotoURL", mes.goto_url);
                intent.putExtra("notificationID", mes.id);
                intent.putExtra("webview_loadurl", false);
                intent.putExtra("todo_intent_flag", 1);
                // Request code 2 is passed, but onActivityResult checks only for result code 2.
                startActivityForResult(intent, 2);
            }

         
            return false;
        }
    };

    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the tap, so the list never collapses or expands the group
            // itself.
            return true;
        }
    };

    Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_MESSAGE_DIFF: {// 消息保存成功
                    updateFormView();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                }
                    break;
                case 2001: {// 获取并保存时间戳
                    // msg.obj must be non-null; an empty time is not saved, so the previous
                    // timestamp is reused by the next byDate call.
                    String time = msg.obj.toString();
                    if (!TextUtils.isEmpty(time))
                        saveData("msg_push_time" + userID, time);
                    updateFormView();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    break;
                }
                // Second code given to saveMessage by both requests; it reloads the list without
                // touching the timestamp.
                case 2002: {
                    updateFormView();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    break;
                }
                default: {
                    break;
                }
            }
            return false;
        }
    });

    /**
     * 摧毁页面时调用，取消网络请求。
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both pending requests are cancelled with the view, since their callbacks use proxy, the
        // pull-to-refresh view and getActivity.
        MessagesLogic.cancelRequestNewDiff();
        new MessagesLogic().cancelRequestNewMessage();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        getMessages();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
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
                proxy.setLastUpdatedLabel(getString(R.string.xlistview_failure));
                mPullToRefreshExpandableListView.onRefreshComplete();
                dealErrorMsg("", result, false);
            }
        };

        // Key example: user 42 reads msg_push_time42; GlobalPamas.MESSAGE_TIME is used until a
        // timestamp has been saved.
        String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
        msgLogic.byDate(date);
    }

    // ========================================================= Override

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Setting the mode again before setRefreshing makes the header the current side, so the
        // refresh runs through onPullDownToRefresh and getMessages.
        if (resultCode == 2) {
            mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullToRefreshExpandableListView.setRefreshing();
        }
    }
}
