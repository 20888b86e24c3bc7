/*
 * Shows a grid of quick modules as a custom RelativeLayout in one of two modes. When built from a
 * HomeModuleEntity, setUI copies its id list and posts message 301. The handler then fills the
 * list with up to nine Desktop rows from DesktopDao plus a trailing more cell. When built from a
 * Desktop list, the view shows that list under its group name with no more cell. Both modes share
 * one click listener: it records the tapped module at the front of Constants.commentDesk, saves
 * the list for the user and opens an activity chosen by module type, ignoring taps within 800 ms
 * of the last accepted one.
 */
package com.priderix.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.R;
import com.priderix.android.activity.AttendanceActivity;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.DeskTopActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.adapter.WorkPlatformBaseAdapter;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickModuleView extends RelativeLayout {
	private boolean isInterval = true;
	private List<Desktop> list = new ArrayList<Desktop>();
	private List<String> ids = new ArrayList<String>();
	private DesktopDao dao;
	private WorkPlatformBaseAdapter workPlatformBaseAdapter;
	private AllGridView quick_gv;
	private TextView desk_name;
	private RelativeLayout rl;
	private HomeModuleEntity entity;
	private View view_interval;
	/**
	 * True when the view is built from a Desktop list; this mode shows the group name and makes
	 * every cell a module, with no more cell.
	 */
	private boolean isDeskTop = false;
	private Context mContext;
	public QuickModuleView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public QuickModuleView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	/**
	 * init must run before setUI, which needs view_interval, and before the handler runs, which
	 * needs dao and the adapter.
	 */
	public QuickModuleView(Context context,HomeModuleEntity entity,boolean isInterval) {
		super(context);
		mContext = context;
		this.isInterval = isInterval;
		this.entity = entity;
		init();
		setUI(entity,isInterval);
	}
	
	/**
	 * The fields are set before init because init reads isDeskTop and list. The list must hold at
	 * least one Desktop, since init reads the first entry's group name.
	 */
	public QuickModuleView(Context context,List<Desktop> list) {
		super(context);
		mContext = context;
		this.isInterval = false;
		this.list = list;
		this.isDeskTop = true;
		init();
	}

	/**
	 * The list field and the adapter's data both take the new list, so clicks index it.
	 */
	public void notifyDataSetChanged(List<Desktop> list){
		this.list = list;
		workPlatformBaseAdapter.datas = list;
		workPlatformBaseAdapter.notifyDataSetChanged();
	}
	/**
	 * The list is rebuilt through the handler rather than directly, so the DAO reads and the
	 * adapter update run on a later pass of the handler's message loop.
	 */
	public void setUI(HomeModuleEntity entity,boolean isInterval){
		ids = entity.homeList.ids;
		if(isInterval){
			view_interval.setVisibility(View.VISIBLE);
		}else{
			view_interval.setVisibility(View.GONE);
		}
		Message msg = new Message();
		msg.what = 301;
		handler.sendMessage(msg);
	}
	    
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 301:
				// Empty ids hide the whole block. Otherwise indices 0 to 8 are read, so fifteen
				// ids give nine modules plus the more cell, ten cells in all. Ids with no stored
				// row are skipped.
				if(ids.size() > 0){
					list.clear();
					
					
					for (int i = 0; i < ids.size() && i <= 8; i++) {
						Desktop desktop = new Desktop();
						desktop = dao.getDesktop(ids.get(i));
						if(desktop != null){
							list.add(desktop);
						}
					}
					// The more cell has _id -1 and badge value "-1". The value becomes "1" when
					// DesktopDao reports unread items or the user has pending to-do messages.
					Desktop more = new Desktop();
					int unm = dao.getUNread();
					more._id = -1;
					more.num = "-1";
					if(unm > 0){
						more.num = "1";
					}else{
						MessageOperateDao msgdao = new MessageOperateDao(mContext);
						int todoCount = msgdao.getToDoCount(Constants.loginInfo.userID);
						if(todoCount > 0){
							more.num = "1";
						}
					}
					more.setName(mContext.getString(R.string.text_more));
					list.add(more);
					workPlatformBaseAdapter.datas = list;
					workPlatformBaseAdapter.notifyDataSetChanged();
					if(list.size() > 0){
						rl.setVisibility(View.VISIBLE);
					}else{
						rl.setVisibility(View.GONE);
					}
				}else{
					rl.setVisibility(View.GONE);
				}
				break;
			// Shows or hides the block based only on the current list, without reloading it.
			case 302:
				if(list.size() > 0){
					rl.setVisibility(View.VISIBLE);
				}else{
					rl.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	private long preClickTime = 0;
	/**
	 * Returns true within 800 ms of the last accepted tap. The timestamp moves only on accepted
	 * taps.
	 */
	protected final boolean isDoubleClick() {
		long curTime = System.currentTimeMillis();
		if (curTime - preClickTime < 800) {
			return true;
		}
		preClickTime = curTime;
		return false;
	}
	
	/**
	 * Inflates into this view itself, so the findViewById calls below search the inflated layout.
	 * Cells are square and a fifth of the screen wide.
	 */
	private void init(){
		dao = new DesktopDao(mContext);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		LayoutInflater.from(mContext).inflate(R.layout.layout_module_desktop, this);
		desk_name = (TextView) findViewById(R.id.desk_name);
		// In desktop mode, the first entry's group name becomes the heading.
		if(this.isDeskTop){
			desk_name.setVisibility(View.VISIBLE);
			desk_name.setText(list.get(0).getGroup_name());
		}
		rl = (RelativeLayout) findViewById(R.id.rl);
		view_interval = findViewById(R.id.view_interval);
		quick_gv = (AllGridView) findViewById(R.id.quick_gv);
		quick_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!isDoubleClick()) {
					// In home mode the last position is the more cell, which opens the full
					// desktop.
					if (!isDeskTop && list.size() == position + 1) {
						Intent intent = new Intent(mContext, DeskTopActivity.class);
						mContext.startActivity(intent);
					} else {
						Desktop desktop = list.get(position);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("module_name", desktop.getName());
						MobclickAgent.onEvent(mContext,
								"business_module_click", map);
						
						// Moves the module id to the front of the recent list, keeping a single
						// entry. Its string form is then stored under a per-user key.
						if(Constants.commentDesk.contains(desktop.module_id)){
							ids.indexOf(desktop.module_id);
							Constants.commentDesk.remove(desktop.module_id);
							Constants.commentDesk.add(0,desktop.module_id);
						}else{
							Constants.commentDesk.add(0,desktop.module_id);
						}
						new BaseFragment().saveData("desktop"+Constants.loginInfo.userID, Constants.commentDesk.toString());
						// Type 201 opens attendance and type 991 opens the to-do screen. Other
						// types clear any badge (num "-1" locally plus a DesktopLogic request) and
						// then open the module URL.
						if (desktop.type == 201) {
							Intent intent = new Intent(mContext, AttendanceActivity.class);
							mContext.startActivity(intent);
						} else if (desktop.type == 991) {
							Intent intent = new Intent(mContext, ToDoToReadActivity.class);
							mContext.startActivity(intent);
						} else {
							if(!desktop.num.equals("-1")){
								desktop.num = "-1"; 
								hideBadge(desktop);
							}
							intent2Html(desktop);
						}
					}
				}
			}
		});
		int iv_view_width = width / 5;
		int iv_view_height = iv_view_width;
		// The adapter receives the list object current at this point. The handler refills that
		// same object in place, and notifyDataSetChanged(List) replaces it in both the field and
		// the adapter.
		workPlatformBaseAdapter = new WorkPlatformBaseAdapter(mContext, list, iv_view_width, iv_view_height);
		quick_gv.setAdapter(workPlatformBaseAdapter);
		workPlatformBaseAdapter.notifyDataSetChanged();
	}
    /**
     * The DesktopLogic callbacks are empty, so the outcome of the hide request is not reflected in
     * this view.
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
     * Starts HtmlViewActivity from the view's context with the module URL, name and type id, using
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void intent2Html(Desktop desktop) {
      Intent intent = new Intent(mContext, HtmlViewActivity.class);
      intent.putExtra("gotoURL", desktop.biz_module_url);
      intent.putExtra("moduleName", desktop.getName());
      intent.putExtra("typeID", desktop.type);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      mContext.startActivity(intent);
          
  }
}
