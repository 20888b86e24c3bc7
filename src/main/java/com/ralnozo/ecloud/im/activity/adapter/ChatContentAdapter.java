/*
 * Renders every ChatContentModel of a chat ListView as one of 21 row kinds. getItemViewType picks
 * the kind from the sender flag, the content type and, for content type 0, a function JSON parsed
 * from the message. getView inflates or reuses the layout and holder, then binds avatar, date,
 * send state, body and read-receipt footer. Along the way it starts an Uploader for outgoing rows
 * still marked pending, and queues a download on ChatContentDownLoad for rows that have a URL but
 * no local file. Transfer callbacks become Messages for UploaderHandler and DownloaderHandler,
 * which find the row's visible child and patch it in place, while a later rebind reads the same
 * state back from the model. Voice playback runs through the shared VoicePlayer, selection mode
 * lives in checkBoxState and itemAndMsgId, and the host must call onStop and onDestroy to halt
 * playback and release the downloader and cached bitmaps.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.maxrocky.settinglibrary.SettingFest;
import com.maxrocky.settinglibrary.redpacket.RedPacketInfo;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.ImageViewActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.NetworkUtil;
import com.ralnozo.ecloud.component.ChatRelativeLayout;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.function.FunctionConfig;
import com.ralnozo.ecloud.function.FunctionModel;
import com.ralnozo.ecloud.function.redpacket.RedPacketConfig;
import com.ralnozo.ecloud.function.redpacket.model.RedPacketModel;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.ChatReaderActivity;
import com.ralnozo.ecloud.im.activity.ChatUpdataActivity;
import com.ralnozo.ecloud.im.activity.ContactViewActivity;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemMailHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemRedPacketHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemTodoHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.ralnozo.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.ralnozo.ecloud.im.video.TextureVideoView;
import com.ralnozo.ecloud.im.video.VideoPlayerActivity;
import com.ralnozo.ecloud.link.util.AvatarUtil;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatFileModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.ConstantModel;
import com.ralnozo.ecloud.schedule.activity.ChatDeletePopupWindow;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.store.YhbyDAO;
import com.ralnozo.ecloud.utils.ChatContentDownLoad;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.EmoticonRegexp;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.FileUploader;
import com.ralnozo.ecloud.utils.ImageUtil;
import com.ralnozo.ecloud.utils.L;
import com.ralnozo.ecloud.utils.NotifyUtil;
import com.ralnozo.ecloud.utils.OpenErrorFileTip;
import com.ralnozo.ecloud.utils.OpenFiles;
import com.ralnozo.ecloud.utils.StringUtil;
import com.ralnozo.ecloud.utils.VoicePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Acts as its own download listener and voice callback, so ChatContentDownLoad and VoicePlayer
 * report progress, completion, errors and end of playback straight to the methods below. Those
 * methods then post work to the two handlers or reset the playing row.
 */
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

	private static final String TAG = ChatContentAdapter.class.getSimpleName();

	/**
	 * The three red-packet view types continue after the values 0 to 17 that getItemViewType
	 * returns for the other rows. RED_PACKET_ACTION, at 20, is the largest type, which is why
	 * getViewTypeCount reports 21.
	 */
	private static final int RED_PACKET_FROM = 18;

	private static final int RED_PACKET_TO = 19;

	private static final int RED_PACKET_ACTION = 20;

	private final ListView listView;

	/**
	 * Target decode size for image thumbnails, read from dimension resources in the constructor.
	 * It is static so the static DownloaderHandler can decode finished downloads at the same size
	 * as showImageMessage, and each new adapter overwrites it.
	 */
	private static int mDstWidth;

	private static int mDstHeight;



	/**
	 * Host callbacks for everything the adapter only requests: sending a file message once its URL
	 * exists, retrying, read notices and receipts, replies, long-press menu choices and opening
	 * red packets.
	 */
	private IMessageSendCallBack messageSend;

	private VoicePlayer voicePlayer;

	private AudioManager am;

	private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";

	/**
	 * Thumbnails keyed by local attachment path, shared by images and video first frames.
	 * SoftReference lets the collector drop a bitmap under memory pressure, so every lookup
	 * rechecks get() for null and decodes again when it is gone.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;

	private UploaderHandler uploaderHandler;

	private DownloaderHandler downloaderHandler;

	private ChatContentDownLoad contentDownLoad;

	/**
	 * The voice message most recently started by VoiceClick. stopVoicePlay and
	 * stopVoicePlayWhenVoiceRecorder use it to find that row and reset its icon, and it keeps
	 * pointing at the same model after playback ends.
	 */
	private ChatContentModel voiceContentMode;

	private Context mContext;

	private ECloudApp app;

	private LayoutInflater mInflater;

	private ImageButton function_button;

	/**
	 * Frame animation of the playing row's voice icon, taken from the ImageView in startVoicePlay
	 * and stopped before the icon is swapped back to the static image.
	 */
	private AnimationDrawable animationDrawable;

	private ChatDAO chatDao;

	private OrganizationDAO dao;

	/**
	 * The inline video player currently in use. showVideoMessage stops it before switching to
	 * another row, so at most one inline video plays, and onStop and onDestroy stop it.
	 */
	private TextureVideoView videoView;

	private ChatRelativeLayout messageEdit;

	private ChatDeletePopupWindow deletePopupWindow;

	/**
	 * Span under the finger between ACTION_DOWN and the release in LinkTouchMovementMethod; it is
	 * cleared when the finger moves off it or lifts.
	 */
	private MyURLSpan mPressedSpan;

	/**
	 * Changed through setCheckBoxState, which rebinds all rows. While it is 1, getView wires row
	 * clicks to moreClickListener so a tap toggles selection, and VoiceClick, AttachmentClick and
	 * ChatCellClickListener ignore taps.
	 */
	private int checkBoxState = 0; // 0 不显示checkBox 1 显示checkBox

	/**
	 * File suffixes that filerFileSuffix accepts for the online-preview link; they are compared
	 * with the lower-cased last extension of the attachment name.
	 */
	public static final String DOC = "doc";
	public static final String DOCX = "docx";
	public static final String RTF = "rtf";
	public static final String XLS = "xls";
	public static final String XLSX = "xlsx";
	public static final String PPT = "ppt";
	public static final String PPTX = "pptx";
	public static final String PDF = "pdf";
	public static final String ZIP = "zip";
	public static final String RAR = "rar";
	public static final String UOF = "uof";

	/**
	 * 保存所有选中的类别
	 */
	private Map<String, String> itemAndMsgId;

	/**
	 * Formatter for the timestamps on mail, meeting and to-do cards; those times arrive in seconds
	 * and are multiplied by 1000 before formatting.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Set through initChattype and 0 until then. getView shows a per-message read time in outgoing
	 * receipt footers unless the type is 1 or 2, where it shows a reader count that links to the
	 * reader list. notifyItemDataChanged makes the same split by testing for 0.
	 */
	private int chatType; // chatType==0 一对一聊天，==1是群聊 ，==2 临时讨论组

	/**
	 * Shared avatar click listener. getView stores the sender's user id as the avatar's tag, and
	 * the contact page opens only when OrganizationDAO returns short info for that id, so avatars
	 * of users missing from the local directory do nothing.
	 */
	private View.OnClickListener albumOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString())) != null) {
				Intent intent = new Intent(getContext(), ContactViewActivity.class);
				intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
				getContext().startActivity(intent);
			}

		}
	};

	/**
	 * True while a long-press menu from ChatCellLongClickListener is open in normal mode.
	 * MyURLSpan.onClick checks it so the touch that ended a long press on a link does not also
	 * open the browser. A plain cell click or dismissing the menu sets it back to false.
	 */
	public boolean isLongClick = false;

	/**
	 * Construction order matters. The VoicePlayer singleton is pointed at this adapter, and the
	 * two handlers are created here so they deliver on the constructing thread's Looper. The
	 * downloader gets its listener before startDownload is called, and the host must later call
	 * onDestroy, which stops it.
	 */
	public ChatContentAdapter(Context context, IMessageSendCallBack messageSend, List<ChatContentModel> chatList, ListView listVw, ChatDeletePopupWindow deletePopupWindow, ChatRelativeLayout chatBottomLayout, ImageButton function_button) {
		super(context, 0, chatList);
		this.messageEdit = chatBottomLayout;
		this.function_button = function_button;
		mContext = context;
		app = (ECloudApp) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		this.deletePopupWindow = deletePopupWindow;
		// Selected rows in multi-select mode, keyed by row position as a String with the message
		// id as value. The comparator sorts keys as strings in descending order, so keys "2", "10"
		// and "9" iterate as "9", "2", "10".
		itemAndMsgId = new TreeMap<String, String>(new Comparator<String>() {
			public int compare(String obj1, String obj2) {
				// 降序排序
				return obj2.compareTo(obj1);
			}
		});

		chatDao = ChatDAO.getInstance();
		dao = OrganizationDAO.getInstance();
		listView = listVw;
		this.messageSend = messageSend;
		voicePlayer = VoicePlayer.getInstance();
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
		uploaderHandler = new UploaderHandler(listView, this);
		downloaderHandler = new DownloaderHandler(listView, this);
		contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();
	}

	/**
	 * Must be called before rows are bound to take effect. Until then chatType is 0, so receipt
	 * footers use the one-to-one form and red-packet rows use the one-to-one type.
	 */
	public void initChattype(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * Halts audio and inline video but keeps the thumbnail cache and the running downloader, so
	 * the adapter can carry on when the screen comes back.
	 */
	public void onStop() {
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
		if (videoView != null) {
			videoView.stop();
		}
	}

	/**
	 * Final teardown: recycles every cached bitmap still reachable, clears the cache, stops and
	 * drops the downloader, stops playback and clears AvatarUtil. No row may be bound after this,
	 * because downloadChatContent uses the downloader, now null, and an ImageView still holding a
	 * recycled bitmap cannot draw it.
	 */
	public void onDestroy() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (contentDownLoad != null) {
			contentDownLoad.stopDownload();
		}
		contentDownLoad = null;
		if (voicePlayer != null) {
			voicePlayer.stop();
		}

		if (videoView != null) {
			videoView.stop();
		}
		AvatarUtil.clear(getContext());
	}

	/**
	 * Implemented by the hosting screen. onLongClick receives the visible menu label, not an
	 * index, together with the row position, so the host must compare against the same string
	 * resources the menus below add.
	 */
	public interface IMessageSendCallBack {
		void fileMessageSend(ChatContentModel chatContentModel);

		void retrySendMessage(ChatContentModel chatContentModel);

		void onLongClick(String order, int position);

		void sendYhbyRead(ChatContentModel contentModel);

		void sendReceipt(ChatContentModel mContentModel);

		void sendReply(String username);

		void pullRedPacket(long msgId, RedPacketInfo redPacketInfo);
	}

	/**
	 * Maps a row to its view type. Rows with fromToFlag 2 get the odd right-side types and rows
	 * with flag 1 the even left-side ones: text 1/2, image 3/4, voice 5/6, attachment 7/8, long
	 * text 9/10, video 13/14. Only flag 1 yields the notice, mail, to-do and meeting types 11, 15,
	 * 16 and 17, and any other combination returns 0, which getView renders as an empty row. For
	 * example, flag 2 with content type 0 whose JSON parses to function type 3 returns
	 * RED_PACKET_TO, while plain text returns 1.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatContentModel contentmodel = getItem(position);
		if (contentmodel.getFromToFlag() == 2) {
			if (contentmodel.getContenttype() == 0) {
				// Content type 0 is parsed as a function message on every call, including every
				// getView. Function type 4 becomes RED_PACKET_ACTION for either sender, and a null
				// result or another function type falls through to plain text.
				FunctionModel functionModel = FunctionConfig.fromJson(contentmodel.getContent());
				if (functionModel != null) {
					if (functionModel.getFunctionType() == 3) {
						return RED_PACKET_TO;
					}
					if (functionModel.getFunctionType() == 4) {
						return RED_PACKET_ACTION;
					}
				}
				return 1;
			} else if (contentmodel.getContenttype() == 1) {
				return 3;
			} else if (contentmodel.getContenttype() == 2) {
				return 5;
			} else if (contentmodel.getContenttype() == 4) {
				return 7;
			} else if (contentmodel.getContenttype() == 7) {
				return 9;
			} else if (contentmodel.getContenttype() == 3) {
				return 13;
			}
		} else if (contentmodel.getFromToFlag() == 1) {
			if (contentmodel.getContenttype() == 0) {
				FunctionModel functionModel = FunctionConfig.fromJson(contentmodel.getContent());
				if (functionModel != null) {
					if (functionModel.getFunctionType() == 3) {
						return RED_PACKET_FROM;
					}
					if (functionModel.getFunctionType() == 4) {
						return RED_PACKET_ACTION;
					}
				}
				return 2;
			} else if (contentmodel.getContenttype() == 1) {
				return 4;
			} else if (contentmodel.getContenttype() == 2) {
				return 6;
			} else if (contentmodel.getContenttype() == 4) {
				return 8;
			} else if (contentmodel.getContenttype() == 7) {
				return 10;
			} else if (contentmodel.getContenttype() == 100) {// 系统通告通知
				return 11;
			} else if (contentmodel.getContenttype() == 3) {
				return 14;
			} else if (contentmodel.getContenttype() == 101) {
				return 15;
			} else if (contentmodel.getContenttype() == 102) {
				return 16;
			} else if (contentmodel.getContenttype() == 103) {
				return 17;
			}
		}
		return 0;
	}

	/**
	 * getItemViewType returns values from 0 up to RED_PACKET_ACTION (20), and ListView requires
	 * every type to be below this count, so adding a type above 20 means raising it.
	 */
	@Override
	public int getViewTypeCount() {
		return 21;
	}

	/**
	 * Binds one row in four stages. First it chooses or reuses a layout and holder for the view
	 * type, then it fills the header (avatar, name, date) and the send-state icons. Next it fills
	 * the type-specific body, and last it sets the read-receipt footer. Most visibilities are
	 * reset on each call because a recycled view still carries the previous message's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 首先获取每个item的视图类型
		final int msgtype = getItemViewType(position);
		ChatItemHolder chatItemHolder = null;
		ChatItemNoticeHolder noticeHolder = null;
		// Type 0 inflates a new empty row each time and skips all binding, so any convertView
		// passed in is discarded and such rows carry no holder.
		if (msgtype == 0) {
			// 当未data.get position索引到空数据时，直接返回一个布局为空的convertView
			convertView = mInflater.inflate(R.layout.im_chat_empty_row, null);
		} else {
			// New views get their holder stored as the tag. Red-packet layouts are inflated
			// against the parent with attachToRoot false so their root layout params are kept. The
			// other layouts are inflated with a null parent, which drops the root's XML layout
			// params.
			if (convertView == null) {
				// 判断convertView是否为null,为空则使用不同的layout实例化
				if (msgtype == 1) {
					convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
				} else if (msgtype == 3) {// 向右图片的类型
					convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
				} else if (msgtype == 5) {// 向右语音的类型
					convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
				} else if (msgtype == 7) {// 向右附件的类型
					convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
				} else if (msgtype == 9) {
					// 向右长信息
					convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
				} else if (msgtype == 11) {
					// 系统通知
					convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
				} else if (msgtype == 13) {
					// 向右视频
					convertView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
				} else if (msgtype == 2) {// 其他情况,向左边
					convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
				} else if (msgtype == 4) {// 按照对话来源,向左边
					convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
				} else if (msgtype == 6) {
					convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
				} else if (msgtype == 8) {
					convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
				} else if (msgtype == 10) {
					// 向左长信息
					convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
				} else if (msgtype == 14) {
					convertView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
				} else if (msgtype == 15) {
					convertView = mInflater.inflate(R.layout.mail_detail_item, null);
				} else if (msgtype == 16) {
					convertView = mInflater.inflate(R.layout.dbsp_detail_item, null);
				} else if (msgtype == 17) {
					convertView = mInflater.inflate(R.layout.conf_detail_item, null);
				} else if (msgtype == RED_PACKET_TO) {
					convertView = mInflater.inflate(R.layout.im_chat_item_right_red_packet, parent, false);
				} else if (msgtype == RED_PACKET_FROM) {
					convertView = mInflater.inflate(R.layout.im_chat_item_left_red_packet, parent, false);
				} else if (msgtype == RED_PACKET_ACTION) {
					convertView = mInflater.inflate(R.layout.im_chat_item_notice, parent, false);
				}
				// 判断viewtype,使用不同的Viewholder取实例化convertView
				if (msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10) {
					// Text and long text share ChatItemTextHolder, and mail and meeting cards
					// share ChatItemMailHolder. Types 11 and RED_PACKET_ACTION fall to the final
					// else and get a ChatItemNoticeHolder, the one holder kept in noticeHolder
					// rather than chatItemHolder.
					chatItemHolder = new ChatItemTextHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 3 || msgtype == 4) {
					chatItemHolder = new ChatItemImageHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 5 || msgtype == 6) {
					chatItemHolder = new ChatItemVoiceHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 7 || msgtype == 8) {
					chatItemHolder = new ChatItemAttachHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 13 || msgtype == 14) {
					chatItemHolder = new ChatItemVideoHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 15) {
					// Inflating a mail, to-do or meeting card hides the bottom function button; a
					// reused card view does not repeat this.
					function_button.setVisibility(View.GONE);
					chatItemHolder = new ChatItemMailHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 16) {
					function_button.setVisibility(View.GONE);
					chatItemHolder = new ChatItemTodoHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == 17) {
					function_button.setVisibility(View.GONE);
					chatItemHolder = new ChatItemMailHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else if (msgtype == RED_PACKET_TO || msgtype == RED_PACKET_FROM) {
					chatItemHolder = new ChatItemRedPacketHolder(convertView);
					convertView.setTag(chatItemHolder);
				} else {
					noticeHolder = new ChatItemNoticeHolder(convertView);
					convertView.setTag(noticeHolder);
				}
			} else {
				// 如果convertview不为空,使用对应的viewholder
				if (msgtype == 11 || msgtype == RED_PACKET_ACTION) {
					// Reuse relies on ListView handing back views of the same type, so the tag has
					// the matching holder class: the notice types read a ChatItemNoticeHolder,
					// everything else a ChatItemHolder.
					noticeHolder = (ChatItemNoticeHolder) convertView.getTag();
				} else {
					chatItemHolder = (ChatItemHolder) convertView.getTag();
				}
			}
			final ChatContentModel contentModel = getItem(position);
			if (msgtype == RED_PACKET_ACTION) {
				//红包行为消息处理
				int userId = ECloudApp.i().getLoginInfo().getUserid();
				// translateAction turns the action JSON into HTML for the current user, and an
				// empty result hides the notice text. Otherwise the text gets a leading icon whose
				// bounds come from its minimum size, because setCompoundDrawables draws a drawable
				// at its own bounds.
				String actionStr = RedPacketConfig.translateAction(userId, contentModel.getContent());
				if (TextUtils.isEmpty(actionStr)) {
					noticeHolder.getTvChatNotice().setVisibility(View.GONE);
				} else {
					noticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
					noticeHolder.getTvChatNotice().setText(Html.fromHtml(actionStr));
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_packet_action_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					noticeHolder.getTvChatNotice().setCompoundDrawables(drawable, null, null, null);
				}
				noticeHolder.getTvChatDate().setVisibility(View.GONE);
			} else {
				// Only type 11 reaches here with a notice holder. Its layout is the one action
				// rows use, so the compound icon is cleared to keep plain notices without it.
				if (msgtype != RED_PACKET_ACTION && noticeHolder != null && noticeHolder.getTvChatNotice() != null) {
					noticeHolder.getTvChatNotice().setCompoundDrawables(null, null, null, null);
				}
				// System notices show only their date. All other rows except the mail, to-do and
				// meeting cards get avatar, name and date, and an empty chatdate hides the date
				// line.
				if (msgtype == 11) {
					if ("".equals(contentModel.getChatdate())) {
						noticeHolder.getTvChatDate().setVisibility(View.GONE);
					} else {
						noticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
					}
					noticeHolder.getTvChatDate().setText(contentModel.getChatdate());
				} else if (msgtype != 15 && msgtype != 16 && msgtype != 17) {
					showUserAlbum(contentModel, chatItemHolder, msgtype);
					// The user id tag feeds albumOnClick, and a long press on the avatar passes
					// the sender's name to the host through sendReply.
					chatItemHolder.getIvUserAlbum().setTag(contentModel.getUserid());
					chatItemHolder.getIvUserAlbum().setOnClickListener(albumOnClick);
					chatItemHolder.getTvUserName().setText(contentModel.getUsername());
					chatItemHolder.getIvUserAlbum().setOnLongClickListener(new AlbumOnLongClick(contentModel.getUsername()));
					if ("".equals(contentModel.getChatdate())) {
						chatItemHolder.getTvChatDate().setVisibility(View.GONE);
					} else {
						chatItemHolder.getTvChatDate().setVisibility(View.VISIBLE);
					}
					chatItemHolder.getTvChatDate().setText(contentModel.getChatdate());
				}
				// 向右的类型
				if (msgtype == 1 || msgtype == 3 || msgtype == 5 || msgtype == 7 || msgtype == 9 || msgtype == 13 || msgtype == RED_PACKET_TO) {
					// 先隐藏这些控件
					chatItemHolder.getSendProgress().setVisibility(View.GONE);
					// Right-side rows hide both send indicators first because the view may come
					// from another message. Then sendflag 1 or 4 shows the spinner, and 2 shows
					// the failed icon that opens the resend dialog.
					chatItemHolder.getIvSendStatus().setVisibility(View.GONE);
					if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
						chatItemHolder.getSendProgress().setVisibility(View.VISIBLE);
					} else {
						if (contentModel.getSendflag() == 2) {
							chatItemHolder.getIvSendStatus().setVisibility(View.VISIBLE);
							chatItemHolder.getIvSendStatus().setOnClickListener(new ResendMsgListener(contentModel));
						}
					}
				}
				// Short text rows. Revoked messages, msgType 50, skip the checkbox update.
				if (msgtype == 1 || msgtype == 2) {
					final ChatItemTextHolder textHolder = (ChatItemTextHolder) chatItemHolder;
					if (contentModel.getMsgType() != 50) {
						setItemCheckBoxState(textHolder.getmCheckBox(), position);
					}
					boolean bReceiptChatMsg_local = false;

					// Incoming text footer. Receipt 1 makes it a button that sends the read
					// receipt, receipt 2 shows that one was sent, and msgType 1 then overwrites
					// the text with the yhby label. Whether the footer is visible is settled at
					// the end of getView.
					if (msgtype == 2) {
						textHolder.getIvReceipt().setVisibility(View.GONE);
						bReceiptChatMsg_local = contentModel.getReceipt() == 1;
						if (bReceiptChatMsg_local) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							textHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
						} else {
							textHolder.getYhbyView().setOnClickListener(null);
							if (contentModel.getReceipt() == 2) {
								textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
							}
						}

						if (contentModel.getMsgType() == 1) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
						}
					}

					// 非撤回消息正常显示，撤回消息显示撤回提示
					if (contentModel.getMsgType() != 50) {
						// Normal message: both side containers are made visible again in case the
						// recycled view held a revoked message, the revoke line is hidden and the
						// text is rendered.
						if (textHolder.getChatitemly() != null)
							textHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (textHolder.getChatitemrl() != null)
							textHolder.getChatitemrl().setVisibility(View.VISIBLE);
						textHolder.getTvChatRevoke().setVisibility(View.GONE);
						showTextMessage(contentModel, textHolder.getTvChatContent(), bReceiptChatMsg_local);
						// Normal mode wires open and long-press menus on both the bubble and the
						// text. Selection mode instead makes the checkbox, bubble and text toggle
						// this row's selection.
						if (checkBoxState == 0) {
							textHolder.getTvChatContent().setOnClickListener(new ChatCellClickListener(contentModel));
							textHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
							textHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
							textHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						} else if (checkBoxState == 1) {
							textHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
							textHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
							textHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel, position));
						}
					} else {
						// Revoked message: the container on the sender's side is hidden and the
						// revoke line shows the model's content in its place.
						if (contentModel.getFromToFlag() == 1) {
							textHolder.getChatitemly().setVisibility(View.GONE);
							textHolder.getTvChatRevoke().setText(contentModel.getContent());
							textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
							textHolder.getChatitemrl().setVisibility(View.GONE);
							textHolder.getTvChatRevoke().setText(contentModel.getContent());
							textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}

				} else if (msgtype == 9 || msgtype == 10) {

					// 长的文字类型
					final ChatItemTextHolder textHolder = (ChatItemTextHolder) chatItemHolder;
					// Long text, content type 7, keeps its body in a file whose URL travels with
					// the message. The spinner starts hidden and is shown only while a download is
					// queued.
					textHolder.getIvloadingBar().setVisibility(View.GONE);
					if (contentModel.getMsgType() != 50) {
						setItemCheckBoxState(textHolder.getmCheckBox(), position);
					}
					boolean bReceiptChatMsg_local = false;
					if (msgtype == 9) {
						// Outgoing long text still marked 1 with no URL uploads its text file as
						// file type 2. Sendflag becomes 4 first, so later rebinds of this row,
						// which run often, do not start a second upload. With a URL already
						// present, the host sends the message directly after a revoked marker 50
						// is turned back into 0.
						if (contentModel.getSendflag() == 1) {
							if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
								contentModel.setSendflag(4);
								Uploader uploadTask = new Uploader(contentModel, 2);
								uploadTask.upload();
							} else {
								if(contentModel.getMsgType() == 50){
									contentModel.setMsgType(0);
								}
								messageSend.fileMessageSend(contentModel);
							}
						}
					} else if (msgtype == 10) {
						// Incoming long text: sendflag 100 marks a failed download and shows the
						// retry icon. The receipt footer follows the same rules as short text.
						textHolder.getIvReceipt().setVisibility(View.GONE);
						textHolder.getIvDownloadStatus().setVisibility(View.GONE);
						if (contentModel.getSendflag() == 100) {
							textHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
							textHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
						}
						bReceiptChatMsg_local = contentModel.getReceipt() == 1;
						if (bReceiptChatMsg_local) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							textHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
						} else {
							textHolder.getYhbyView().setOnClickListener(null);
							if (contentModel.getReceipt() == 2) {
								textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
							}
						}

						if (contentModel.getMsgType() == 1) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
						}
					}
					// With no local file but a URL, the current content is shown at once. Unless
					// the download already failed (100), the spinner appears and a download is
					// queued. downloadChatContent skips models already downloading, so repeated
					// binds queue it once.
					if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
						showLongTextMessage(contentModel, textHolder.getTvChatContent(), bReceiptChatMsg_local);
						if (contentModel.getSendflag() != 100) {
							textHolder.getIvloadingBar().setVisibility(View.VISIBLE);
							downloadChatContent(contentModel);
						}
					} else {
						showLongTextMessage(contentModel, textHolder.getTvChatContent(), bReceiptChatMsg_local);
					}

					// Revoke state for long text is applied after the body, so it overrides the
					// visibilities set above; outgoing revoked rows also hide the failed-send
					// icon.
					if (contentModel.getMsgType() == 50) {
						if (contentModel.getFromToFlag() == 1) {
							textHolder.getChatitemly().setVisibility(View.GONE);
							textHolder.getTvChatRevoke().setText(contentModel.getContent());
							textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
							textHolder.getChatitemrl().setVisibility(View.GONE);
							textHolder.getIvSendStatus().setVisibility(View.GONE);
							textHolder.getTvChatRevoke().setText(contentModel.getContent());
							textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					} else {
						if (contentModel.getFromToFlag() == 1) {
							textHolder.getChatitemly().setVisibility(View.VISIBLE);
							textHolder.getTvChatRevoke().setVisibility(View.GONE);
						} else if (contentModel.getFromToFlag() == 2) {
							textHolder.getChatitemrl().setVisibility(View.VISIBLE);
							textHolder.getTvChatRevoke().setVisibility(View.GONE);
						}
					}
					if (checkBoxState == 0) {
						textHolder.getTvChatContent().setOnClickListener(new ChatCellClickListener(contentModel));
						textHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
						textHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						textHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
					} else if (checkBoxState == 1) {
						textHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
						textHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
						textHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel, position));
					}
				} else if (msgtype == 3 || msgtype == 4) {
					// 关联图片信息
					final ChatItemImageHolder imageHolder = (ChatItemImageHolder) chatItemHolder;
					// Image rows follow the long-text pattern but upload with file type 0; the
					// spinner starts hidden.
					imageHolder.getIvloadingBar().setVisibility(View.GONE);
					if (contentModel.getMsgType() != 50) {
						setItemCheckBoxState(imageHolder.getCheckBoxImage(), position);
					}
					// 非撤回消息正常显示，撤回消息显示撤回提示
					if (contentModel.getMsgType() != 50) {
						if (msgtype == 3) {
							imageHolder.getIvImageTrans().setVisibility(View.GONE);
							imageHolder.getTvImageProgress().setVisibility(View.GONE);
							// Same pending-send rule as long text: mark 4 before uploading so a
							// rebind cannot upload twice, or hand straight to the host when the
							// URL already exists.
							if (contentModel.getSendflag() == 1) {
								if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
									contentModel.setSendflag(4);
									Uploader uploadTask = new Uploader(contentModel, 0);
									uploadTask.upload();
								} else {
									messageSend.fileMessageSend(contentModel);
								}
							}
						} else if (msgtype == 4) {
							// Incoming image: the retry icon appears only for a failed download
							// (100), and the receipt footer follows the same rules as text.
							imageHolder.getIvDownloadStatus().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 100) {
								imageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
								imageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
							}
							boolean bReceiptChatMsg_local = contentModel.getReceipt() == 1;
							if (bReceiptChatMsg_local) {
								chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								chatItemHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								chatItemHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
									chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}

							if (contentModel.getMsgType() == 1) {
								chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}

						// Not yet downloaded: a placeholder is shown, the model is flagged as a
						// thumbnail, and the download is queued unless it failed before. Otherwise
						// showImageMessage takes the local file from the cache or decodes it.
						if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
							// 如果尚未下载图片,设置图片加载状态
							imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
							contentModel.setIsthumbnail(1);
							if (contentModel.getSendflag() != 100) {
								imageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
								downloadChatContent(contentModel);
							}
						} else {
							showImageMessage(contentModel, imageHolder);
						}
						// Image taps open the full viewer through ChatCellClickListener, and in
						// selection mode they toggle selection. The side containers and revoke
						// line are reset afterwards for rows recycled from revoked messages.
						if (checkBoxState == 0) {
							imageHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
							imageHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						} else if (checkBoxState == 1) {
							imageHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
							imageHolder.getCheckBoxImage().setOnClickListener(new moreClickListener(contentModel, position));
						}
						if (imageHolder.getChatitemly() != null)
							imageHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (imageHolder.getChatitemrl() != null)
							imageHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (imageHolder.getTvChatRevoke() != null)
							imageHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						if (contentModel.getFromToFlag() == 1) {
							imageHolder.getChatitemly().setVisibility(View.GONE);
							imageHolder.getTvChatRevoke().setText(contentModel.getContent());
							imageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
							imageHolder.getChatitemrl().setVisibility(View.GONE);
							imageHolder.getTvChatRevoke().setText(contentModel.getContent());
							imageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 13 || msgtype == 14) {
					// 视频类型
					final ChatItemVideoHolder videoHolder = (ChatItemVideoHolder) chatItemHolder;
					// Video rows follow the image pattern with upload file type 2; the two Log
					// lines only trace the message and view types.
					videoHolder.getIvloadingBar().setVisibility(View.GONE);
					Log.i("", "contentModel.getMsgType()==========>>>" + contentModel.getMsgType());
					Log.i("", "contentModel.getMsgType()\u3000msgtype ==========>>>" + msgtype);
					if (contentModel.getMsgType() != 50) {
						setItemCheckBoxState(videoHolder.getCheckBoxVideo(), position);
					}

					// 非撤回消息正常显示，撤回消息显示撤回提示
					if (contentModel.getMsgType() != 50) {
						if (msgtype == 13) {
							// 向右视频
							videoHolder.getIvImageTrans().setVisibility(View.GONE);
							videoHolder.getTvImageProgress().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 1) {
								if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
									contentModel.setSendflag(4);
									Uploader uploadTask = new Uploader(contentModel, 2);
									uploadTask.upload();
								} else {
									messageSend.fileMessageSend(contentModel);
								}
							}

						} else if (msgtype == 14) {
							// 向左视频
							videoHolder.getIvDownloadStatus().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 100) {
								videoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
								videoHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
							}
							boolean bReceiptChatMsg_local = contentModel.getReceipt() == 1;
							if (bReceiptChatMsg_local) {
								chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								chatItemHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								chatItemHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
									chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}

							if (contentModel.getMsgType() == 1) {
								chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}

						// A video not yet downloaded gets only the spinner and a queued download,
						// and its thumbnail appears once DownloaderHandler extracts the first
						// frame. A downloaded video shows its cached or freshly extracted first
						// frame through showVideoImage.
						if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
							// 如果尚未下载视频则显示加载状态并下载
							System.out.println("shipin------------" + contentModel.getAttachment());
							System.out.println("shipin------------" + contentModel.getAttachmentUrl());
							if (contentModel.getSendflag() != 100) {
								videoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
								downloadChatContent(contentModel);
							}
						} else {
							System.out.println("shipin------------" + contentModel.getAttachment());
							showVideoImage(contentModel, videoHolder);
						}

						if (checkBoxState == 0) {
							// The video holder is handed to the click listener because a tap
							// either starts the inline player in this row or, when it is already
							// showing, opens full-screen playback.
							videoHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, videoHolder));
							videoHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						} else if (checkBoxState == 1) {
							videoHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
							videoHolder.getCheckBoxVideo().setOnClickListener(new moreClickListener(contentModel, position));
						}

						if (videoHolder.getChatitemly() != null)
							videoHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (videoHolder.getChatitemrl() != null)
							videoHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (videoHolder.getTvChatRevoke() != null)
							videoHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						if (contentModel.getFromToFlag() == 1) {
							videoHolder.getChatitemly().setVisibility(View.GONE);
							videoHolder.getTvChatRevoke().setText(contentModel.getContent());
							videoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
							videoHolder.getChatitemrl().setVisibility(View.GONE);
							videoHolder.getTvChatRevoke().setText(contentModel.getContent());
							videoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 5 || msgtype == 6) {
					// 关于语音信息
					final ChatItemVoiceHolder voiceHolder = (ChatItemVoiceHolder) chatItemHolder;
					// Voice rows show the duration from attachmentSize followed by a seconds mark,
					// and widen the bubble with padding that grows with it.
					voiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
					if (contentModel.getMsgType() != 50) {
						setItemCheckBoxState(voiceHolder.getCheckBoxVoice(), position);
					}
					final TextView ivVoiceSize = voiceHolder.getTvVoiceSize();
					// 非撤回消息正常显示，撤回消息显示撤回提示
					if (contentModel.getMsgType() != 50) {
						if (msgtype == 5) {
							// Outgoing voice pads on the right by attachmentSize times
							// destination_3, but at least destination_30. If destination_3
							// resolves to 3 px and destination_30 to 30 px, a 20-second clip pads
							// 60 px and a 5-second clip stays at 30 px. Incoming voice applies the
							// same value to the left padding.
							int len = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
							if (len > getContext().getResources().getDimension(R.dimen.destination_30)) {
								ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), len, ivVoiceSize.getPaddingBottom());
							} else {
								ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), (int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingBottom());

							}
							// 发送语音
							if (contentModel.getSendflag() == 1) {
								// Pending outgoing voice uses the same mark-4-then-upload rule,
								// with file type 2.
								if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
									contentModel.setSendflag(4);
									Uploader uploadTask = new Uploader(contentModel, 2);
									uploadTask.upload();
								} else {
									messageSend.fileMessageSend(contentModel);
								}
							}
						} else if (msgtype == 6) {
							voiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
							voiceHolder.getIvloadingBar().setVisibility(View.GONE);
							int len = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
							if (len > getContext().getResources().getDimension(R.dimen.destination_30)) {
								ivVoiceSize.setPadding(len, ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());
							} else {
								ivVoiceSize.setPadding((int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());

							}

							// Incoming voice: a failed download shows the retry icon and hides the
							// new dot. Otherwise the dot stays until listenflag becomes 1, which
							// VoiceClick sets on first play.
							if (contentModel.getSendflag() == 100) {
								voiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
								voiceHolder.getIvNewFlag().setVisibility(View.GONE);
								voiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));

							} else {
								int listenflag = contentModel.getListenflag();
								voiceHolder.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
							}
							// 如果尚未下载语音文件则显示加载状态并下载
							if (contentModel.getSendflag() != 100 && TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
								// The download is queued only when it has not failed, no local
								// file exists and a URL does. The click listener that plays the
								// file is attached by DownloaderHandler once the file arrives.
								voiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
								downloadChatContent(contentModel);
							}

							boolean bReceiptChatMsg_local = contentModel.getReceipt() == 1;
							if (bReceiptChatMsg_local) {
								chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								chatItemHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								chatItemHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
									chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}

							if (contentModel.getMsgType() == 1) {
								chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}

						// Play is wired only when a local file exists; otherwise the listener is
						// cleared so a recycled view cannot play another message's file. In
						// selection mode the next block replaces it with moreClickListener.
						if (checkBoxState == 0) {
							if (!TextUtils.isEmpty(contentModel.getAttachment())) {
								voiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
							} else {
								voiceHolder.getVoiceLayout().setOnClickListener(null);
							}

						}

						if (checkBoxState == 0) {

							voiceHolder.getVoiceLayout().setOnLongClickListener(new ChatVoiceCellLongClickListener(contentModel, position));
						} else if (checkBoxState == 1) {
							voiceHolder.getVoiceLayout().setOnClickListener(new moreClickListener(contentModel, position));
							voiceHolder.getCheckBoxVoice().setOnClickListener(new moreClickListener(contentModel, position));
						}
						if (voiceHolder.getChatitemly() != null)
							voiceHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (voiceHolder.getChatitemrl() != null)
							voiceHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (voiceHolder.getTvChatRevoke() != null)
							voiceHolder.getTvChatRevoke().setVisibility(View.GONE);

					} else {
						if (contentModel.getFromToFlag() == 1) {
							voiceHolder.getChatitemly().setVisibility(View.GONE);
							voiceHolder.getTvChatRevoke().setText(contentModel.getContent());
							voiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
							voiceHolder.getChatitemrl().setVisibility(View.GONE);
							voiceHolder.getTvChatRevoke().setText(contentModel.getContent());
							voiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 7 || msgtype == 8) {
					// 关联附件信息
					final ChatItemAttachHolder attachHolder = (ChatItemAttachHolder) chatItemHolder;
					// Attachment rows. The preview link is underlined and shown only when the file
					// has a URL and a suffix that filerFileSuffix accepts. Its tap is handled by
					// ChatActivity and does nothing under another host.
					if (contentModel.getMsgType() != 50) {
						setItemCheckBoxState(attachHolder.getCheckBoxAttach(), position);
					}

					TextView onlinePrvewTv = attachHolder.getOnlinePreview();
					onlinePrvewTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下滑线
					onlinePrvewTv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mContext instanceof ChatActivity) {
								((ChatActivity) mContext).onLinePreViewImage(contentModel.getAttachmentUrl(), contentModel.getAttachmentName());
							}
						}
					});
					onlinePrvewTv.setVisibility(!TextUtils.isEmpty(contentModel.getAttachmentUrl()) && filerFileSuffix(contentModel.getAttachmentName()) ? View.VISIBLE : View.GONE);
					// 非撤回消息正常显示，撤回消息显示撤回提示
					if (contentModel.getMsgType() != 50) {
						if (msgtype == 7) {
							// 向右附件的类型
							if (contentModel.getSendflag() == 1) {
								// Outgoing attachments upload whenever sendflag is 1, even with a
								// URL already set, because Uploader then resumes the transfer from
								// that URL. Sendflag becomes 4 first so a rebind does not start a
								// second upload.
								contentModel.setSendflag(4);
								Uploader uploadTask = new Uploader(contentModel, 2);
								uploadTask.upload();
							}
							attachHolder.getTvAttachmentProgress().setVisibility(View.GONE);
						}

						if (msgtype == 8) {
							// 向左附件的类型
							attachHolder.getYhbyView().setVisibility(View.GONE);
							// The incoming attachment footer is hidden by default and shown only
							// for a pending receipt request.
							boolean bReceiptChatMsg_local = contentModel.getReceipt() == 1;
							if (bReceiptChatMsg_local) {
								attachHolder.getYhbyView().setVisibility(View.VISIBLE);
								attachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								attachHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								attachHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
									attachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}
						}

						String filename = contentModel.getAttachmentName();
						Log.i("ChatContentAdapter", "name=" + filename);
						attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, app));
						DecimalFormat df = new DecimalFormat("#.00");
						// Bytes divided by 1024 give KB, and above 1024 KB the size is shown in
						// MB. The pattern "#.00" prints no leading zero, hence the prefix below 1
						// KB. So 512 bytes give "0.50KB", 2048 bytes "2.00KB" and 3145728 bytes
						// "3.00MB".
						float size = Float.valueOf(contentModel.getAttachmentSize()) / 1024;
						attachHolder.getTvAttachmentDesc().setText(filename);
						if (size > 1024) {
							attachHolder.getTvAttachmentSize().setText(df.format(size / 1024) + "MB");
						} else if (size < 1) {
							attachHolder.getTvAttachmentSize().setText("0" + df.format(size) + "KB");
						} else {
							attachHolder.getTvAttachmentSize().setText(df.format(size) + "KB");
						}

						// The status line tells downloaded from not downloaded by whether a local
						// path is set; DownloaderHandler updates it during and after a transfer.
						if (contentModel.getAttachment() != null && !TextUtils.isEmpty(contentModel.getAttachment())) {
							attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_down);
						} else {
							attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
						}

						// A tap downloads or opens the file through AttachmentClick, and a long
						// press opens the attachment menu.
						if (checkBoxState == 0) {
							attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel));
							attachHolder.getChatContentCell().setOnLongClickListener(new ChatFileCellLongClickListener(contentModel, position));
						} else if (checkBoxState == 1) {
							attachHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
							attachHolder.getCheckBoxAttach().setOnClickListener(new moreClickListener(contentModel, position));
						}
						if (attachHolder.getChatitemly() != null)
							attachHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (attachHolder.getChatitemrl() != null)
							attachHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (attachHolder.getTvChatRevoke() != null)
							attachHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						if (contentModel.getFromToFlag() == 1) {
							attachHolder.getChatitemly().setVisibility(View.GONE);
							attachHolder.getTvChatRevoke().setText(contentModel.getContent());
							attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
							attachHolder.getChatitemrl().setVisibility(View.GONE);
							attachHolder.getTvChatRevoke().setText(contentModel.getContent());
							attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 11) {
					// 通知内容包含用户名时不显示
					if (contentModel.getContent().contains(contentModel.getUsername())) {
						// Notices whose text contains the row's user name are hidden entirely.
						noticeHolder.getTvChatNotice().setVisibility(View.GONE);
					} else {
						noticeHolder.getTvChatNotice().setText(contentModel.getContent());
						noticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
						ChatItemNoticeHolder holder = noticeHolder;
						int userid = ECloudApp.i().getLoginInfo().getUserid();
						// The change-subject shortcut appears only on the notice whose chattime
						// equals the chat's creation time. The current user must have created the
						// chat, and the notice must not itself be a subject change. The block
						// below hides it again when the chat's own chattime is later than the
						// notice.
						final ChatModel chatModel = ChatDAO.getInstance().loadChat(userid, contentModel.getChatid());
						// 如果群聊的创建时间和creatorid登录用户是一样的，显示修改主题
						if (chatModel != null && chatModel.getCreateTime() == contentModel.getChattime() && chatModel.getCreatorid() == userid
								&& !contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name))) {
							holder.getRlChangeName().setVisibility(View.VISIBLE);

							holder.getRlChangeName().setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(mContext, ChatUpdataActivity.class);
									intent.putExtra("groupid", contentModel.getChatid());
									intent.putExtra("subject", chatModel.getSubject());
									mContext.startActivity(intent);
								}
							});
						}
						try {
							if (chatModel != null) {
								if (chatModel.getChattime() > contentModel.getChattime() || contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name).toString())) {
									holder.getRlChangeName().setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (msgtype == 15) {// 邮件类型系统消息
					try {
						ChatItemMailHolder mailHolder = (ChatItemMailHolder) chatItemHolder;
						String content = contentModel.getContent(); // 邮件JsonContent
						// Mail card. Each field is read with getInt or getString, which throw
						// JSONException for a missing key, and the catch leaves the card showing
						// whatever it held before. The JSON content goes to the body, sender to
						// the name and title to the subject, and a tap opens url.
						JSONObject json = new JSONObject(content);
						int apptype = json.getInt("apptype");
						String subtype = json.getString("subtype");
						String title = json.getString("title");
						String sender = json.getString("content");
						String url = json.getString("url");
						String name = json.getString("sender");
						int sendtime = json.getInt("sendtime");
						long sendtimelong = sendtime * 1000l;
						long chattime = contentModel.getChattime() * 1000l;

						mailHolder.getTvChatTime().setText(sdf.format(new Date(chattime)));
						mailHolder.getTvContent().setText(sender);
						mailHolder.getTvSendName().setText(name);
						mailHolder.getTvSubject().setText(title);

						mailHolder.getNoticeDetailLyout().setOnClickListener(new MailClickListener(url, position));
						// notifyItemDataChanged looks up the on-screen child for this position and
						// refreshes send state and receipts only for outgoing rows.
						notifyItemDataChanged(position);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (msgtype == 17) { // 视频会议类型系统消息
					try {
						ChatItemMailHolder mailHolder = (ChatItemMailHolder) chatItemHolder;
						String content = contentModel.getContent(); // 会议JsonContent
						System.out.println("ChatContentAdapter视频会议 str:" + content);
						long chattime = contentModel.getChattime() * 1000l;
						mailHolder.getTvChatTime().setText(sdf.format(new Date(chattime)));

						JSONObject json = new JSONObject(content);
						// Meeting card: msgtype 5 shows the cancelled text with an optional start
						// time, and any other value needs title, starttime and location. The whole
						// JSON, not a URL, goes to MailClickListener so its meeting test can look
						// at the content.
						int type = json.getInt("msgtype"); // 消息类型
						if (type == 5) {// 会议取消通知
							String title = json.getString("title"); // 会议名称
							mailHolder.getTvSendName().setText(title);
							String subtype = "会议状态：您已退出会议或会议已被取消";
							mailHolder.getTvSubject().setText(subtype);
							if (json.has("starttime")) {
								int sendtime = json.getInt("starttime"); // 会议开始时间
								long sendtimelong = sendtime * 1000l;
								mailHolder.getTvContent().setText("时间：" + sdf.format(new Date(sendtimelong)));
							}
						} else {// 会议提醒通知
							String title = json.getString("title"); // 会议名称
							mailHolder.getTvSendName().setText(title);
							int sendtime = json.getInt("starttime"); // 会议开始时间
							long sendtimelong = sendtime * 1000l;
							mailHolder.getTvSubject().setText("时间：" + sdf.format(new Date(sendtimelong)));
							String location = json.getString("location"); // 会议地点
							mailHolder.getTvContent().setText(location);
						}

						mailHolder.getNoticeDetailLyout().setOnClickListener(new MailClickListener(content, position));

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msgtype == 16) {// 待办消息
					// To-do card: same parsing rules as mail. The chat time, sender, title, send
					// time and subtype are shown, and both the detail area and the card open url.
					try {
						ChatItemTodoHolder todoHolder = (ChatItemTodoHolder) chatItemHolder;
						String content = contentModel.getContent(); // 待办JsonContent
						JSONObject json = new JSONObject(content);
						int apptype = json.getInt("apptype");
						String subtype = json.getString("subtype");
						String title = json.getString("title");

						String content1 = json.getString("content");

						String url = json.getString("url");
						String name = json.getString("sender");
						int sendtime = json.getInt("sendtime");
						long sendtimelong = sendtime * 1000l;
						long chattime = contentModel.getChattime() * 1000l;

						todoHolder.getTvChatTime().setText(sdf.format(new Date(chattime)));
						todoHolder.getTvSendName().setText(name);
						todoHolder.getTvSubject().setText(title);
						todoHolder.getTvSendTime().setText(sdf.format(new Date(sendtimelong)));

						todoHolder.getTvTitle().setText(subtype);

						todoHolder.getDetailRel().setOnClickListener(new MailClickListener(url, position));
						todoHolder.getDbspLinearlayout().setOnClickListener(new MailClickListener(url, position));
						System.out.println("==============notifyDataSetChanged");
						notifyItemDataChanged(position);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (msgtype == RED_PACKET_TO || msgtype == RED_PACKET_FROM) {
					ChatItemRedPacketHolder redpacketHolder = (ChatItemRedPacketHolder) chatItemHolder;
					// A red packet with unparsable content shows a default greeting and the
					// unopened style, and its tap does nothing. Status 0 selects the unopened icon
					// and background and any other status the opened ones, on the side matching
					// the row.
					final RedPacketModel redPacketModel = RedPacketConfig.fromJson(contentModel.getContent());
					String greeting;
					if (redPacketModel != null) {
						greeting = redPacketModel.getGreeting();
					} else {
						greeting = "恭喜发财，大吉大利！";
					}
					// rpType is 3 for one-to-one chats and 2 otherwise; both branches set the same
					// label.
					int rpType = chatType == 0 ? 3 : 2;
					if (3 == rpType) {
						redpacketHolder.getTypeTv().setText("泰信红包");
					} else {
						redpacketHolder.getTypeTv().setText("泰信红包");
					}
					if (redPacketModel == null || redPacketModel.getStatus() == 0) {
						redpacketHolder.getStatusTv().setText("查看红包");
						redpacketHolder.getRpIcon().setImageResource(R.drawable.ic_rp_unread);
						if (msgtype == RED_PACKET_FROM) {
							redpacketHolder.getMsgBg().setBackgroundResource(R.drawable.bg_rp_left_unread);
						} else {
							redpacketHolder.getMsgBg().setBackgroundResource(R.drawable.bg_rp_right_unread);
						}
					} else {
						redpacketHolder.getStatusTv().setText("已查看");
						redpacketHolder.getRpIcon().setImageResource(R.drawable.ic_rp_read);
						if (msgtype == RED_PACKET_FROM) {
							redpacketHolder.getMsgBg().setBackgroundResource(R.drawable.bg_rp_left_read);
						} else {
							redpacketHolder.getMsgBg().setBackgroundResource(R.drawable.bg_rp_right_read);
						}
					}

					redpacketHolder.getGreetingTv().setText(greeting);
					redpacketHolder.getRedPacketContainer().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (redPacketModel == null) {
								return;
							}
							// The tap builds a RedPacketInfo from the sender id, parsed from a
							// String with Integer.valueOf, and the packet id. It passes it with
							// the message id to the host.
							RedPacketInfo rpInfo = new RedPacketInfo.Builder().hostID(Integer.valueOf(redPacketModel.getUserId())).redPacketId(redPacketModel.getId()).build();
							messageSend.pullRedPacket(contentModel.getMsgid(), rpInfo);
						}
					});
				}

				// Footer for read-notice messages (msgType 1) and receipt requests; for outgoing
				// rows the text is set here. Outside chat types 1 and 2 the label shows read or
				// unread, with the read time on a second line when formatTime returns one. In
				// group and discussion chats the footer opens the reader list and shows yhbyCount.
				// Receipt rows there pick the read label when YhbyDAO counts at least one member
				// in read state 1.
				if (contentModel.getMsgType() == 1 || contentModel.getReceipt() == 1) {
					chatItemHolder.getYhbyView().setVisibility(View.VISIBLE);
					if (contentModel.getFromToFlag() == 2) { // 只需对发送的消息显示未读回执的数量
						if (chatType != 1 && chatType != 2) {
							if (contentModel.getYhbyReadTag() == 1) {
								int readTime = contentModel.getReadtime();
								String date = formatTime(readTime);
								if (!TextUtils.isEmpty(date)) {
									if (contentModel.getMsgType() == 1) {
										chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby) + "\n" + date);
									} else if (contentModel.getReceipt() == 1) {
										chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt) + "\n" + date);
									}
								} else {
									if (contentModel.getMsgType() == 1) {
										chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
									} else if (contentModel.getReceipt() == 1) {
										chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt));
									}
								}
							} else {
								if (contentModel.getMsgType() == 1) {
									chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
								} else if (contentModel.getReceipt() == 1) {
									chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
								}
							}
						} else { // 群聊需显示未读数量 chatid id
							chatItemHolder.getYhbyView().setOnClickListener(new YhbyListener(contentModel));
							if (contentModel.getMsgType() == 1) {
								chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
							} else if (contentModel.getReceipt() == 1) {
								int readCountTemp = YhbyDAO.getInstance().getYhbyMemberByReadCount(contentModel.getMsgid() + "", 1);
								if (readCountTemp > 0) {
									chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt) + "   " + contentModel.getYhbyCount());
								} else {
									chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt) + "   " + contentModel.getYhbyCount());
								}
							}
						}
					}
				} else {
					// Rows without a read notice or receipt request: receipt 2 makes the footer
					// visible, but the second test runs after it and wins. Outgoing rows and rows
					// with receipt 0 therefore end hidden, while an incoming row with receipt 2
					// stays visible with its already-sent text.
					if (msgtype != 71 && chatItemHolder != null && chatItemHolder.getYhbyView() != null) {
						if (contentModel.getReceipt() == 1 || contentModel.getReceipt() == 2) {
							chatItemHolder.getYhbyView().setVisibility(View.VISIBLE);
						}
						if (contentModel.getFromToFlag() == 2 || contentModel.getReceipt() == 0) {
							chatItemHolder.getYhbyView().setVisibility(View.GONE);
						}
					}
				}
			}
		}
		return convertView;
	}

	private Bitmap getFirstFrame(String videoPath) {
		Bitmap bitmap = null;
		// A missing file returns null without touching MediaMetadataRetriever. A
		// RuntimeException from the retriever is caught here, and callers handle a null frame.
		if (!new File(videoPath).exists()) {
			return null;
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoPath);
			bitmap = media.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// release runs in finally, so the native retriever is freed even when setDataSource or
			// decoding fails; a failure of release itself is only logged.
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Puts a video row back into thumbnail mode. It hides the inline player, takes the first frame
	 * from imageCache or extracts and caches it, and shows it with the play icon; a null frame
	 * leaves the image view empty. It also runs when inline playback ends.
	 */
	private void showVideoImage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {
		videoHolder.getChatPlayerView().setVisibility(View.GONE);
		Bitmap bitmap = null;
		// 首先检查缓冲区中是否存在缩略图
		if (imageCache.containsKey(contentModel.getAttachment())) {
			SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
			bitmap = softReference.get();
		}
		// 缓冲区中不存在缩略图则重新获取
		if (bitmap == null) {
			try {
				bitmap = getFirstFrame(contentModel.getAttachment());
			} catch (Exception e) {
			}
			if (bitmap != null) {
				imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
			}

		}
		videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
		videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
		videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
	}

	/**
	 * Switches a row to inline playback. Any previous player is stopped so one plays at a time,
	 * the thumbnail and play icon give way to this row's player, and the end listener returns the
	 * row to its thumbnail.
	 */
	private void showVideoMessage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {
		Uri contentUri = Uri.parse(contentModel.getAttachment());
		if (videoView != null) {
			videoView.stop();
		}
		videoView = videoHolder.getChatPlayerView();
		videoView.setVisibility(View.VISIBLE);
		videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
		videoHolder.getVideoPlayerIcon().setVisibility(View.GONE);
		videoView.setDataSource(contentModel.getAttachment());
		videoView.play();

		videoView.setListener(new TextureVideoView.MediaPlayerListener() {

			@Override
			public void onVideoPrepared() {
			}

			@Override
			public void onVideoEnd() {
				showVideoImage(contentModel, videoHolder);
			}
		});

	}

	// 数据更新
	public void notifyItemDataChanged(int pos) {
		// Refreshes one visible row without rebinding the list. The child index is position minus
		// first visible position plus 1, so with first visible 10, position 12 is child 3. Only
		// outgoing rows are touched: preview link, send-state icons and receipt footer, where
		// chatType 0 shows read time and any other type shows counts.
		int firstvisiblePosition = listView.getFirstVisiblePosition();
		int pos_1 = pos - firstvisiblePosition + 1;
		View v = listView.getChildAt(pos_1);
		ChatContentModel contentModel = getItem(pos);
		if (contentModel.getFromToFlag() == 2 && v != null) {
			TextView onlinePrvewTv = (TextView) v.findViewById(R.id.oneline_preview);
			if (null != onlinePrvewTv) {
				onlinePrvewTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 添加下滑线
				onlinePrvewTv.setVisibility(!TextUtils.isEmpty(contentModel.getAttachmentUrl()) && filerFileSuffix(contentModel.getAttachmentName()) ? View.VISIBLE : View.GONE);
			}
			ImageView iv = (ImageView) v.findViewById(R.id.ivSendStatus);
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.sendProgress);
			if (iv != null)
				iv.setVisibility(View.GONE);
			if (pb != null)
				pb.setVisibility(View.GONE);
			// Sendflag 2 shows the resend icon and 1 the spinner; sendflag 4 leaves both hidden
			// here.
			if (contentModel.getSendflag() == 2) {
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new ResendMsgListener(contentModel));
			} else if (contentModel.getSendflag() == 1) {
				pb.setVisibility(View.VISIBLE);
			}

			// 已读回执
			if (contentModel.getMsgType() == 1 || contentModel.getReceipt() == 1) {
				TextView yhbyView = (TextView) v.findViewById(R.id.yhby_view);
				if (yhbyView != null) {
					if (chatType == 0) {
						if (contentModel.getYhbyReadTag() == 1) {
							int readTime = contentModel.getReadtime();
							String date = formatTime(readTime);
							if (!TextUtils.isEmpty(date)) {
								if (contentModel.getMsgType() == 1) {
									yhbyView.setText(mContext.getResources().getString(R.string.read_yhby) + "\n" + date);
								} else if (contentModel.getReceipt() == 1) {
									yhbyView.setText(mContext.getResources().getString(R.string.read_receipt) + "\n" + date);
								}
							} else {
								if (contentModel.getMsgType() == 1) {
									yhbyView.setText(mContext.getResources().getString(R.string.read_yhby));
								} else if (contentModel.getReceipt() == 1) {
									yhbyView.setText(mContext.getResources().getString(R.string.read_receipt));
								}
							}
						} else {
							if (contentModel.getMsgType() == 1) {
								yhbyView.setText(mContext.getResources().getString(R.string.unread_yhby));
							} else if (contentModel.getReceipt() == 1) {
								yhbyView.setText(mContext.getResources().getString(R.string.unread_receipt));
							}
						}
					} else {
						if (contentModel.getMsgType() == 1) {
							yhbyView.setText(mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
						} else if (contentModel.getReceipt() == 1) {
							int readCountTemp = YhbyDAO.getInstance().getYhbyMemberByReadCount(contentModel.getMsgid() + "", 1);
							if (readCountTemp > 0) {
								yhbyView.setText(mContext.getResources().getString(R.string.read_receipt) + "   " + contentModel.getYhbyCount());
							} else {
								yhbyView.setText(mContext.getResources().getString(R.string.unread_receipt) + "   " + contentModel.getYhbyCount());
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Avatar loading is delegated to AvatarUtil with the user id and sex.
	 */
	private void showUserAlbum(final ChatContentModel contentModel, final ChatItemHolder chatItemHolder, int msgtype) {
		AvatarUtil.loadSingle(getContext(), contentModel.getUserid(), chatItemHolder.getIvUserAlbum(), contentModel.getUserSex());
	}

	/**
	 * Renders a message text into the view. The escaped text goes through
	 * EmoticonRegexp.findEmoticon, and Html.fromHtml asks imageGetter for each image tag in the
	 * result.
	 */
	private void showTextMessage(final ChatContentModel contentModel, TextView textView, boolean bReceiptChatMsg_local) {
		// The content is escaped as HTML before Html.fromHtml parses it. "&" is replaced first so
		// the entities added afterwards are not escaped twice. Spaces become &nbsp; so that runs
		// of spaces survive. "\r\n" is converted before the lone "\r" and "\n", so one CRLF
		// becomes one <br>. For example, "a<b\r\nc" becomes "a&lt;b<br>c".
		String html = EmoticonRegexp.findEmoticon(contentModel.getContent().replace("&", "&amp;").replace(" ", "&nbsp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>"));
		// 设置字体的大小
		int fontSize = app.getConfigInfo().getFontSize();
		// Font setting 1 to 4 maps to 17, 21, 25 and 29 scaled pixels. Any other value leaves the
		// size the view already has, which on a recycled view is the size set for the previous
		// row.
		if (fontSize > 0) {
			if (fontSize == 1) {
				textView.setTextSize(17f);
			} else if (fontSize == 2) {
				textView.setTextSize(21f);
			} else if (fontSize == 3) {
				textView.setTextSize(25f);
			} else if (fontSize == 4) {
				textView.setTextSize(29f);
			}
		}
		// 设置字体
		int font = app.getConfigInfo().getFont();
		// Font setting 1 picks serif, 2 monospace, and anything else sans serif.
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		if (font == 1) {
			tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		} else if (font == 2) {
			tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		}
		textView.setTypeface(tf);

		textView.setText(Html.fromHtml(html, imageGetter, null));

		// For content that StringUtil.isUrl accepts, the text is rebuilt so each URLSpan becomes a
		// MyURLSpan at the same range, and a tap opens the link in the app's browser. clearSpans
		// drops every span copied into the builder, so only these MyURLSpans remain.
		if (StringUtil.isUrl(contentModel.getContent())) {
			/**
			 * 用MyURLSpan替换链接，点击时跳转到BrowserActivity
			 */
			textView.setMovementMethod(new LinkMovementClickMethod());
			CharSequence text = textView.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) textView.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), contentModel);
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				textView.setText(style);
			}
		}
	}

	private void showLongTextMessage(ChatContentModel contentModel, TextView textView, boolean bReceiptChatMsg_local) {
		showTextMessage(contentModel, textView, bReceiptChatMsg_local);
	}

	/**
	 * Resolves image sources by name through ConstantModel.name_face_mapping; unknown names return
	 * null, which lets Html use its own placeholder. Each face is drawn 10 px smaller than its
	 * intrinsic size in both directions, so a 48 by 48 drawable occupies 38 by 38.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				drawable = getContext().getResources().getDrawable(sourceid);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10, drawable.getIntrinsicHeight() - 10);
			}
			return drawable;
		}
	};

	/**
	 * Routes voice playback. True, the audioincall preference, turns the speaker off, calls the
	 * non-public AudioSystem.setForceUse by reflection with arguments 0 and 0, and enters
	 * communication mode. False unmutes the microphone and turns the speaker on in normal mode.
	 * The reflective lookup runs before either branch, so if it throws, neither runs and the error
	 * is only logged.
	 */
	private void setSpeakerphoneOn(boolean flag) {
		try {
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
			Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
			if (!flag) {
				am.setMicrophoneMute(false);
				am.setSpeakerphoneOn(true);
				am.setMode(AudioManager.MODE_NORMAL);
			} else {
				am.setSpeakerphoneOn(false);
				am.setMode(AudioManager.MODE_NORMAL);
				setForceUse.invoke(null, 0, 0);
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查文件后缀名是否系统可打开格式
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		// Case-sensitive suffix test that stops at the first match. An empty array gives false,
		// and "a.PDF" does not match "pdf".
		boolean flag = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 下载聊天附件内容
	 * @param contentModel
	 */
	private void downloadChatContent(ChatContentModel contentModel) {
		// Queues a download after three checks in order: storage mounted, enough free space by
		// FileHelper.getSDFreeSize, and no local file yet. A model already downloading is not
		// added again, so the frequent calls from getView do not duplicate work, but the two
		// failure toasts appear on every call.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
		} else if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(contentModel.getAttachment())) {
			boolean isDownLoading = contentDownLoad.isDownLoading(contentModel);
			System.out.println("isDownLoading:" + isDownLoading);
			if (!isDownLoading)
				contentDownLoad.addDownload(contentModel);
		}
	}

	/**
	 * Shows a downloaded image, taken from the cache or decoded at mDstWidth by mDstHeight and
	 * cached. Images more than three times taller than wide go to the alternate image view: 100 by
	 * 400 gives 4.0 and uses it, 200 by 300 gives 1.5 and uses the regular one. A null bitmap
	 * shows the placeholder.
	 */
	private void showImageMessage(final ChatContentModel contentModel, final ChatItemImageHolder imageHolder) {

		Bitmap bitmap = null;
		// 首先检查缓冲区中是否存在缩略图
		if (imageCache.containsKey(contentModel.getAttachment())) {
			SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
			bitmap = softReference.get();
		}
		// 缓冲区中不存在缩略图则重新获取
		if (bitmap == null) {
			// 检查指定的数据文件存不存在
			File imageFile = new File(contentModel.getAttachment());
			bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
			if (bitmap != null) {
				imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
			}
		}

		if (bitmap != null) {
			double b = (double) bitmap.getHeight() / bitmap.getWidth();
			Log.i("wk", b + "");
			if (b > 3) {
				Log.i("wk", "biaozhun3");
				imageHolder.getIvImageIco().setVisibility(View.GONE);
				imageHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
				imageHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
			} else {
				imageHolder.getIvImageIcoNomal().setVisibility(View.GONE);
				imageHolder.getIvImageIco().setVisibility(View.VISIBLE);
				imageHolder.getIvImageIco().setImageBitmap(bitmap);
			}
		} else {
			imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
		}

	}

	/**
	 * Failed-send icon handler; it asks for confirmation before retrying.
	 */
	private class ResendMsgListener implements OnClickListener {
		private ChatContentModel model;

		public ResendMsgListener(ChatContentModel contentModel) {
			this.model = contentModel;
		}

		@Override
		public void onClick(View v) {
			showResendDialog(model);
		}
	}

	/**
	 * Confirmation dialog for a resend. OK hands the model to the host's retrySendMessage, which
	 * performs the resend, and both buttons dismiss the dialog.
	 */
	private void showResendDialog(final ChatContentModel model) {
		View viewDialog = View.inflate(getContext(), R.layout.im_dialog, null);
		final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		TextView content = (TextView) viewDialog.findViewById(R.id.dialog_content);
		title.setText("重发");
		content.setText("确认重发该信息？");
		Button cancel = (Button) viewDialog.findViewById(R.id.cancel_btn);
		Button ok = (Button) viewDialog.findViewById(R.id.ok_btn);
		cancel.setText("取消");
		ok.setText("确定");

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				messageSend.retrySendMessage(model);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Download finished. An incoming row previously marked failed (100) is reset to 0 in memory
	 * and in the database. Long text is loaded into the content and its file removed, images and
	 * other types store their path with flag 1 or 2, and attachments are also recorded as
	 * downloaded files for the current user. The UI update is posted to DownloaderHandler as what
	 * 1.
	 */
	@Override
	public void onComplete(ChatContentModel contentModel) {
		if (contentModel.getFromToFlag() == 1 && contentModel.getSendflag() == 100) {
			contentModel.setSendflag(0);
			chatDao.updateSendStatus(String.valueOf(contentModel.getId()), 0);
		}
		if (contentModel.getContenttype() == 7) {
			// 读取数据到文本内容
			File file = new File(contentModel.getAttachment());
			FileReader input = null;
			BufferedReader bReader = null;
			StringBuffer buffer = new StringBuffer();
			try {

				input = new FileReader(file);
				bReader = new BufferedReader(input);
				String str = null;
				// Each line is appended followed by "\n", so CRLF becomes LF and non-empty content
				// ends with a newline. A file holding a, CRLF, b yields "a\nb\n".
				while ((str = bReader.readLine()) != null) {
					buffer.append(str);
					buffer.append("\n");
				}
				contentModel.setContent(buffer.toString());
				chatDao.updateLongContentAttachment(String.valueOf(contentModel.getId()), contentModel.getAttachment(), buffer.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (bReader != null) {
						bReader.close();
					}
					// Deletion sits in finally, so it also happens after a failed read, in which
					// case the content stays as it was.
					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else if (contentModel.getContenttype() == 1) {
			chatDao.updateAttachment(String.valueOf(contentModel.getId()), contentModel.getAttachment(), 1);
		} else {
			chatDao.updateAttachment(String.valueOf(contentModel.getId()), contentModel.getAttachment(), 2);
			if (contentModel.getContenttype() == 4) {
				ChatFileModel chatFile = contentModel.toChatFileModel();
				chatFile.setDownload(true);
				chatFile.setOwnerid(app.getLoginInfo().getUserid());
				chatDao.updateChateFile(chatFile);
			}
		}
		Message message = downloaderHandler.obtainMessage();
		message.obj = contentModel;
		message.what = 1;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * The progress value num rides in arg1 of a what 2 message; only attachment rows display it.
	 */
	@Override
	public void onTransferred(int num, ChatContentModel contentModel) {
		Message message = downloaderHandler.obtainMessage();
		message.obj = contentModel;
		message.arg1 = num;
		message.what = 2;
		downloaderHandler.sendMessage(message);
	}

	@Override
	public void onError(ChatContentModel contentModel) {
		// A failed incoming download other than an attachment is marked 100, which makes getView
		// show the retry icon and stop queueing it automatically. Attachments keep their flag, so
		// the user can tap the row again. The UI update goes out as what 3.
		if (contentModel.getFromToFlag() == 1 && contentModel.getContenttype() != 4) {
			contentModel.setSendflag(100);
			chatDao.updateSendStatus(String.valueOf(contentModel.getId()), 100);
		}
		Message message = downloaderHandler.obtainMessage();
		message.obj = contentModel;
		message.what = 3;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * Applies download results to the row on screen. Message what 1 is completion, 2 progress and
	 * 3 failure, with the model in obj. The row is found through getPosition and the same child
	 * offset as notifyItemDataChanged. Rows off screen are skipped, since the next getView reads
	 * the new state from the model.
	 */
	static class DownloaderHandler extends Handler {
		private TextureVideoView videoView;
		private ListView listView;
		private ChatContentAdapter adapter;

		DownloaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			ChatContentModel chatContentModel = (ChatContentModel) msg.obj;
			int conenttype = chatContentModel.getContenttype();
			int position = adapter.getPosition(chatContentModel);
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int pos_1 = position - firstvisiblePosition + 1;
			View view = listView.getChildAt(pos_1);
			if (view != null) {
				switch (msg.what) {
					// Completion per content type: 7 renders the long text, 1 decodes and caches
					// the thumbnail, and 3 extracts and caches the first frame. Type 2 attaches
					// the voice click listener now that the file exists, and 4 marks the
					// attachment downloaded and shows a toast.
					case 1:
						if (chatContentModel.getFromToFlag() == 1) {
							ImageView iv01 = (ImageView) view.findViewById(R.id.ivDownloadStatus);
							if (iv01 != null)
								iv01.setVisibility(View.GONE);
						}
						if (conenttype == 7) {
							TextView textView = (TextView) view.findViewById(R.id.tvChatContent);
							ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
							loadingBar.setVisibility(View.GONE);
							boolean bReceiptChatMsg_local = chatContentModel.getReceipt() == 1;
							adapter.showLongTextMessage(chatContentModel, textView, bReceiptChatMsg_local);
						} else if (conenttype == 1) {
							ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
							loadingBar.setVisibility(View.GONE);
							ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
							// 检查指定的数据文件存不存在
							File imageFile = new File(chatContentModel.getAttachment());
							Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
							if (bitmap != null) {
								adapter.imageCache.put(chatContentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
							}
							imageView.setImageBitmap(bitmap);
						} else if (conenttype == 3) {
							ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
							loadingBar.setVisibility(View.GONE);
							// This field only holds the row's player so it can be hidden; it is
							// separate from the adapter's videoView.
							videoView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
							videoView.setVisibility(View.GONE);
							ImageView ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
							Bitmap bitmap = adapter.getFirstFrame(chatContentModel.getAttachment());
							if (bitmap != null) {
								adapter.imageCache.put(chatContentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
							}
							ivImageIcoNomal.setImageBitmap(bitmap);
							ivImageIcoNomal.setVisibility(View.VISIBLE);
							ImageView imageViewPlayer = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
							imageViewPlayer.setVisibility(View.VISIBLE);

						} else if (conenttype == 2) {
							ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
							loadingBar.setVisibility(View.GONE);
							if (chatContentModel.getFromToFlag() == 1) {
								ImageView iv = (ImageView) view.findViewById(R.id.ivNewFlag);
								if (iv != null) {
									int listenflag = chatContentModel.getListenflag();
									iv.setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
								}
							}
							FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
							voiceLayout.setOnClickListener(adapter.new VoiceClick(chatContentModel));
						} else if (conenttype == 4) {
							TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
							tvAttachmentProgress.setText(R.string.chat_content_file_down);
							ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
							progressBar.setVisibility(View.GONE);
							Toast.makeText(ECloudApp.i(), chatContentModel.getAttachmentName() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
						}
						break;
					// Progress is drawn only for attachments, as a bar set to arg1.
					case 2:
						if (conenttype == 4) {
							TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
							tvAttachmentProgress.setText(R.string.chat_content_file_downing);
							ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(msg.arg1);
						}
						break;
					// Failure: attachments revert to not downloaded with a toast. Other rows hide
					// the spinner and, when incoming, show the retry icon and hide the new-voice
					// dot and the receipt icon.
					case 3:
						if (conenttype == 4) {
							TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
							tvAttachmentProgress.setText(R.string.chat_content_file_undown);
							ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
							progressBar.setVisibility(View.GONE);
							Toast.makeText(ECloudApp.i(), chatContentModel.getAttachmentName() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
						} else {
							ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
							if (loadingBar != null)
								loadingBar.setVisibility(View.GONE);
							if (chatContentModel.getFromToFlag() == 1) {
								ImageView iv01 = (ImageView) view.findViewById(R.id.ivDownloadStatus);
								if (iv01 != null) {
									iv01.setVisibility(View.VISIBLE);
									iv01.setOnClickListener(adapter.new ReLoadMsgListener(chatContentModel));
								}
								if (conenttype == 2) {
									ImageView iv = (ImageView) view.findViewById(R.id.ivNewFlag);
									if (iv != null)
										iv.setVisibility(View.GONE);
								}
								if (conenttype == 7) {
									ImageView ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
									if (ivReceipt != null)
										ivReceipt.setVisibility(View.GONE);
								}
							}
						}
						break;
				}
			}
		}
	}

	@Override
	public void onPlayCompletion(ChatContentModel contentMode) {
		// Communication mode set for earpiece playback is returned to normal before the row's icon
		// is reset.
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel contentMode) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	/**
	 * Resets the playing row's icon and animation without stopping VoicePlayer, so callers that
	 * want silence also call voicePlayer.stop(). The row is looked up with the same child offset
	 * used elsewhere and skipped when off screen.
	 */
	private void stopVoicePlay() {
		if (voiceContentMode != null) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = this.getPosition(voiceContentMode);
			int pos_1 = voicePosition - firstvisiblePosition + 1;
			View view = listView.getChildAt(pos_1);
			if (view != null) {
				ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {
					voiceAnimationView.setImageResource(R.drawable.chat_voice_right_playing);
				} else {
					voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}
	}

	// 录音时，停止正在播放的语音信息
	public void stopVoicePlayWhenVoiceRecorder() {
		// Same reset as stopVoicePlay, followed by stopping the player. Cell and attachment clicks
		// also call it, so opening other content silences a playing voice message.
		if (voiceContentMode != null) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = this.getPosition(voiceContentMode);
			int pos_1 = voicePosition - firstvisiblePosition + 1;
			View view = listView.getChildAt(pos_1);
			if (view != null) {
				ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {
					voiceAnimationView.setImageResource(R.drawable.chat_voice_right_playing);
				} else {
					voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}
		voicePlayer.stop();
	}

	/**
	 * Starts the playing animation on the row of voiceContentMode, which VoiceClick sets just
	 * before. The row must be on screen, since its child view is used without a null check, and
	 * the icon resource must be an AnimationDrawable. Incoming rows also lose the new dot.
	 */
	private void startVoicePlay() {
		if (voiceContentMode != null) {
			final int firstvisiblePosition = listView.getFirstVisiblePosition();
			final int voicePosition = this.getPosition(voiceContentMode);
			final int pos_1 = voicePosition - firstvisiblePosition + 1;
			final View view = listView.getChildAt(pos_1);
			final ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
			if (voiceContentMode.getFromToFlag() == 2) {
				voiceAnimationView.setImageResource(R.drawable.chat_voice_right_anim);
			} else {
				voiceAnimationView.setImageResource(R.drawable.chat_voice_left_anim);
				ImageView iv = (ImageView) view.findViewById(R.id.ivNewFlag);
				iv.setVisibility(View.GONE);
			}
			animationDrawable = (AnimationDrawable) voiceAnimationView.getDrawable();
			animationDrawable.start();
		}

	}

	/**
	 * Formats a read time given in seconds. Zero or negative yields "", which the first check
	 * returns. Otherwise the "yyyy MM/dd HH:mm" string is shortened against today: a time today at
	 * 14:05 returns "14:05", another day this year returns the "MM/dd HH:mm" part, and other years
	 * the full string.
	 */
	private String formatTime(int readTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM/dd HH:mm");
		String date = "";
		if (readTime > 0) {
			date = sdf.format(new Date(readTime * 1000l));
		}
		if (date.indexOf(" ") == -1 || date.indexOf("/") == -1) {
			return date;
		}
		String resultTime = "";
		Calendar c = Calendar.getInstance();
		int tYear = c.get(Calendar.YEAR);
		int tMonth = c.get(Calendar.MONTH) + 1;
		int tDay = c.get(Calendar.DAY_OF_MONTH);
		// Year, month and day are cut from the formatted string, using the first space, the slash
		// and the last space as delimiters.
		int year = Integer.valueOf(date.substring(0, date.indexOf(" ")));
		int month = Integer.valueOf(date.substring(date.indexOf(" ") + 1, date.indexOf("/")));
		int day = Integer.valueOf(date.substring(date.indexOf("/") + 1, date.lastIndexOf(" ")));
		if (tYear == year && tMonth == month && tDay == day) {
			resultTime = date.substring(date.lastIndexOf(" ") + 1);
		} else if (tYear == year) {
			resultTime = date.substring(date.indexOf(" ") + 1);
		} else {
			resultTime = date;
		}
		return resultTime;
	}

	/**
	 * Opens the reader list for a group or discussion message, passing chat id, row id and the
	 * message id as a String.
	 */
	private class YhbyListener implements OnClickListener {
		private ChatContentModel contentModel;

		public YhbyListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View arg0) {
			Intent i = new Intent(mContext, ChatReaderActivity.class);
			i.putExtra("chatid", contentModel.getChatid());
			i.putExtra("_id", contentModel.getId());
			i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
			mContext.startActivity(i);
		}
	}

	/**
	 * Sends the read receipt the sender asked for; the host decides how the model changes
	 * afterwards.
	 */
	private class ReceiptClickListener implements OnClickListener {
		private ChatContentModel model;

		public ReceiptClickListener(ChatContentModel contentModel) {
			this.model = contentModel;
		}

		@Override
		public void onClick(View v) {
			messageSend.sendReceipt(model);
		}
	}

	/**
	 * Manual retry for a failed download. It acts only when there is a URL, no local file, and the
	 * row is on screen; it then shows the spinner and queues the download. Sendflag stays 100
	 * until onComplete resets it.
	 */
	private class ReLoadMsgListener implements OnClickListener {
		private ChatContentModel contentModel;

		public ReLoadMsgListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View v) {
			// 重新下载
			if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
				int position = ChatContentAdapter.this.getPosition(contentModel);
				int firstvisiblePosition = listView.getFirstVisiblePosition();
				int pos_1 = position - firstvisiblePosition + 1;

				View view = listView.getChildAt(pos_1);
				if (view != null) {
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					downloadChatContent(contentModel);
				}
			}
		}
	}

	/**
	 * Plays or stops a voice message. Taps are ignored in selection mode, and a missing or empty
	 * file shows a toast. Tapping the message that is playing stops it; otherwise other playback
	 * is stopped first and the audio route comes from the audioincall preference.
	 */
	private class VoiceClick implements OnClickListener {
		private ChatContentModel model;

		public VoiceClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (checkBoxState != 1) {
				if (!FileHelper.isSDCardMounted()) {
					Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(model.getAttachment());
					if (!file.exists() || file.length() == 0) {
						Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
					} else {
						if (!TextUtils.isEmpty(model.getAttachment())) {
							if (voicePlayer.isPlaySelf(model)) {
								stopVoicePlay();
								voicePlayer.stop();
							} else {
								if (voicePlayer.isPlaying()) {
									stopVoicePlay();
									voicePlayer.stop();
								}
								SharedPreferences shared = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
								// 是否使用听筒播放
								Boolean isAudioinCall = shared.getBoolean("audioincall", false);

								am.setMode(AudioManager.MODE_CURRENT);
								am.setSpeakerphoneOn(false);
								ChatContentAdapter.this.setSpeakerphoneOn(isAudioinCall);

								// voiceContentMode must be set before startVoicePlay, which finds
								// the row from it. The message is marked listened in the database
								// and the model, so the new dot stays hidden on rebind.
								voiceContentMode = model;
								chatDao.updateListenFlag(model.getId());
								model.setListenflag(1);
								startVoicePlay();
								voicePlayer.play(model);
								// An incoming read-notice voice message (msgType 1) sends its read
								// notice on first play. The tag is then set to 1, so later plays
								// do not send it again.
								if (model.getMsgType() == 1 && model.getFromToFlag() == 1 && model.getYhbyReadTag() == 0) {
									messageSend.sendYhbyRead(model);
									model.setYhbyReadTag(1);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Downloads or opens an attachment, stopping voice playback first. Without a local file,
	 * network type "none" shows a toast, "mobile" asks for confirmation before downloading, and
	 * any other value downloads at once. With a local file, the viewer is chosen by matching the
	 * absolute path against the suffix arrays in the order below, the first match winning. No
	 * match, or an exception while starting the activity, falls back to OpenErrorFileTip.
	 */
	private class AttachmentClick implements OnClickListener {
		private ChatContentModel model;

		public AttachmentClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (checkBoxState != 1) {
				stopVoicePlayWhenVoiceRecorder();
				if (!FileHelper.isSDCardMounted()) {
					Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
					if (NetworkUtil.isNetworkAvailable().equals("none")) {
						Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
					} else if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(String.format(mContext.getResources().getString(R.string.network_type_hint), model.getAttachmentName()));
						builder.setTitle(mContext.getResources().getString(R.string.hint));
						builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadChatContent(model);
							}
						});
						builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						downloadChatContent(model);
					}
				} else if (!TextUtils.isEmpty(model.getAttachment())) {
					File currentPath = new File(model.getAttachment());
					if (!currentPath.exists()) {
						Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
					} else {
						String fileName = currentPath.getAbsolutePath();
						L.test(fileName);
						try {
							if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingImage))) {
								Intent _Intent = new Intent(getContext(), ImageViewActivity.class);
								_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
								_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
								_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
								getContext().startActivity(_Intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
								Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
								Intent intent = OpenFiles.getApkFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
								Intent intent = OpenFiles.getAudioFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
								Intent intent = OpenFiles.getVideoFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingText))) {
								Intent intent = OpenFiles.getTextFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
								Intent intent = OpenFiles.getPdfFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWord))) {
								Intent intent = OpenFiles.getWordFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
								Intent intent = OpenFiles.getExcelFileIntent(currentPath);
								getContext().startActivity(intent);
							} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
								Intent intent = OpenFiles.getPPTFileIntent(currentPath);
								getContext().startActivity(intent);
							} else {
								L.test("can not find file type");
								OpenErrorFileTip.openhiapkBroser(getContext());
							}
						} catch (Exception e) {
							e.printStackTrace();
							L.test("exception");
							OpenErrorFileTip.openhiapkBroser(getContext());
						}
					}
				}
			}
		}

	}

	/**
	 * An avatar long press asks the host to reply to that user and returns true, so no click
	 * follows.
	 */
	private class AlbumOnLongClick implements View.OnLongClickListener {
		private String username;

		public AlbumOnLongClick(String username) {
			this.username = username;
		}

		@Override
		public boolean onLongClick(View v) {
			messageSend.sendReply(this.username);
			return true;
		}
	}

	/**
	 * Tap on text, image or video content. It clears isLongClick, does nothing in selection mode,
	 * and consumes ChatActivity.isToOther: when that flag is set, this tap only clears it. Images
	 * with a local file open in the viewer. Videos start inline, or open full screen when the
	 * inline player is already showing; the holder is set only through the two-argument
	 * constructor, which getView uses for video rows.
	 */
	private class ChatCellClickListener implements OnClickListener {
		private ChatContentModel contentModel;
		private ChatItemVideoHolder holder;

		public ChatCellClickListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}

		public ChatCellClickListener(ChatContentModel contentModel, ChatItemVideoHolder videoHolder) {
			this.contentModel = contentModel;
			this.holder = videoHolder;
		}

		@Override
		public void onClick(View v) {
			isLongClick = false;
			if (checkBoxState != 1) {
				stopVoicePlayWhenVoiceRecorder();
				if (ChatActivity.isToOther) {
					ChatActivity.isToOther = false;
				} else {
					if (contentModel.getContenttype() == 1) {
						if (!TextUtils.isEmpty(contentModel.getAttachment())) {
							Intent _Intent = new Intent(mContext, ImageViewActivity.class);
							_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
							_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, contentModel.getAttachment());
							_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, contentModel.getId());
							mContext.startActivity(_Intent);
						}
					}
					if (contentModel.getContenttype() == 3) {
						if (holder.getChatPlayerView().isShown()) {
							Intent _Intent = new Intent(mContext, VideoPlayerActivity.class);
							_Intent.putExtra("videosrcpath", contentModel.getAttachment());
							mContext.startActivity(_Intent);
						} else {
							showVideoMessage(contentModel, holder);
						}

						// When the list sits at its bottom, it is reselected at the last item,
						// keeping the last row in view after the switch to the player.
						if (isListViewBottom(listView)) {
							listView.setSelection(listView.getAdapter().getCount() - 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Selection toggle for a row: removes or adds its position key, updates the delete popup, and
	 * rebinds every row so the checkboxes follow the map.
	 */
	private class moreClickListener implements OnClickListener {
		private ChatContentModel contentModel;
		private int position;

		public moreClickListener(ChatContentModel contentModel, int position) {
			this.contentModel = contentModel;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (itemAndMsgId.containsKey(String.valueOf(position))) {
				itemAndMsgId.remove(String.valueOf(position));
			} else {
				itemAndMsgId.put(String.valueOf(position), String.valueOf(contentModel.getMsgid()));
			}
			setPopupWindowImageState();
			notifyDataSetChanged();
		}
	}

	/**
	 * Switching modes rebinds all rows so checkboxes and click wiring follow the new state.
	 */
	public void setCheckBoxState(int boxState) {
		checkBoxState = boxState;
		notifyDataSetChanged();
	}

	/**
	 * Clears the selection without rebinding rows or updating the popup.
	 */
	public void removeAllItemAndMsgIdData() {
		itemAndMsgId.clear();
	}

	/**
	 * Shows the checkbox only in selection mode and checks it exactly when the position is a key
	 * in itemAndMsgId. The explicit uncheck is needed because a recycled checkbox keeps its
	 * previous state.
	 */
	public void setItemCheckBoxState(CheckBox box, int position) {
		if (checkBoxState == 1) {
			box.setVisibility(View.VISIBLE);
			Set<Map.Entry<String, String>> set = itemAndMsgId.entrySet();
			Iterator<Map.Entry<String, String>> i = set.iterator();
			while (i.hasNext()) {
				Map.Entry<String, String> entry1 = (Map.Entry<String, String>) i.next();
				String itemposition = entry1.getKey();
				if (Integer.valueOf(itemposition) == position) {
					box.setChecked(true);
				}
			}
			if (!itemAndMsgId.containsKey(String.valueOf(position))) {
				box.setChecked(false);
			}
		} else {
			box.setVisibility(View.GONE);
		}
	}

	/**
	 * The delete popup is enabled and blue while at least one row is selected, and disabled and
	 * gray otherwise.
	 */
	public void setPopupWindowImageState() {
		if (itemAndMsgId.size() > 0) {
			deletePopupWindow.setTextColor(mContext.getResources().getColor(R.color.blue));
			deletePopupWindow.setCanClick(true);
		} else {
			deletePopupWindow.setTextColor(mContext.getResources().getColor(R.color.gray2));
			deletePopupWindow.setCanClick(false);
		}
	}

	/**
	 * Both getters return the live map in the comparator's descending string order, so callers see
	 * later toggles.
	 */
	public Map<String, String> getItemAndMsdId() {
		return itemAndMsgId;
	}

	public Map<String, String> getItemAndMsdIdSort() {
		return itemAndMsgId;
	}

	/**
	 * 聊天cell长按事件
	 */
	class ChatCellLongClickListener implements OnLongClickListener {
		private ChatContentModel model;
		private int position;

		public ChatCellLongClickListener(ChatContentModel model, int position) {
			this.model = model;
			this.position = position;
		}

		/**
		 * Builds the long-press menu for text, long text, image and video cells. Labels come in
		 * this order: copy (content types 0, 7, 1, 3), resend (sendflag 1 or 2), delete, forward
		 * (same types), revoke (own message of those types under 4 minutes old), more. An own text
		 * sent 2 minutes ago with sendflag 0 gets copy, delete, forward, revoke, more. The chosen
		 * label and the row position go to the host.
		 */
		@Override
		public boolean onLongClick(View v) {
			// isLongClick is raised only in normal mode, where the dialog is shown; the dismiss
			// listener lowers it again.
			isLongClick = checkBoxState == 0;
			final View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// In selection mode the dialog is built but not shown, and returning true still
			// consumes the long press.
			if (checkBoxState == 0) {
				dialog.show();
			}
			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);

			title.setText(ChatActivity.subject);
			ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);

			// 只有文字、长文本、图片、视频消息支持复制
			if (model.getContenttype() == 0 || model.getContenttype() == 7 || model.getContenttype() == 1 || model.getContenttype() == 3) {
				adapter.add(mContext.getResources().getString(R.string.copy));
			}
			// 发送失败或发送中的消息可以重发
			if (model.getSendflag() == 2 || model.getSendflag() == 1) {
				adapter.add(mContext.getResources().getString(R.string.resend_full));
			}
			adapter.add(mContext.getResources().getString(R.string.delete_lable));
			// 只有文字、长文本、图片、视频消息支持转发
			if (model.getContenttype() == 0 || model.getContenttype() == 7 || model.getContenttype() == 1 || model.getContenttype() == 3) {
				adapter.add(mContext.getResources().getString(R.string.forwarding));
			}

			// 自己发送且不超过四分钟的消息可以撤回
			if (model.getFromToFlag() == 2 && (model.getContenttype() == 0 || model.getContenttype() == 7 || model.getContenttype() == 1 || model.getContenttype() == 3)) {
				long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
				DBLog.writeLoseMesage("beforeMinute===>>>" + beforeMinute);
				// getBeforeMinute measures the message age from chattime; this menu allows
				// revoking below 4 minutes, while the voice and attachment menus use 2.
				if (beforeMinute < 4) {
					adapter.add(mContext.getResources().getString(R.string.revoke));
				}
			}

			adapter.add(mContext.getResources().getString(R.string.dialog_more));

			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
					final String order = adapter.getItem(orderid);
					messageSend.onLongClick(order, position);
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isLongClick = false;
				}
			});
			return true;
		}
	}

	/**
	 * True only when the last item is visible and its bottom lies within the list height, so the
	 * list cannot scroll further down.
	 */
	public boolean isListViewBottom(ListView listView) {
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			result = (listView.getHeight() >= bottomChildView.getBottom());
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 语音长按事件
	 */
	class ChatVoiceCellLongClickListener implements OnLongClickListener {
		private ChatContentModel model;
		private int position;

		public ChatVoiceCellLongClickListener(ChatContentModel model, int position) {
			this.model = model;
			this.position = position;
		}

		/**
		 * Voice long-press menu: delete, revoke for own messages under 2 minutes old, then more;
		 * the chosen label goes to the host.
		 */
		@Override
		public boolean onLongClick(View v) {
			final View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (checkBoxState == 0) {
				dialog.show();
			}
			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
			title.setText(ChatActivity.subject);

			ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			adapter.add(mContext.getResources().getString(R.string.delete_lable));

			// 自己发送且不超过两分钟的消息可以撤回
			if (model.getFromToFlag() == 2) {
				long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
				if (beforeMinute < 2) {
					adapter.add(mContext.getResources().getString(R.string.revoke));
				}
			}
			adapter.add(mContext.getResources().getString(R.string.dialog_more));
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
					final String order = adapter.getItem(orderid);
					messageSend.onLongClick(order, position);
					dialog.dismiss();
				}
			});

			return true;
		}
	}

	/**
	 * 附件长按事件
	 *
	 */
	class ChatFileCellLongClickListener implements OnLongClickListener {
		private ChatContentModel model;
		private int position;

		public ChatFileCellLongClickListener(ChatContentModel model, int position) {
			this.model = model;
			this.position = position;
		}

		/**
		 * Attachment long-press menu: delete, forward, revoke for own files under 2 minutes old,
		 * share, then more.
		 */
		@Override
		public boolean onLongClick(View v) {

			final View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (checkBoxState == 0) {
				dialog.show();
			}
			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
			title.setText(ChatActivity.subject);
			ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			adapter.add(mContext.getResources().getString(R.string.delete_lable));
			adapter.add(mContext.getResources().getString(R.string.forwarding));
			// 自己发送且不超过两分钟的消息可以撤回
			if (model.getFromToFlag() == 2) {
				long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
				if (beforeMinute < 2) {
					adapter.add(mContext.getResources().getString(R.string.revoke));
				}
			}
			adapter.add(mContext.getResources().getString(R.string.share));
			adapter.add(mContext.getResources().getString(R.string.dialog_more));
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
					final String order = adapter.getItem(orderid);
					// A label equal to the open string is handled here the same way as
					// AttachmentClick, except that the path comes from toString. Every other label
					// goes to the host with the row position.
					if (order.equals(mContext.getResources().getString(R.string.open))) {
						if (!FileHelper.isSDCardMounted()) {
							Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
							return;
						}
						if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {
							if (NetworkUtil.isNetworkAvailable().equals("none")) {
								Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
								return;
							}
							if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setMessage(String.format(mContext.getResources().getString(R.string.network_type_hint), model.getAttachmentName()));
								builder.setTitle(mContext.getResources().getString(R.string.hint));
								builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										downloadChatContent(model);
									}
								});
								builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							} else {
								downloadChatContent(model);
							}
						} else if (!TextUtils.isEmpty(model.getAttachment())) {
							File currentPath = new File(model.getAttachment());
							if (!currentPath.exists()) {
								Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
								return;
							}
							String fileName = currentPath.toString();
							try {
								if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingImage))) {
									Intent _Intent = new Intent(getContext(), ImageViewActivity.class);
									_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
									_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
									_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
									getContext().startActivity(_Intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
									Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
									Intent intent = OpenFiles.getApkFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
									Intent intent = OpenFiles.getAudioFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
									Intent intent = OpenFiles.getVideoFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingText))) {
									Intent intent = OpenFiles.getTextFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
									Intent intent = OpenFiles.getPdfFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWord))) {
									Intent intent = OpenFiles.getWordFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
									Intent intent = OpenFiles.getExcelFileIntent(currentPath);
									getContext().startActivity(intent);
								} else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
									Intent intent = OpenFiles.getPPTFileIntent(currentPath);
									getContext().startActivity(intent);
								} else {
									OpenErrorFileTip.openhiapkBroser(getContext());
								}
							} catch (Exception e) {
								OpenErrorFileTip.openhiapkBroser(getContext());
							}
						}
					} else {
						messageSend.onLongClick(order, position);

					}
					dialog.dismiss();
				}
			});

			return true;
		}
	}

	/**
	 * 邮件点击事件
	 */
	class MailClickListener implements OnClickListener {
		private String url;
		private int position;

		public MailClickListener(String url, int position) {
			this.url = url;
			this.position = position;
		}

		/**
		 * url is either a link from a mail or to-do card or a meeting card's JSON. When its
		 * lower-cased form contains the meeting marker tested here, it goes out as a broadcast
		 * carrying the data; otherwise it opens in BrowserActivity with an empty title.
		 */
		@Override
		public void onClick(View v) {
			if(!TextUtils.isEmpty(url) && url.toLowerCase().contains("bizvideo")){
				Intent intent = new Intent(SettingFest.action_Meeting);
				intent.putExtra(SettingFest.MEETING_DATA_KEY,url);
				mContext.sendBroadcast(intent);
			}else {
				Intent target = new Intent(mContext, BrowserActivity.class);
				target.putExtra("titlename", "");
				target.putExtra("url", url);
				mContext.startActivity(target);
			}

		}
	}

	/**
	 * Applies upload results to the row on screen. what 0 carries the percent in arg1, 1 is
	 * failure and 2 is success. Image and video rows show or hide the transfer overlay, and
	 * failure shows the resend icon and hides the spinner on any row.
	 */
	static class UploaderHandler extends Handler {
		private ListView listView;
		private ChatContentModel model;
		private ChatContentAdapter adapter;

		UploaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			model = (ChatContentModel) msg.obj;
			int position = adapter.getPosition(model);
			int conenttype = model.getContenttype();
			int what = msg.what;
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int pos_1 = position - firstvisiblePosition + 1;
			View v = listView.getChildAt(pos_1);
			if (v != null) {
				// Only content types 1 and 3 have the transfer overlay; after success or failure
				// it turns invisible but keeps its space.
				if (conenttype == 1 || conenttype == 3) {
					ImageView fileTrans = (ImageView) v.findViewById(R.id.ivImageTrans);
					TextView fileProgress = (TextView) v.findViewById(R.id.tvImageProgress);
					if (fileProgress != null) {
						if (what == 0) {
							fileTrans.setVisibility(View.VISIBLE);
							fileProgress.setVisibility(View.VISIBLE);
							fileProgress.setText(msg.arg1 + "%");
						} else if (what == 1) {
							fileTrans.setVisibility(View.INVISIBLE);
							fileProgress.setVisibility(View.INVISIBLE);
						} else if (what == 2) {
							fileTrans.setVisibility(View.INVISIBLE);
							fileProgress.setVisibility(View.INVISIBLE);
						}
					}
				}
				if (what == 1) {
					ImageView iv = (ImageView) v.findViewById(R.id.ivSendStatus);
					if (iv != null) {
						iv.setVisibility(View.VISIBLE);
						iv.setOnClickListener(adapter.new ResendMsgListener(model));
					}
					ProgressBar pb = (ProgressBar) v.findViewById(R.id.sendProgress);
					if (pb != null) {
						pb.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * One upload of a model's local attachment. fileType is 0 for images and 2 for the other types
	 * in getView and is passed to FileUploader; the constructor replaces the default of 1.
	 */
	private class Uploader {
		private int fileType = 1;
		private final ChatContentModel model;

		public Uploader(ChatContentModel model, int fileType) {
			this.model = model;
			this.fileType = fileType;
		}

		public void upload() {
			FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {
				@Override
				public void onTransferred(int num) {
					// Progress goes to UploaderHandler as what 0, with the value in both
					// arguments.
					Message message = uploaderHandler.obtainMessage(0, num, num);
					message.obj = model;
					uploaderHandler.sendMessage(message);
				}

				@Override
				public void onSuccess(String url) {
					// The URL is stored on the model and in the database before the host sends the
					// message, so the message carries it. The overlay is then hidden with what 2,
					// and for long text the local file is deleted.
					model.setAttachmentUrl(url);
					chatDao.updateAttachmentUrl(model.getId(), url);
					messageSend.fileMessageSend(model);
					Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 2;
					uploaderHandler.sendMessage(message);
					if (model.getContenttype() == 7) {
						File file = new File(model.getAttachment());
						if (file.exists()) {
							file.delete();
						}
					}
				}

				@Override
				public void onError() {
					// On failure, sendflag 2 is stored in memory and in the database, so this
					// update (what 1) and later rebinds both show the resend icon.
					model.setSendflag(2);
					chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
					Message message = uploaderHandler.obtainMessage();
					message.obj = model;
					message.what = 1;
					uploaderHandler.sendMessage(message);
				}

				@Override
				public void onCancel() {
				}
			}, fileType, ChatContentAdapter.this.getContext());
			// An attachment that already has a URL resumes, with the content type and that URL
			// passed as parameters; everything else uploads fresh with no parameters.
			if (model.getContenttype() == 4 && model.getAttachmentUrl() != null && model.getAttachmentUrl().length() > 0) {
				// 文件续传
				Map<String, String> params = new HashMap<String, String>();
				params.put("filetype", model.getContenttype() + "");
				params.put("url", model.getAttachmentUrl());
				fileupload.upload(params, model.getAttachment());
			} else {
				fileupload.upload(null, model.getAttachment());
			}
		}
	}

	/**
	 * URLSpan或进行拦截
	 */
	class MyURLSpan extends ClickableSpan {
		/**
		 * Clickable link span that replaces URLSpan in showTextMessage. Its colour follows the
		 * pressed flag set by LinkTouchMovementMethod, gray while pressed and blue otherwise, and
		 * it is always underlined.
		 */
		private String url;
		private ChatContentModel contentModel;
		MyURLSpan(String url, ChatContentModel contentModel) {
			this.url = url;
			this.contentModel = contentModel;
		}
		public void setPressed(boolean isSelected) {
			mIsPressed = isSelected;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mIsPressed?Color.GRAY:Color.BLUE);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			try {
				// A click that ends a long press is ignored through isLongClick. Otherwise the url
				// opens in BrowserActivity with an empty title, and an exception from starting it
				// is only logged.
				if(!isLongClick){
					Intent target = new Intent(mContext, BrowserActivity.class);
					target.putExtra("titlename", "");
					String content = url;
					StringBuilder sb = new StringBuilder();
					StringUtil string = new StringUtil();
					target.putExtra("url", content);
					mContext.startActivity(target);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private boolean mIsPressed;
		private int mNormalTextColor;
		private int mPressedTextColor;
		private int mPressedBackgroundColor;
	}

	/**
	 * Finds the MyURLSpan under a touch. The event position is moved into layout coordinates by
	 * removing the total padding and adding the scroll offset, then turned into a line and a
	 * character offset. A touch at x 120 with 16 px left padding and no scroll tests x 104. When
	 * several spans cover the offset the first one returned is used, and null means none.
	 */
	private MyURLSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		x -= textView.getTotalPaddingLeft();
		y -= textView.getTotalPaddingTop();
		x += textView.getScrollX();
		y += textView.getScrollY();
		Layout layout = textView.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		MyURLSpan[] link = spannable.getSpans(off, off, MyURLSpan.class);
		MyURLSpan touchedSpan = null;
		if (link.length > 0) {
			touchedSpan = link[0];
		}
		return touchedSpan;
	}

	/**
	 * Touch handling with pressed feedback. Down marks the span under the finger as pressed and
	 * selects its text, and moving off it cancels the press. Up or cancel passes the event to
	 * LinkMovementMethod only if the span is still pressed, which fires the click on release, and
	 * then clears the state. It returns true, so the TextView consumes every event.
	 */
	class LinkTouchMovementMethod extends LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPressedSpan = getPressedSpan(textView, spannable, event);
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(true);
					Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				MyURLSpan touchedSpan = getPressedSpan(textView, spannable, event);
				if (mPressedSpan != null && touchedSpan != mPressedSpan) {
					mPressedSpan.setPressed(false);
					mPressedSpan = null;
					Selection.removeSelection(spannable);
				}
			} else {
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(false);
					super.onTouchEvent(textView, spannable, event);
				}
				mPressedSpan = null;
				Selection.removeSelection(spannable);
			}
			return true;
		}
	}

	/**
	 * Accepts a name only when the part after the last dot is one of the listed suffixes,
	 * compared without regard to case. "a.pdf", "report.final.pdf" and "a.PDF" all pass. Null or
	 * empty names return false.
	 */
	public boolean filerFileSuffix(String name) {
		boolean flag = false;
		try {
			if (!TextUtils.isEmpty(name)) {
				// split drops trailing empty parts, so "pdf" and "a." each yield one part and fail
				// the length check, while ".pdf" yields two and passes. The extension is
				// lower-cased with Locale.ENGLISH so the device locale cannot change the letters.
				String str[] = name.split("\\.");
				if (null != str) {
					if (str.length > 1) {
						String ext = str[str.length - 1].toLowerCase(Locale.ENGLISH);
						if (ext.equals(DOC) || ext.equals(DOCX) || ext.equals(XLS) || ext.equals(XLSX) || ext.equals(PPT) || ext.equals(PPTX) || ext.equals(PDF) || ext.equals(ZIP) || ext.equals(RAR) || ext.equals(UOF) || ext.equals(RTF)) {
							flag = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}

}
