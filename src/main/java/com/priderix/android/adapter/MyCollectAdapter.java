/*
 * Shows a list of collected entries, each row with title, time, source, an optional image and an
 * optional checkbox. The constructor fills isSelected with a false entry per list position through
 * initDate, and getView reads that map by position whenever select is true. Callers share the same
 * map through getIsSelected, so toggling a value there changes the checkbox on the next redraw.
 * setList and setSelect only swap fields, so redrawing is left to the caller, and in selection
 * mode each shown position needs a map entry.
 */
package com.priderix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.R;
import com.priderix.android.utility.ImageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏列表adapter
 */
@SuppressLint("UseSparseArrays")
public class MyCollectAdapter extends BaseAdapter {
	private Context c;
	private List<MyCollectEntity> list;
	/**
	 * When true, every row shows its checkbox with the checked state taken from isSelected; when
	 * false, the checkbox is hidden.
	 */
	private Boolean select;
	/**
	 * Keyed by list position, not by entity, so reordering or replacing the list needs initDate to
	 * rebuild the keys.
	 */
	private HashMap<Integer, Boolean> isSelected;
	public MyCollectAdapter(Context c, List<MyCollectEntity> list, Boolean select) {
		this.c = c;
		this.list = list;
		this.select = select;
		isSelected = new HashMap<Integer, Boolean>();
		initDate();

	}

	// 初始化isSelected的数据
	public void initDate(){

		// Clearing first drops keys left over from a longer earlier list, e.g. going from 5 items
		// to 3 leaves only keys 0, 1 and 2, all false.
		getIsSelected().clear();
		for(int i=0; i<list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}


	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public Boolean getSelect() {
		return select;
	}

	public void setSelect(Boolean select) {
		this.select = select;
	}

	public List<MyCollectEntity> getList() {
		return list;
	}

	public void setList(List<MyCollectEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids move whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.item_collect,null);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.icon = (ImageView) convertView.findViewById(R.id.collect_icon);
			holder.title = (TextView) convertView.findViewById(R.id.collect_title);
			holder.time = (TextView) convertView.findViewById(R.id.collect_time);
			holder.source = (TextView) convertView.findViewById(R.id.collect_source);
			// The tagged holder lets a recycled row skip the findViewById lookups on later binds.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.source.setText(list.get(position).source);
		holder.time.setText(list.get(position).collectionTime);
		holder.title.setText(list.get(position).title);
		// Null and empty image names both hide the icon; otherwise a recycled row would keep the
		// icon of the row it showed before.
		if(list.get(position).imageName!=null&&!list.get(position).imageName.equals("")){
			ImageUtils.loadPathIcon("MyCollectActivity", list.get(position).imageName, holder.icon, -1);
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		if(select){
			holder.cBox.setVisibility(View.VISIBLE);
			// A recycled checkbox keeps its old state, so it is set on every bind; unboxing the
			// map value needs an entry for this position.
			holder.cBox.setChecked(getIsSelected().get(position));
		}else{
			holder.cBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder{
		public CheckBox cBox;
		public ImageView icon;
		public TextView title;
		public TextView time;
		public TextView source;
	}
}
