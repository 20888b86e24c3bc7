/*
 * Shows the user's sent red-packet records in a pull-to-load list, paging with the date and page
 * counter kept as statics on RedPacketRecordActivity. record sends the request. On success,
 * setSendRecordData appends the rows, posts a RedPacketEvent with the totals, and advances the
 * shared page when more pages remain. Both success and error post message 0 to mHandler to stop
 * the load-more footer. Loads start when the fragment is shown, on pull-to-load, or through
 * getForNewYear.
 */
package com.priderix.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.RedPacketRecordActivity;
import com.priderix.android.adapter.RedPacketSendRecordAdapter;
import com.priderix.android.event.RedPacketEvent;
import com.priderix.android.model.RedPacketSendEntity;
import com.priderix.android.model.response.RedpacketResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.view.XListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 发红包记录页
 */
public class FragmentSendRecord extends BaseFragment implements XListView.IXListViewListener{

    private View rootView;
    private XListView xLv;
    private ArrayList<RedPacketSendEntity> sList;
    private RedPacketSendRecordAdapter adapter;
    /**
     * Becomes false once the last page has loaded; it then stops onLoadMore from sending requests,
     * while onHiddenChanged can still fetch page 1.
     */
    private boolean canLoadMore = true;
    /**
     * Creates the fragment with an empty arguments bundle, so no values are passed in.
     */
    public static FragmentSendRecord newInstance() {
        Bundle args = new Bundle();
        FragmentSendRecord fragment = new FragmentSendRecord();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_record,null);
        initView();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, this loads the page the shared counter points to. After a successful
        // load that is already the next page, and rows are appended unless it is page 1.
        // Once the last page has loaded, only page 1 is fetched again.
        if(!hidden && (canLoadMore || RedPacketRecordActivity.page==1)){
            record(RedPacketRecordActivity.date,RedPacketRecordActivity.page);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With no more pages, the footer's loading state is only ended and no request is sent.
        if(canLoadMore){
            record(RedPacketRecordActivity.date,RedPacketRecordActivity.page);
        }else{
            xLv.stopLoadMore();
        }
    }

    private void initView() {
        xLv = (XListView) rootView.findViewById(R.id.fragment_get_record_lv);
        xLv.setPullLoadEnable(true);
        // Only loading more at the bottom is enabled; onRefresh is empty, so pull-down refresh
        // stays off.
        xLv.setPullRefreshEnable(false);
        xLv.setXListViewListener(this);
        sList = new ArrayList<>();
        adapter = new RedPacketSendRecordAdapter(getActivity(),sList);
        xLv.setAdapter(adapter);
    }



    /**
     * 查询用户发送记录
     */
    private void record(String date, int page) {

        // Both callbacks post message 0, so the footer stops loading whether or not the request
        // succeeds; on error the result's msg is shown as a toast.
        new RedPacketLogic(getActivity()){
            @Override
            public void success(RequestBaseResult result) {
                setSendRecordData((RedpacketResult.RedPacketSendRecordResult)result);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void error(RequestBaseResult result) {
                mHandler.sendEmptyMessage(0);
                showToast(result.msg);
            }
        }.record(false,date, page);
    }

    /**
     * 设置发送记录数据
     */
    private void setSendRecordData(RedpacketResult.RedPacketSendRecordResult data) {
        // Page 1 means a fresh query, so earlier rows are dropped before the new ones are added.
        if(RedPacketRecordActivity.page==1){
            sList.clear();
        }
        // Posts the sent money and the send count to EventBus subscribers, with b false and with
        // get and max set to zero.
        RedPacketEvent event = new RedPacketEvent();
        event.b = false;
        event.money = data.money;
        event.get = 0;
        event.max = 0;
        event.num = data.getSend_num();
        EventBus.getDefault().post(event);
        sList.addAll(data.getData());
        adapter.notifyDataSetChanged();
        // total is compared with the page number, so it counts pages: with total 3, loading page 2
        // moves the counter to 3, and loading page 3 leaves it at 3 and turns off loading more.
        if(RedPacketRecordActivity.page<data.total){
            RedPacketRecordActivity.page++;
            canLoadMore = true;
        }else{
            canLoadMore = false;
        }
    }

    private Contact getContact(int userId) {
        return RedPacketRecordActivity.dao.queryUserIdData(userId);
    }
    /**
     * Ends the list footer's loading state for message 0; it is created with the fragment, so it
     * runs on the looper of the thread that created it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    xLv.stopLoadMore();
                    break;
            }
            return true;
        }
    });

    /**
     * Loads whatever page the shared counter points to, using the shared date.
     */
    public void getForNewYear() {
        record(RedPacketRecordActivity.date,RedPacketRecordActivity.page);
    }
    private void showToast(String msg) {
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
}
