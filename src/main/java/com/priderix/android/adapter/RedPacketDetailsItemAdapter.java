/*
 * Shows the recipients of one red packet, each row with avatar, name, amount with a 元 suffix,
 * time, and a highlighted label for the entry whose is_max is 1. Each row is built from
 * item_red_packet_details, the same layout the received and sent record adapters use, and this one
 * always hides the pin image. Data comes from each entry's contact and entity fields, and the list
 * is fixed at construction.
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

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.model.RedPacketDetailsListEntity;
import com.priderix.android.utility.ImageUtils;

import java.util.ArrayList;

public class RedPacketDetailsItemAdapter extends BaseAdapter {

	/**
	 * Passed as the first argument to ImageUtils.loadPathIcon when loading avatars.
	 */
	private String TAG = "RedPacketDetailsItemAdapter";
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<RedPacketDetailsListEntity> mList;

	public RedPacketDetailsItemAdapter(Context context, ArrayList<RedPacketDetailsListEntity> list) {
		super();
		this.mContext = context;
		this.mList = list;
		// Created once from the context and reused for every inflated row.
		inflater = LayoutInflater.from(mContext);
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
		// The shared layout's pin image has no use in this list, so it is hidden on every bind.
		holder.iv_pin.setVisibility(View.GONE);

		// 头像
		Contact contact = mList.get(position).contact;
		// contact and contact.avatar must be non-null. An empty avatar skips the load and clears
		// the image view.
		if(!contact.avatar.isEmpty()){
			ImageUtils.loadPathIcon(TAG, contact.avatar, holder.iv_head, 1);
		}else {
			// Without clearing, a recycled row would keep the avatar of the row it last showed.
			holder.iv_head.setImageDrawable(null);
		}
		// 名字
		holder.tv_name.setText(contact.all_name);
		// 金额
		holder.tv_money.setText(mList.get(position).entity.getMoney()+"元");
		// 时间
		holder.tv_time.setText(mList.get(position).entity.getTime());
		// 最佳
		if (mList.get(position).entity.getIs_max() == 1) {
			// Only is_max equal to 1 shows the label in the redpacket_max color; any other value
			// hides it, which also resets recycled rows.
			holder.tv_max.setVisibility(View.VISIBLE);
			holder.tv_max.setTextColor(mContext.getResources().getColor(R.color.redpacket_max));
		}else {
			holder.tv_max.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the six views of item_red_packet_details for reuse through the row tag.
	 */
	public class ViewHolder{
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_money;
		TextView tv_max;
		ImageView iv_pin;
	}

}
