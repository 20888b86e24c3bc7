/*
 * Shows broadcast notices as list rows and opens a notice's url in BrowserActivity when its detail
 * area is tapped. Rows are reused through NoticeDetailListHolder. The title view shows subtype,
 * the sender view shows Title, and the subject view shows Content. Two time views show cdate
 * through StringUtil and SendTime formatted here.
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
import java.util.Date;
import java.util.List;

public class NoticeDbspDetailListAdapter  extends ArrayAdapter<Broadcast> {  
	private LayoutInflater mInflater; 
	private Context ctx;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public NoticeDbspDetailListAdapter(Context context,List<Broadcast> objects) {
		super(context, 0, objects);
		ctx = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NoticeDetailListHolder holder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.dbsp_detail_item, null);
			holder = new NoticeDetailListHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (NoticeDetailListHolder)convertView.getTag();
		}
		final Broadcast broadcast = getItem(position);
		
		holder.TVtitle.setText(broadcast.subtype);
		holder.tvSendName.setText(broadcast.Title);
		holder.tvSubject.setText(broadcast.Content);
		holder.tvChatTime.setText(StringUtil.getCurrentTimeFormat(broadcast.cdate));
		
		// SendTime holds seconds and is widened to long before being multiplied by 1000, so 3
		// becomes 3000 ms. In int arithmetic, values above 2147483 would overflow.
		long sendtime = (long)broadcast.SendTime * 1000L;
		holder.tvSendTime.setText(sdf.format(new Date(sendtime)));
		
		// A new listener is set on every bind so a recycled row opens the url of the notice it now
		// shows. The titlename extra is always sent empty.
		holder.get_detail_rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ctx,BrowserActivity.class);
				in.putExtra("titlename", "");
				in.putExtra("url", broadcast.url);
				ctx.startActivity(in);
			}
		});
		
		return convertView;
	}
}
