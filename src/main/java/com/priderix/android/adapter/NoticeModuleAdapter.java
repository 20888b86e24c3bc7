/*
 * Lists NoticeModule items, one row each. A row shows an optional category in brackets and the
 * title, with a divider under every row except the last. All reads go through getList. setList
 * replaces the list reference without notifying the view, so the adapter needs a refresh after a
 * swap. Rows are recycled with a ViewHolder kept in the view's tag.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.view.NoticeModuleView;

import java.util.List;

/**
 * 首页公告模块的列表：每行显示类别和标题
 */
public class NoticeModuleAdapter extends BaseAdapter {
	/**
	 * Must be non-null before the list is displayed, since getCount calls size on it directly.
	 */
	private List<NoticeModuleView.NoticeModule> list;
	private Context mContext;

	public NoticeModuleAdapter(Context mContext, List<NoticeModuleView.NoticeModule> list) {
		this.mContext = mContext;
		setList(list);
	}

	public List<NoticeModuleView.NoticeModule> getList() {
		return list;
	}

	public void setList(List<NoticeModuleView.NoticeModule> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_module_notice, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeModuleView.NoticeModule notice = getList().get(position);
		// 没有类别时不显示类别
		if (TextUtils.isEmpty(notice.typename)) {
			holder.type.setVisibility(View.GONE);
		} else {
			// Visibility is set explicitly because a recycled row may arrive with the category
			// hidden from a previous item; for example, typename "HR" is shown as "[HR]".
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setText("[" + notice.typename + "]");
		}
		holder.title.setText(notice.title);
		// 最后一行不显示分隔线
		if (position == getList().size() - 1) {
			holder.view_end.setVisibility(View.GONE);
		} else {
			holder.view_end.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView type;
		public TextView title;
		public View view_end;

		public ViewHolder(View convertView) {
			type = (TextView) convertView.findViewById(R.id.tv_notice_type);
			title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			view_end = convertView.findViewById(R.id.view_end);
		}
	}
}
