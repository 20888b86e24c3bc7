package com.priderix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.DBmodel.UnreadMessage;
import com.priderix.android.Logic.AnniversaryLogic;
import com.priderix.android.Logic.GetMailInfoLogic;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.GestureLockActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.OAorMailListActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.adapter.SlideAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.dbDao.UnreadMessageOperateDao;
import com.priderix.android.model.AnniversaryEntity;
import com.priderix.android.model.GestureLockEntity;
import com.priderix.android.model.MessageReminder;
import com.priderix.android.model.response.MailInfoResult;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.SlidingListView;
import com.priderix.android.view.SlidingViewItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class FragmentMessageList extends BaseFragment implements SlidingListView.IXListViewListener, AdapterView.OnItemClickListener
{
    public static final String TAG = "FragmentMessageList";
    private Context mcontext;

    private SlidingListView mListView;
    private int slide_status;
    private SlideAdapter slideAdapter;
    private MessageOperateDao msgDao;
    private UnreadMessageOperateDao unreadMSGDao;
    private List<UnreadMessage> unreadMSGTops;
    private List<UnreadMessage> unreadMSGs;

    private MessageModel todo;

    private SlidingViewItem mLastSlideViewWithStatusOn;
    private int userID;

    private GetMailInfoLogic mailLogic;
    private MessagesLogic msgLogic;

    private static final int TYPE_DELETE        = 0x04;
    private static final int TYPE_TOPSET        = 0x05;
    private static final int TYPE_REFRESH_UP    = 0x01;
    private static final int TYPE_REFRESH_ERR    = 0x06;
    private static final int TYPE_INIT_DATAS    = 0x02;

    public final int INTENT_LOCK_REQUESTCODE = 101;


    private List<MessageReminder> mMessageItems = new ArrayList<MessageReminder>();
    private List<MessageReminder> topMessageItems = new ArrayList<MessageReminder>();

    private int loadMessage     = 0;
    private int loadMail        = 0;
    private int loadAnniversary = 0;

    private AnniversaryEntity anniversaryEntity = null;

    private int unreadTotal = 0;
    private int[] module_on = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_xlist, null);
        mcontext = getActivity();
        init(view);
        return view;
    }

    private void init(View view)
    {
        unreadMSGDao = new UnreadMessageOperateDao(getActivity());
        msgDao = new MessageOperateDao(getActivity());

        userID = LoginInfo.getCurrentUserID(getActivity());
        mListView = (SlidingListView) view.findViewById(R.id.msgrm_SlidingListView);
        mListView.setRefreshTime(Utils.convertDateString(getSaveStringData("msg_push_time" + userID, "")));
        mListView.setPullLoadEnable(false);
        mListView.setEnableSliding(true);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);

        new geneDatasThread(TYPE_INIT_DATAS,"").start();
        mListView.autoRefresh();
    }

    public void autoRefresh()
    {
        mListView.autoRefresh();
    }

    private void getGesturelock() {
        String Gslock = getSaveStringData("gesturelock", "-1");
        if (!Gslock.equals("-1")) {
            String module_list_lock = getSaveStringData("module_list_lock", "");
            if (!module_list_lock.equals("")) {
                GestureLockEntity gle = new Gson().fromJson(module_list_lock, GestureLockEntity.class);
                module_on = gle.module_list;
            }
        } else {
            module_on = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getGesturelock();
        mListView.autoRefresh();
    }
    /*
        初始化/刷新数据 items
    */
    private void geneItems()
    {
        //根据信息类型获取未读的消息
        todo = msgDao.getToDoMessage(userID);
        unreadMSGTops = unreadMSGDao.getUnreadMessageNone(userID,true);
        unreadMSGs = unreadMSGDao.getUnreadMessageNone(userID,false);
    }

    public void recombinDatas()
    {
        unreadTotal = 0;
        topMessageItems.clear();
        mMessageItems.clear();
        MessageReminder mr;
        int todoCount = msgDao.getUnreadToDoCount(userID);
        unreadTotal += todoCount;
        if(null == todo)
        {
            mr = new MessageReminder();
            mr.content = mcontext.getString(R.string.ToDo_msgNull);
            mr.title = mcontext.getString(R.string.ToDo_msgNull);
            mr.moduleName = mcontext.getString(R.string.ToDoToRead_title);
            mr.orderInTop = 1;
            mr.todoType = 1;
            mr.updateTime = "";
            mr.sendTime = "";
            mr.count = 0;
            topMessageItems.add(mr);
        }
        else {
            mr = new MessageReminder();
            mr.bizModuleID = todo.biz_module_id;
            mr.content = todo.content;
            mr.gotoURL = todo.goto_url;
            mr.moduleIcon = todo.moduleIcon;
            mr.moduleName = mcontext.getString(R.string.ToDoToRead_title);
            mr.title = todo.title;
            mr.updateTime = todo.msg_time;
            mr.sendTime = todo.msg_time;
            mr.typeID = todo.typeID;
            mr.count = todoCount;
            mr.toUserID = todo.receiver_person_id;
            mr.todoType = todo.todo_type;
            topMessageItems.add(mr);
        }

        List<MessageReminder> tempTops = new ArrayList<MessageReminder>();
        for (int i = 0; i < unreadMSGTops.size(); i++)
        {
            MessageReminder temp = new MessageReminder();
            UnreadMessage unreadMSG = new UnreadMessage(getActivity());
            unreadMSG = unreadMSGTops.get(i);
            Log.log(TAG, "置顶区模块名=" + unreadMSG.getModuleName());
            temp.bizModuleID = unreadMSG.bizModuleID;
            temp.content =  unreadMSG.content;
            temp.count =unreadMSG.count;
            temp.gotoURL =unreadMSG.gotoURL;
            temp.moduleIcon =unreadMSG.moduleIcon;
            temp.moduleName =unreadMSG.getModuleName();
            temp.orderInTop =unreadMSG.orderInTop;
            temp.title =unreadMSG.title;
            temp.updateTime =unreadMSG.updateTime;
            temp.sendTime =unreadMSG.sendTime;
            temp.typeID =unreadMSG.typeID;
            temp.toUserID = unreadMSG.toUserID;
            temp.todoType = unreadMSG.todoType;
            tempTops.add(temp);

            if(101 == unreadMSG.typeID)
            {
                unreadTotal += unreadMSG.count > 0 ? 1:0;
            }
            else {
                unreadTotal += unreadMSG.count ;
            }

        }
        TreeSet<MessageReminder> set = new TreeSet<MessageReminder>(new Comparator<MessageReminder>() {
            @Override
            public int compare(MessageReminder lhs, MessageReminder rhs) {
                return rhs.updateTime.compareToIgnoreCase(lhs.updateTime);
            }
        });
        set.clear();
        set.addAll(tempTops);
        topMessageItems.addAll(set);

        if (anniversaryEntity != null && anniversaryEntity.msg.equals("ok")) {
            MessageReminder messageReminder = new MessageReminder();
            messageReminder.gotoURL = anniversaryEntity.anniversaryurl2;
            messageReminder.moduleIcon = anniversaryEntity.anniversaryurl1;
            messageReminder.todoType = 9;
            topMessageItems.add(messageReminder);
        }
        tempTops.clear();


        List<MessageReminder> tempNors = new ArrayList<MessageReminder>();
        for (int i = 0; i < unreadMSGs.size(); i++)
        {
            MessageReminder temp = new MessageReminder();
            UnreadMessage unreadMSG = new UnreadMessage(getActivity());
            unreadMSG = unreadMSGs.get(i);

            temp.bizModuleID = unreadMSG.bizModuleID;
            temp.content =  unreadMSG.content;
            temp.count =unreadMSG.count;
            temp.gotoURL =unreadMSG.gotoURL;
            temp.moduleIcon =unreadMSG.moduleIcon;
            temp.moduleName =unreadMSG.getModuleName();
            temp.orderInTop =unreadMSG.orderInTop;
            temp.title =unreadMSG.title;
            temp.updateTime =unreadMSG.updateTime;
            temp.sendTime =unreadMSG.sendTime;
            temp.typeID =unreadMSG.typeID;
            temp.toUserID = unreadMSG.toUserID;
            temp.todoType = unreadMSG.todoType;
            tempNors.add(temp);
            if(101 == unreadMSG.typeID)
            {
                unreadTotal += unreadMSG.count >0?1:0;
            }
            else {
                unreadTotal += unreadMSG.count;
            }
        }
        set.clear();
        set.addAll(tempNors);
        mMessageItems.addAll(set);
        tempNors.clear();
    }


    private void updateTitle()
    {
        if(getParentFragment() instanceof FragmentFirst)
        {
            FragmentFirst first = (FragmentFirst)getParentFragment();
            first.updateTitle(unreadTotal);
        }
    }

    private void onLoad(String time,boolean isSucess)
    {
        if(isVisible())
        {
            if(isSucess)
            {
                mListView.refreshSuccess();
            }
            else
            {
                time = Utils.convertDateString(getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME));
                mListView.refreshFailed();
            }
            mListView.setRefreshTime(time);
            new FinishRefresh().execute();
        }
    }

    //当数据加载完成时，调用此方法
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        /**后台操作*/
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**后台执行完毕，更新ui*/
        @Override
        protected void onPostExecute(Void result) {
            mListView.stopRefresh();
        }
    }


    private class onSlideListener implements SlidingViewItem.OnSlideListener {

        @Override
        public void onSlide(View view, int status) {
            if (mLastSlideViewWithStatusOn != null &&
                    mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }

            slide_status = status;

            // 2: 条目已滑开
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlidingViewItem) view;
            }
        }

    }


    //删除按钮监控
    private class onDeleteListen implements  SlideAdapter.OnDeleteListener
    {
        @Override
        public void onDelete(View view, int position, MessageReminder mr)
        {
            MessageReminder item;
            if(position<topMessageItems.size())
            {
                item = topMessageItems.get(position);
            }
            else {
                item = mMessageItems.get(position-topMessageItems.size());
            }

            try
            {
                unreadMSGDao.deleteUnreadMessage(item.bizModuleID,item.toUserID,item.todoType);
                msgDao.deleteMessage(item.bizModuleID, item.toUserID);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            new geneDatasThread(TYPE_DELETE,"").start();
        }
    }

    //置顶按钮监控
    public class onSetTopListen implements  SlideAdapter.OnSetTopListener
    {

        @Override
        public void onTop(View view, int position, MessageReminder item) {
            MessageReminder item1;
            if (position < topMessageItems.size()) {
                item1 = topMessageItems.get(position);
            } else {
                item1 = mMessageItems.get(position - topMessageItems.size());
            }
            UnreadMessage msg = null;
            try {
                msg = unreadMSGDao.queryUnreadMessage(item1.bizModuleID, item1.toUserID, item1.todoType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (null != msg) {
                msg.orderInTop = 1;
                msg.updateTime = Utils.getCurrentTime();
                unreadMSGDao.updateUnreadMessage(msg);
            } else {
                Toast.makeText(getActivity(), getString(R.string.text_Stick_failed), Toast.LENGTH_SHORT).show();
            }
            new geneDatasThread(TYPE_TOPSET, "").start();
        }

        @Override
        public void onUnTop(View view, int position, MessageReminder item) {
            MessageReminder item1;
            if(position<topMessageItems.size())
            {
                item1 = topMessageItems.get(position);
            }
            else {
                item1 = mMessageItems.get(position-topMessageItems.size());
            }

            UnreadMessage msg = null;
            try {
                msg = unreadMSGDao.queryUnreadMessage(item1.bizModuleID,item1.toUserID,item1.todoType);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if(null != msg)
            {
                msg.orderInTop = 0;
                msg.updateTime = Utils.getCurrentTime();
                unreadMSGDao.updateUnreadMessage(msg);
            }
            else
            {
                Toast.makeText(getActivity(), getString(R.string.text_unStick_failed), Toast.LENGTH_SHORT).show();
            }
            new geneDatasThread(TYPE_TOPSET,"").start();
        }


    }





    /*
    * 子线程刷新页面数据
    * 异步更新页面数据
    * */

    public class geneDatasThread extends Thread
    {

        private int type = 0;
        private String time = null;

        public geneDatasThread(int refreshType, String time)
        {
            this.type   = refreshType;
            this.time   = time;
        }

        public void run()
        {
            geneItems();
            if(type == TYPE_REFRESH_UP)
            {
                Message msg = new Message();
                msg.what = TYPE_REFRESH_UP;
                msg.obj = time;
                hander.sendMessage(msg);
            }

            else
            {
                hander.sendEmptyMessage(type);
            }
        }
    }


    //响应点击条目事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 0: 条目未滑开
        if(slide_status == 0)
        {
            if(position==0)
            {
                return;
            }
            Intent intent = new Intent();
            if(position<=topMessageItems.size())
            {
                megReminder =topMessageItems.get(position-1);
            }
            else {
                megReminder =mMessageItems.get(position-topMessageItems.size()-1);
            }
            boolean isLock = false;
            if(null != module_on)
            {
                long gesturelocktime = new BaseFragment().getSaveLongData("gesturelock_time", -1L);
                boolean needShow = Utils.isTimeExceedM(gesturelocktime, 10);
                if(!needShow)
                {
                    for(int module:module_on)
                    {
                        if(-1 == module && megReminder.todoType!=0)
                        {
                            isLock = true;
                            break;
                        }
                        if(megReminder.bizModuleID == module)
                        {
                            isLock = true;
                            break;
                        }
                    }
                }

            }

            if(isLock)
            {
                intent.setClass(getActivity(), GestureLockActivity.class);
                intent.putExtra("gesturelock_sort", 104);
                getParentFragment().startActivityForResult(intent,INTENT_LOCK_REQUESTCODE);
            }
            else
            {
                intentActivity();
            }

        }
    }

    public MessageReminder megReminder = new MessageReminder();

    public void intentActivity()
    {
        Intent intent = new Intent();
        if(megReminder.todoType != 0)
        {
            if(Constants.isMoni)
            {
                intent.setClass(getActivity(), ToDoToReadActivity.class);
                getParentFragment().startActivityForResult(intent,1);
            }
            else
            {
                intent.setClass(getActivity(), ToDoToReadActivity.class);
                getParentFragment().startActivityForResult(intent,1);
            }

        }
        else
        {
            switch(megReminder.typeID)
            {
                case 1:
                    intent.setClass(getActivity(), HtmlViewActivity.class);
                    intent.putExtra("moduleName", megReminder.moduleName);
                    intent.putExtra("bizModuleID", megReminder.bizModuleID);
                    intent.putExtra("gotoURL", megReminder.gotoURL);
                    intent.putExtra("todo_intent_flag", 4);
                    getParentFragment().startActivityForResult(intent, 2);
                    break;
                case 101:
                    intent.setClass(getActivity(), HtmlViewActivity.class);
                    intent.putExtra("moduleName", megReminder.moduleName);
                    intent.putExtra("bizModuleID", megReminder.bizModuleID);
                    intent.putExtra("typeID", megReminder.typeID);
                    intent.putExtra("todoType", megReminder.todoType);
                    intent.putExtra("toUserID", megReminder.toUserID);
                    intent.putExtra("gotoURL", megReminder.gotoURL);
                    intent.putExtra("todo_intent_flag", 4);
                    getParentFragment().startActivityForResult(intent, 2);
                    break;
                default:
                    intent.setClass(getActivity(), OAorMailListActivity.class);
                    intent.putExtra("typeID", megReminder.typeID);
                    intent.putExtra("bizModuleID", megReminder.bizModuleID);
                    intent.putExtra("moduleName", megReminder.moduleName);
                    intent.putExtra("toUserID", megReminder.toUserID);
                    getParentFragment().startActivityForResult(intent,1);
                    break;
            }
        }
    }

    @Override
    public void onScrollListener(int position) {

    }

    @Override
    public void onScrollListenerBottom() {
    }


    @Override
    public synchronized void onRefresh()
    {
        Log.log(TAG, "消息列表,回调刷新");
        loadMail = 0;
        loadMessage = 0;
        getMessages();
        getMailInfo();
    }

    @Override
    public void onLoadMore() {

    }
    //获取消息数据
    public void getMessages()
    {
        msgLogic = new MessagesLogic()
        {
            @Override
            public void updateUIBySucess(final MessagesResult result)
            {
                Log.log("MessagesLogic","消息列表, 刷新成功" + result.time);
                MessageUtil.saveMessage(getActivity(),result, hander, ON_SUCESS, ON_ERROR);
            }

            @Override
            public void updateUIByError(RequestBaseResult result)
            {
                hander.sendEmptyMessage(ON_ERROR);
                dealErrorMsg("", result, false);
            }

        };
        String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
        msgLogic.byDate(date);
    }

    public void getMailInfo( )
    {
         mailLogic = new GetMailInfoLogic()
         {
            @Override
            public void   updateUIBySucess(final MailInfoResult result)
            {
                loadMail = 1;
                refreshMessageResult(null);
            }
            @Override
            public void updateUIByError(RequestBaseResult result)
            {
                loadMail = -1;
                refreshMessageResult(null);
            }
         };
        mailLogic.get(getActivity(), userID);
    }


    public void getAnniversary()
    {
        AnniversaryLogic logic = new AnniversaryLogic() {
            @Override
            public void updateUIByError(RequestBaseResult result) {
                loadAnniversary = -1;
                refreshMessageResult(null);
            }

            @Override
            public void updateUIBySucess(String result) {
                try {
                    anniversaryEntity = new Gson().fromJson(result, AnniversaryEntity.class);
                    if (anniversaryEntity.msg.equals("ok")) {
                        String ImgURLMD5 = Utils.encryptByMD5(anniversaryEntity.anniversaryurl1);
                        String imgurl = Constants.AD_PHOT + ImgURLMD5;
                        switch (ImageUtils.downloadURLImage(imgurl, anniversaryEntity.anniversaryurl1, true)) {
                            case 0:
                                    loadAnniversary = -1;
                                break;
                            case 1:
                                loadAnniversary = 1;
                                break;
                            case 2:
                                loadAnniversary = 1;
                                break;
                        }
                        loadAnniversary = 1;
                    } else {
                        loadAnniversary = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadAnniversary = -1;
                }
                refreshMessageResult(null);
            }

        };
        logic.getAnniversary();
    }


    private void refreshMessageResult(String time)
    {
        if(null == time)
        {
            time = Utils.getCurrentTime2();
        }
        if(isVisible())
        {
            if (loadMessage == 0)
            {
                return;
            }
            new geneDatasThread(getRefreshType(), time).start();
        }
    }

    private int getRefreshType()
    {
        if (loadMessage == -1 && loadMail == -1)
        {
            return TYPE_REFRESH_ERR;
        }
        return TYPE_REFRESH_UP;
    }


    private static final int ON_SUCESS = 2001;
    private static final int ON_ERROR = 2002;

    public Handler hander = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.log(TAG,"消息列表,线程执行完毕，回传刷新界面");
            Log.log(TAG,"消息列表,回传消息值" + msg.what + "==" + msg.obj);
            switch (msg.what)
            {
                case ON_ERROR:
                    loadMessage = -1;
                    refreshMessageResult(null);
                    break;
                case ON_SUCESS:
                    String time = msg.obj.toString();
                    loadMessage = 1;
                    if (!TextUtils.isEmpty(time))
                    {
                        saveData("msg_push_time" + userID, time);
                    }
                    Log.log(TAG, "保存消息成功==" +time);
                    refreshMessageResult(msg.obj.toString());
                    break;

                case TYPE_REFRESH_UP://下拉刷新上层页面
                    recombinDatas();
                    updateTitle();
                    slideAdapter.notifyDataChange(topMessageItems,mMessageItems);
                    onLoad(Utils.convertDateString(msg.obj.toString()), true);
                    break;

                case TYPE_REFRESH_ERR:
                    recombinDatas();
                    updateTitle();
                    slideAdapter.notifyDataChange(topMessageItems,mMessageItems);
                    onLoad("", false);
                    break;

                case TYPE_INIT_DATAS://首次进入刷新（包含界面初始化）
                    recombinDatas();
                    updateTitle();
                    slideAdapter = new SlideAdapter(getActivity(), topMessageItems, mMessageItems);
                    mListView.setAdapter(slideAdapter);

                    //滑动按钮 监控
                    slideAdapter.setOnItemDeleteListener(new onDeleteListen());
                    slideAdapter.setOnItemSetTopListener(new onSetTopListen());
                    slideAdapter.setOnSlideListener(new onSlideListener());
                    break;
                case TYPE_TOPSET:
                case TYPE_DELETE:
                    recombinDatas();
                    updateTitle();
                    slideAdapter.notifyDataChange(topMessageItems,mMessageItems);

                    break;
                default:
                    break;
            }
            return true;
        }
    });
    @Override
    public void onStop()
    {
        super.onStop();
        Log.log(TAG, "View隐藏");
        msgLogic.cancelRequestNewMessage();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
