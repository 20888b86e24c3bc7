package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.controller.ConversationController;
import com.ralnozo.ecloud.function.FunctionConfig;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.link.util.AvatarUtil;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.ConstantModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.utils.EmoticonRegexp;
import com.ralnozo.ecloud.utils.ImageUtil;
import com.ralnozo.ecloud.utils.UserStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rows of the recent-conversation list: icon (contact avatar with presence, or group icon), name,
 * draft or last message, time and unread count. A muted chat (hide status 1) shows the mute icon
 * and a dot instead of the count. Rows are recycled, so every view is set on each bind.
 */
public class ConversationAdapter extends ArrayAdapter<ChatModel> {

	// chatid of the row that stands for all service accounts
	private static final String PLATFORM_CHATID = "0000000000000000000";

	private LayoutInflater mInflater;
	private ECloudApp app;
	private ConversationController controller;
	private chatItemSelectListener itemSelectListener;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
	private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");

	public ConversationAdapter(Context context, List<ChatModel> objects, ConversationController controller) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = ECloudApp.i();
		this.controller = controller;
	}

	/**
	 * Told when the check box of a row changes.
	 */
	public interface chatItemSelectListener {
		public void onItemSelect(boolean isSelected, int position);
	}

	public void setItemSelectListener(chatItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConversationHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_contact_main_item, null);
			holder = new ConversationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ConversationHolder) convertView.getTag();
		}
		ChatModel chat = getItem(position);

		holder.getLeaveIco().setVisibility(View.GONE);
		holder.getSendFlag().setVisibility(View.GONE);

		showLogo(chat, holder);
		holder.getContactName().setText(getName(chat));
		showContent(chat, holder);
		holder.getTime().setText(formatTime(chat.getChattime()));
		showUnread(chat, holder);

		// The check box keeps the row's selection; no caller turns on a selection mode, so it
		// stays hidden.
		CheckBox cb = holder.getCheckBox();
		cb.setVisibility(View.GONE);
		cb.setChecked(chat.isChecked());
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemSelectListener != null) {
					itemSelectListener.onItemSelect(((CheckBox) v).isChecked(), position);
				}
			}
		});
		return convertView;
	}

	private void showLogo(ChatModel chat, ConversationHolder holder) {
		int chattype = chat.getChattype();
		// AvatarUtil only draws a late avatar into a view still tagged with that user, so a
		// recycled row that shows no avatar gets its tag cleared.
		holder.getContactLogo().setTag("");
		if (chattype == 0 || chattype == 7) {
			// A single chat's id is the contact's user id; a temporary chat (7) shows its creator.
			int userid = chattype == 0 ? Integer.parseInt(chat.getChatid()) : chat.getCreatorid();
			AvatarUtil.loadSingle(getContext(), userid, holder.getContactLogo(), chat.getSex());
			UserStatus.show(app.getUserLogintype(userid), app.getUserOnLineType(userid), holder.getLeaveIco());
		} else if (chattype == 6 || PLATFORM_CHATID.equals(chat.getChatid())) {
			// a service account, or the row of all service accounts
			holder.getContactLogo().setImageResource(R.drawable.service_default_ico);
		} else if (chattype == 1 && chat.getGrouptype() == 1) {
			holder.getContactLogo().setImageResource(R.drawable.face_sgroup_icon);
		} else if (chattype == 1 || chattype == 2) {
			ArrayList<ChatMemberModel> memberlist;
			if (chattype == 2) {
				memberlist = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(chat.getChatid(), memberlist);
			} else {
				memberlist = ChatDAO.getInstance().loadChatMember(chat.getChatid());
			}
			Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, app);
			if (groupBitmap != null) {
				holder.getContactLogo().setImageBitmap(ImageUtil.toRoundCorner(groupBitmap, 10));
			} else {
				holder.getContactLogo().setImageResource(R.drawable.group_default);
			}
		} else if (chattype == 5) {
			holder.getContactLogo().setImageResource(R.drawable.add_schedule_icon);
		} else if (chattype == 8) {
			holder.getContactLogo().setImageResource(R.drawable.broadcast_icon);
		} else if (chattype == 100) {
			holder.getContactLogo().setImageResource(R.drawable.invalid_group_icon);
		} else {
			holder.getContactLogo().setImageResource(R.drawable.group_default);
		}
	}

	/**
	 * The subject; a single chat without one shows the contact's name, a group without one the
	 * no-name text.
	 */
	private String getName(ChatModel chat) {
		String name = chat.getSubject();
		if (TextUtils.isEmpty(name)) {
			if (chat.getChattype() == 0) {
				UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(getContext(), Integer.parseInt(chat.getChatid()));
				if (userInfo != null) {
					name = userInfo.getUserName();
				}
			}
			if (TextUtils.isEmpty(name)) {
				name = getContext().getString(R.string.no_name);
			}
		}
		return name;
	}

	private void showContent(ChatModel chat, ConversationHolder holder) {
		TextView content = holder.getContent();
		// An unsent draft (kept by the chat screen) takes the place of the last message.
		String draft = app.contentMap.get(chat.getChatid());
		if (!TextUtils.isEmpty(draft)) {
			content.setText(Html.fromHtml("<font color='#FF0000'>" + getContext().getString(R.string.draft_mark) + "</font>"
					+ toHtml(draft), imageGetter, null));
			return;
		}
		int contenttype = chat.getContenttype();
		if (contenttype == 1) {
			content.setText(R.string.picture_mark);
		} else if (contenttype == 2) {
			content.setText(R.string.voice_mark);
		} else if (contenttype == 3) {
			content.setText(R.string.video_mark);
		} else if (contenttype == 4) {
			content.setText(R.string.file_mark);
		} else if (contenttype == 50) {
			String text = chat.getContent() == null ? "" : chat.getContent();
			if (chat.getChattype() == 0) {
				text = text.replace("@\"recall msg\"", getName(chat) + "撤回一条消息");
			} else {
				text = text.replace("@\"recall msg\"", "撤回一条消息");
			}
			content.setText(text);
		} else {
			String text = chat.getContent() == null ? "" : FunctionConfig.toContent(chat.getContent());
			content.setText(Html.fromHtml(toHtml(text), imageGetter, null));
		}

		// The send state of the newest message, when this user sent it: 1 and 4 are still
		// sending, 2 failed.
		if (chat.getChattype() == 0 || chat.getChattype() == 1 || chat.getChattype() == 2) {
			ChatContentModel last = ChatDAO.getInstance().loadLastChatContent(chat.getChatid(), app.getLoginInfo().getUserid());
			if (last != null && last.getFromToFlag() == 2) {
				if (last.getSendflag() == 1 || last.getSendflag() == 4) {
					holder.getSendFlag().setImageResource(R.drawable.im_msg_sending_icon);
					holder.getSendFlag().setVisibility(View.VISIBLE);
				} else if (last.getSendflag() == 2) {
					holder.getSendFlag().setImageResource(R.drawable.im_msg_send_fail_icon);
					holder.getSendFlag().setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Escapes the text and turns "[/name]" emoticon codes into images.
	 */
	private String toHtml(String text) {
		return EmoticonRegexp.findEmoticon(TextUtils.htmlEncode(text).replace("\r\n", " ").replace("\n", " "));
	}

	private void showUnread(ChatModel chat, ConversationHolder holder) {
		Integer hide = app.getHideStatus().get(chat.getChatid());
		boolean muted = hide != null && hide == 1;
		// The service accounts' shared row counts the unread messages of all service accounts.
		if (PLATFORM_CHATID.equals(chat.getChatid())) {
			int platformCount = controller.getWXGroupNewsCount();
			if (platformCount > 0) {
				chat.setUnReadCount(platformCount);
			}
		}
		int count = chat.getUnReadCount();
		holder.getNotifyicon().setVisibility(muted ? View.VISIBLE : View.GONE);
		holder.getNewnotifyicon().setVisibility(muted && count > 0 ? View.VISIBLE : View.GONE);
		if (!muted && count > 0) {
			holder.getUnReadCount().setText(count > 99 ? "99+" : String.valueOf(count));
			holder.getUnReadCount().setVisibility(View.VISIBLE);
		} else {
			holder.getUnReadCount().setVisibility(View.GONE);
		}
	}

	/**
	 * chattime is in seconds. Today shows "HH:mm", yesterday the yesterday text plus "HH:mm",
	 * this year "MM-dd", older "yyyy-MM-dd"; 0 shows nothing.
	 */
	private String formatTime(int chattime) {
		if (chattime == 0) {
			return "";
		}
		Date date = new Date(chattime * 1000L);
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (isSameDay(day, today)) {
			return timeFormat.format(date);
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(day, today)) {
			return getContext().getString(R.string.yesterday) + " " + timeFormat.format(date);
		}
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return dayFormat.format(date);
		}
		return yearFormat.format(date);
	}

	private boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Emoticon names map to drawables through ConstantModel; they are drawn at the text's size.
	 */
	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Integer resid = ConstantModel.name_face_mapping.get(source);
			if (resid == null) {
				return null;
			}
			Drawable drawable = getContext().getResources().getDrawable(resid);
			int size = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * 18);
			drawable.setBounds(0, 0, size, size);
			return drawable;
		}
	};

	/**
	 * Drops the avatar callbacks still waiting for this list.
	 */
	public void onDestroy() {
		AvatarUtil.clear(getContext());
	}
}
