/*
 * Shows a list of range names in which at most one row is ticked. selected holds the ticked
 * position, and changeSelected moves it and redraws the list. getView recycles rows through a
 * ViewHolder kept in each row's tag and sets the tick on every bind.
 */
package com.ralnozo.ecloud.im.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

import java.util.List;

/**
 * Single-choice list of the share ranges ("who can see"); the chosen row shows a tick.
 */
public class ShareMomentPopAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> data;
	/**
	 * -1 matches no position, so no row is ticked until changeSelected is called.
	 */
	private int selected = -1;

	public ShareMomentPopAdapter(Context context, List<String> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Marks position as the chosen range and redraws the list.
	 */
	public void changeSelected(int position) {
		// Choosing the row that is already ticked skips the redraw.
		if (position != selected) {
			selected = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_moment_pop_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.share_moment_pop_ad_textview);
			holder.select = (ImageView) convertView.findViewById(R.id.share_moment_pop_ad_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(data.get(position));
		// Set on every bind because a recycled row may still show another row's tick; INVISIBLE
		// keeps the icon's space, so ticked and plain rows lay out alike.
		holder.select.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private ImageView select;
	}
}
