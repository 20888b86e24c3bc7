/*
 * Renders broadcast conversation rows with subject, a relative send time, content or an inline
 * icon, and a reply-count badge. getView formats the seconds timestamp as "yyyy-MM-dd HH:mm", and
 * formatTime rewrites that as today, yesterday, month-day or full form. imageGetter turns the
 * numeric img src written by getView back into a drawable.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.holder.BroadcastConversationHolder;
import com.ralnozo.ecloud.model.BroadcastChatModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BroadcastConversationAdapter extends ArrayAdapter<BroadcastChatModel> {

	private LayoutInflater mInflater;

	private SimpleDateFormat sdf;

	public BroadcastConversationAdapter(Context context, ArrayList<BroadcastChatModel> objects) {
		super(context, 0, objects);
		// formatTime depends on this exact pattern: '-' separates the date fields and a single
		// space comes before the time.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadcastConversationHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.broadcast_conversation_item, null);
			holder = new BroadcastConversationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BroadcastConversationHolder) convertView.getTag();
		}

		BroadcastChatModel broadcast = getItem(position);
		holder.getContactName().setText(broadcast.getSubject());
		// Send time is stored in seconds; the long multiply converts it to milliseconds for Date.
		long sendtime = broadcast.getSendTime() * 1000L;
		String time = sdf.format(new Date(sendtime));
		time = formatTime(time);
		holder.getTime().setText(time);
		// Content types 1 and 2 show an inline icon; the drawable id travels as the img src and is
		// parsed back by imageGetter.
		if(broadcast.getContentType() == 1){
			holder.getContent().setText(Html.fromHtml("<img src='" + R.drawable.chat_image_icon + "'/>", imageGetter, null));
		}else if(broadcast.getContentType() == 2){
			holder.getContent().setText(Html.fromHtml("<img src='" + R.drawable.chat_talk_icon + "'/>", imageGetter, null));
		}else{
			holder.getContent().setText(broadcast.getContent());
		}
		
		// The badge is hidden for zero or negative counts, so a recycled row never keeps a stale
		// number.
		int replyCount = broadcast.getReplyCount();
		if(replyCount > 0){
			holder.getUnReadCount().setText(String.valueOf(replyCount));
			holder.getUnReadCount().setVisibility(View.VISIBLE);
		}else{
			holder.getUnReadCount().setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            // source must be the numeric resource id written in getView; any other text throws
            // NumberFormatException. Bounds are set to the intrinsic size because a drawable
            // without bounds is not drawn by Html.
            int id = Integer.parseInt(source);
            Drawable drawable = getContext().getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    
	private String formatTime(String date) {
    	String resultTime = "";
    	// A string without '-' or a space gives an empty time label.
    	if (date.indexOf("-") == -1 || date.indexOf(" ") == -1){
    		return "";
    	}
        java.util.Calendar instance = java.util.Calendar.getInstance();
        int tYear = instance.get(Calendar.YEAR);
        int tMonth = instance.get(Calendar.MONTH)+1;
        int tDay = instance.get(Calendar.DATE);
        // Today's fields are read first, then the calendar moves back one day for the "yesterday"
        // check. Calendar handles month and year rollover, so the first of a month compares
        // against the last day of the previous month.
        instance.add(Calendar.DATE, -1);
        
        // Year is the text before the first '-', month lies between the first and last '-', and
        // day lies between the last '-' and the space. Leading zeros parse away, so "07" becomes
        // 7.
        int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
        int month = Integer.valueOf(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));
        int day = Integer.valueOf(date.substring(date.lastIndexOf("-")+1, date.indexOf(" ")));
        // Time keeps only what follows the space, for example "14:05".
        String time = date.substring(date.indexOf(" ")+1);
        // Today gives the today label directly followed by "14:05" with no separator. Yesterday
        // does the same with its own label. Any other date in this year drops the year, leaving
        // "MM-dd HH:mm", and older dates keep the full string.
        if (tYear == year && tMonth == month && tDay == day) {
            resultTime = ECloudApp.i().getResources().getString(R.string.today) + time;
        } else if ((instance.get(Calendar.YEAR) == year && instance.get(Calendar.MONTH)+1 == month && instance.get(Calendar.DATE) == day)) {
            resultTime = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
        } else if (tYear == year) {
        	resultTime = date.substring(date.indexOf("-")+1);
        } else {
        	resultTime = date;
        }
        return resultTime;
    }

}
