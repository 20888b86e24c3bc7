/*
 * Runs a single conversation screen: it reads the chat id, chat type and any forward payload from
 * its intent, builds the text, hold-to-talk, long-voice, emoticon and bottom-menu inputs, and
 * hands loading and sending to an IMChatController that reports back through the ChatScreen
 * methods. Those callbacks post messages to RefreshViewHandler, which edits the shared
 * chatListData list and its adapter on the main thread. Pickers, camera, paste dialogs and
 * red-packet screens return through onActivityResult by request code and end in controller sends
 * carrying the current msgType and receipt flags. Receivers, content observers and the long-voice
 * recorder set up in onCreate are released in onDestroy.
 */
package com.ralnozo.ecloud.im.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.maxrocky.settinglibrary.redpacket.Launcher;
import com.maxrocky.settinglibrary.redpacket.RedPacketException;
import com.maxrocky.settinglibrary.redpacket.RedPacketInfo;
import com.maxrocky.settinglibrary.redpacket.RedPacketProxy;
import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ChatSettingActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.ImageViewActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.api.OnlineImagePreviewRequest;
import com.ralnozo.ecloud.component.ChatInputEditText;
import com.ralnozo.ecloud.component.ChatRelativeLayout;
import com.ralnozo.ecloud.component.PullToRefreshListView;
import com.ralnozo.ecloud.controller.IMChatController;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.function.redpacket.RedPacketConfig;
import com.ralnozo.ecloud.im.activity.adapter.ChatContentAdapter;
import com.ralnozo.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.ralnozo.ecloud.im.activity.adapter.FaceImageAdapter;
import com.ralnozo.ecloud.im.activity.adapter.FacePagerAdapter;
import com.ralnozo.ecloud.im.data.Contact;
import com.ralnozo.ecloud.im.multimage.GalleryActivity;
import com.ralnozo.ecloud.im.video.ChatVideoSendDialog;
import com.ralnozo.ecloud.im.video.VideoActivity;
import com.ralnozo.ecloud.link.LinkConstant;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ConstantModel;
import com.ralnozo.ecloud.model.EmoModel;
import com.ralnozo.ecloud.model.RobotUser;
import com.ralnozo.ecloud.model.ServerNumberModel;
import com.ralnozo.ecloud.schedule.activity.ChatDeletePopupWindow;
import com.ralnozo.ecloud.service.AlbumContentObserver;
import com.ralnozo.ecloud.service.ChatRecordLongVoice;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.ServerNumberDAO;
import com.ralnozo.ecloud.store.YhbyDAO;
import com.ralnozo.ecloud.ui.ChatScreen;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.EmoticonRegexp;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.L;
import com.ralnozo.ecloud.utils.LogUtil;
import com.ralnozo.ecloud.utils.ProgressDialogUtils;
import com.ralnozo.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the controller's ChatScreen callbacks, the adapter's send callbacks, the paste and
 * long-voice callbacks and the listeners for its own views, so nearly every event on this screen
 * lands in a method of this class.
 */
public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener,
		ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {
	public static final String TAG = "ChatActivity";
	
	/**
	 * Permission request codes; onRequestPermissionsResult uses them to resume goCamera, goVideo,
	 * goPhoto or goVoice once every requested permission is granted. They share values with the
	 * activity request codes below but arrive through a different callback, so the two sets do not
	 * collide.
	 */
	static final int CAMERA = 1;
	static final int VIDEO = 2;
	static final int PHOTO = 3;
	static final int VOICE = 4;
	
	/**
	 * Emoticon page sizes: the common set is cut into pages of 25 and the second set into pages of
	 * 8, and each page becomes one ViewPager page in initFaceView.
	 */
	private final static int facePageSize = 25;
	private final static int n_facePageSize = 8;
	/**
	 * Static handlers bound to the thread that loads the class; handler runs the delayed
	 * microphone animation start and timeHandler drives talkRunnable, the one-second countdown of
	 * hold-to-talk recording.
	 */
	private final static Handler handler = new Handler();
	private final static Handler timeHandler = new Handler();
	/**
	 * Day stamp used to build the names of the log files that onItemLongClick sends.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Conversation title from the launching intent; being static, it is shared by every instance
	 * of this activity.
	 */
	public static String subject = "";
	private InputHandler inputHandler = new InputHandler();
	private boolean isShowSoftInput = false;
	private boolean isChatDeletePopupWindow = false; // 标识聊天删除功能的弹出菜单是否显示 false表示否
	public static boolean isToOther = false;
	/** Activity request codes. */
	private final int CHAT_INFO_MENU = 1;
	/**
	 * The gallery returns a list of paths under this code and each one is sent as its own image
	 * message.
	 */
	private final int UPLOAD_PICTURE = 2;
	private final int TAKE_PICTURE = 3;
	private final int TAKE_CONFIRM = 4;
	/**
	 * The three paste codes come from the confirmation dialogs opened by onPasteImage,
	 * onPasteAudio and onPasteVideo; the image and video results read the path kept in
	 * pasteimagepath rather than the result intent.
	 */
	private final int PASTE_IMAGE = 5;
	private final int PASTE_AUDIO = 6;
	private final int REPLY = 7;
	private final int UPLOAD_FILE = 8;
	private final int TAKE_VIDEO = 9;
	private final int PASTE_VIDEO = 10;
	/**
	 * Passed to the red-packet launcher when pulling; its result extras are rebuilt into a
	 * RedPacketInfo and sent as an action message.
	 */
	private final int RED_PACKET_PULL = 11;

	/**
	 * Values for chatModel: CHAT_TEXT shows the edit box, CHAT_VOICE shows the hold-to-talk bar or
	 * the long-voice panel.
	 */
	private final int CHAT_TEXT = 0;
	private final int CHAT_VOICE = 1;
	/**
	 * Conversation type, separate from the input mode even though it starts at CHAT_TEXT's value:
	 * 0 is a two-party chat (red packets get one receiver), 1 and 2 are multi-member chats whose
	 * members come from different DAO calls, and 100 marks a chat whose input bar is hidden.
	 */
	private int chattype = CHAT_TEXT;
	private String msgContent = "";
	/**
	 * Unread count from the controller, passed both to loadChatContent and to RefreshViewHandler
	 * as its newcount.
	 */
	private int unReadCount = 0;
	private int chatModel = 0;
	/**
	 * Hold-to-talk state: cancelRecord is set while the finger is slid above the talk bar,
	 * startRecordtime stays 0 until the first press so a stray release sends nothing, and
	 * isSentVoice makes sendVoice act once per recording.
	 */
	private boolean cancelRecord = false;
	private long startRecordtime = 0;
	private long endRecordtime = 0;
	private boolean isSentVoice = false;
	private ChatRelativeLayout chatRelativeLayout;
	private ChatRelativeLayout chatBottomLayout;
	private PullToRefreshListView chatListView;
	private ProgressBar contentLoadBar;
	private AnimationDrawable animationDrawable;
	private TextView timerText;
	private ImageView iv_talk;
	private ImageView iv_delete_talk;
	private View talkWinView;
	private PopupWindow talkWinPopup;
	private Vibrator vibrator;
	private Button sendButton;
	private ChatInputEditText messageEdit;
	private ImageView chatTypeButton;
	private ImageView faceButton;
	private ImageView topCallButton;
	private FrameLayout mFaceView;
	private PopupWindow mFacePopup;
	private FrameLayout chat_frameLayout;
	private ImageView bottom_menu_option;
	private FrameLayout bottom_menu_layout;
	private boolean isShowFace = false;
	private boolean haveText = false;
	private String[] buttom_menus_array = null;
	private boolean isShowBottomMenu = false;
	private GridView menu_grid_view;
	private LinearLayout chatTalkLayout;
	private TextView chatTalkText;
	private ChatContentAdapter chatListAdapter;
	private List<ChatContentModel> chatListData;
	private IMChatController controller;
	private String chatid;
	private RefreshViewHandler refreshViewHandler;
	private String imageSavePath = "";
	private String voiceSavePath = "";
	private File audioFile;
	private TextView newMessaeHide;
	/**
	 * Flags attached to every outgoing message: msgType 1 and receipt 1 switch on the two special
	 * modes shown by yhbyView. albumUpdateHandler message 333 resets both to 0 after a send while
	 * that bar is visible, so each mode applies to one message.
	 */
	private int msgType = 0;
	private int receipt = 0;
	private TextView yhbyView;
	private LinearLayout ll_receipt_content_view;
	private ImageView iv_receipt_image;
	private TextView receiptNumberView;
    /**
     * Preferences named after the package string; they hold the ischat and chatid markers written
     * on save and removed on destroy, and the same file supplies the cloud token read by the
     * save-to-cloud action.
     */
    private SharedPreferences mPrefs;
    private TextView voiceTimeView;
    private FrameLayout bottomVoiceView;
    private View voiceView;
    private ToggleButton voiceBtn;
    private ImageButton closeBtn;
    private ImageView playingView;
    private TextView tv_voicetime;
    private ImageView iv_voicemask;
    /**
     * Drives LongVoiceRunnable, the seconds counter of the long-voice panel; every stop path
     * removes its callbacks and resets longVoiceTimes to 1.
     */
    private Handler longVoiceTimeHandler = new Handler();
    /**
     * True only while the long-voice toggle is recording; back() and call() ask for confirmation
     * instead of acting while it is set.
     */
    private boolean isRecording = false;
    private VoiceRecorder voiceRecorder;
    private PopupWindow voicePopup;
    private ChatRecordLongVoice recordLongVoice;
    /**
     * Observers registered in onCreate: album changes go to albumUpdateHandler, revoke changes
     * trigger a full reload through UnReadMsgHandler.
     */
    private AlbumContentObserver albumDownListener;
    private WxChatListener wxChatListener;
    /**
     * Source path and server URL of the last copied media message; the paste paths read them and
     * onPasteImage or onPasteVideo overwrite the path.
     */
    private String pasteimagepath;
    private String pasteimageurl;

	/**
	 * Single-item forward payload read in onCreate and consumed by sendForwardMessage; batch_files
	 * takes its place when the intent carries a batch list.
	 */
	private int contentType = 0;
	private String value;
	private int fileSize;
	private String name;
	private String url;
	private ArrayList<HashMap<String,Object>> batch_files = null;
	/**
	 * Together they let back() close the keyboard and finish in one press while a restored draft
	 * is in play and fewer than two texts have been sent.
	 */
	private boolean hasDraft = false;
	private int sendTimes = 0;

	private ChatDeletePopupWindow deletePopupWindow;
	
	private boolean isRobot = false;
	
	private ProgressDialog progressDialog;
	/**
	 * Row index of the message under a cloud save or preview; notifyCloudSaveSuccess and
	 * yunCodeBroadCast read it later, so it must still point at the same row when they run. -1
	 * means none yet.
	 */
	private int positionCash = -1;

	/**
	 * Saves chat type, chat id and the pending red-packet message id; only rpMsgID is read back in
	 * onCreate, the id and type come from the intent again. It also records in preferences that a
	 * chat is open and which one, with commit writing synchronously; onDestroy removes both keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chattype",chattype);
		outState.putString("chatid", chatid);
		outState.putLong("rpMsgID", mRPMsgID);
		mPrefs.edit().putBoolean("ischat", true).commit();
		mPrefs.edit().putString("chatid", chatid).commit();
	}

	/**
	 * Reads the launch extras, builds every view, then wires the controller and RefreshViewHandler
	 * before initChat, because initChat calls the controller and sets the handler's unread count.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);
		// Makes the first seetingNewMessageHide call hide the badge instead of showing a count for
		// the initial load.
		isFirstComeIn = true;
		// finish() only schedules the close, so the rest of onCreate still runs when userid is 0.
		if(userid==0)
			finish();
		// Restores the red-packet message id that onSaveInstanceState stored.
		if (savedInstanceState != null) {
			mRPMsgID = savedInstanceState.getLong("rpMsgID", 0);
		}
		// The delete popup is built before initChatView because the adapter created there receives
		// it.
		deletePopupWindow = new ChatDeletePopupWindow(this, itemsOnClick);
        mPrefs = getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);
		Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		chattype = intent.getIntExtra("chattype", 0);
		contentType = intent.getIntExtra("contentType", 0);
		subject = intent.getStringExtra("subject");
		lightappcontent = intent.getStringExtra("lightappcontent");
		// A batch forward carries a list of file maps; otherwise the single-item fields are read,
		// and sendForwardMessage later uses whichever one is set.
		if(getIntent().hasExtra("batch_forward"))
			batch_files = (ArrayList<HashMap<String,Object>>)getIntent().getSerializableExtra("batch_forward");
		else{
			value = intent.getStringExtra("value");
			fileSize = intent.getIntExtra("filesize", 0);
			name = intent.getStringExtra("name");
			url = intent.getStringExtra("url");
		}

		// View setup comes first: initChatView creates chatListData and chatListAdapter, which the
		// handler below is given by reference.
		initHeader();
		initChatView();
		initVoiceBottomView();
		initFaceView();
		initVoiceView();

		// The controller gets this activity as both context and ChatScreen, so its results come
		// back through the callback methods further down.
		controller = new IMChatController(this,this);

		// The handler keeps references to the same list, adapter and views, so the changes it
		// makes appear directly on this screen.
		refreshViewHandler = new RefreshViewHandler();
		refreshViewHandler.setAdapter(chatListAdapter);
		refreshViewHandler.setListData(chatListData);
		refreshViewHandler.setProgressBar(contentLoadBar);
		refreshViewHandler.setListView(chatListView);
		refreshViewHandler.setController(controller);
		refreshViewHandler.setBottomBar(chatBottomLayout);
		// initChat sets voiceSavePath, so it must run before the long-voice recorder below is
		// built with that path.
		initChat();
		menuHandler = new MenuHandler();
		if (getIntent().hasExtra("msgs_batch_forward")) {
			forwardList = (List<ChatContentModel>) getIntent()
					.getSerializableExtra("msgs_batch_forward");
		}
		// Connection-state broadcasts re-bind the list and may show a disconnection toast; the
		// cloud code broadcast continues a pending save-to-cloud.
		IntentFilter intentfilter = new IntentFilter("com.wanda.ecloud.im.online");
		intentfilter.addAction("com.wanda.ecloud.im.disconnect");
		intentfilter.addAction("com.wanda.ecloud.im.connect");
		registerReceiver(userStatusBroadCast, intentfilter);
		registerReceiver(yunCodeBroadCast,new IntentFilter("com.wanda.ecloud.im.yuncode"));
		recordLongVoice = new ChatRecordLongVoice(voiceSavePath,this);
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true,albumDownListener);
		// Any change under the revoke URI makes UnReadMsgHandler clear and reload the whole
		// conversation.
		wxChatListener = new WxChatListener(UnReadMsgHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, true,wxChatListener);
		// A deleted chat keeps its history visible but hides the input bar.
		if(chattype == 100) {
			disableForDeleted();
			Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.chat_deleted), Toast.LENGTH_SHORT).show();
		}

		// Server numbers change the screen by user type: type 2 hides input, type 3 clears the
		// unread count, opens the number's web page instead and returns so nothing below runs.
		ServerNumberModel serverNumberModel = ServerNumberDAO.getInstance()
				.queryServerNumberByUseId(chatid);
		if(serverNumberModel !=null){
			switch (serverNumberModel.getUserType()) {
				case 2:
					disableForDeleted();
					break;
				case 3:
					//统一转接
                    if(controller != null){controller.clearNewMessageCount();}
					BrowserActivity.launch(this, serverNumberModel.getUrl(),
                            getClass().getSimpleName(), serverNumberModel.getName());
					finish();
					return;
				default:
					break;
			}
		}
		
		// For a two-party chat whose id matches a robot, a greeting row is built here and appended
		// to the list, marked read and as incoming (fromToFlag 1).
		if (chattype == 0) {
			for (RobotUser robot : ECloudApp.i().robotList) {
				if (chatid.equals(robot.getUserId() + "")) {
					ChatContentModel model = new ChatContentModel();
					// Current server time in milliseconds: the synced server seconds times 1000
					// plus the time elapsed since the sync. Example: 1,000,000 s and 5,000 ms
					// elapsed give 1,000,005,000 ms, stored below as chattime 1,000,005.
					long time = app.getServerCurrentTime()*1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
					model.setChatid(chatid);
					model.setSelfid(userid);
					model.setContenttype(0);
					model.setReadflag(1);
					model.setChattime((int)(time/1000L));
					model.setChatdate("");
					model.setUserid(robot.getUserId());
					model.setFromToFlag(1);
					model.setContent(robot.getGreetingStr());
					model.setMsgType(0);
					chatListData.add(model);
					isRobot = true;
					break;
				}
			}
		}
	}
	/**
	 * When the activity is reused for another chat id, the controller is torn down and this
	 * instance re-initialized through initChat; for the same chat id only chattype changes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		chattype = intent.getIntExtra("chattype", 0);
		String mChatid = intent.getStringExtra("chatid");
		if(!mChatid.equals(chatid)){
			controller.destroy();
			chatid = mChatid;
			chatListAdapter.initChattype(chattype);
			initChat();
		}
		
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		controller.initTopCall();
	}

	/**
	 * Marks this chat as the open one, clears its new-message count, re-binds the list and
	 * re-applies the background, which ChatSettingActivity may have changed while the screen was
	 * away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Routes the hardware volume keys to the voice-call stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		app.setChatid(chatid);
		System.out.println("25撤回=============>>>>>>>>>>>>>>>>>>>>>>>>");

		controller.clearNewMessageCount();
		chatListAdapter.notifyDataSetChanged();
		Drawable tempDrawable = ChatSettingActivity.getChatBackground();
		if (null == tempDrawable ) {
			tempDrawable = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
		}
		chatListView.setBackgroundDrawable(tempDrawable);
	}
	
	/**
	 * Clears the open-chat marker and saves the edit box as a draft keyed by chat id; initChat
	 * restores it on the next visit.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		app.setChatid("");
		app.contentMap.put(chatid, messageEdit.getText().toString());
		if(chatListAdapter != null){
			chatListAdapter.onStop();
		}
	}

	/**
	 * Releases everything onCreate registered: both receivers, both observers, the long-voice
	 * recorder and its timer, plus the controller and adapter, and clears the open-chat markers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPrefs.edit().remove("ischat").commit();
		mPrefs.edit().remove("chatid").commit();
		ECloudApp.i().setChatid("");
		controller.destroy();
		chatListAdapter.onDestroy();
		unregisterReceiver(userStatusBroadCast);
		unregisterReceiver(yunCodeBroadCast);
		recordLongVoice.close();
		recordLongVoice.destory();
		longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
		getContentResolver().unregisterContentObserver(albumDownListener);
		getContentResolver().unregisterContentObserver(wxChatListener);
	}

	/**
	 * Right title icon by chat type: a contact icon for two-party chats, a disabled group icon for
	 * deleted chats, the group icon otherwise.
	 */
	private void initHeaderView() {
		if(chattype==0){
			setTitleRightButtonSrc(R.drawable.title_btn_contact);
		}else if (chattype == 100) {
			setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
		}else{
			setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
		}
	}

	private void initChatView(){
		// The grid shows these strings in array order and onItemClick dispatches on the tapped
		// position, so the array order and that position switch must stay in step.
		buttom_menus_array = getResources().getStringArray(R.array.arrays_menu_chat);
		contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
		chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
		chatBottomLayout = (ChatRelativeLayout)findViewById(R.id.im_chat_bottom_layout);
		newMessaeHide=(TextView) findViewById(R.id.new_message_hide);
		chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
		faceButton = (ImageView) findViewById(R.id.iv_chat_face);
		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		sendButton.setEnabled(false);

		ll_receipt_content_view = (LinearLayout) findViewById(R.id.ll_receipt_content_view);
		ll_receipt_content_view.setOnClickListener(this);
		iv_receipt_image = (ImageView) findViewById(R.id.iv_receipt_image);
		receiptNumberView = (TextView) findViewById(R.id.tv_recepirt_number);

		topCallButton = (ImageView) findViewById(R.id.top_call_button);
		topCallButton.setOnClickListener(this);
		messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
		messageEdit.setPasteImageSend(this);
		messageEdit.setOnTouchListener(this);
		
		reply();
		
		chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);
		chatTalkText = (TextView) findViewById(R.id.chat_talk_layout_text);
		chatTypeButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		chatTalkLayout.setOnTouchListener(this);
		
		bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
		bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
		menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);
		bottom_menu_option.setOnClickListener(this);
		ArrayList<String> buttomMenus = new ArrayList<String>();
		for(int i = 0;i<buttom_menus_array.length;i++){
			buttomMenus.add(buttom_menus_array[i]);
		}
		// With red packets switched off the last entry is dropped, which relies on the red-packet
		// item being last in the array.
		if (!IMManager.getInstance().isRpOpen) {
			buttomMenus.remove(buttomMenus.size() - 1);
		}
		
		ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this,buttomMenus);
		menu_grid_view.setAdapter(chatMenuAdapter);
		menu_grid_view.setOnItemClickListener(this);
		menu_grid_view.setOnItemLongClickListener(this);

		chatListData = new ArrayList<ChatContentModel>();
		chatListView = (PullToRefreshListView)findViewById(R.id.listview);
		chat_frameLayout = (FrameLayout)findViewById(R.id.chat_frameLayout);
		// The adapter shares chatListData with RefreshViewHandler; every list change elsewhere
		// goes through this same list and then notifies the adapter.
		chatListAdapter = new ChatContentAdapter(this,this,chatListData,chatListView,deletePopupWindow,chatBottomLayout,function_button);
		chatListAdapter.initChattype(chattype);
		chatListView.setListViewAdapter(chatListAdapter);
		chatListView.setHeadUpdatedText(getResources().getString(R.string.load_latest_messages));
		chatListView.setonRefreshListener(this);
		
		Drawable tempDrawable = ChatSettingActivity.getChatBackground();
        if (null == tempDrawable ) {
            tempDrawable = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
        }
	    chatRelativeLayout.setBackgroundDrawable(tempDrawable);

		yhbyView = (TextView) findViewById(R.id.yhby_view);
		// Tapping the mode bar turns the special modes off: it stops any long recording, resets
		// msgType and receipt to 0, hides the long-voice panel and returns to text input. It
		// consumes every event.
		yhbyView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action){
				case MotionEvent.ACTION_DOWN:
					// List focus is dropped while the finger is down and restored on release.
					chatListView.setFocusable(false);
					break;
				case MotionEvent.ACTION_UP:
					chatListView.setFocusable(true);
					isRecording = false;
					recordLongVoice.stopRecodeVoice();
					voiceBtn.setChecked(false);
					stopRecordVoiceAnimation();
					recordLongVoice.destory();
					longVoiceTimes = 1;
					longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
					voiceTimeView.setText("0''");
					msgType = 0;
					receipt = 0;
					yhbyView.setBackgroundResource(R.drawable.yhby_blue_bg);
					controller.updateChatMsgTypeStatus(msgType);
					controller.initYhbyChangeBg(msgType);
					bottomVoiceView.setVisibility(View.GONE);
					chatBottomLayout.setVisibility(View.VISIBLE);
					chatModel = CHAT_TEXT;
					break;
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Attaches the watcher that swaps the send and menu buttons and opens the member picker when @
	 * is typed in a multi-member chat.
	 */
	private void reply(){
		messageEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
				int count) {

				// Non-blank text shows the send button; at 5000 trimmed characters only a warning
				// toast appears, the text itself is not cut.
				if (s.toString().trim().length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
					haveText = true; 
					if (s.toString().trim().length() >= 5000) {
						Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.max_input), Toast.LENGTH_SHORT).show();
					}
				} else {
					haveText = false;
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}
				
				// Mention detection runs for edits of at most two new characters in chat types 1
				// and 2. For longer text the character before the last must be Chinese or a space
				// and the text at start must be @. Example: typing @ after "hi " gives "hi @" with
				// start 3; sub is index 2, a space, so the picker opens.
				if(count <=2  && (chattype == 1 || chattype == 2)){
					// sendReply sets this just before appending @name, so the change that append
					// causes is skipped once.
					if(isToOther){
						isToOther=false;
					}else{
						String c=s.toString();
						if(c.length()>1){
							String sub=c.substring(c.length()-2, c.length()-1);
							
							if((ConstantModel.isChinese(sub) || sub.equals(" ")) && c.startsWith("@", start)){
								Intent intent=new Intent(ChatActivity.this,ChatReplyActivity.class);
								intent.putExtra("chattype", chattype);
								intent.putExtra("chatid", chatid);
								startActivityForResult(intent, REPLY);
							}
						}else{
							// A text of one character opens the picker only when that character,
							// at start, is @.
							if(c.startsWith("@", start)){
								Intent intent=new Intent(ChatActivity.this,ChatReplyActivity.class);
								intent.putExtra("chattype", chattype);
								intent.putExtra("chatid", chatid);
								startActivityForResult(intent, REPLY);
							}
						}
					}	
				}
				
				
			}

			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Emoticon pages, common set first, then the second set; initFaceView builds one ViewPager
	 * page per entry in this order.
	 */
	private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();
	private void initChatEmoData(){
		chatemos.clear();
		ArrayList<Integer> emos_f = new ArrayList<Integer>();
        for(int i=0; i<ConstantModel.common_face_array.length; i++){
        	emos_f.add(Integer.valueOf(ConstantModel.common_face_array[i]));
        }
        // Page count rounds up. Example: 60 entries at 25 per page give 2 full pages plus a
        // remainder of 10, so 3 pages, the last holding indexes 50 to 59.
        int facePages = emos_f.size()/facePageSize;
        int faceRemainder = emos_f.size()%facePageSize;
        if (faceRemainder>0){
        	facePages++;
        }
        for(int i=0; i<facePages; i++){
        	List<Integer> f;
        	// The last page takes whatever is left and the others take exactly one page size; the
        	// subList views stay backed by emos_f, which is not changed afterwards.
        	if(i+1 == facePages){
        		f = emos_f.subList(i*facePageSize, emos_f.size());
        	}else{
        		f = emos_f.subList(i*facePageSize, (i+1)*facePageSize);
        	}
        	EmoModel emoModel = new EmoModel();
        	emoModel.setEmos(f);
        	// emoType picks the page layout in initFaceView: 0 for the common set, 1 for the
        	// second set.
        	emoModel.setEmoType(0);
        	chatemos.add(emoModel);
        }
        
        ArrayList<Integer> emos_n = new ArrayList<Integer>();
        for(int i=0; i<ConstantModel.niu_face_array.length; i++){
        	emos_n.add(Integer.valueOf(ConstantModel.niu_face_array[i]));
        }
        // Same paging for the second set at 8 per page. Example: 20 entries give 2 full pages plus
        // 4, so 3 pages.
        int niuPages = emos_n.size()/n_facePageSize;
        int niuRemainder = emos_n.size()%n_facePageSize;
        if (niuRemainder>0){
        	niuPages++;
        }
        for(int i=0; i<niuPages; i++){
        	List<Integer> f;
        	if(i+1 == niuPages){
        		f = emos_n.subList(i*n_facePageSize, emos_n.size());
        	}else{
        		f = emos_n.subList(i*n_facePageSize, (i+1)*n_facePageSize);
        	}
        	EmoModel emoModel = new EmoModel();
        	emoModel.setEmos(f);
        	emoModel.setEmoType(1);
        	chatemos.add(emoModel);
        }
        
	}
	
	/**
	 * Shows a blocking progress dialog, asks the server for an online preview URL of the
	 * attachment through a Volley request, then opens that URL in the in-app browser titled
	 * preTitle. On error the dialog closes and the failure is only logged.
	 */
	public void onLinePreViewImage(String attachmentUrl, final String preTitle){
		// Indeterminate and not cancelable, so only the response or error listener closes it.
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true, false);
		OnlineImagePreviewRequest imagePreviewRequest = OnlineImagePreviewRequest.newInstance(attachmentUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String onlinePreUrl) {
				progressDialog.dismiss();
				LogUtil.d(TAG, "onResponse online url  = " + onlinePreUrl);
				BrowserActivity.launch(ChatActivity.this,onlinePreUrl,"",preTitle);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressDialog.dismiss();
				LogUtil.e(TAG, "online pre view image get volley error.");
			}
		});
		execute(imagePreviewRequest);
	}
	
	private ViewPager faceViewPager;
	private ArrayList<View> mPageViews;
	private ImageView mImageView;
	private ImageView[] mImageViews;
	private ViewGroup indicatorViewGroup;
	
	/**
	 * Inflates one grid page per emoticon page, with a different layout for each set, and one
	 * indicator dot per page with the first marked focused; onPageSelected moves the focus.
	 */
	private void initFaceView(){
		initChatEmoData();
		mFaceView = (FrameLayout) findViewById(R.id.face_view);
		faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
		indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
		mPageViews = new ArrayList<View>();
		
		for(int i=0; i<chatemos.size(); i++){
			EmoModel model = chatemos.get(i);
			if(model.getEmoType() == 0){
				View item0 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
				mPageViews.add(item0);
				GridView faceView = (GridView) item0.findViewById(R.id.face_grid_view);
				FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(),model.getEmos());
				faceView.setAdapter(faceImageAdapter);
				faceView.setOnItemClickListener(faceGridOnclickListener);
			}else{
				View item1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
				mPageViews.add(item1);
				GridView nface_grid_view = (GridView) item1.findViewById(R.id.nface_grid_view);
				FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(),model.getEmos());
				nface_grid_view.setAdapter(faceImageAdapter);
				nface_grid_view.setOnItemClickListener(faceGridOnclickListener);
			}
		}
		// Exactly one dot per page, which onPageSelected relies on when it indexes the dots by
		// page position.
		mImageViews = new ImageView[mPageViews.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			mImageView = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			params.topMargin = 5;
			
			mImageView.setLayoutParams(params);
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageView.setBackgroundResource(R.drawable.page_indicator);
			}
			mImageViews[i] = mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}
		
		faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));
		faceViewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * A tapped emoticon is inserted at the cursor as a text code built from its mapped name, for
	 * example [/smile] for a name smile; the grid items are drawable resource ids used as keys of
	 * face_name_mapping.
	 */
	private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FaceImageAdapter baseAdapter = (FaceImageAdapter) parent.getAdapter();
			int imagesrcid = Integer.valueOf(baseAdapter.getItem(position).toString());
			String facename = ConstantModel.face_name_mapping.get(imagesrcid);
			int index = messageEdit.getSelectionStart();
			messageEdit.getText().insert(index, String.format("[/%s]",facename));
		}
	};
	
	/**
	 * Prepares per-chat storage, restores any draft and reloads the conversation: it clears the
	 * list, re-initializes the controller for this user, chat and type, and loads content using
	 * the unread count. onNewIntent calls it again for another chat.
	 */
	private void initChat(){
		// Image and voice folders come from format strings with the user code and chat id, so each
		// conversation gets its own folders; mkdirs creates missing parents.
		imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode,chatid);
		File file = new File(imageSavePath);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode,chatid);
		File file1 = new File(voiceSavePath);
		if(!file1.exists()) {
			file1.mkdirs();
			
		}
		
		// Drafts are saved in onPause under the chat id; a restored draft puts the cursor at its
		// end and sets hasDraft for back().
		String content = ECloudApp.i().contentMap.get(chatid);
		if(!TextUtils.isEmpty(content)) {
			messageEdit.setText(content);
			messageEdit.setSelection(content.length());
			hasDraft = true;
		}
		
		initHeaderView();

		chatListData.clear();
		controller.initialize(userid, chatid,chattype);
		controller.initChat();
		
		// The unread count is stored in the handler before loading, so the first list result can
		// use it.
		unReadCount = controller.getUnReadCount();
		refreshViewHandler.setNewCount(unReadCount);
		controller.loadChatContent(unReadCount);
	}

	/**
	 * Title back action. While a long voice is recording it asks first, and confirming closes the
	 * screen. Otherwise, unless a draft is in play, the first press only closes an open keyboard
	 * or emoticon panel and returns; a later press hides the keyboard and finishes.
	 */
	@Override
	protected void  back() {
		if(isRecording){
			showNoticeMsg("是否终止录音？", true);
		}else{
			if(hasDraft && sendTimes < 2){
				dismissFaceWindow();
				hideSoftInput(messageEdit);
				isShowFace = false;
			}else{
				if(isShowSoftInput){
					dismissFaceWindow();
					hideSoftInput(messageEdit);
					isShowFace = false;
					return;
				}
				if(isShowFace){
					dismissFaceWindow();
					hideSoftInput(messageEdit);
					isShowFace = false;
					return;
				}
			}
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			finish();
		}
		// The status thread is paused on every path that does not return early, including the one
		// that only shows the confirmation dialog.
		if(app.GetStatusThread()!=null){
			app.GetStatusThread().Pause();
		}
	}
	
	/**
	 * Tapping the title jumps to the end of the list.
	 */
	@Override
	protected void titleCall() {
		super.titleCall();
		chatListView.setSelection(chatListAdapter.getCount());
	}

	/**
	 * Each controller result becomes a message for RefreshViewHandler, which was created on the
	 * main thread, so list edits happen there; the result type becomes what, and 5, 6 and 7 below
	 * carry send and read notices.
	 */
	@Override
	public void refreshListView(int type, ArrayList<ChatContentModel> result) {
		Message message = refreshViewHandler.obtainMessage();
		message.what = type;
		message.obj = result;
		refreshViewHandler.sendMessage(message);
	}

	/**
	 * what 5 carries the local message id in arg1 and the send result in arg2.
	 */
	@Override
	public void messageSent(int id,int result) {
		Message message = refreshViewHandler.obtainMessage();
		message.what = 5;
		message.arg1 = id;
		message.arg2 = result;
		refreshViewHandler.sendMessage(message);
	}

	/**
	 * what 6 carries the server message id and the new read count in a Bundle, since a long does
	 * not fit in arg1.
	 */
	@Override
	public void onReadNotice(long msgid,String count) {
		final Message message = refreshViewHandler.obtainMessage();
		message.what = 6;
		Bundle data = new Bundle();
		data.putLong("msgid", msgid);
		data.putString("count", count);
		message.setData(data);
		refreshViewHandler.sendMessage(message);
	}

	/**
	 * what 7 boxes the message id as a Long in obj.
	 */
	@Override
	public void onReadNoticeForSingle(long msgid){
		final Message message = refreshViewHandler.obtainMessage();
		message.what = 7;
		message.obj=msgid;
		refreshViewHandler.sendMessage(message);
	}
	//未查看的新消息数量
	private int newMessageNum=0;
	//首次进入时不显示新消息数量提示
	private boolean isFirstComeIn=false;
	/**
	 * Main-thread handler that applies controller results to the shared list: types 4 to 7 update
	 * the send or read state of single rows, every other type carries a list of messages to
	 * insert. Its fields are set once in onCreate.
	 */
	public class RefreshViewHandler extends Handler {

		private int newcount;
		private List<ChatContentModel> listdata;
		private ProgressBar loadingBar;
		private ChatContentAdapter viewAdapter;
		private PullToRefreshListView listView;
		private ChatRelativeLayout chatBottomLayout;
		private IMChatController controller;
		public void setController(IMChatController controller) {
			this.controller = controller;
		}
		
		public void setBottomBar(ChatRelativeLayout bottomLayout) {
			this.chatBottomLayout = bottomLayout;
		}

		public void setListData(List<ChatContentModel> list) {
			this.listdata = list;
		}
		public void setProgressBar(ProgressBar bar) {
			this.loadingBar = bar;
		}
		public void setListView(PullToRefreshListView view) {
			this.listView = view;
		}
		public void setAdapter(ChatContentAdapter adapter) {
			this.viewAdapter = adapter;
		}
		
		public void setNewCount(int unReadCount) {
			this.newcount = unReadCount;
		}

		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			Log.i("ChatActivity", "type="+type);
			// Type 4 walks back from the newest row and moves rows with sendflag 1 to 2, in memory
			// and in ChatDAO. The index check breaks after the third such row: index is 0, 1 and 2
			// at the first three matches, and only 2 is above 1.
			if(type == 4){
				int count = listdata.size();
				int index = 0;
				for(int i = count-1;i>=0;i--){
					ChatContentModel model = listdata.get(i);
					if(model.getSendflag() != 1){
						continue;
					}else{
						model.setSendflag(2);
						ChatDAO.getInstance().updateSendStatus(String.valueOf(model.getId()),2);
						int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						if(index>1)
							break;
						index++;
					}
				}
				
			}else if(type == 5){
				// Type 5 finds the row by local id from the newest end. Result 0 sets flag 0,
				// result 9 sets flag 9, and any other result, 8 included, sets flag 2.
				int count = listdata.size();
				int localmsgid = msg.arg1;
				int result = msg.arg2;
				for(int i = count-1;i>=0;i--){
					ChatContentModel model = listdata.get(i);
					if(model.getId() == localmsgid){
						if(result==0){
							model.setSendflag(0);
						}else if(result==9){
							model.setSendflag(9);
						}else if (result==8) {
							model.setSendflag(2);
						}else{
							model.setSendflag(2);
						}
						// Rows in the special modes get their read tag cleared and their count
						// fetched from the controller by server message id.
						if(model.getMsgType() == 1 || model.getReceipt() == 1){
							model.setYhbyReadTag(0);
							model.setYhbyCount(controller.getYhbyCount(String.valueOf(model.getMsgid())));
						}
						int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						break;
					}
				}
			}else if(type == 6){
				// Type 6 stores the new count on the row with this server id and sets its flag to
				// 0.
				int count = listdata.size();
				final Bundle data = msg.getData();
				long msgid = data.getLong("msgid");
				String yhbyCount = data.getString("count");
				for(int i = count-1;i>=0;i--){
					final ChatContentModel model = listdata.get(i);
					if(model.getMsgid() == msgid){
						model.setYhbyCount(yhbyCount);
						model.setSendflag(0);
						final int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						break;
					}
				}
			} else if (type == 7) {
				// Type 7 records a single read: read tag 1 and the read time from YhbyDAO for the
				// row's user.
				int count = listdata.size();
				long msgid=(Long)msg.obj;
				for (int i = count - 1; i >= 0; i--) {
					ChatContentModel model = listdata.get(i);
					if (model.getMsgid() == msgid) {
						model.setYhbyReadTag(1);
						model.setReadtime(YhbyDAO.getInstance().getYhbyReadTime(String.valueOf(msgid),model.getUserid()));
						final int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						break;
					}
				}
			}else{
				// Other types carry a message list: type 1 is an older page inserted at the top,
				// all others are appended at the bottom.
				List<ChatContentModel> result = (List<ChatContentModel>) msg.obj;
				for(int i=0; i<result.size(); i++){
					ChatContentModel contentModel = result.get(i);
					System.out.println("1111111=============>>>"+contentModel.getMsgType());
					System.out.println("1111111==getContent()>>>"+contentModel.getContent());
				}
				Log.i("ChatActivity", "result.size()="+result.size());
				if(type==1){
					listdata.addAll(0, result);
				}else{
					listdata.addAll(result);
				}
			
				// The pull-to-refresh header is closed for every list result, empty or not.
				listView.onRefreshComplete();
				
				// Hiding the list around notifyDataSetChanged follows the same pattern as
				// updateListView.
				if(result.size()>0){
					listView.setVisibility(View.GONE);
					viewAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				}else{
					if(listdata.size()>0){
					}
				}
				// Types 0 and 2 raise the new-message badge by one per result batch, not per
				// message; type 3 scrolls to the newest row.
				if(type==0){
					int position = result.size()-newcount;
					newMessageNum++;
					// 显示未读消息的数量提示
					seetingNewMessageHide(newMessageNum+"", listView, listdata);
				}else if(type == 1){
					// An empty older page switches pull-to-refresh off. Otherwise the list is
					// placed at position result.size() + 1, 90 pixels from the top, so the view
					// stays near the rows that were on screen before the insert.
					if(result.size() == 0){
						loadingBar.setVisibility(View.GONE);
						listView.setRefreshable(false);
					}else{
						listView.setSelectionFromTop(result.size() + 1, 90);
					}
				}else if(type == 2){
					newMessageNum++;
					seetingNewMessageHide(newMessageNum+"", listView, listdata);
				}else if(type == 3){
					Log.i("ChatActivity", "chatListData.size()="+listdata.size());
					listView.setSelection(listdata.size()-1);
				}
				// When the newest row has content type 100, membership is re-read from ChatDAO: if
				// the user is still a member the chat type is reloaded and input re-enabled,
				// otherwise the input bar is hidden.
				if(listdata.size()>0 && listdata.get(listdata.size()-1).getContenttype()==100){
					ArrayList<Integer> userList = new ArrayList<Integer>();
					ChatDAO.getInstance().loadChatMemberID(listdata.get(listdata.size()-1).getChatid(), userList);
					if(userList.contains(ECloudApp.i().getLoginInfo().getUserid())){
						chattype = ChatDAO.getInstance().loadChat(ECloudApp.i().getLoginInfo().getUserid(), chatid).getChattype();
						controller.updateChatType(chattype);
						chatBottomLayout.setVisibility(View.VISIBLE);
						chatBottomLayout.setEnabled(true);
					}else{
						chatBottomLayout.setEnabled(false);
						chatBottomLayout.setVisibility(View.GONE);
					}
				}
				 // showReceiptContentView reads the visible list positions, so message 222 is
				 // posted from a plain thread 200 ms later instead of in the same pass as
				 // notifyDataSetChanged.
				 new Thread(new Runnable() {
		                @Override
		                public void run() {
		                    try {
		                        Thread.sleep(200);
		                    } catch (InterruptedException e) {
		                        e.printStackTrace();
		                    }
		                    albumUpdateHandler.sendEmptyMessage(222);
		                }
		            }).start();
			}
		}
	}

	 /**
	  * Shows the unread badge with num only when the newest row is off screen, this is not the
	  * first load and num is not 0; tapping it scrolls to the end and resets the count. Any other
	  * call hides the badge, zeroes the count and ends the first-load state, so the first call
	  * after onCreate always hides it.
	  */
	 private void seetingNewMessageHide(final String num,final PullToRefreshListView listView,final List<ChatContentModel> listdata){
		  if(!isLastItemVisible()&&!isFirstComeIn&&!num.equals("0")){
			  newMessaeHide.setVisibility(View.VISIBLE);
			  newMessaeHide.setText(num);
			  newMessaeHide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setSelection(listdata.size() - 1);
					newMessaeHide.setVisibility(View.GONE);
					newMessageNum=0;
				}
			   });
		  }else{
			  newMessaeHide.setVisibility(View.GONE);
			  newMessageNum=0;
			  isFirstComeIn=false;
		  } 
	  }
	  /**
	   * 判断是否滑到ListView底部
	   */
	  protected boolean isLastItemVisible() {
			// An empty or missing adapter counts as being at the bottom.
			boolean flag = true;
			if (chatListAdapter == null || chatListAdapter.isEmpty()) {
				return flag;
			}
			final int lastItemPosition = chatListAdapter.getCount() - 1;
			final int lastVisiblePosition = chatListView.getLastVisiblePosition();
			// The last visible position may be one short of the last item, and the matching child
			// must end inside the list's bottom edge. Example: 20 items give lastItemPosition 19;
			// last visible 18 with first visible 10 gives child 8, which must end at or above the
			// list bottom.
			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition - chatListView.getFirstVisiblePosition();
				final int childCount = chatListView.getChildCount();
				final int index = Math.min(childIndex, childCount - 1);
				final View lastVisibleChild = chatListView.getChildAt(index);
				if (lastVisibleChild != null) {
					flag = lastVisibleChild.getBottom() <= chatListView.getBottom();
				} else {
					flag = false;
				}
			} else {
				flag = false;
			}
			return flag;
		}
	  
	private MenuHandler menuHandler;
	/**
	 * Shows the bottom menu grid for any message; created in onCreate, so it runs on the main
	 * thread.
	 */
	private class MenuHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bottom_menu_layout.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void hiddenBottomMen(){
		bottom_menu_layout.setVisibility(View.GONE);
		isShowBottomMenu = false;
	}
	
	/**
	 * Opening the emoticon panel from hold-to-talk mode switches back to text input so the edit
	 * box is there to receive the codes.
	 */
	public void showFaceWindow(){
		mFaceView.setVisibility(View.VISIBLE);
		faceButton.setImageResource(R.drawable.im_chat_face_pressed);
		if(chatModel==CHAT_VOICE){
			chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
			messageEdit.setVisibility(View.VISIBLE);
			faceButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);
			chatModel = CHAT_TEXT;
		}
	}
	
	/**
	 * Also resets the pager to its first page, so the panel reopens there.
	 */
	public void dismissFaceWindow(){
		faceButton.setImageResource(R.drawable.im_chat_face_normal);
		mFaceView.setVisibility(View.GONE);
		faceViewPager.setCurrentItem(0);
		isShowFace = false;
	}
	
	/**
	 * The popup is built lazily on first use. The pattern waits 100 ms, then vibrates 100 ms, and
	 * -1 means it does not repeat.
	 */
	private void showTalkingWindow(){
		if(talkWinPopup==null){
			inintTalkingWindow();
		}
		long[] pattern = { 100, 100 };
		vibrator.vibrate(pattern, -1);
		talkWinPopup.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
	}
	
	private void dismissTalkingWindow(){
		if(talkWinPopup!=null && talkWinPopup.isShowing()){
			talkWinPopup.dismiss();
		}
	}

	/**
	 * measure(0, 0) measures with unspecified size before the first show; a non-null background is
	 * what lets this PopupWindow close on outside touches on older platform versions.
	 */
	private void inintTalkingWindow(){
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		talkWinView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_talk_popup,null);
		talkWinView.measure(0, 0);
		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
		talkWinPopup = new PopupWindow(talkWinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);
	}

	/**
	 * Adapter positions include one leading row, so positions above 0 are shifted down by one to
	 * index chatListData. Item ids: 0 copy, 1 delete, 2 resend, 3 forward; copy and forward need
	 * text, long-text or image rows (types 0, 7, 1), and a voice row with a local file also gets
	 * copy.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		if(position>0)
			position -=1;
		ChatContentModel model = chatListData.get(position);
		if(model.getContenttype()==0 || model.getContenttype()==7 || model.getContenttype()==1) {
			menu.add(0, 0, 0, getResources().getString(R.string.copy));
		}
		if(model.getContenttype()==2 && !TextUtils.isEmpty(model.getAttachment())) {
			menu.add(0, 0, 0, getResources().getString(R.string.copy));
		}
		if(model.getSendflag() == 2 || model.getSendflag() == 1){
			menu.add(0, 2, 2, getResources().getString(R.string.resend_full));
		}
		menu.add(0, 1, 1, getResources().getString(R.string.delete_lable));
		if(model.getContenttype()==0 || model.getContenttype()==7 || model.getContenttype()==1) {
			menu.add(0, 3, 3, getResources().getString(R.string.forwarding));
		}
		
	}

	/**
	 * Acts on the item ids assigned in onCreateContextMenu, with the same position shift.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if(info==null)
			return super.onContextItemSelected(item);
		else {
			int position = info.position;
			if(position>0)
				position -=1;
			ChatContentModel model = chatListData.get(position);
			switch (item.getItemId()) {
			case 0:
				// Copy stores the media path and URL in pasteimagepath and pasteimageurl for a
				// later paste. Images are copied as their path and voice as path;size, the format
				// onPasteAudio and the PASTE_AUDIO result split on the semicolon. Platforms before
				// Honeycomb get the same data behind a text prefix.
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (model.getContenttype() == 1) {// 图片
							pasteimageurl = model.getAttachmentUrl();
							pasteimagepath = model.getAttachment();
							ClipData clip = ClipData.newPlainText("copy-image", model.getAttachment());
							cm.setPrimaryClip(clip);
						} else if (model.getContenttype() == 2) {// 语音
							pasteimageurl = model.getAttachmentUrl();
							pasteimagepath = model.getAttachment();
							ClipData clip = ClipData.newPlainText("copy-audio",
									model.getAttachment() + ";"
											+ model.getAttachmentSize());
							cm.setPrimaryClip(clip);
						} else {
							ClipData clip = ClipData.newPlainText("Text",
									model.getContent());
							cm.setPrimaryClip(clip);
						}
						
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (model.getContenttype() == 1) {// 图片
							pasteimageurl = model.getAttachmentUrl();
							pasteimagepath = model.getAttachment();
							cm.setText("ecloud-copy-image:" + model.getAttachment());
						} else if (model.getContenttype() == 2) {// 语音
							pasteimageurl = model.getAttachmentUrl();
							pasteimagepath = model.getAttachment();
							cm.setText("ecloud-copy-audio:" + model.getAttachment() + ";"
									+ model.getAttachmentSize());
						} else {
							cm.setText(model.getContent());
						}
					}
				} catch (Exception e) {
				}
				break;
			case 1:
				// Before the row is removed, its date header moves to the next row if that one has
				// none, so the day separator survives the delete.
				controller.deleteChat(model);
				if(!TextUtils.isEmpty(model.getChatdate()) && position<chatListData.size()-1){
					ChatContentModel nextMode = chatListData.get(position+1);
					if(TextUtils.isEmpty(nextMode.getChatdate())){
						nextMode.setChatdate(model.getChatdate());
					}
				}
				chatListData.remove(position);
				updateListView();
				break;
			case 2:
				controller.retrySend(model);
				break;
			case 3:
				// A thumbnail-only image opens the image viewer instead of being forwarded.
				if(model.getContenttype() == 1 && model.getIsthumbnail()==1){
					Intent intent = new Intent(this, ImageViewActivity.class);
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model
							.getAttachment());
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this,ForwardActivity.class);
					intent.putExtra("contentType", model.getContenttype());
					if(model.getContenttype() == 0
					        || model.getContenttype()==7){
						intent.putExtra("value", model.getContent());
					}else{
						intent.putExtra("value", model.getAttachment());
						intent.putExtra("filesize", model.getAttachmentSize());
					}
					startActivity(intent);
				}
			// Case 3 falls through to default, which does nothing.
			default:
				break;
			}
			return super.onContextItemSelected(item);
		}
	}

	
	/**
	 * Handles each request code of this screen, only for RESULT_OK. Every send path ends by
	 * posting 333, which resets the one-shot msgType and receipt flags. mRPMsgID is cleared after
	 * any result, success or not.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
					
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The chat info screen can ask this one to finish or return a new title; if the
			// controller then reports no stored messages, the list is cleared.
			case CHAT_INFO_MENU:
				boolean isfinish = intent.getBooleanExtra("finish", false);
				if(isfinish){
					System.out.println("finish:"+isfinish);
					finish();
					break;
				}
				String subject = intent.getStringExtra("subject");
				controller.setChatTitle(subject);
				int chatcontentcount = controller.getChatContentCount();
				if(chatcontentcount==0){
					chatListData.clear();
					chatListAdapter.notifyDataSetChanged();
				}
				break;
			// Each picked path is sent as its own image message with the file length as its size.
			case UPLOAD_PICTURE:
				List<String> paths = intent.getStringArrayListExtra("paths");
				for(String path : paths){
					File photo_file = new File(path);
					controller.sendMediaFile(path, (int)photo_file.length(), photo_file.getName(), 1, msgType, receipt, null);
				}
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			case TAKE_PICTURE:
                // The camera wrote to the fixed file chosen in goCamera; PictureActivity shows it
                // for confirmation before TAKE_CONFIRM sends it.
                String photoPath = Uri.fromFile(new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images//mypicture.jpg")).getPath();
                if (TextUtils.isEmpty(photoPath)) {
                	Toast.makeText(this, ECloudApp.i().getResources().getString(R.string.picture_analysize_fail), Toast.LENGTH_SHORT).show();
				} else {
					Intent take_intent = new Intent(this, PictureActivity.class);
					take_intent.putExtra("photo_path", photoPath);
					startActivityForResult(take_intent, TAKE_CONFIRM);
				}
				break;
			case TAKE_CONFIRM:
				String path = intent.getStringExtra("path");
				File photo_file = new File(path);
				controller.sendMediaFile(path, (int)photo_file.length(), photo_file.getName(), 1, msgType, receipt, "");
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			// Image and video pastes read the path kept in pasteimagepath, not the result intent.
			case PASTE_IMAGE:
				File pasteimage=new File(pasteimagepath);
				controller.sendPasteImage(pasteimagepath, (int)pasteimage.length(), pasteimage.getName(), 1, pasteimageurl,msgType,receipt);
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			// The audio info has the form path;size: the file is copied into this chat's voice
			// folder and the second part parsed as the size argument. Example: "/a/b.amr;7" sends
			// a copy of b.amr with 7.
			case PASTE_AUDIO:
				String fileInfo = intent.getStringExtra("audio");
				String[] infos = fileInfo.split(";");
				File audioFile = new File(infos[0]);
				String audioFilePath = FileHelper.copyAudioFile(audioFile,voiceSavePath);
				controller.sendMediaFile(audioFilePath, Integer.valueOf(infos[1]), audioFile.getName(), 2, msgType, receipt, "");
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			// The picked member name is appended after the typed @ and the keyboard reopened.
			case REPLY:
				String username = intent.getStringExtra("username");
				messageEdit.append(username+" ");
				showSoftInput();
				break;
			// File selector results use the form path&&name; the name part, not the file's own
			// name, is sent.
			case UPLOAD_FILE:
				List<String> mpaths = intent.getStringArrayListExtra("paths");
				for(String mpath: mpaths){
					String[] mpath_array = mpath.split("&&");
					path = mpath_array[0];
					String name = mpath_array[1];
					File photo_file1 = new File(path);
					controller.sendMediaFile(path, (int)photo_file1.length(), name, 4, msgType, receipt, null);
				}
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			// An empty path means nothing was recorded, so nothing is sent.
			case TAKE_VIDEO:
				String saveVideoPath = intent.getStringExtra("videopath");
				if(!saveVideoPath.equals("")){
					File video_file = new File(saveVideoPath);
					controller.sendMediaFile(saveVideoPath, (int)video_file.length(), video_file.getName(), 3, msgType, receipt, null);
					albumUpdateHandler.sendEmptyMessage(333);
				}
				break;
			case PASTE_VIDEO:
				File pastevideo = new File(pasteimagepath);

				controller.sendMediaFile(pasteimagepath, (int)pastevideo.length(),pastevideo.getName(), 3, msgType, receipt, null);
				albumUpdateHandler.sendEmptyMessage(333);
				break;
			// Rebuilds the pulled red-packet info from the result extras, with receiver type 3
			// when the extra is absent, and sends it as an action message.
			case RED_PACKET_PULL:
				RedPacketInfo redPacketInfo = new RedPacketInfo.Builder()
						.hostID(intent.getIntExtra("hostID", 0))
						.redPacketId(intent.getStringExtra("redPacketID"))
						.receiverID(intent.getStringExtra("receiverID"))
						.type(intent.getIntExtra("receiverType", 3))
						.build();
				onRedPacketPull(redPacketInfo);
				break;
			}
		}
		mRPMsgID = 0;
	}

	/**
	 * Title right button: stops voice playback, then either asks to stop the long recording or
	 * opens the chat info screen, and closes the emoticon panel.
	 */
	@Override
	protected void call() {
		chatListAdapter.stopVoicePlayWhenVoiceRecorder();
		if(isRecording)
			showNoticeMsg("是否终止录音？", false);
		else
			controller.openChatInfoActivity();
		dismissFaceWindow();
	}
	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void updateListView(){
		chatListView.setVisibility(View.GONE);
		chatListAdapter.notifyDataSetChanged();
		chatListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void fileMessageSend(ChatContentModel model) {
		controller.sendMediaMessage(model);
	}

	@Override
	public void retrySendMessage(ChatContentModel model) {
		controller.retrySend(model);
	}

	/**
	 * Hardware back is always consumed here: it first leaves multi-select mode, then closes the
	 * bottom menu, and only then finishes, calling finish() directly rather than back().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//当点击了聊天长按的删除功能时，要消除掉底部的删除框
			if (isChatDeletePopupWindow) {
				isChatDeletePopupWindow = false;
				deletePopupWindow.dismiss();
				chatListAdapter.removeAllItemAndMsgIdData();
				chatListAdapter.setCheckBoxState(0);
			} else if (isShowBottomMenu) {
				hiddenBottomMen();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Central click dispatch by view id for the send button, mode buttons, long-voice controls,
	 * top call, emoticon toggle and the receipt banner.
	 */
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if(viewid == R.id.send_button){
			if(messageEdit.length()>0){
				msgContent = messageEdit.getText().toString();
				// Text that is a storage path to an existing image or mp4 file is sent as media
				// through the paste dialogs instead of as text. Example: /storage/emulated/0/a.JPG
				// lowercases to .jpg and goes to onPasteImage. When the file is missing the text
				// falls through and is sent as text.
				if(msgContent.startsWith("/storage/") && 
				     (msgContent.toLowerCase().endsWith(".png")
				      ||msgContent.toLowerCase().endsWith(".jpg")
					  ||msgContent.toLowerCase().endsWith(".jpng")
					  ||msgContent.toLowerCase().endsWith(".bmp")
					  ||msgContent.toLowerCase().endsWith(".gif"))){
					DBLog.writeLoseMesage("onClick 0");
					DBLog.writeLoseMesage("test:"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/CTX/");
					DBLog.writeLoseMesage("msgContent:"+msgContent);
					File f = new File(msgContent);
					if(f.exists()){
						DBLog.writeLoseMesage("onClick 1");
						onPasteImage(msgContent);
						messageEdit.setText("");
						return ;
					}
				}else if(msgContent.startsWith("/storage/") && 
						(msgContent.toLowerCase().endsWith(".mp4"))){
					File f = new File(msgContent);
					if(f.exists()){
						messageEdit.setText("");
						  onPasteVideo(msgContent);
						messageEdit.setText("");
						return;
					}
				}
				// Plain text goes out with the current flags; if the mode bar is showing, both
				// flags are reset so the mode applies to this one message only.
				controller.sendTextMessage(msgContent,msgType,receipt);
				messageEdit.setText("");
				sendTimes++;
				if(yhbyView.isShown()){
					msgType = 0;
					receipt = 0;
					controller.updateChatMsgTypeStatus(msgType);
					controller.initYhbyChangeBg(msgType);
				}
			}
		}else if(viewid == R.id.iv_chat_type) {
			hiddenBottomMen();
			dismissFaceWindow();
			if (chatModel == CHAT_TEXT) {
				// Voice mode needs both audio and camera permission; without them the VOICE
				// request code resumes goVoice after the grant.
				if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
					goVoice();
				}else{
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, VOICE);
				}
			} else if (chatModel == CHAT_VOICE) {
				chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
				messageEdit.setVisibility(View.VISIBLE);
				messageEdit.requestFocus();
				showSoftInput();
				if(haveText){
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
				}else{
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}
				faceButton.setVisibility(View.VISIBLE);
				chatTalkLayout.setVisibility(View.GONE);
				chatModel = CHAT_TEXT;
			}
		}else if(viewid == R.id.iv_bottom_menu_option){
			// The menu toggle hides the keyboard first, reopens it when closing the menu, closes
			// the emoticon panel and leaves voice mode.
			hideSoftInput(messageEdit);
			if(isShowBottomMenu){
				bottom_menu_layout.setVisibility(View.GONE);
				showSoftInput();
				isShowBottomMenu = false;
			}else{
				bottom_menu_layout.setVisibility(View.VISIBLE);
				isShowBottomMenu = true;
			}
			if(isShowFace){
				dismissFaceWindow();
				isShowFace = false;
			}
			if(chatModel == CHAT_VOICE){
				chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
				messageEdit.setVisibility(View.VISIBLE);
				messageEdit.requestFocus();
				if(haveText){
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
				}else{
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}
				faceButton.setVisibility(View.VISIBLE);
				chatTalkLayout.setVisibility(View.GONE);
				chatModel = CHAT_TEXT;
			}
		} else if (viewid == R.id.voice_short_tv) {
			// Choices from the voice popup: short switches to hold-to-talk, long below opens the
			// long-voice panel in place of the input bar.
			chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
			messageEdit.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			faceButton.setVisibility(View.GONE);
			bottom_menu_option.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.VISIBLE);
			chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
			chatTalkText.setText(getResources().getString(R.string.press_and_speak));
			chatModel = CHAT_VOICE;
			dismissVoicePopup();
			hideSoftInput(messageEdit);
		} else if (viewid == R.id.voice_long_tv) {
			bottomVoiceView.setVisibility(View.VISIBLE);
			chatBottomLayout.setVisibility(View.GONE);
			chatModel = CHAT_VOICE;
			dismissVoicePopup();
		} else if (viewid == R.id.voice_btn) {
			// The long-voice toggle starts only when storage is mounted and FileHelper reports at
			// least 2 free; the seconds counter first fires one second after the start.
			if (voiceBtn.isChecked()) {
				if (!FileHelper.isSDCardMounted()) {
					displayToastLong("SD卡未准备");
					return;
				} else if (FileHelper.getSDFreeSize() < 2) {
					displayToastLong("SD卡空间不足");
					return;
				}
				isRecording = true;
				longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
				recordLongVoice.startRecordVoice();
				startRecordVoiceAnimation();
				voiceTimeView.setText("0''");
			} else {
				isRecording = false;
				recordLongVoice.stopRecodeVoice();
				stopRecordVoiceAnimation();
				recordLongVoice.destory();
				longVoiceTimes = 1;
				longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
			}
		} else if (viewid == R.id.close_btn) {
			// Closing the panel stops and releases the recorder, resets the counter and label, and
			// returns to text mode.
			bottomVoiceView.setVisibility(View.GONE);
			chatBottomLayout.setVisibility(View.VISIBLE);
			chatModel = CHAT_TEXT;
			voiceBtn.setChecked(false);
			recordLongVoice.stopRecodeVoice();
			stopRecordVoiceAnimation();
			recordLongVoice.destory();
			longVoiceTimes = 1;
			longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
			voiceTimeView.setText("0''");
			isRecording = false;
		} else if (viewid == R.id.top_call_button) {
			controller.startTopCall();
		}else if(viewid == R.id.iv_chat_face){
			// The emoticon button toggles between the panel and the keyboard and always closes the
			// bottom menu.
			if(isShowFace){
				dismissFaceWindow();
				showSoftInput();
				isShowFace = false;
			}else{
				hideSoftInput(messageEdit);
				showFaceWindow();
				isShowFace = true;
			}
			if(isShowBottomMenu){
				bottom_menu_layout.setVisibility(View.GONE);
				isShowBottomMenu = false;
			}
		}else if(v.getId() == R.id.ll_receipt_content_view){
			// The banner jumps to whichever pending row has the larger index, the one nearest the
			// visible rows, then clears both marks; the banner is recomputed 200 ms later.
			// Example: firstNoReceipt 12 and firstToOtherNoRead 5 jump to 12; -1 and 5 jump to 5.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					albumUpdateHandler.sendEmptyMessage(222);
				}
			}).start();
			if((firstNoReceipt > firstToOtherNoRead && firstNoReceipt != -1) || (firstToOtherNoRead == -1 && firstNoReceipt != -1)){
				chatListView.setSelection(firstNoReceipt);
				firstNoReceipt = -1;
				firstToOtherNoRead = -1;
			}else if((firstNoReceipt < firstToOtherNoRead && firstToOtherNoRead != -1) || (firstToOtherNoRead != -1 && firstNoReceipt == -1)){
				chatListView.setSelection(firstToOtherNoRead);
				firstNoReceipt = -1;
				firstToOtherNoRead = -1;
			}
				
		}
	}

	/**
	 * Touches on the edit box only close the panels and return false so the box still gets focus;
	 * every other registered view, the hold-to-talk bar, records while pressed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.et_message){
			if(isShowFace){
				dismissFaceWindow();
				isShowFace = false;
			}
			if(isShowBottomMenu){
				hiddenBottomMen();
				isShowBottomMenu = false;
			}
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//检测sd卡是否存在
			if(!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
				return false;
			} else if(FileHelper.getSDFreeSize() < 2) {
				displayToastLong("SD卡空间不足");
				return false;
			}
			// A press starts a recording: playback stops, the talking popup and animation show, a
			// new temp .amr file is created in the chat's voice folder, and the recorder and
			// 60-second countdown start. Exceptions are only printed.
			try {
				chatListAdapter.stopVoicePlayWhenVoiceRecorder();
				chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_pressed);
				cancelRecord = false;
				chatTalkText.setText(getResources().getString(R.string.release_to_finish));
				showTalkingWindow();
				startAnimation();
				File iRecAudioDir = new File(voiceSavePath);
				if(!iRecAudioDir.exists()) {
					iRecAudioDir.mkdirs();
				}
				audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
				voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
				voiceRecorder.measureStart();
				startRecordtime = System.currentTimeMillis();
				startTalkTiming();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			chatTalkText.setText(getResources().getString(R.string.press_and_speak));
			// Release sends the whole seconds held; sendVoice itself discards cancelled or
			// sub-second recordings. Example: 2,700 ms held gives 2.
			endRecordtime = System.currentTimeMillis();
			if(0L != startRecordtime){
				int recordtime = (int) ((endRecordtime - startRecordtime)/1000L);
				sendVoice(recordtime);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(!FileHelper.isSDCardMounted() || isSentVoice) return false;
			// Sliding more than 30 pixels above the bar's top switches the popup to cancel mode;
			// sliding back restores it.
			if (event.getY()<-30.0f ) {
				timerText.setText(getResources().getString(R.string.slide_and_cancel));
				iv_talk.setVisibility(View.GONE);
				iv_delete_talk.setVisibility(View.VISIBLE);
				cancelRecord = true;
			} else {
				timerText.setText(getResources().getString(R.string.speak));
				iv_talk.setVisibility(View.VISIBLE);
				iv_delete_talk.setVisibility(View.GONE);
				cancelRecord = false;
			}
			break;
		// A system cancel discards the recording either way: the first branch sets cancelRecord
		// before calling sendVoice, which then deletes the file.
		case MotionEvent.ACTION_CANCEL:
			if(!FileHelper.isSDCardMounted() || isSentVoice) return false;
			chatTalkText.setText(getResources().getString(R.string.press_and_speak));
			endRecordtime = System.currentTimeMillis();
			if(!cancelRecord){
				int recordtime = (int) ((endRecordtime - startRecordtime)/1000L);
				cancelRecord = true;
				sendVoice(recordtime);
			}else{
				sendVoice(0);
			}
			break;
		}
		return false;
	}

	/**
	 * Bottom menu grid: 0 album, 1 camera, 2 short video, 3 file, 4 read-receipt mode, 5 and 6 red
	 * packet. Camera and video need audio and camera permission and otherwise resume through
	 * onRequestPermissionsResult.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		String menuName = buttom_menus_array[position];
		if(position == 0){ //相册
			goPhoto();
		}else if(position == 1){ //拍照
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
				goCamera();
			}else{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, CAMERA);
			}
		}else if(position == 2){ //短视频
			chatListAdapter.stopVoicePlayWhenVoiceRecorder();
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
				goVideo();
			}else{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, VIDEO);
			}
		}else if(position == 3){ //文件
			chatListAdapter.stopVoicePlayWhenVoiceRecorder();
			hiddenBottomMen();
			Intent intent = new Intent(LinkConstant.ACTION_FILE_SELECT); 
			startActivityForResult(intent,UPLOAD_FILE);
		} else if (position == 4) {
			// Receipt mode replaces msgType 1, so only one special mode is active, and shows the
			// mode bar for the next message.
			if (msgType == 1)
				msgType = 0;
			receipt = 1;
			yhbyView.setBackgroundResource(R.drawable.yhby_blue_bg);
			yhbyView.setText(getResources().getString(R.string.touch_switch_receipt));
			yhbyView.setVisibility(View.VISIBLE);
			controller.initYhbyChangeBg(receipt);
		} else if (position == 5) {
			// Red packet type and receiver limit by chat type: 3 with one receiver for a two-party
			// chat, 2 with the member count for chat types 1 and 2; any other type gets a toast.
			// Entry 6 repeats this but stays silent for other types.
			int rpType = -1;
			int max = 1;
			switch (chattype){
				case 0:
					rpType = 3;
					break;
				case 1:
					rpType = 2;
					ArrayList<Integer> chatMemberList = new ArrayList<>();
					ChatDAO.getInstance().loadChatMemberID(chatid, chatMemberList);
					max = chatMemberList.size();
					break;
				case 2:
					rpType = 2;
					ArrayList<ChatMemberModel> groupList = new ArrayList<>();
					ChatDAO.getInstance().loadFGroupMember(chatid, groupList);
					max = groupList.size();
					break;

			}
			if (rpType > -1) {
				Launcher.sendRedPacket(this, userid, chatid, rpType, max,
						new com.maxrocky.settinglibrary.redpacket.Callback<RedPacketInfo>() {
							@Override
							public void callback(RedPacketInfo redPacketInfo) {
								onRedPacketSent(redPacketInfo);
							}
						});
			} else {
				Toast.makeText(this, "当前聊天类型不支持发红包", Toast.LENGTH_SHORT).show();
			}
		} else if (position == 6) {
			int rpType = -1;
			int max = 1;
			switch (chattype){
				case 0:
					rpType = 3;
					break;
				case 1:
					rpType = 2;
					ArrayList<Integer> chatMemberList = new ArrayList<>();
					ChatDAO.getInstance().loadChatMemberID(chatid, chatMemberList);
					max = chatMemberList.size();
					break;
				case 2:
					rpType = 2;
					ArrayList<ChatMemberModel> groupList = new ArrayList<>();
					ChatDAO.getInstance().loadFGroupMember(chatid, groupList);
					max = groupList.size();
					break;

			}
			if (rpType > -1) {
				Launcher.sendRedPacket(this, userid, chatid, rpType, max,
						new com.maxrocky.settinglibrary.redpacket.Callback<RedPacketInfo>() {
							@Override
							public void callback(RedPacketInfo redPacketInfo) {
								onRedPacketSent(redPacketInfo);
							}
						});
			}
		}

	}

	/**
	 * Any denied permission ends with a toast; the action runs only when every requested
	 * permission was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		switch (requestCode) {
		case CAMERA:
			goCamera();
			break;
		case VIDEO:
			goVideo();
			break;
		case PHOTO:
			goPhoto();
			break;
		case VOICE:
			goVoice();
			break;
		}
	}
	
	/**
	 * Checks storage before opening the gallery; the picked paths come back as UPLOAD_PICTURE.
	 */
	void goPhoto(){
		hiddenBottomMen();
		if(!FileHelper.isSDCardMounted()) {
			displayToastLong("SD卡未准备");
			return;
		} else if(FileHelper.getSDFreeSize() < 2) {
			displayToastLong("SD卡空间不足");
			return;
		}
		Intent intent = new Intent(this,GalleryActivity.class);
		intent.putExtra("chatid", chatid);
		startActivityForResult(intent, UPLOAD_PICTURE);
	}
	
	/**
	 * The camera writes to a fixed file in this chat's image folder, which TAKE_PICTURE reads
	 * back.
	 */
	void goCamera(){
		hiddenBottomMen();
		if(!FileHelper.isSDCardMounted()) {
			displayToastLong("SD卡未准备");
			return;
		} else if(FileHelper.getSDFreeSize() < 2) {
			displayToastLong("SD卡空间不足");
			return;
		}
        String imageFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images//mypicture.jpg";
        File imageFile = new File(imageFilePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri;
		//判断7.0android系统
		if(Build.VERSION.SDK_INT >= 24)
		{
			uri = FileProvider.getUriForFile(ECloudApp.i(),ECloudApp.i().getPackageName() + ".provider", imageFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else
		{
			uri = Uri.fromFile(imageFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, TAKE_PICTURE);
	}
	
	/**
	 * VideoActivity gets this chat's video folder and returns the recorded path under TAKE_VIDEO.
	 */
	void goVideo(){
		String videoFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/videos/";
		hiddenBottomMen();
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("videosFilePath", videoFilePath);
		startActivityForResult(intent, TAKE_VIDEO);
	}
	/**
	 * Switches the input bar to hold-to-talk: the edit box, send and emoticon buttons hide and the
	 * talk bar shows.
	 */
	void goVoice(){
		System.out.println("转入语音模式");
		chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
		messageEdit.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
		faceButton.setVisibility(View.GONE);
		bottom_menu_option.setVisibility(View.VISIBLE);
		chatTalkLayout.setVisibility(View.VISIBLE);
		chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
		chatTalkText.setText(getResources().getString(R.string.press_and_speak));
		chatModel = CHAT_VOICE;
		hideSoftInput(messageEdit);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Moves the focused dot to the selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mImageViews.length; i++) {
			if (i == position) {
				mImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}

	@Override
	public void sendReply(String username) {
		if(chattype==1){
			isToOther=true;
			messageEdit.append("@"+username+" ");
			showSoftInput();
		}
	}

	/**
	 * Pull-down asks for more history with a count of 0; the rows come back through
	 * refreshListView.
	 */
	@Override
	public void onRefresh() {
		controller.loadChatContent(0);
	}
	
	@Override
	public void onListViewTouch() {
		dismissFaceWindow();
		hiddenBottomMen();
		hideSoftInput(messageEdit);
	}
	
	/**
	 * Posts the title change to the UI thread, so callers on other threads can use it.
	 */
	@Override
	public void setSubject(final String subject){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTopTitle(subject);
			}
		});
	}
	
	private void hideSoftInput(View view){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		isShowSoftInput = false;
	}
	
	/**
	 * Toggles and then explicitly shows the keyboard for the edit box, and records it as shown for
	 * back().
	 */
	private void showSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(messageEdit,0);
		messageEdit.requestFocus();
		isShowSoftInput = true;
	}
	
	private void stopAnimation(){

		if(animationDrawable!=null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}
	
	/**
	 * Starts the microphone animation 50 ms later on the static handler and resets the popup to
	 * its normal, non-cancel icons.
	 */
	private void startAnimation(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				iv_talk.setVisibility(View.VISIBLE);
				iv_delete_talk.setVisibility(View.GONE);
				iv_talk.setBackgroundResource(R.drawable.microphone_animation);
				animationDrawable = (AnimationDrawable) iv_talk.getBackground();
				animationDrawable.start();
			}
		}, 50);
	}
	
	private int talktime = 0;
	// 每秒计时一次，最长60秒，最后10秒显示倒计时，到时自动发送
	private Runnable talkRunnable = new Runnable() {

		@Override
		public void run() {
			// Rescheduling comes first, so the loop continues until sendVoice removes the
			// callbacks. Example: at talktime 55 the popup shows 5; at 60 timeleft is 0 and
			// sendVoice(60) stops the loop.
			timeHandler.postDelayed(talkRunnable, 1000);
			talktime++;
			int timeleft = 60 - talktime;
			if (timeleft <= 10) {
				tv_voicetime.setVisibility(View.VISIBLE);
				iv_voicemask.setVisibility(View.VISIBLE);
				tv_voicetime.setText(String.valueOf(timeleft));
			}
			if(timeleft == 0){
				tv_voicetime.setVisibility(View.INVISIBLE);
				iv_voicemask.setVisibility(View.INVISIBLE);
				sendVoice(talktime);
			}
		}
	};

	/**
	 * Arms the countdown and clears isSentVoice and talktime for a new recording.
	 */
	private void startTalkTiming() {
		timeHandler.postDelayed(talkRunnable, 1000);
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		talktime = 0;
	}
	/**
	 * Guarded by isSentVoice, so when the countdown and the touch release both call it only the
	 * first acts. It stops the recorder and popup, then deletes a cancelled or sub-second file or
	 * sends it as a voice message whose size argument is the duration in seconds. Example: 0
	 * deletes and toasts, 4 sends with 4.
	 */
	private synchronized void sendVoice(int recordtime){
		if(isSentVoice) return;
		chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
		dismissTalkingWindow();
		voiceRecorder.measureStop();
		stopAnimation();
		if(cancelRecord){
			audioFile.delete();
		}else{
			if(recordtime<1){
				audioFile.delete();
				displayToastShort("录音过短");
			} else{
				controller.sendMediaFile(audioFile.getAbsolutePath(), recordtime, audioFile.getName(), 2,msgType,receipt,"");
			}
		}
		timeHandler.removeCallbacks(talkRunnable);
		albumUpdateHandler.sendEmptyMessage(333);
		isSentVoice = true;
	}

	@Override
	public void setBackButtonTitle(String string) {
		setBackButtonText(string);
	}
	
	/**
	 * Sends a read receipt only for rows that ask for one, always marks the row's tag as sent,
	 * then refreshes the receipt banner after 50 ms.
	 */
	@Override
	public void sendReceipt(ChatContentModel model) {
		if(model.getReceipt() == 1){
			controller.sendReceipt(model);
			Toast.makeText(this, "已读回执已发送", Toast.LENGTH_SHORT).show();
		}
		controller.updateYhbySendTag(String.valueOf(model.getMsgid()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				albumUpdateHandler.sendEmptyMessage(222);
			}
		}).start();
	}
	
	@Override
	public void setSendButtonEnable() {
		sendButton.setEnabled(true);
	}
	
	/**
	 * Swaps the group icon between enabled and disabled on the UI thread.
	 */
	@Override
	public void setFunctionButtonStatus(final boolean enableflag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!enableflag)
					setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
				else
					setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
			}
		});
	}

	/**
	 * Opens the send-confirmation dialog and keeps the path for the PASTE_IMAGE result, which
	 * arrives after this method returns.
	 */
	@Override
	public void onPasteImage(String filePath) {
		Intent intent = new Intent(this, ChatImageSendDialog.class);
		intent.putExtra("image", filePath);
		startActivityForResult(intent, PASTE_IMAGE);
		pasteimagepath = filePath;
	}
	
	/**
	 * Video pastes reuse pasteimagepath for their path.
	 */
	@Override
	public void onPasteVideo(String filePath) {
		Intent intent = new Intent(this,ChatVideoSendDialog.class);
		intent.putExtra("video", filePath);
		startActivityForResult(intent, PASTE_VIDEO);
		pasteimagepath = filePath;
	}
	/**
	 * Expects path;size, the copy format used for voice; a missing source file only shows a toast.
	 */
	@Override
	public void onPasteAudio(String fileInfo) {
		String[] infos = fileInfo.split(";");
		File audioFile = new File(infos[0]);
		if(audioFile.exists()){
			Intent intent = new Intent(this, ChatAudioSendDialog.class);
			intent.putExtra("audio", fileInfo);
			startActivityForResult(intent, PASTE_AUDIO);
		}else{
			Toast.makeText(this, "语音源文件不存在",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * When disconnected, the toast picks the repeat-login message or the disconnection message.
	 */
	private void showNetWarn() {
		if (!app.isConnect()) {
			if(app.isRepeatLogin()){
				Toast.makeText(this, R.string.relogin_notify_title, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this,R.string.disconnection_notify_title, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		
	}
	
	
	/**
	 * Any of the three connection actions re-binds every row and may show the warning above.
	 */
	private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (intent.getAction().equals("com.wanda.ecloud.im.disconnect")
					|| intent.getAction().equals("com.wanda.ecloud.im.online")
					|| intent.getAction().equals("com.wanda.ecloud.im.connect")) {
				chatListAdapter.notifyDataSetChanged();
				showNetWarn();
			}

		}
	};

	/**
	 * Chat time of the oldest loaded row, or 0 when the list is empty.
	 */
	@Override
	public int getFirstChatTime(){
		int chattime = 0;
		if (chatListData.size() != 0) {
			chattime = chatListData.get(0).getChattime();
		}
		return chattime;
	}

	@Override
	public void YhbyChangedBg(int msgtype) {
		if(msgtype == 1 || msgtype == 1){
			yhbyView.setBackgroundResource(R.drawable.yhby_bg);
		}else{
			yhbyView.setBackgroundResource(R.drawable.yhby_bg);
			yhbyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the mode bar when msgtype is 1 or receipt mode is on, with the matching label, and
	 * stores msgtype as the flag for the next send.
	 */
	@Override
	public void setYhbyView(int msgtype) {
		if(msgtype == 1 || receipt == 1){
			yhbyView.setVisibility(View.VISIBLE);
			if(msgtype == 1){
				yhbyView.setText(R.string.touch_switch);
			}else{
				yhbyView.setText(R.string.touch_switch_receipt);
			}
		}else{
			yhbyView.setVisibility(View.GONE);
		}
		msgType = msgtype;
	}
	
	/**
	 * Sends the read notice for a special-mode message and marks its tag as sent.
	 */
	@Override
	public void sendYhbyRead(ChatContentModel model) {
		controller.sendYhbyReadNotice(model);
		controller.updateYhbySendTag(String.valueOf(model.getMsgid()));
	}

	/**
	 * Each time the gap between the last visible row and the end equals the badge count, the badge
	 * drops by one, counting down as new rows scroll in. Example: 30 items, last visible 27 and
	 * badge 3 give 2.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		int currentLastItemPosition = chatListView.getLastVisiblePosition();
		if (totalItemCount - currentLastItemPosition == newMessageNum){
			newMessageNum--;
			if(newMessageNum!=0)
				seetingNewMessageHide(newMessageNum+"", chatListView, chatListData);
		}
		
	}

	/**
	 * Reaching the bottom clears the badge.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(isLastItemVisible()){
			newMessaeHide.setVisibility(View.GONE);
			newMessageNum=0;
		}
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	/**
	 * Seconds shown next; starts at 1 because the first tick fires one second after recording
	 * starts.
	 */
	private int longVoiceTimes = 1;
	/**
	 * Buttons of the multi-select popup. The adapter's selection map is keyed by list index as a
	 * string; an empty selection does nothing.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.popupwindow_delete_btn) {
				Map<String, String> itemAndMsdId = new HashMap<String, String>();
				itemAndMsdId = chatListAdapter.getItemAndMsdId();
				// 当所删除的条数为空的时候
				if (itemAndMsdId.size() == 0 || itemAndMsdId.isEmpty()) {
					return;
				}
				
				// Deletion waits for confirmation, which shows the selected count.
				AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
				builder.setTitle(getResources().getString(R.string.hint));
				builder.setMessage("是否删除选中的"+itemAndMsdId.size()+"项？");
				builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				builder.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("ResourceAsColor")
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog progressDialog = ProgressDialogUtils
								.showProgressDialog(ChatActivity.this, "正在删除，速度很快，稍安勿躁...");
						try {
							isShowBottomMenu = false;
							isChatDeletePopupWindow = true;
							deletePopupWindow.setTextColor(R.color.gray2);
							progressDialog.show();
							Map<String, String> itemAndMsdId = new HashMap<String, String>();
							itemAndMsdId = chatListAdapter.getItemAndMsdId();
							List<Integer> positionList = new ArrayList<Integer>();
							for (Map.Entry<String, String> entry : itemAndMsdId.entrySet()) {
								int entryInt = Integer.valueOf(entry.getKey());
								positionList.add(Integer.valueOf(entryInt));
							}
							//按位置从大到小排序，依次删除时前面的下标不受影响
							sortList(positionList, "<");
							
							// Example: selected indexes 2, 7 and 4 are removed as 7, 4, 2. Each
							// removal uses the same date-header carry-over as a single delete.
							for (int position : positionList) {
								final ChatContentModel model = chatListData.get(position);
								controller.deleteChat(model);
								if (!TextUtils.isEmpty(model.getChatdate()) && position < chatListData.size() - 1) {
									final ChatContentModel nextMode = chatListData.get(position + 1);
									if (TextUtils.isEmpty(nextMode.getChatdate())) {
										nextMode.setChatdate(model.getChatdate());
									}
								}
								chatListData.remove(position);
								updateListView();
							}
							
							progressDialog.dismiss();
							chatListAdapter.removeAllItemAndMsgIdData();
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.dismiss();
							Toast.makeText(ChatActivity.this, "删除失败哟", Toast.LENGTH_SHORT).show();
						}
						
					}

				});
				builder.show();
				
			} else if (v.getId() == R.id.popupwindow_forwarding_btn) {
				// Forwarding collects the selected rows in map order; a thumbnail-only image
				// aborts with a toast and clears the selection. Otherwise multi-select ends, any
				// earlier forward list is cleared and ForwardActivity receives the rows.
				isChatDeletePopupWindow = true;
				Map<String, String> item = new HashMap<String, String>();
				item = chatListAdapter.getItemAndMsdId();
				// 当转发的条数为空的时候
				if (item.size() == 0 || item.isEmpty()) {
					return;
				}
				// 存放已经选择转发的消息
				ArrayList<ChatContentModel> forwardData = new ArrayList<ChatContentModel>();
				for (Map.Entry<String, String> entry : item.entrySet()) {
					ChatContentModel modelTemp = new ChatContentModel();
					modelTemp = chatListData.get(Integer.valueOf(entry.getKey()));
					// 如果是图片，并且是一张压缩过的图片，就提醒报错
					if (modelTemp.getContenttype() == 1 && modelTemp.getIsthumbnail() == 1) {
						Toast.makeText(ChatActivity.this, 
								"选中中包含了没有下载的图片，请重新选择", 
								Toast.LENGTH_SHORT).show();
						// 清除已经选中过来的map集合
						chatListAdapter.removeAllItemAndMsgIdData();
						return ;
					} 
					forwardData.add(modelTemp);
				}
				// 删除popupWindow
				isChatDeletePopupWindow = false;
				deletePopupWindow.dismiss();
				chatListAdapter.removeAllItemAndMsgIdData();
				chatListAdapter.setCheckBoxState(0);
				if (null != forwardList) {
					forwardList.clear();
				}
				// 转发所有的数据都在，那可以转发
				Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
				intent.putExtra("msgs_batch_forward", forwardData);
				startActivity(intent);
			}
		}
	};

	/**
	 * 对list集合进行排序
	 * 
	 * @param list
	 * @param operation
	 *            运算符 (排序方式为>的时候
	 *            ，从小到大进行依次排序,排序方式为<的时候，从大到小进行排
	 *            序)
	 */
	public static void sortList(List list, String operation) {
		int temp;
		// Bubble sort by integer value: each pass swaps out-of-order neighbours, so after pass i
		// the last i + 1 places are final. Example with "<": 2, 7, 4 becomes 7, 4, 2 in the first
		// pass.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				int a = Integer.parseInt(list.get(j).toString());
				int b = Integer.parseInt(list.get(j + 1).toString());
				if (">".equals(operation)) {
					if (a > b) {
						temp = b;
						list.set(j, temp);
						list.set(j + 1, a);
					}
				} else {
					if (a < b) {
						temp = b;
						list.set(j, temp);
						list.set(j + 1, a);
					}
				}
			}
		}
	}
	/**
	 * Messages for a multi-message forward, read from the intent in onCreate; sendMsgsForward
	 * sends them, and sendForwardMessage does nothing while the list is set.
	 */
	private List<ChatContentModel> forwardList;
	/**
	 * Sends the single forward this screen was opened with: pending light-app text once, then
	 * files or one media or text item. Nothing is forwarded in a deleted chat or once a revoke has
	 * happened here, since revokNum starts at 1.
	 */
	@Override
	public void sendForwardMessage(){
		if(forwardList == null){
			if(lightappcontent!=null && lightappcontent.length() >0 ){
				controller.sendTextMessage(lightappcontent,0,0);
				lightappcontent  = null;
			}
			if(chattype != 100 &&   contentType == 4 && revokNum<2){
				if(batch_files!=null){
					// Batch maps with a url key are forwarded by reference; the others are
					// uploaded from their local filepath as file messages.
					for(HashMap<String,Object> map : batch_files){
						if(map.containsKey("url")){
							controller.forwardFile(chattype, contentType,(String)map.get("value"),(Integer)map.get("filesize"),(String)map.get("name"),(String)map.get("url"));
						}else{
							controller.sendMediaFile((String)map.get("filepath"), (Integer)map.get("filesize"), (String)map.get("name"), 4, msgType,receipt,null);
						}
					}
					batch_files = null;
				}else{
					// An empty local path forwards the file by URL; otherwise the local file is
					// uploaded with the URL passed along.
					if(value == null || value.length() == 0)
						controller.forwardFile(chattype, contentType, value, fileSize, name, url);
					else
						controller.sendMediaFile(value, fileSize, name, 4, msgType, receipt, url);
				}
			}else if(chattype != 100 &&  !TextUtils.isEmpty(value)&&revokNum<2){
				String filePath;
				// Voice and image sources are copied into this chat's folders first and the copy's
				// path is forwarded.
				if(contentType == 2){
					File file = new File(value);
					filePath = FileHelper.copyAudioFile(file,voiceSavePath);
					value = filePath;
				}else if(contentType == 1){
					File file = new File(value);
					filePath = FileHelper.copyImageFile(file,imageSavePath);
					value = filePath;
				}
				controller.forwardMessage(chattype, contentType, value, fileSize);
			}
		
		}
	}
	
	private void initVoiceBottomView() {
		voiceTimeView = (TextView) findViewById(R.id.long_voice_time_tv);
		bottomVoiceView = (FrameLayout) findViewById(R.id.bottom_voice_layout);
		voiceBtn = (ToggleButton) findViewById(R.id.voice_btn);
		playingView = (ImageView) findViewById(R.id.playing_view);
		closeBtn = (ImageButton) findViewById(R.id.close_btn);
		voiceBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}
	
	/**
	 * Inflates the short/long voice chooser shown by voicePopup; both labels route to onClick.
	 */
	private void initVoiceView(){
		voiceView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recode_voice_item, null);

		TextView shortVoiceView = (TextView) voiceView.findViewById(R.id.voice_short_tv);
		TextView longVoiceView = (TextView) voiceView.findViewById(R.id.voice_long_tv);
		shortVoiceView.setOnClickListener(this);
		longVoiceView.setOnClickListener(this);
	}

	/**
	 * Built once and shown at the bottom left, 80 pixels up; the focusable popup takes touches
	 * while open.
	 */
	private void showVoicePopup() {
		if (voicePopup == null) {
			voicePopup = new PopupWindow(voiceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			voicePopup.setBackgroundDrawable(new BitmapDrawable());
			voicePopup.setOutsideTouchable(false);
		}
		voicePopup.showAtLocation((View) findViewById(R.id.iv_chat_type), Gravity.LEFT|Gravity.BOTTOM, 0, 80);
		voicePopup.update();
	}

	private void dismissVoicePopup() {
		if (voicePopup != null && voicePopup.isShowing()) {
			voicePopup.dismiss();
		}
	}

	private void startRecordVoiceAnimation() {
		playingView.setImageResource(R.drawable.record_voice_anim);
		animationDrawable = (AnimationDrawable) playingView.getDrawable();
		animationDrawable.start();
	}
	
	private void stopRecordVoiceAnimation(){
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		playingView.setImageResource(R.drawable.recording_icon);
	}
	
	/**
	 * Shows the current second, then schedules itself one second later. Example: the first tick
	 * shows 1'' and sets longVoiceTimes to 2.
	 */
	private Runnable LongVoiceRunnable = new Runnable() {
		
		@Override
		public void run() {
			voiceTimeView.setText(String.valueOf(longVoiceTimes)+"''");
			longVoiceTimes ++;
			longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
		}
	};

	/**
	 * Called by ChatRecordLongVoice with a finished file; long voice always goes out with msgType
	 * 1 and the current receipt flag.
	 */
	@Override
	public void sendVoice(String filePath, int fileSize,String fileName) {
		controller.sendMediaFile(filePath, fileSize, fileName, 2, 1, receipt, "");
		albumUpdateHandler.sendEmptyMessage(333);
	}
	
	/**
	 * Confirms stopping a long recording. With isFinish true the recording stops and the screen
	 * closes; otherwise the long-voice panel is fully reset and chat info opens. Cancel leaves the
	 * recording running.
	 */
	public void showNoticeMsg(String msg,final boolean isFinish){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);// this代表Activit
		dialog.setTitle(getResources().getString(R.string.custom_hint));
		dialog.setMessage(msg);
		dialog.setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						if(isFinish){
							recordLongVoice.stopRecodeVoice();
							finish();
							dialog.dismiss();
						}else{
							bottomVoiceView.setVisibility(View.GONE);
							chatBottomLayout.setVisibility(View.VISIBLE);
							chatModel = CHAT_TEXT;
							voiceBtn.setChecked(false);
							recordLongVoice.stopRecodeVoice();
							stopRecordVoiceAnimation();
							recordLongVoice.destory();
							longVoiceTimes = 1;
							longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
							voiceTimeView.setText("0''");
							isRecording = false;
							controller.openChatInfoActivity();
							dialog.dismiss();
						}
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		dialog.show();
	}

	@Override
	public void setTopCallValid(boolean valid) {
		if(valid){
			topCallButton.setVisibility(View.VISIBLE);
		}else{
			topCallButton.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Re-binds the list when a relevant user changes status: multi-member chats check only the
	 * senders of the last 10 rows, a two-party chat checks the chat id. Example: 25 rows check
	 * indexes 15 to 24. Message 0 lands in albumUpdateHandler's notify branch.
	 */
	@Override
	public void notifyUserStatus(Map users) {
		if(chattype!=0){
			int count = chatListData.size();
			int begin = 0;
			if(count>10)
				begin = count - 10;
			for(int i=begin;i<count;i++){
				ChatContentModel chat = chatListData.get(i);
				if(users.containsKey(chat.getUserid())){
			    	albumUpdateHandler.sendEmptyMessage(0);
					return;
				}
			}
		}else{
			if(users.containsKey(chatid)){
				albumUpdateHandler.sendEmptyMessage(0);
			}
		}
	}
	//撤回提醒次数
	private int revokNum = 1;
	/**
	 * Sends each message of the multi-forward list by content type: files by reference, images,
	 * voice and video as media (images and voice copied into this chat's folders first), text and
	 * long text as content.
	 */
	@Override
	public void sendMsgsForward(){
		System.out.println("chattype============>>>>revokNum:"+revokNum);

		// Skipped in deleted chats and after a revoke in this screen.
		if(chattype == 100)
			return;
		if(revokNum>1)
			return;
		if(forwardList != null && controller != null){
			for(ChatContentModel model: forwardList){
				if(model.getContenttype() == 4){
					controller.forwardFile(chattype, model.getContenttype(), model.getAttachment(),model.getAttachmentSize(),model.getAttachmentName(),model.getAttachmentUrl());
				}else if(model.getContenttype() == 3 || model.getContenttype() == 2
						 ||model.getContenttype() == 1){
					 String filePath;
					 value = model.getAttachment();
					 if(model.getContenttype() == 2){
						File file = new File(model.getAttachment());
						filePath = FileHelper.copyAudioFile(file,voiceSavePath);
						value = filePath;
					}else if(model.getContenttype() == 1){
						File file = new File(model.getAttachment());
				 		filePath = FileHelper.copyImageFile(file,imageSavePath);
				 		value = filePath;
					 }
					controller.forwardMessage(chattype, model.getContenttype(), value, model.getAttachmentSize());
				}else if(model.getContenttype() == 0
						 ||model.getContenttype() == 7){
					  Log.i("ln","多消息转发的文本发送方法执行了==》》》"+model.toString());
					  controller.forwardMessage(chattype, model.getContenttype(), model.getContent(), fileSize);
				}
			}
		}
	}
	
	/**
	 * Acts on the label chosen in a row's long-press menu by comparing it with resource strings;
	 * position indexes chatListData directly.
	 */
	@Override
	public void onLongClick(String order,int position) {
		final ChatContentModel model = chatListData.get(position);
		
		if(getResources().getString(R.string.dialog_more).equals(order)){
				// More enters multi-select: playback stops, the selection is cleared, checkboxes
				// turn on and the delete and forward popup appears at the bottom.
				isShowBottomMenu = false;
				chatListAdapter.stopVoicePlayWhenVoiceRecorder();
				isShowBottomMenu = true;
				isChatDeletePopupWindow = true;
				chatListAdapter.removeAllItemAndMsgIdData();
				chatListAdapter.setCheckBoxState(1);
		        deletePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				deletePopupWindow.showAtLocation((View) findViewById(R.id.chatRelativeLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else if(getResources().getString(R.string.copy).equals(order)){
			// Same copy formats as the context menu, plus video copied as a plain path.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (model.getContenttype() == 1) {// 图片
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						ClipData clip = ClipData.newPlainText("copy-image", model.getAttachment());
						cm.setPrimaryClip(clip);
					} else if (model.getContenttype() == 3) {// 视频
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						ClipData clip = ClipData.newPlainText("copy-video", model.getAttachment());
						cm.setPrimaryClip(clip);
					} else if (model.getContenttype() == 2) {// 语音
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						ClipData clip = ClipData.newPlainText("copy-audio", model.getAttachment() + ";" + model.getAttachmentSize());
						cm.setPrimaryClip(clip);
					} else {
						ClipData clip = ClipData.newPlainText("Text",model.getContent());
						cm.setPrimaryClip(clip);
					}
				} else {
					android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (model.getContenttype() == 1) {// 图片
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						cm.setText("ecloud-copy-image:" + model.getAttachment());
					} else if (model.getContenttype() == 3) {// 视频
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						cm.setText("ecloud-copy-video:" + model.getAttachment());
					} else if (model.getContenttype() == 2) {// 语音
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						cm.setText("ecloud-copy-audio:" + model.getAttachment()+ ";" + model.getAttachmentSize());
					} else {
						cm.setText(model.getContent());
					}
				}
			} catch (Exception e) {
			}
		}else if(getResources().getString(R.string.resend_full).equals(order)){
			controller.retrySend(model);
		}else if(getResources().getString(R.string.revoke).equals(order)){
			// Revoking counts in revokNum, which blocks later forwards in this screen, and removes
			// the row locally with the same date-header carry-over as delete.
			revokNum++;
			controller.revokeSend(model);
			if(!TextUtils.isEmpty(model.getChatdate()) && position<chatListData.size()-1){
				ChatContentModel nextMode = chatListData.get(position+1);
				if(TextUtils.isEmpty(nextMode.getChatdate())){
					nextMode.setChatdate(model.getChatdate());
				}
			}
			chatListData.remove(position);
			updateListView();
		}else if(getResources().getString(R.string.share).equals(order)){
			try{
				System.out.println("getAttachment=========>>>"+model.getAttachment());
				// Sharing needs a downloaded file; it is offered through a chooser with read
				// permission on the URI and the wildcard type.
				if (model.getAttachment().length() > 0) { // 文件已经下载成功
	                Intent intent = new Intent(Intent.ACTION_SEND);
	                File file = new File(model.getAttachment());
	                // 7.0 起须经 FileProvider 共享文件
	                Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(ECloudApp.i(), ECloudApp.i().getPackageName() + ".provider", file) : Uri.fromFile(file);
	                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                intent.putExtra(Intent.EXTRA_STREAM, uri);
	                final String type = getMIMEType(file);
	                intent.setDataAndType(uri, type);
	                startActivity(Intent.createChooser(intent, getString(R.string.share)));
				
				} else {
					Toast.makeText(ChatActivity.this,
							getString(R.string.downfile_share),
							Toast.LENGTH_LONG).show();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else if(getResources().getString(R.string.delete_lable).equals(order)){
			controller.deleteChat(model);
			if(!TextUtils.isEmpty(model.getChatdate()) && position<chatListData.size()-1){
				ChatContentModel nextMode = chatListData.get(position+1);
				if(TextUtils.isEmpty(nextMode.getChatdate())){
					nextMode.setChatdate(model.getChatdate());
				}
			}
			chatListData.remove(position);
			updateListView();
		}else if(getResources().getString(R.string.forwarding).equals(order)){
			if(model.getContenttype() == 1 && model.getIsthumbnail()==1){
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model
						.getAttachment());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
				startActivity(intent);
			}else{
			Intent intent = new Intent(this,ForwardActivity.class);
			intent.putExtra("contentType", model.getContenttype());
			if(model.getContenttype() == 0
			        || model.getContenttype()==7){
				intent.putExtra("value", model.getContent());
			}else{
			if(model.getAttachment()== null || model.getAttachment().length() == 0){
				intent.putExtra("value", model.getAttachment());
				intent.putExtra("filesize", model.getAttachmentSize());
				intent.putExtra("name", model.getAttachmentName());
				intent.putExtra("url", model.getAttachmentUrl());
			}else{
				intent.putExtra("value", model.getAttachment());
				intent.putExtra("filesize", model.getAttachmentSize());
				intent.putExtra("name", model.getAttachmentName());
				intent.putExtra("url", model.getAttachmentUrl());
			}
			}
			startActivity(intent);
			}
		}else if (order.equals(getResources().getString(R.string.dialog_save))) {
			// Saving needs the attachment URL and a cloud token from preferences. The row index is
			// cached for notifyCloudSaveSuccess; yunOperator mode 0 saves, mode 1 below previews,
			// and mode 2 follows the cloud code broadcast.
			if (TextUtils.isEmpty(model.getAttachmentUrl()) ) {
				Toast.makeText(ChatActivity.this, "该文件已失效!", Toast.LENGTH_SHORT).show();
			}else {
				String oaToken = app.getSharedPreferences(app
						.getResources().getString(R.string.packagename),
						Context.MODE_PRIVATE).getString("token", "");
				if (TextUtils.isEmpty(oaToken)) {
					Toast.makeText(ChatActivity.this, "对不起!您没有云盘权限!", Toast.LENGTH_SHORT).show();
					return;
				}else {
					Toast.makeText(ChatActivity.this, "保存到云盘!", Toast.LENGTH_SHORT).show();
					progressDialog = ProgressDialog.show(this, null,
							getResources().getString(R.string.uploading), true, false);
					positionCash = position;
					app.setBackName("ChatActivity");
					controller.yunOperator("",0,model);
					
				}
			}
		}else if (order.equals(getResources().getString(R.string.dialog_preview))) {
			Toast.makeText(ChatActivity.this, "预览!", Toast.LENGTH_SHORT).show();
			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.generating_preview), true, false);
			positionCash = position;
			controller.yunOperator("",1,model);
		}
	}
	
	private void disableForDeleted() {
		chatBottomLayout.setEnabled(false);
		chatBottomLayout.setVisibility(View.GONE);
	}

	private void cancelDisable() {
		chatBottomLayout.setEnabled(true);
		chatBottomLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Always returns the wildcard type, so the share chooser offers any app.
	 */
	private String getMIMEType(File f) {
		final String type = "*/*";
		String end = f.getName();
		end.lastIndexOf(".");
		return type;
	}
	
	/**
	 * Long-pressing menu entry 4 sends diagnostics: device and version details go to the log, then
	 * each of today's three log files that exists is sent as a file message. Returning false
	 * leaves the event unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(position == 4){
			DBLog.writeV10Mesage("手机型号:"+android.os.Build.MODEL);
			DBLog.writeV10Mesage("系统版本号:"+android.os.Build.VERSION.SDK_INT);
			DBLog.writeV10Mesage("应用版本号:"+ getString(R.string.about_version));
			hiddenBottomMen();
			if(!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
				return false;
			} else if(FileHelper.getSDFreeSize() < 2) {
				displayToastLong("SD卡空间不足");
				return false;
			}
			List<String> paths = new ArrayList<String>();
			// Names are the root folder plus the yyyy-MM-dd stamp and a fixed suffix, for example
			// <root>/<day>-log.txt.
			String logpath = FileHelper.ecloud_root + "/" + sdf1.format(Calendar.getInstance().getTime())+"-log.txt";
			paths.add(logpath);
			logpath = FileHelper.ecloud_root + "/" + sdf1.format(Calendar.getInstance().getTime())+"-bug.log";
			paths.add(logpath);
			logpath = FileHelper.ecloud_root + "/" + sdf1.format(Calendar.getInstance().getTime())+"-ralnozo_log.txt";
			paths.add(logpath);
				for(String path : paths){
					File photo_file = new File(path);
					if(photo_file.exists())
						controller.sendMediaFile(path, (int)photo_file.length(), photo_file.getName(), 4, msgType, receipt, null);
				}
		}
		return false;
	}
	/**
	 * 保存到云盘或生成预览后的回调
	 */
	@Override
	public void notifyCloudSaveSuccess(final String fileName, final long file_id){
		// A file id of 0 is a failure and any other value a success; a fileName of "3" is handled
		// as the preview outcome, any other name as a cloud save. A successful save stores the id
		// on the cached row and re-binds the list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(0L == file_id){
					if (fileName.equals("3")) {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.create_preview_failed), Toast.LENGTH_SHORT).show();
					}else {
						progressDialog.dismiss();
						showDialogMsg(fileName+getResources().getString(R.string.save_cloud_failed));
					}
				}else{
					if (fileName.equals("3")) {
						progressDialog.dismiss();
					}else{
						//在线预览用file_id刷新界面 
						ChatContentModel model1 = chatListData.get(positionCash);
						model1.setFileid(file_id);
						updateListView();
						progressDialog.dismiss();
						showDialogMsg(fileName+getResources().getString(R.string.save_cloud_success));
					}
				}
			}
		});		
	}
	
	/**
	 * 显示保存到云盘、生成预览结果不同的提示消息
	 */
	private void showDialogMsg(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);// this代表Activit
        dialog.setTitle(getResources().getString(
                R.string.custom_hint_notice));
        dialog.setMessage(msg);
        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
	
	//第一条未发送回执消息的位置
	private int firstNoReceipt = -1;
	
	//第一条未读@消息的位置
	private int firstToOtherNoRead = -1;
	
	//获取圈人的未读数
	private int getToOtherCount() {
		//初始化圈人的数量为0
		int toOtherNoReadCount = 0;
		// Reset before the scan, so a call that finds nothing leaves -1 for the banner and its
		// click handler.
		firstToOtherNoRead = -1;
				
		if (chatListData.size() != 0 && chatListView.getFirstVisiblePosition() != -1 && chatListView.getLastVisiblePosition() != -1) {
			//从查看到的消息的第一条开始循环
			for (int i = chatListView.getFirstVisiblePosition() - 1; i >= 0; i--) {
				//过滤掉下标越界的
				if (i < chatListData.size()) {
					//获取名字的@圈人标识，或者是收到的新消息，不过新消息只去其@圈人的信息
					if (chatListData.get(i).getContent().contains("@" + app.getLoginInfo().getUsername())
							|| (chatListData.get(i).getContent().contains(getResources().getString(R.string.to_other_all)) && chatListData.get(i).getFromToFlag() == 1)) {
						//如果圈人消息的readflag是未读的情况
						if (chatListData.get(i).getReadflag() == 0 && chatListData.get(i).getMsgType() != 50) {
							//次数加一
							toOtherNoReadCount++;
							//记录第一条消息为@C的消息
							if (firstToOtherNoRead == -1 || firstToOtherNoRead < i) {
								// Keeps the largest index, the unread mention nearest the visible
								// rows. Example: unread mentions at 2 and 5 give a count of 2 and
								// firstToOtherNoRead 5.
								firstToOtherNoRead = i;
							}
						}
					}
				}
			}
		}
		return toOtherNoReadCount;
	}
	
	//获取未读回执的消息
	private int getReceiptCount() {
		//初始化待发送的未读回执的消息为0
		int receiptNoSendCount = 0;
		// Same reset as the mention scan; both scans skip message type 50.
		firstNoReceipt = -1;
		
		if (chatListData.size() != 0 && chatListView.getFirstVisiblePosition() != -1 && chatListView.getLastVisiblePosition() != -1) {
			//从查看到的消息的第一条开始循环
			for (int i = chatListView.getFirstVisiblePosition() - 1; i >= 0; i--) {
				//过滤掉下标越界的
				if (i < chatListData.size()) {
					//如果消息是需要回执的
					if (chatListData.get(i).getReceipt() == 1 && chatListData.get(i).getFromToFlag() == 1 && chatListData.get(i).getMsgType() != 50) {
						//未读回执的消息加一
						receiptNoSendCount++;
						//第一条需要回执的消息记录一下位置信息
						if (firstNoReceipt == -1 || firstNoReceipt < i) {
							firstNoReceipt = i;
						}
					}
				}
			}
		}
		return receiptNoSendCount;
	}
	
	//根据未读回执的消息和圈人的消息设置是否显示图标
	private void showReceiptContentView() {
		//获取未读回执的数量
		int noSendCount = getReceiptCount();
		//获取圈人未读的数量
		final int noReadToOtherCount = getToOtherCount();
		//如果都是0的话
		if (noSendCount == 0 && noReadToOtherCount == 0) {
			//如果正在显示则隐藏
			if (ll_receipt_content_view.isShown()) {
				ll_receipt_content_view.setVisibility(View.GONE);
			}
		} else {
			// The banner is not shown while the mode bar is showing.
			if(!ll_receipt_content_view.isShown() && !yhbyView.isShown()){
				ll_receipt_content_view.setVisibility(View.VISIBLE);
			}
			//如果圈人消息为0，先显示未读回执的消息 或者 最后第一条未读的消息是未读回执的消息
			if ((firstNoReceipt > firstToOtherNoRead && firstNoReceipt != -1) || (firstToOtherNoRead == -1 && firstNoReceipt != -1)) {
				// Receipt rows show an icon and text with emoticon codes converted; mention rows
				// below hide the icon and show raw text. Non-text rows show a fixed word per
				// content type.
				try {
					String userName = chatListData.get(firstNoReceipt).getUsername();
					String receiptContent = "";
					switch (chatListData.get(firstNoReceipt).getContenttype()) {
					//文本消息，需要处理下表情
					case 0:
			        	receiptContent = EmoticonRegexp.findNotifictionEmoticon(
			        			chatListData.get(firstNoReceipt).getContent());
						break;
					//图片
					case 1:
						receiptContent = "图片";
						break;
					//声音文件
					case 2:
						receiptContent = "音频";
						break;
					//长消息
					case 7:
						receiptContent = "长消息";
						break;
					//其他
					default:
						receiptContent = "文件";
						break;
					}
					iv_receipt_image.setVisibility(View.VISIBLE);
					receiptNumberView.setText(chatListData.get(firstNoReceipt).getUsername() + ":" + receiptContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if ((firstNoReceipt < firstToOtherNoRead && firstToOtherNoRead != -1) || (firstToOtherNoRead != -1 && firstNoReceipt == -1)) {
				String toOtherContent = "";
				switch (chatListData.get(firstToOtherNoRead).getContenttype()) {
				//文本消息
				case 0:
					toOtherContent = chatListData.get(firstToOtherNoRead).getContent();
					break;
				//图片
				case 1:
					toOtherContent = "图片";
					break;
				//声音文件
				case 2:
					toOtherContent = "音频";
					break;
				//长消息
				case 7:
					toOtherContent = "长消息";
					break;
				//其他
				default:
					toOtherContent = "文件";
					break;
				}
				iv_receipt_image.setVisibility(View.GONE);
				receiptNumberView.setText(chatListData.get(firstToOtherNoRead).getUsername() + ":" + toOtherContent);
			}
		}
	}
	//发送红包
	private void onRedPacketSent(RedPacketInfo rpInfo) {
		// The packet info is serialized by RedPacketConfig and sent as an ordinary text message
		// with both flags 0; the proxy is then told of success, or of an error if anything throws.
		try {
			L.test(new Gson().toJson(rpInfo));
			String message = RedPacketConfig.toJson(rpInfo);
			L.test("RED_PACKET : " + message);
			controller.sendTextMessage(message, 0, 0);
			RedPacketProxy.inst.notifySendSuccess();
		} catch (Exception e) {
			RedPacketProxy.inst.notifySendError(new RedPacketException("红包消息发送失败", e));
		}
	}
	
	/**
	 * Sends the pull as a text action message carrying this user, the host id and the packet id.
	 */
	public void onRedPacketPull(RedPacketInfo rpInfo){
		String message = RedPacketConfig.toActionJson(userid,String.valueOf(rpInfo.getHostID()),rpInfo.getRedPacketID());
		controller.sendTextMessage(message, 0, 0);
	}
	
	
	
	/**
	 * Message id of the red packet being pulled; saved across recreation and cleared after any
	 * activity result.
	 */
	private long mRPMsgID;
	/**
	 * Pulls a red packet from a message: the matching row's stored content is updated through
	 * ChatDAO and re-bound, then the launcher opens with RED_PACKET_PULL. Types 3 and 2 mirror the
	 * send side; other chat types do nothing.
	 */
	@Override
	public void pullRedPacket(long msgid, RedPacketInfo rpInfo) {
		//拉取红包入口
		mRPMsgID = msgid;
		int type = -1;
		switch (chattype) {
		case 0:
			type = 3;
			break;
		case 1: 
		case 2:
			type = 2;
			break;
		}
		if(type > -1){
			ChatContentModel contentModel = null;
			for (ChatContentModel chatData : chatListData) {
				if (chatData.getMsgid() == mRPMsgID) {
					contentModel = chatData;
					break;
				}
			}
			if(contentModel != null) {
				String rpJson = null; 
				rpJson = ChatDAO.getInstance().updateRPPull(userid, contentModel);
				if(rpJson != null)
					contentModel.setContent(rpJson);
				chatListAdapter.notifyItemDataChanged(chatListData.indexOf(contentModel));
			}
			Launcher.pullRedPacket(this, RED_PACKET_PULL, rpInfo.getRedPacketID(), rpInfo.getHostID(), type ,chatid,userid);
		}
	}
	
	/**
	 * 长按e信云盘保存预览回调
	 */
	private BroadcastReceiver yunCodeBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs mode 2 of the cloud operation on the row cached in positionCash.
			if(intent != null && intent.getAction().equals("com.wanda.ecloud.im.yuncode")){
				ChatContentModel model = chatListData.get(positionCash);
				controller.yunOperator("",2,model);
			}
		}
	};
	
	/**
	 * Light-app text from the intent, sent once by sendForwardMessage and then cleared.
	 */
	private String lightappcontent = null;

	/**
	 * Row click with the leading-row shift: images with a local file open the viewer, and the
	 * click right after sendReply is skipped once.
	 */
	private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(isToOther){
				isToOther=false;
			}else{
				ChatContentModel model=chatListData.get(position-1);
				// 点击图片显示当前的图片
				if (model.getContenttype()==1 && !TextUtils.isEmpty(model.getAttachment())) {
					Intent intent = new Intent(ChatActivity.this, ImageViewActivity.class);
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,ImageViewActivity.IMAGE_SOURCE_FILE);
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,model.getAttachment());
					intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Infers the keyboard from height changes, a shrink meaning shown. The parameter h hides the
	 * field, so this.h holds the previous old height; 0 is posted when the old height differs from
	 * the recorded one and 1 when it is larger. A first call with oldh 0 is ignored.
	 */
	private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
		int h = 0;
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			Log.i("ChatActivity", "h="+h+"-----"+"oldh="+oldh);
			if(h < oldh){
				isShowSoftInput = true;
			}else{
				isShowSoftInput = false;
			}
			if(oldh == 0)
				return;
			if(oldh != this.h){
				inputHandler.sendEmptyMessage(0);
			}
			if(oldh > this.h){
				inputHandler.sendEmptyMessage(1);
			}
			this.h = oldh;
		}
	};
	
	/**
	 * Scrolls to the newest row on every message and, for 1, also hides the bottom menu.
	 */
	private class InputHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			chatListView.setSelection(chatListData.size() - 1);
			if(what == 1 && isShowBottomMenu){
				hiddenBottomMen();
			}
		}
	}
	/**
	 * 222 refreshes the receipt banner, 333 clears msgType and receipt after a send while the mode
	 * bar is showing, and anything else re-binds the whole list.
	 */
	private Handler albumUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 222){
				showReceiptContentView();
			}else if(msg.what == 333){
				if(yhbyView.isShown()){
					msgType = 0;
					receipt = 0;
					controller.updateChatMsgTypeStatus(msgType);
					controller.initYhbyChangeBg(msgType);
				}
			}else{
				chatListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Reloads the conversation like initChat, without touching folders, draft or header.
	 */
	private final Handler UnReadMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			chatListData.clear();
	        controller.initialize(userid, chatid,chattype);
			controller.initChat();
			unReadCount = controller.getUnReadCount();
			refreshViewHandler.setNewCount(unReadCount);
			controller.loadChatContent(unReadCount);
		}

	};
	
	/**
	 * Forwards any change as message 1; UnReadMsgHandler does not read the code and always
	 * reloads.
	 */
	private final class WxChatListener extends ContentObserver {

		private Handler handler;

		public WxChatListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(1);
		}

	}
}
