/*
 * Shows sent red packets in the shared item_red_packet_details layout, with a label picked from
 * the entry's type, the time, the amount with a 元 suffix, and the memo in the label slot. The
 * avatar slot is hidden on every bind. The list is fixed at construction, with no method here to
 * replace it.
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
import com.priderix.android.model.RedPacketSendEntity;

import java.util.ArrayList;

public class RedPacketSendRecordAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<RedPacketSendEntity> mList;

	public RedPacketSendRecordAdapter(Context context, ArrayList<RedPacketSendEntity> list) {
		super();
		this.mContext = context;
		this.mList = list;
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
		// Sent records have no avatar to show, so the head image is hidden each bind.
		holder.iv_head.setVisibility(View.GONE);

		//label
		if (mList.get(position).type == 2) {
			holder.tv_name.setText("拼手气红包");
		}else if (mList.get(position).type == 3) {
			holder.tv_name.setText("个人红包");
		}else {
			holder.tv_name.setText("普通红包");
		}
		// 时间
		holder.tv_time.setText(mList.get(position).time);
		// 金额
		holder.tv_money.setText(mList.get(position).money+"元");
		// 备注
		holder.tv_max.setText(mList.get(position).memo);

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
