/*
 * Shows a list of MessageModel to-dos with reused ViewHolder rows. Each title gets a prefix of
 * remaining or overdue hours worked out from msg_time. Each row also shows the formatted time, an
 * urgent icon, a read-state text colour, and a divider that is hidden on the last row.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.R;
import com.priderix.android.utility.Utils;

import java.util.Date;
import java.util.List;

public class ToDoModuleAdapter extends BaseAdapter {
	private List<MessageModel> list;
	private Context mContext;
	public ToDoModuleAdapter(Context mContext,List<MessageModel> list){
		this.mContext=mContext;
		setList(list);
	}
	public List<MessageModel> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<MessageModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_module_todo, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(position==getList().size()-1){
			holder.view_end.setVisibility(View.GONE);
		}else{
			holder.view_end.setVisibility(View.VISIBLE);
		}
		if(getList().get(position).urgent_type==1){
			holder.iv_urgent.setVisibility(View.VISIBLE);
		}else{
			holder.iv_urgent.setVisibility(View.GONE);
		}
		// is_read values other than 0 or 1 leave whatever colour a reused row had before.
		if(getList().get(position).is_read==0){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.textlight));
		}else if(getList().get(position).is_read==1){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.texthint));
		}
		Date todoDate = Utils.stringToDate(getList().get(position).msg_time,"yyyy-MM-dd HH:mm:ss");
		long h=Utils.dateDiff(todoDate, new Date(), 2);
		// 24 is added before formatting; for example, a difference of -30 becomes -6 and shows "[超
		// 6hrs]", while 10 becomes 34 and shows "[剩 34hrs]".
		String time = cuntTime(h+24);
		holder.title.setText(time+getList().get(position).title);
		// The displayed time drops the seconds that are parsed above.
		String msg_time=Utils.getTimeString(getList().get(position).msg_time,"yyyy-MM-dd HH:mm");
	    holder.time.setText(msg_time);

		return convertView;
	}

	/**
	 * 剩余（或超出）小时数的显示文字
	 */
	private String cuntTime(long h) {
		String time;
		// Zero counts as remaining, showing "[剩 0hrs]".
		if (h >= 0) {
			time = "[剩 " + h + "hrs]";
		} else {
			time = "[超 " + (-h) + "hrs]";
		}
		return time;
	}

	public class ViewHolder {
		public TextView title;
		public TextView time;
		public View view_end;
		public ImageView iv_urgent;

		public ViewHolder(View convertView) {
			title = (TextView) convertView.findViewById(R.id.tv_todo_title);
			time = (TextView) convertView.findViewById(R.id.tv_todo_time);
			view_end=convertView.findViewById(R.id.view_end);
			iv_urgent=(ImageView) convertView.findViewById(R.id.iv_urgent);
		}
	}

}
