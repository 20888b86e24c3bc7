/*
 * Lists the members of a chat with name and avatar, including an entry whose name equals the
 * localized "all members" string. That entry gets a composite icon built from the chat's member
 * list, and every other row loads the user's avatar and shows a login/online status icon.
 * DownLoadUserAlbum is a worker thread that drains a queue of members, downloads their avatars and
 * records update times, then posts to UpdateAlbumHandler, which refreshes the list. onDestory
 * recycles cached bitmaps and stops that worker.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.ContactViewActivity;
import com.ralnozo.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.ralnozo.ecloud.link.util.AvatarUtil;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.AlbumDownLoad;
import com.ralnozo.ecloud.utils.ImageUtil;
import com.ralnozo.ecloud.utils.UserStatus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatReplyAdapter extends ArrayAdapter<ChatMemberModel> {
	private LayoutInflater mInflater;
	private Context context;// 上下文信息
	private DownLoadUserAlbum downLoadUserAlbum;
	private UpdateAlbumHandler updateAlbumHandler;
	/**
	 * Selects how members are loaded for the composite icon: type 2 fills a list through
	 * loadFGroupMember, and any other type uses loadChatMember.
	 */
	private int chattype;//聊天类型

	/**
	 * 图片的缓存对象
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

	public ChatReplyAdapter(Context context, int chattype, List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.chattype = chattype;
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The no-argument Handler constructor binds to the looper of the current thread, so the
		// adapter must be built on the main thread for notifyDataSetChanged to run there.
		updateAlbumHandler = new UpdateAlbumHandler(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel memberModel = getItem(position);
		GroupUserHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_reply_item, null);
			holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupUserHolder) convertView.getTag();
		}
		// Hidden first because the view may be recycled; showUserAlbum sets it again through
		// UserStatus for ordinary members.
		holder.getMobileIcon().setVisibility(View.GONE);

		this.showNameText(memberModel, holder);// 设置布局显示位置和字体显示

		showUserAlbum(memberModel, holder.getUserIcon(), holder.getMobileIcon());
		return convertView;
	}

/**
     * 设置名称和文字
     * 
     * @param model
     * @param holder
     */
    @SuppressLint("ResourceAsColor")
    private void showNameText(ChatMemberModel model, GroupUserHolder holder) {
        int type = model.getState();

        holder.getUserName().setText(model.getUsername());
    }

	/**
	 * 设置图像
	 * 
	 * @param model
	 * @param userIcon
	 * @param mobileIcon
	 */
	public void showUserAlbum(ChatMemberModel model, ImageView userIcon, ImageView mobileIcon) {
		// The "all members" row is recognised only by its display name matching the localized
		// string.
		if (model.getUsername().equals(context.getResources().getString(R.string.all_member))) {
			userIcon.setTag("all");
			Bitmap groupBitmap = null;
			if(chattype ==  2){
				ArrayList<ChatMemberModel> memberlist = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(model.getChatid(),memberlist);
				groupBitmap = ImageUtil.createCGroupIcon(memberlist,ECloudApp.i());
			}else{
				List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(model.getChatid());
				groupBitmap = ImageUtil.createCGroupIcon(memberlist,ECloudApp.i());
			}
			// When no composite icon could be built, the default group drawable is shown instead.
			if (groupBitmap != null) {
				groupBitmap = ImageUtil.toRoundCorner(groupBitmap, 10);
				userIcon.setImageBitmap(groupBitmap);
			} else {
				userIcon.setImageResource(R.drawable.group_default);
			}
		} else {
			AvatarUtil.loadSingle(context, model.getUserid(), userIcon, model.getSex());

			// The member's state field is passed to UserStatus as the login type.
			int loginType = model.getState();
			int onlineType = ECloudApp.i().getUserOnLineType(model.getUserid());
			UserStatus.show(loginType, onlineType, mobileIcon);

		}
	}

	/**
	 * 释放资源
	 */
	public void onDestory() {
		// Bitmaps are recycled before the map is cleared, because after clear() the references to
		// them are gone.
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
		if (downLoadUserAlbum != null) {
			downLoadUserAlbum.stopRun();
		}
		downLoadUserAlbum = null;
	}

	/**
	 *
	 * <b>功能：</b>聊天成员头像 <br/>
	 */
	private class AlbumClick implements View.OnClickListener {

		private ChatMemberModel memberModel;

		public AlbumClick(ChatMemberModel memberModel) {
			this.memberModel = memberModel;
		}

		@Override
		public void onClick(View v) {
			if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) != null) {
				Intent intent = new Intent(context, ContactViewActivity.class);
				intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
				intent.putExtra("from_tag", "from_chat");
				context.startActivity(intent);
			}
		}

	}

	/**
	 * 设置头像的工作队列
	 * 
	 */
	private class DownLoadUserAlbum extends Thread {
		private boolean isRunning;
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());
		/**
		 * Holds user ids that have been queued. Entries are never removed, so each user is queued
		 * at most once for the life of this worker.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			// The loop exits as soon as the queue is empty or stopRun clears the flag; it does not
			// wait for more work.
			while (isRunning) {
				ChatMemberModel mode;
				synchronized (queue) {
					if (queue.isEmpty()) {
						break;
					}
					mode = queue.remove(0);
				}
				// On a successful download, the member's album field is stored as the update time,
				// so a non-numeric album throws NumberFormatException.
				boolean isDone = albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(), mode.getUserid(), 1);
				if (isDone) {
					dao.saveAlbumUpdateTime(mode.getUserid(), Integer.parseInt(mode.getAlbum()));
				}
			}
			// One message per finished drain, so the list refreshes once per batch rather than
			// once per avatar.
			updateAlbumHandler.sendEmptyMessage(0);
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		/**
		 * 插入要下载的任务
		 * 
		 * @param user
		 */
		public void notifyRun(ChatMemberModel user) {
			// The duplicate check, the insert and the removal in run all share the queue lock, so
			// a user cannot be added twice in a race.
			synchronized (queue) {
				if (!downloading.contains(user.getUserid())) {
					downloading.add(user.getUserid());
					// 加入到通信的队列中
					queue.add(user);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

		/**
		 * Takes effect at the next loop check; a download already in progress runs to completion.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * 头像下载结束后刷新列表
	 * 
	 */
	static class UpdateAlbumHandler extends Handler {
		private ChatReplyAdapter adapter;

		public UpdateAlbumHandler(ChatReplyAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// Redraws the rows so they pick up the newly saved avatars.
			adapter.notifyDataSetChanged();
		}
	}
}
