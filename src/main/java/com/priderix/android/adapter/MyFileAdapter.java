/*
 * Binds a list of downloaded FileModel records to rows showing a type icon picked from the file
 * extension, the name, the formatted size, the download time and the source. When select is true,
 * each row also shows a checkbox whose state comes from isSelected, a map from list position to a
 * checked flag that the caller reads and writes through getIsSelected. Because that map is keyed
 * by position, initDate has to run again after the list changes size or order, or the flags will
 * point at the wrong rows. setSelect only changes the mode; the list redraws only when the adapter
 * is refreshed.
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

import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.R;
import com.priderix.android.utility.FileUtil;
import com.priderix.android.utility.Utils;
import com.ralnozo.ecloud.utils.FileHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的文件列表adapter：文件类型图标、文件名、大小、下载时间、来源；select 时显示勾选框
 */
@SuppressLint("UseSparseArrays")
public class MyFileAdapter extends BaseAdapter {
	private Context c;
	private List<FileModel> list;
	/**
	 * When false, the checkboxes are set to GONE so they take no space in the row.
	 */
	private boolean select;
	/**
	 * 按列表位置记录是否勾选，initDate 把每个位置置为 false
	 */
	private HashMap<Integer, Boolean> isSelected;

	public MyFileAdapter(Context c, List<FileModel> list, boolean select) {
		this.c = c;
		this.list = list;
		this.select = select;
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	// 初始化isSelected的数据
	public void initDate() {
		// Clearing first drops keys for positions beyond the end of a list that has shrunk.
		getIsSelected().clear();
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public List<FileModel> getList() {
		return list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.item_file, null);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_file_select);
			// 勾选由列表的点击切换，勾选框自己不抢点击
			holder.cBox.setClickable(false);
			holder.cBox.setFocusable(false);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.size = (TextView) convertView.findViewById(R.id.tv_file_size);
			holder.time = (TextView) convertView.findViewById(R.id.tv_file_time);
			holder.source = (TextView) convertView.findViewById(R.id.tv_file_source);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileModel model = list.get(position);
		String suffix = "";
		// The extension is the text after the last dot, so "report.v2.PDF" gives "PDF", which is
		// lower-cased to "pdf" below; a null name or a name with no dot gives an empty suffix.
		if (model.file_name != null && model.file_name.contains(".")) {
			suffix = model.file_name.substring(model.file_name.lastIndexOf(".") + 1);
		}
		// The tCode of the matched file type is used as the drawable resource for the icon.
		holder.icon.setImageResource(FileUtil.getFileType(c, suffix.toLowerCase()).tCode);
		holder.name.setText(model.file_name);
		holder.size.setText(FileHelper.getFormatSize(model.file_size));
		// downloadTime is passed to new Date, which reads it as milliseconds since the epoch.
		holder.time.setText(Utils.dateToString(new Date(model.downloadTime), "yyyy-MM-dd HH:mm"));
		holder.source.setText(model.source == null ? "" : model.source);
		if (select) {
			holder.cBox.setVisibility(View.VISIBLE);
			// A position missing from the map, such as one added after initDate, shows as
			// unchecked instead of failing when a null Boolean is unboxed.
			Boolean checked = getIsSelected().get(position);
			holder.cBox.setChecked(checked != null && checked);
		} else {
			holder.cBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public CheckBox cBox;
		public ImageView icon;
		public TextView name;
		public TextView size;
		public TextView time;
		public TextView source;
	}
}
