/*
 * Caches the child views of one conversation row so list code looks each one up only once. The
 * constructor keeps the row's root view. Each getter calls findViewById on that root the first
 * time it is asked and then returns the stored reference. Views that are never requested are never
 * searched for.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class ConversationHolder {
	private View baseView;
	private ImageView contactLogo;
	private TextView contactName;
	private TextView unReadCount;
	private TextView time;
	private TextView content;
	private ImageView leaveIco;
	private ImageView notifyicon;
	private ImageView newnotifyicon;
	private ImageView sendFlag;
	private CheckBox cb;
	
	/**
	 * The row must already be inflated, because every getter searches only inside this root. If
	 * the layout lacks an id, that getter returns null, and the lookup is repeated on each later
	 * call since the field stays null.
	 */
	public ConversationHolder(View baseView){
		this.baseView = baseView;
	}
	
	public ImageView getContactLogo() {
		if(contactLogo == null){
			contactLogo =  (ImageView) baseView.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}
	public TextView getContactName() {
		if(contactName == null){
			contactName = (TextView) baseView.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}
	
	public TextView getTime() {
		if(time == null){
			time = (TextView) baseView.findViewById(R.id.contact_time_tv);
		}
		return time;
	}
	
	public TextView getContent() {
		if(content == null){
			content = (TextView) baseView.findViewById(R.id.tv_lastChatContent);
		}
		return content;
	}
	
	public TextView getUnReadCount() {
		if(unReadCount == null){
			unReadCount = (TextView) baseView.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}
	
	public ImageView getLeaveIco() {
		if(leaveIco== null){
			leaveIco = (ImageView) baseView.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}
	
	public ImageView getNotifyicon(){
		if(notifyicon== null){
			notifyicon = (ImageView) baseView.findViewById(R.id.iv_notifyicon);
		}
		return notifyicon;
	}
	public ImageView getNewnotifyicon(){
		if(newnotifyicon== null){
			newnotifyicon = (ImageView) baseView.findViewById(R.id.iv_newnotice);
		}
		return newnotifyicon;
	}
	public ImageView getSendFlag() {
		if(sendFlag== null){
			sendFlag = (ImageView) baseView.findViewById(R.id.iv_sending_ico);
		}
		return sendFlag;
	}

	public View getBaseView() {
		return baseView;
	}
	/**
	 * Finds the row's selection checkbox, id cb_chat_list, lazily in the same way as the other
	 * getters.
	 */
	public CheckBox getCheckBox() {
		if(cb== null){
			cb = (CheckBox) baseView.findViewById(R.id.cb_chat_list);
		}
		return cb;
	}

	
}
