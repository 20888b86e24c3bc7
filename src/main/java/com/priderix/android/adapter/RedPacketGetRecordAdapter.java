/*
 * Shows received red packets using the shared item_red_packet_details layout: name, time, amount
 * with a 元 suffix, the memo in the label slot, and a pin image for entries of type 2. The avatar
 * slot is hidden on every bind. setList swaps the backing list and redraws at once, unlike the
 * adapters that leave notifying to the caller.
 */
package com.priderix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.model.RedPacketGetNewEntity;

import java.util.ArrayList;

public class RedPacketGetRecordAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<RedPacketGetNewEntity> mList;

	public RedPacketGetRecordAdapter(Context context, ArrayList<RedPacketGetNewEntity> list) {
		super();
		this.mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Holds the given list by reference and calls notifyDataSetChanged so the list view rebinds
	 * straight away.
	 */
	public void setList(ArrayList<RedPacketGetNewEntity> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_red_packet_details, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.red_packet_item_iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.red_packet_item_tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.red_packet_item_tv_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.red_packet_item_tv_money);
			holder.tv_max = (TextView) convertView.findViewById(R.id.red_packet_item_tv_max);
			holder.iv_pin = (ImageView) convertView.findViewById(R.id.red_packet_item_iv_pin);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Received records show no avatar, so the head image is hidden each bind.
		holder.iv_head.setVisibility(View.GONE);

		// 名字
		holder.tv_name.setText(mList.get(position).contact.all_name);
		// 时间
		holder.tv_time.setText(mList.get(position).entity.getTime());
		// 金额
		holder.tv_money.setText(mList.get(position).entity.getMoney()+"元");
		// 备注
		holder.tv_max.setVisibility(View.VISIBLE);
		// memo must be non-null for isEmpty; an empty memo clears the text, and only a non-empty
		// memo sets the color_999999 text color.
		if (mList.get(position).entity.memo.isEmpty()) {
			holder.tv_max.setText("");
		}else {
			holder.tv_max.setText(mList.get(position).entity.memo);
			holder.tv_max.setTextColor(mContext.getResources().getColor(R.color.color_999999));
		}

		// Only type 2 shows the pin; every other type hides it so a recycled row does not keep it.
		if (mList.get(position).entity.type == 2) {
			holder.iv_pin.setVisibility(View.VISIBLE);
		}else {
			holder.iv_pin.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder{
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_money;
		TextView tv_max;
		ImageView iv_pin;
	}
}
