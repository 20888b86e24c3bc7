/*
 * Builds the workbench as a list of module groups. Each row shows the group's name and icon from
 * its first Desktop entry and a nested AllGridView whose cells come from WorkPlatformBaseAdapter.
 * Tapping a cell first records the module in dTop. If the module is in module_on and the saved
 * gesture-lock time check passes, the tap opens GestureLockActivity for a result on fSecond.
 * Otherwise it clears any badge and opens the module's URL in HtmlViewActivity.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.GestureLockActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.fragment.FragmentSecond;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.AllGridView;

import java.util.List;

/**
 * 工作台Adapter
 */
public class DeskTopListAdapter extends BaseAdapter{

	public static final String TAG = "DeskTopListAdapter";
	/**
	 * Request code that fSecond receives back from GestureLockActivity.
	 */
	public final static int INTENT_LOCK_REQUESTCODE = 101;
	private Context mContext;
	private int ivWidth;
	private int ivHeight;
	public List<List<Desktop>> list;
	/**
	 * Set to the tapped module before the lock decision, including when the lock screen is opened.
	 */
	public Desktop dTop = new Desktop();
	private FragmentSecond fSecond;
	/**
	 * Module ids that need the gesture lock, matched as text against Desktop.module_id; null turns
	 * the lock check off.
	 */
	public int[] module_on;

	/**
	 * Leaves fSecond and module_on null; because module_on is null the lock branch never runs, so
	 * fSecond is never used.
	 */
	public DeskTopListAdapter(Context c, List<List<Desktop>> list,int ivWidth, int ivHeight) {
		this.mContext = c;
		this.list = list;
		this.ivWidth = ivWidth;
		this.ivHeight = ivHeight;
	}
	public DeskTopListAdapter(FragmentSecond fSecond, List<List<Desktop>> list,int ivWidth, int ivHeight,int[] module_on) {
		this.fSecond=fSecond;
		this.mContext = fSecond.getActivity();
		this.list = list;
		this.ivWidth = ivWidth;
		this.ivHeight = ivHeight;
		this.module_on = module_on;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new row and builds a new grid adapter on every call, with no convertView
		// reuse.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_desk, null);
		// 得到子list
		final List<Desktop> desk = list.get(position);
		ImageView groupIcon = (ImageView) view.findViewById(R.id.iv_desk_groupicon);
		TextView groupName = (TextView) view.findViewById(R.id.tv_desk_groupname);	
		// The group's name and icon come from its first entry, so every inner list must be
		// non-empty.
		groupName.setText(desk.get(0).getGroup_name());
		
		String desktop_icon = "/"+desk.get(0).picurl;
		
		// Gender -1 is passed because a group icon has no gender.
		ImageUtils.loadPathIcon("FragmentSecond", desktop_icon, groupIcon, -1);
		
		AllGridView gridview = (AllGridView) view.findViewById(R.id.desk_gv_module);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Here position is the grid cell index, which hides the outer row position.
				final Desktop desktop = desk.get(position);
				dTop = desktop;
				boolean isLock=false;
				// A new BaseFragment is created only to read the saved gesturelock_time, which
				// defaults to -1L when no value is stored.
				if(module_on!=null&&!Utils.isTimeExceedM(new BaseFragment().getSaveLongData("gesturelock_time",-1L), 10)){
					for (int i = 0; i < module_on.length; i++) {
						// ""+module_on[i] turns the int id into text so it can be compared with
						// the String module_id.
						if(desktop.module_id.equals(""+module_on[i])){
							isLock=true;
							break;
						}
					}
				}
				if(isLock){
					Intent intent=new Intent(mContext,GestureLockActivity.class);
					intent.putExtra("gesturelock_sort", 104);
					fSecond.startActivityForResult(intent, INTENT_LOCK_REQUESTCODE);
				}else{
					// Any num other than "-1" means a badge is shown; it is set to "-1" locally
					// before hideBadge, and the locked path leaves it unchanged.
					if(!desktop.num.equals("-1")){
				    	desktop.num = "-1";
				    	hideBadge(desktop);
					}				    
				    intent2Html(desktop);
				}
			}
		});
		WorkPlatformBaseAdapter workPlatformBaseAdapter = new WorkPlatformBaseAdapter(mContext, desk, ivWidth, ivHeight);
		gridview.setAdapter(workPlatformBaseAdapter);
		
		return view;
	}
	
	public void hideBadge(Desktop desktop){
	    // Both callbacks are empty, so the result or error of hiding the badge is ignored.
	    DesktopLogic logic = new DesktopLogic(){

            @Override
            public void updateUIByError(RequestBaseResult requestBaseResult) {
                
            }

            @Override
            public void updateUIBySucess(String data) {
                
            }
	        
        };
        logic.hideDesktopBadgeView(desktop.module_id);
	}
	
	/**
	 * Passes the module URL, name, description and type to HtmlViewActivity;
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and finishes the activities
	 * above it.
	 */
	public void intent2Html(Desktop desktop){
		
	    Intent intent = new Intent(mContext, HtmlViewActivity.class);
	    intent.putExtra("gotoURL", desktop.biz_module_url);
	    Log.log(TAG, "平台url=" + desktop.biz_module_url);
		intent.putExtra("moduleName", desktop.getName());
		intent.putExtra("title", desktop.description);
		intent.putExtra("typeID", desktop.type);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    mContext.startActivity(intent);
	}
}
