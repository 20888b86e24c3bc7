/*
 * Shows one page of the quick-module grid as a fragment. init builds a grid of square cells and
 * its adapter. notifyDataSetChanged fills the shared list with up to ten Desktop rows for this
 * page, looked up by id through DesktopDao, and adds a trailing more cell on the final page. The
 * page index, id list and final-page flag come from the constructor, but GlobalPamas.quick_ids
 * replaces the ids whenever it is non-empty. Tapping a cell moves it to the front of
 * Constants.commentDesk, saves that list for the user and opens an activity chosen by the module
 * type.
 */
package com.priderix.android.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.R;
import com.priderix.android.activity.AttendanceActivity;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.DeskTopActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.adapter.WorkPlatformBaseAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickFragmentView extends BaseFragment {
	private List<Desktop> list = new ArrayList<Desktop>();
	private List<String> ids = new ArrayList<String>();
	private DesktopDao dao;
	private WorkPlatformBaseAdapter workPlatformBaseAdapter;
	private AllGridView quick_gv;
	private HomeModuleEntity entity;
	private boolean isEnd = false;
	private int pager;
	
	public QuickFragmentView(){};
	
	/**
	 * The arguments are kept only in fields, so a fragment the system recreates through the empty
	 * constructor starts with pager 0, an empty id list and isEnd false.
	 */
	@SuppressLint("ValidFragment")
	public QuickFragmentView(int pager,List<String> ids,boolean isEnd){
		this.ids = ids;
		this.pager = pager;
		this.isEnd = isEnd;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUserVisibleHint checks this flag so it refreshes the grid only after the fragment has
		// been created.
		isCreated = true;
	};
	
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_module_desktop, null);
		init();
		return view;
	}


	/**
	 * Refreshes the cells for this page, and fewer than ten ids force a single final page. For
	 * example, page 0 when not final gives indices 0 to 9 (ten modules), while page 1 when final
	 * gives indices 10 to 18 plus the more cell, so a page holds at most ten cells.
	 */
	public void notifyDataSetChanged(){
		if(GlobalPamas.quick_ids.size() > 0){
			ids = GlobalPamas.quick_ids;
		}
		// With no ids, the list and the adapter keep their previous contents.
		if(ids.size() > 0){
			list.clear();
			if(ids.size() < 10){
				pager = 0;
				isEnd = true;
				workPlatformBaseAdapter.isEnd = isEnd;
			}else{
				if(pager == 0){
					isEnd = false;
					workPlatformBaseAdapter.isEnd = isEnd;
				}
			}
			int p;
			int end;
			if(pager == 0){
				p = 0;
				end = 8;
			}else{
				p = pager *10;
				end = p + 8;
			}
			// A non-final page has no more cell, so it takes one extra module to fill the tenth
			// slot.
			if(!isEnd){
				end = end + 1;
			}
			// Ids with no stored Desktop row are skipped, so a page can show fewer cells than its
			// index range.
			for (int i = p; i < ids.size() && i <= end; i++) {
				Desktop desktop = new Desktop();
				desktop = dao.getDesktop(ids.get(i));
				if(desktop != null){
					list.add(desktop);
				}
			}
			// The more cell gets _id -1 and num "-1", the no-badge value. num becomes "1" when
			// DesktopDao reports unread items or the logged-in user has pending to-do messages.
			if(isEnd){
				Desktop more = new Desktop();
				int unm = dao.getUNread();
				more._id = -1;
				more.num = "-1";
				if(unm > 0){
					more.num = "1";
				}else{
					MessageOperateDao msgdao = new MessageOperateDao(getContext());
					int todoCount = msgdao.getToDoCount(Constants.loginInfo.userID);
					if(todoCount > 0){
						more.num = "1";
					}
				}
				more.setName(getContext().getString(R.string.text_more));
				list.add(more);
			}
			// The adapter points at the same list object that the click listener indexes by
			// position.
			workPlatformBaseAdapter.datas = list;
			workPlatformBaseAdapter.notifyDataSetChanged();
		}
	}
	protected boolean isCreated = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes only once onCreate has run and only when the page becomes visible, so swiping
		// to a page reloads it.
		if(isCreated){
			if (isVisibleToUser) {
				notifyDataSetChanged();
			}
		}
		
	}
	    
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	
	/**
	 * Returns true for a tap within 500 ms of the last accepted one. The timestamp moves only on
	 * accepted taps, so a rapid series is measured from its first tap.
	 */
	private boolean isClick() {
		long curTime = System.currentTimeMillis();
		if (curTime - clickTime < 500) {
			return true;
		}
		clickTime = curTime;
		return false;
	}
	
	/**
	 * The adapter must exist before the first notifyDataSetChanged, which writes its datas and
	 * isEnd fields. Cells are square and a fifth of the screen wide; a 1080 px screen gives 216 by
	 * 216.
	 */
	private void init(){
		dao = new DesktopDao(getActivity());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		quick_gv = (AllGridView) view.findViewById(R.id.quick_gv);
		int iv_view_width = width / 5;
		int iv_view_height = iv_view_width;
		workPlatformBaseAdapter = new WorkPlatformBaseAdapter(getContext(), list, iv_view_width, iv_view_height,isEnd);
		
		quick_gv.setAdapter(workPlatformBaseAdapter);
		quick_gv.setOnItemClickListener(litem);
		notifyDataSetChanged();
	}
	
	AdapterView.OnItemClickListener litem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// On the final page the last position is the more cell, which opens the full desktop
			// instead of a module.
			if (isEnd && list.size() == position + 1) {
				Intent intent = new Intent(getContext(), DeskTopActivity.class);
				startActivity(intent);
			} else {
				Desktop desktop = list.get(position);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("module_name", desktop.getName());
				MobclickAgent.onEvent(getContext(),
						"business_module_click", map);

				// Moves the module id to the front of the recent list, removing any earlier entry
				// so it appears once. The list is then stored under a key that includes the user
				// id.
				if (Constants.commentDesk.contains(desktop.module_id)) {
					ids.indexOf(desktop.module_id);
					Constants.commentDesk.remove(desktop.module_id);
					Constants.commentDesk.add(0, desktop.module_id);
				} else {
					Constants.commentDesk.add(0, desktop.module_id);
				}
				new BaseFragment().saveData("desktop"+Constants.loginInfo.userID,
						Constants.commentDesk.toString());

				// Types 201 and 991 open native screens. Any other type opens the module URL in
				// HtmlViewActivity after clearing its badge: num is set to "-1" locally and
				// DesktopLogic is asked to hide the badge.
				if (desktop.type == 201) {
					Intent intent = new Intent(getContext(),
							AttendanceActivity.class);
					startActivity(intent);
				} else if (desktop.type == 991) {
					Intent intent = new Intent(getContext(),
							ToDoToReadActivity.class);
					startActivity(intent);
				} else {
					if(!desktop.num.equals("-1")){
						desktop.num = "-1"; 
						hideBadge(desktop);
					}
					intent2Html(desktop);
				}
			}
		}
	};

	private long clickTime = 0;
    /**
     * The DesktopLogic callbacks are empty, so the outcome of the hide request does not change the
     * UI.
     */
    public void hideBadge(Desktop desk){  
        DesktopLogic logic = new DesktopLogic(){  
            @Override  
            public void updateUIByError(RequestBaseResult er) {  
            }  
            @Override  
            public void updateUIBySucess(String responseString) {  
            }  
        };  
        logic.hideDesktopBadgeView(desk.module_id);
    }
    /**
     * Passes the URL, name and type id to HtmlViewActivity. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing instance in the task.
     */
    public void intent2Html(Desktop desktop) {
		Intent intent = new Intent(getContext(), HtmlViewActivity.class);
		intent.putExtra("gotoURL", desktop.biz_module_url);
		intent.putExtra("moduleName", desktop.getName());
		intent.putExtra("typeID", desktop.type);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }
}
