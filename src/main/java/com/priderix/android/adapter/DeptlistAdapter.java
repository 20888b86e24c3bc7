/*
 * Lists department names as text rows whose text color and background drawable depend on where the
 * row sits in the list. notifyDataChange swaps in a new list and triggers a redraw, and getView
 * passes each row to setItemBackground to pick its style.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priderix.android.DBmodel.Dept;
import com.priderix.android.R;

import java.util.List;

public class DeptlistAdapter extends BaseAdapter {
	private List<Dept>mlist;
    private LayoutInflater mInflater;
    private Context context;

	public DeptlistAdapter(Context context ,List<Dept>list) {
		this.mlist=list;
		this.context=context;
		mInflater=LayoutInflater.from(context);
	}
	/**
	 * notifyDataSetChanged makes the attached list ask again for the count and for every row of
	 * the new list.
	 */
	public void notifyDataChange(List<Dept> deptList) {
		this.mlist = deptList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mlist.size();
	}
	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.layout_deptlist_item, null);
			vHolder=new ViewHolder(convertView);
			convertView.setTag(vHolder);
		}else{
			vHolder=(ViewHolder)convertView.getTag();
		}
		final String deptName=mlist.get(position).descript;
		// The tag is set to the same name that setItemBackground compares it with, so the equality
		// check there holds for any non-null name; a null descript makes getTag().toString()
		// throw.
		vHolder.tv_deptName.setTag(deptName);
		setItemBackground(position,deptName,vHolder.tv_deptName);
		vHolder.tv_deptName.setText(deptName);
		return convertView;
	}
	/**
	 * Picks a style from position and size: one row uses bg1; with three rows, position 0 gets
	 * bg2, position 1 gets bg3 and position 2 gets bg4; with two rows, position 0 gets bg2 and
	 * position 1 gets bg4.
	 */
	private void setItemBackground(int position,String tagStr,TextView itemView) {
		String idStr=itemView.getTag().toString();
		if(tagStr.equals(idStr)){
				if(position==0 && mlist.size()==1){
					//变白色
					itemView.setTextColor(context.getResources().getColor(R.color.bottom_text_s));
					itemView.setBackgroundResource(R.drawable.contact_left_white_bg1);
				}else if(position==0 && mlist.size() > 1){
					itemView.setTextColor(context.getResources().getColor(R.color.textlight));
					itemView.setBackgroundResource(R.drawable.contact_left_white_bg2);
				}else if(position < mlist.size()-1 && mlist.size()!=2){
					itemView.setTextColor(context.getResources().getColor(R.color.textlight));
					itemView.setBackgroundResource(R.drawable.contact_left_white_bg3);
				}else{
					//变白色
					itemView.setTextColor(context.getResources().getColor(R.color.bottom_text_s));
					itemView.setBackgroundResource(R.drawable.contact_left_white_bg4);
				}
		}
	}

	/**
	 * Looks up contact_dept_name once per inflated row.
	 */
	private class ViewHolder{
		TextView tv_deptName;
		
		public ViewHolder(View view){
			tv_deptName=(TextView)view.findViewById(R.id.contact_dept_name);
		}
	}

}
