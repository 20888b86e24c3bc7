/*
 * Holds one row of a broadcast conversation list and gives lazy, cached access to its logo image
 * and its name, time, content and unread-count texts. Unlike the chat item holders, it has no base
 * class. Each getter looks up its view by id in the row passed to the constructor, and only while
 * the field is still null.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class BroadcastConversationHolder{
	
	private ImageView contactLogo;
	private TextView contactName;
	private TextView time;
	private TextView content;
	private TextView unReadCount;
	private View baseView;
	
	public BroadcastConversationHolder(View baseViews){
		this.baseView = baseViews;
	}

	public ImageView getContactLogo() {
		if(contactLogo == null){
			contactLogo = (ImageView)baseView.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}

	public TextView getContactName() {
		if(contactName == null){
			contactName = (TextView)baseView.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}

	public TextView getTime() {
		if(time == null){
			time = (TextView)baseView.findViewById(R.id.contact_time_tv);
		}
		return time;
	}

	public TextView getContent() {
		if(content == null){
			content = (TextView)baseView.findViewById(R.id.contact_content_tv);
		}
		return content;
	}

	public TextView getUnReadCount() {
		if(unReadCount == null){
			unReadCount = (TextView)baseView.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}
	
	

}
