package com.priderix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.model.MessageReminder;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.SlidingViewItem;

import java.util.List;

public class SlideAdapter extends BaseAdapter {
	public final String TAG = "SlideAdapter";
	private Context context;
	private List<MessageReminder> mMessageItems;
	private SlidingViewItem.OnSlideListener onSlideListener;
	private OnDeleteListener  onDeleteListen;
	private OnSetTopListener  onSetTopListen;
	/**
	 * Pinned items; they occupy positions 0 to size-1, ahead of every entry in mMessageItems.
	 */
	private List<MessageReminder> topMessageItems;

	public SlideAdapter(Context context, List<MessageReminder> topMsgItems,List<MessageReminder> mmItems) {
		this.context = context;
		this.mMessageItems = mmItems;
		this.topMessageItems = topMsgItems;
	}
	
	/**
	 * Stores the given list objects themselves, then notifyDataSetChanged makes the view re-read
	 * getCount and rebind its rows.
	 */
	public void notifyDataChange(List<MessageReminder> topMsgItems,List<MessageReminder> mmItems) {
		this.mMessageItems = mmItems;
		this.topMessageItems = topMsgItems;
		this.notifyDataSetChanged();
	}
	
	public void setOnSlideListener(SlidingViewItem.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}
	
	public void setOnItemDeleteListener(OnDeleteListener  onItemDeleteListener){
		this.onDeleteListen=onItemDeleteListener;
	}
	
	public interface OnDeleteListener{
		void onDelete(View convertView, int position, MessageReminder m);
	}
	public interface OnSetTopListener{
		//取消置顶
		void onUnTop(View convertView, int position, MessageReminder m);
		//置顶
		void onTop(View convertView, int position, MessageReminder m);
	}
	public void setOnItemSetTopListener(OnSetTopListener onItemSetTopListener){
		this.onSetTopListen=onItemSetTopListener;
	}

	@Override
	public int getCount() {
		// Rows span both lists; for example, 2 pinned plus 5 regular gives 7 positions.
		return (topMessageItems.size() + mMessageItems.size());
	}

	@Override
	public Object getItem(int position) {
		// A position past the last pinned index is shifted by the pinned count, so with 2 pinned,
		// position 3 reads mMessageItems.get(1); an empty pinned list makes size-1 equal -1, so
		// every position reads mMessageItems.
		return position > (topMessageItems.size() -1) ? mMessageItems.get(position-topMessageItems.size()) : topMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view came from this adapter; a view with no tag is rebuilt
		// rather than reused.
		SlidingViewItem slideView = (SlidingViewItem) convertView;
		ViewHolder holder;

		if (slideView == null || slideView.getTag()==null) {
			 View itemView = View.inflate(context, R.layout.layout_msgrm_slide_item, null);

			slideView = new SlidingViewItem(context);
			slideView.setContentView(itemView);
			// The holder is built after setContentView so that its findViewById lookups run over
			// the inflated content.
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlideListener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		final MessageReminder item = position <= (topMessageItems.size() -1) ? 
				topMessageItems.get(position) : mMessageItems.get(position-topMessageItems.size());
		final MessageReminder messageReminder = item;
		// Rows are recycled, so the view stored on an item may later show a different item.
		item.slideViewItem = slideView;
		item.slideViewItem.shrinkByFast();
		if(position==topMessageItems.size()-1){
			if(item.todoType==9){
				item.slideViewItem.setPaddingRelative(0, 10, 0, 0);
			}else{
				item.slideViewItem.setPaddingRelative(0, 0, 0, 10);
			}
		}else if(position==topMessageItems.size()){
			item.slideViewItem.setPaddingRelative(0, 10, 0, 0);
		}else{
			item.slideViewItem.setPadding(0, 0, 0, 0);
		}
		
		if(item.todoType==9){
			holder.msgrm_slide_item.setVisibility(View.GONE);
			holder.iv_anniversary.setVisibility(View.VISIBLE);
			item.slideViewItem.setHolderWidth(0);
			ImageUtils.loadImage(item.moduleIcon, holder.iv_anniversary,null,-1);
			holder.iv_anniversary.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, HtmlViewActivity.class);
					intent.putExtra("gotoURL", messageReminder.gotoURL);
					context.startActivity(intent);
				}
			});
		}else{
			holder.msgrm_slide_item.setVisibility(View.VISIBLE);
			holder.iv_anniversary.setVisibility(View.GONE);
			String text=Utils.formatDateTime2(item.updateTime);
			holder.tv_time.setText(text);
			holder.tv_content.setText(item.title);
			// The button label set here is what the pin handler compares later, so the label and
			// the chosen callback stay in step: orderInTop 1 means unpin with width 100, anything
			// else means pin with width 180.
			if(item.orderInTop==1){
				item.slideViewItem.setHolderWidth(100);
				item.slideViewItem.setButtonText(context.getString(R.string.text_unStick));
			}else{
				item.slideViewItem.setButtonText(context.getString(R.string.text_Stick));
				item.slideViewItem.setHolderWidth(180);
			}
			if(item.typeID==1&&item.todoType==0){ //邮箱
				holder.iv_icon.setImageResource(R.drawable.notification_type_email);
				holder.iv_icon.setTag("/"+item.moduleIcon);
				if(item.moduleIcon!=null&&!item.moduleIcon.trim().equals("")){
					ImageUtils.loadPathIcon("FragmentMessageList", "/"+item.moduleIcon, holder.iv_icon,-1);
				}
				
				holder.tv_name.setText(item.moduleName);
			}else if(item.todoType==0){ //应用
				holder.iv_icon.setImageResource(R.drawable.notification_type_oa);
				holder.tv_name.setText(item.moduleName);
				holder.iv_icon.setTag("/"+item.moduleIcon);
				ImageUtils.loadPathIcon("FragmentMessageList", "/"+item.moduleIcon, holder.iv_icon,-1);
			}else{ //待办
				item.slideViewItem.setHolderWidth(0);
				holder.iv_icon.setImageResource(R.drawable.notification_type_todo);
				holder.tv_name.setText(context.getString(R.string.ToDoToRead_title));
			}
			
			//角标显示
			if(item.todoType!=0){ //待办
				holder.count_badge.setVisibility(View.GONE);
				if(item.count>0){
					holder.todo_badge.setVisibility(View.VISIBLE);
				}else{
					holder.todo_badge.setVisibility(View.GONE);
				}
			}else { //应用、邮箱
				if(item.typeID==101){ //只显示红点，不显示数量
					holder.count_badge.setVisibility(View.GONE);
					if(item.count>0){
						holder.todo_badge.setVisibility(View.VISIBLE);
					}else{
						holder.todo_badge.setVisibility(View.GONE);
					}
				}
				else{
					holder.todo_badge.setVisibility(View.GONE);
					if(item.count>0&&item.count<100){
						holder.count_badge.setVisibility(View.VISIBLE);
						holder.count_badge.setText(""+item.count);
					}else if(item.count>99){
						holder.count_badge.setVisibility(View.VISIBLE);
						holder.count_badge.setText("99+");
					}else{
						holder.count_badge.setVisibility(View.GONE);
					}
				}
			}
			
		}
		// Listeners are reattached on every bind so a reused row reports its current position and
		// item. The convertView passed on is this method's argument, not slideView, so it is null
		// for a row built from null.
		holder.topHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(messageReminder.slideViewItem.getButtonText().equals(context.getString(R.string.text_unStick))){
					//取消置顶
					Log.log(TAG, "取消置顶");
					onSetTopListen.onUnTop(convertView, position,messageReminder);
				}else{
					//置顶
					Log.log(TAG, "设为置顶");
					onSetTopListen.onTop(convertView, position, messageReminder);
				}
			}
		});
		
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.log(TAG, "删除"+position);
				onDeleteListen.onDelete(convertView, position,messageReminder);
			}
		});
		return slideView;
	}

	/**
	 * Caches the row's child lookups; one holder is stored as the tag of each SlidingViewItem.
	 */
	private final class ViewHolder {
		RelativeLayout	msgrm_slide_item;
		ImageView 		iv_anniversary;
		ImageView      iv_icon;
		TextView       tv_content;
		TextView       tv_time;
		TextView       tv_name;
		ImageView      todo_badge;
		TextView       count_badge;
		public ViewGroup deleteHolder;
		public ViewGroup topHolder;

		ViewHolder(View view) {
			msgrm_slide_item = (RelativeLayout) view.findViewById(R.id.msgrm_slide_item);
			iv_anniversary   = (ImageView) view.findViewById(R.id.iv_anniversary);
			iv_icon          = (ImageView) view.findViewById(R.id.slide_item_iv_icon);
			tv_content       = (TextView) view.findViewById(R.id.slide_item_tv_content);
			tv_time          = (TextView) view.findViewById(R.id.slide_item_tv_time);
			tv_name          = (TextView) view.findViewById(R.id.slide_item_tv_name);
			todo_badge       = (ImageView) view.findViewById(R.id.slide_item_badge_todo);
			count_badge      = (TextView) view.findViewById(R.id.slide_item_badge_count);
			deleteHolder=(ViewGroup) view.findViewById(R.id.delete_holder);
			topHolder=(ViewGroup) view.findViewById(R.id.top_holder);
		}
	}

}
