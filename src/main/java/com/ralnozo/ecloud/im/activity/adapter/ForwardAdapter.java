/*
 * Lists conversations as forward targets, showing each chat's subject and an icon. Chat types 1
 * and 2 get a composite group icon built from their members, falling back to group_default. Type 0
 * reads the user's album image, grays it for online type 0 or 3, and may add a leave or phone
 * badge. Rows are reused through ForwardItemHolder.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.holder.ForwardItemHolder;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends ArrayAdapter<ChatModel> {
	private LayoutInflater mInflater; 
	private ECloudApp app;
	public ForwardAdapter(Context context,List<ChatModel> objects) {
		super(context,0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (ECloudApp) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForwardItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_forward_item, null);
			holder = new ForwardItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ForwardItemHolder) convertView.getTag();
		}
		ChatModel chat = getItem(position);
		// Hides the badge first so a recycled row never keeps the previous chat's badge. Only the
		// type 0 branch turns it back on.
		holder.getLeaveIco().setVisibility(View.GONE);
		holder.getItemName().setText(chat.getSubject());
		if (chat.getChattype() == 1 || chat.getChattype() ==2 ) {
			ArrayList<ChatMemberModel> memberlist;
			if(chat.getChattype() ==2){
				memberlist = new ArrayList<ChatMemberModel>();
				// Type 2 fills a new empty list in place through loadFGroupMember, while type 1
				// receives a list from loadChatMember.
				ChatDAO.getInstance().loadFGroupMember(chat.getChatid(),memberlist);
			}else{
				memberlist = ChatDAO.getInstance().loadChatMember(chat.getChatid());
			}
			Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, ECloudApp.i());
			if (groupBitmap != null) {
				// The corner radius of 10 is applied only to a generated icon, not to the default
				// drawable.
				groupBitmap = ImageUtil.toRoundCorner(groupBitmap, 10);
				holder.getItemIcon().setImageBitmap(groupBitmap);
			}else{
				holder.getItemIcon().setImageResource(R.drawable.group_default);
			}
		}
		if (chat.getChattype() != 1 ) {
			if (chat.getChattype() == 0) {
	            // For type 0 chats the chat id holds the user id in decimal, and a non-numeric id
	            // throws NumberFormatException.
	            int userid = Integer.parseInt(chat.getChatid());
	            OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
	            int logintype = app.getUserLogintype(userid);
	            int onlinetype = app.getUserOnLineType(userid);
	            Bitmap album = FileHelper.readUserAlbum(userid, 90, 120, 1);
	            if(album!=null){
	    			if(onlinetype == 0 || onlinetype == 3){
	    				album= ImageUtil.getGray(album);
	    			}
	    			album = ImageUtil.toRoundCorner(album, 10);
	    			holder.getItemIcon().setImageBitmap(album);
	            }
	    		// With no readable album image, the icon comes from getUserStatusRes for that user
	    		// and the chat's sex value.
	    		if (album == null) {
	    			int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
	    			holder.getItemIcon().setImageResource(resid);
	    		}
	    		// Online type 2 shows the leave badge and takes precedence over the phone badge,
	    		// which is shown for login type 1 or 2.
	    		if (onlinetype == 2) {
					holder.getLeaveIco().setVisibility(View.VISIBLE);
					holder.getLeaveIco().setImageResource(R.drawable.state_leave);
				}else if(logintype == 1 || logintype == 2){ //手机在线
					holder.getLeaveIco().setImageResource(R.drawable.state_phone);
					holder.getLeaveIco().setVisibility(View.VISIBLE);
				}
				
			}
		}
		return convertView;
	}
}
