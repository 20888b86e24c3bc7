/*
 * Lists the red packets the user received, one server page at a time through XListView load-more.
 * Paging state lives in static fields of RedPacketRecordActivity (date, page, dao) shared with
 * that activity, and each successful load advances page until it reaches the server's total. Each
 * success posts a RedPacketEvent with the totals, and both success and error stop the load-more
 * footer through mHandler.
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
import com.priderix.android.adapter.RedPacketGetRecordAdapter;
import com.priderix.android.event.RedPacketEvent;
import com.priderix.android.model.RedPacketGetEntity;
import com.priderix.android.model.RedPacketGetNewEntity;
import com.priderix.android.model.response.RedpacketResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.view.XListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FragmentGetRecord extends BaseFragment implements XListView.IXListViewListener{
	private View rootView;
	private XListView xLv;
	private RedPacketGetRecordAdapter adapter;
    private ArrayList<RedPacketGetNewEntity> gList;
	/**
	 * Cleared once the last page has loaded; onLoadMore then only stops the footer.
	 */
	private boolean canLoadMore = true;
	public static FragmentGetRecord newInstance(){
		Bundle args = new Bundle();
		FragmentGetRecord fragment = new FragmentGetRecord();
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
		if(!hidden){
			// Becoming visible loads the shared current page without resetting it.
			record(RedPacketRecordActivity.date,RedPacketRecordActivity.page);
		}
	}
	@Override
	public void onRefresh() {
		//下拉刷新
	}

	@Override
	public void onLoadMore() {
		//上拉加载
			if(canLoadMore){
				record(RedPacketRecordActivity.date,RedPacketRecordActivity.page);
			}else{
				xLv.stopLoadMore();
			}
	}
	private void initView(){
		xLv = (XListView) rootView.findViewById(R.id.fragment_get_record_lv);
		xLv.setPullLoadEnable(true);
		// Pull-to-refresh is off, matching the empty onRefresh; only load-more pages data in.
		xLv.setPullRefreshEnable(false);
		xLv.setXListViewListener(this);
        gList = new ArrayList<>();
        adapter = new RedPacketGetRecordAdapter(getActivity(),gList);
		xLv.setAdapter(adapter);
	}
	private void record(String date,int page){
		RedPacketLogic logic = new RedPacketLogic(getActivity()){

			@Override
			public void success(RequestBaseResult result) {
				setGetRecordData((RedpacketResult.RedPacketGetRecordResult)result);
				// Success and error both send message 0, so the footer stops either way.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void error(RequestBaseResult result) {
				mHandler.sendEmptyMessage(0);
				showToast(result.msg);
			}
			
		};
		logic.record(true,date, page);
	}
	private void setGetRecordData(final RedpacketResult.RedPacketGetRecordResult data){
		// Page 1 is a fresh listing, so earlier rows are dropped; later pages append.
		if(RedPacketRecordActivity.page==1){
            gList.clear();
		}
		for (int i = 0; i < data.getData().size(); i++) {
			Contact contact = getContact(data.getData().get(i).send_person_id);
			// Senders missing from the local contact table get a placeholder contact with an empty
			// avatar so every row has a name.
			if(contact == null){
				contact = new Contact();
				contact.all_name = "离职人员";
				contact.avatar = "";
			}
            RedPacketGetNewEntity entity = new RedPacketGetNewEntity();
			entity.contact = contact;
			entity.entity = data.getData().get(i);
			gList.add(entity);
		}
		// Posted on each successful load so listeners receive the latest money and count totals.
		RedPacketEvent event = new RedPacketEvent();
		event.b = true;
		event.money = data.money;
		event.get = data.getRecevie_count();
		event.max = data.getMax_count();
		event.num = 0;
		EventBus.getDefault().post(event);
		adapter.notifyDataSetChanged();
		// With total 3: after page 1 loads, page becomes 2 and more is allowed; after page 3, 3 <
		// 3 fails, page stays 3 and canLoadMore turns false.
		if(RedPacketRecordActivity.page < data.total){
			RedPacketRecordActivity.page++;
			canLoadMore = true;
		}else{
			canLoadMore = false;
		}
	}
	/**
	 * Responses stop the footer through this handler, so stopLoadMore runs on the looper of the
	 * thread that created the fragment.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				xLv.stopLoadMore();
				break;
			}
			return true;
		}
	});

	public void getForNewYear(){
		record(RedPacketRecordActivity.date,RedPacketRecordActivity.page);
	}
	private void showToast(String msg){
		Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Uses the static dao held by RedPacketRecordActivity; the caller substitutes a placeholder
	 * when this returns null.
	 */
	private Contact getContact(int userId){
		return RedPacketRecordActivity.dao.queryUserIdData(userId);
	}
}
