package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.link.util.AvatarUtil;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.utils.UserStatus;

import java.util.List;

/**
 * Member grid of the chat details screen. Cell types: 1 = add button, 2 = delete button, 3 =
 * empty placeholder, 4 = show all members, 5 = collapse; any other type is a member, which shows
 * a delete mark while delete mode is on.
 */
public class ChatMemberListAdapter extends ArrayAdapter<ChatMemberModel> {

	private LayoutInflater mInflater;
	private boolean isDeleteStatus = false;

	public ChatMemberListAdapter(Context context, List<ChatMemberModel> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDeleteStatus(boolean isDeleteStatus) {
		this.isDeleteStatus = isDeleteStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_member_item, null);
			holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_member_delete);
			holder.leaveIco = (ImageView) convertView.findViewById(R.id.iv_leave_ico);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatMemberModel model = getItem(position);
		// Every branch sets every view, because cells are recycled across types.
		holder.deleteIcon.setVisibility(View.GONE);
		holder.leaveIco.setVisibility(View.GONE);
		holder.userIcon.setVisibility(View.VISIBLE);
		// AvatarUtil only draws a late avatar into a view still tagged with that user.
		holder.userIcon.setTag("");
		holder.userName.setText("");
		int itemtype = model.getItemtype();
		if (itemtype == 1) {
			holder.userIcon.setImageResource(R.drawable.im_member_add_button_selector);
		} else if (itemtype == 2) {
			holder.userIcon.setImageResource(R.drawable.im_member_del_button_selector);
		} else if (itemtype == 3) {
			holder.userIcon.setVisibility(View.INVISIBLE);
		} else if (itemtype == 4 || itemtype == 5) {
			holder.userIcon.setVisibility(View.INVISIBLE);
			holder.userName.setText(itemtype == 4 ? R.string.chatinfo_more : R.string.chatinfo_up);
		} else {
			holder.userName.setText(model.getUsername());
			AvatarUtil.loadSingle(getContext(), model.getUserid(), holder.userIcon, model.getSex());
			int loginType = ECloudApp.i().getUserLogintype(model.getUserid());
			int onlineType = ECloudApp.i().getUserOnLineType(model.getUserid());
			UserStatus.show(loginType, onlineType, holder.leaveIco);
			if (isDeleteStatus) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Drops the avatar callbacks still waiting for this screen.
	 */
	public void onDestory() {
		AvatarUtil.clear(getContext());
	}

	private static class ViewHolder {
		private ImageView userIcon;
		private ImageView deleteIcon;
		private ImageView leaveIco;
		private TextView userName;
	}
}
