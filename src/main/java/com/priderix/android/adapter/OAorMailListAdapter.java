/*
 * Shows message rows with a formatted date, title, sender, a company line, a module icon,
 * read-state colors and an urgency marker. For a message with no deptName, getView queries
 * DesktopDao by biz_module_id during binding and shows that description instead. Every bind resets
 * colors and the urgency background so recycled rows carry nothing over from earlier messages.
 * setList only swaps the reference without notifying the list view.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.R;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;

import java.sql.SQLException;
import java.util.List;

/**
 * 邮件、OA审批列表adapter
 */
public class OAorMailListAdapter extends BaseAdapter {

	private Context context;
	private List<MessageModel> list;
		
	public OAorMailListAdapter(List<MessageModel> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	public List<MessageModel> getList() {
		return list;
	}

	/**
	 * Only replaces the reference; nothing is redrawn until notifyDataSetChanged is called by the
	 * caller.
	 */
	public void setList(List<MessageModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_oaormail_item, null);
			
			vHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.msg_icon);
			vHolder.tv_company = (TextView) convertView
					.findViewById(R.id.msg_company);
			vHolder.tv_sender = (TextView) convertView
					.findViewById(R.id.msg_sender);
			vHolder.tv_time = (TextView) convertView.findViewById(R.id.msg_time);
			vHolder.tv_title = (TextView) convertView
					.findViewById(R.id.msg_title);
			vHolder.iv_urgent = (ImageView) convertView
					.findViewById(R.id.msg_urgent);
			
			// Storing the holder lets recycled rows reuse the looked-up views instead of searching
			// the layout again.
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		MessageModel msg = list.get(position);
		// The shown time comes from msg_Date through Utils.getDateString; push_time is only
		// written to the log.
		vHolder.tv_time.setText(Utils.getDateString(msg.getMsg_Date()));
		Log.log("OAorMailListAdapter",msg.push_time);
		vHolder.tv_title.setText(msg.title);
		vHolder.tv_sender.setText(msg.allName);
		// A null or empty deptName falls back to the description found by biz_module_id; a
		// SQLException is printed and leaves whatever text the recycled row already had.
		if(TextUtils.isEmpty(msg.deptName)){
			try {
				Desktop desktop = new DesktopDao(context).getMessageDesktopAttr(msg.biz_module_id);
				vHolder.tv_company.setText(desktop.description);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else{
			vHolder.tv_company.setText(msg.deptName);
		}
		
		// The path is the module icon with a leading slash, e.g. moduleIcon "mail.png" is loaded
		// as "/mail.png".
		ImageUtils.loadPathIcon("OAorMailListActivity", "/"+msg.moduleIcon, vHolder.iv_icon,-1);
		
		// Only is_read 1 counts as read and dims all four texts with texthint; any other value
		// gets a black title and textlight elsewhere. Both branches set all four colors so a
		// recycled row does not keep the other state.
		if(msg.is_read==1) { //已读
			 vHolder.tv_title.setTextColor(context.getResources().getColor(R.color.texthint));
			 vHolder.tv_company.setTextColor(context.getResources().getColor(R.color.texthint));
			 vHolder.tv_sender.setTextColor(context.getResources().getColor(R.color.texthint));
			 vHolder.tv_time.setTextColor(context.getResources().getColor(R.color.texthint));
		}else {//未读
			 vHolder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
		     vHolder.tv_company.setTextColor(context.getResources().getColor(R.color.textlight));
		     vHolder.tv_sender.setTextColor(context.getResources().getColor(R.color.textlight));
		     vHolder.tv_time.setTextColor(context.getResources().getColor(R.color.textlight));
		}

		// Only urgent_type 1 and 2 set a background. Other values clear the image view's background.
		if(msg.urgent_type==1) {
			vHolder.iv_urgent.setBackgroundResource(R.drawable.urgent_a);
		}else if(msg.urgent_type==2) {
			vHolder.iv_urgent.setBackgroundResource(R.drawable.urgent_b);
		}else {
			vHolder.iv_urgent.setBackgroundResource(0);
		}
		
		return convertView;
	}
	
	 /**
	  * Holds the six looked-up views of one row, attached to it as its tag.
	  */
	 class ViewHolder {
		ImageView iv_icon;
		TextView tv_company;
		TextView tv_sender;
		TextView tv_time;
		TextView tv_title;
		ImageView iv_urgent;
	}

}
