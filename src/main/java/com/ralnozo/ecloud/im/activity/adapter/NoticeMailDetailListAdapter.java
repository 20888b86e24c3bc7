/*
 * Shows a list of Broadcast notices, one row per item, with the title, subject, content and
 * formatted creation time, and opens BrowserActivity on a notice's url when its row is tapped.
 * getView reuses recycled rows through a holder kept in each row's tag.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.im.activity.adapter.holder.NoticeDetailListHolder;
import com.ralnozo.ecloud.model.Broadcast;
import com.ralnozo.ecloud.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class NoticeMailDetailListAdapter extends ArrayAdapter<Broadcast> {
	private LayoutInflater mInflater;
	private Context ctx;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public NoticeMailDetailListAdapter(Context context, List<Broadcast> objects) {
		super(context, 0, objects);
		// Kept so the click listener can start the browser activity from this context.
		ctx = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeDetailListHolder viewHolder;
		// A row is inflated only when the list has no recycled view to give; its holder goes in
		// the tag so later binds skip the view lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mail_detail_item, null);
			viewHolder = new NoticeDetailListHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NoticeDetailListHolder) convertView.getTag();
		}
		// Final so the listener below can capture it; the listener is replaced on every bind, so a
		// recycled row always opens the url of the item it now shows.
		final Broadcast broadcast = getItem(position);

		viewHolder.tvSendName.setText(broadcast.Title);
		viewHolder.tvSubject.setText(broadcast.subject);
		viewHolder.tvContent.setText(broadcast.Content);
		viewHolder.tvChatTime.setText(StringUtil.getCurrentTimeFormat(broadcast.cdate));
		
		viewHolder.notice_detail_lyout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,BrowserActivity.class);
				intent.putExtra("titlename", "");
				intent.putExtra("url", broadcast.url);
				ctx.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
