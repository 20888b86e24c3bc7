package com.ralnozo.ecloud.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.ChatSettingActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.NetworkUtil;
import com.ralnozo.ecloud.component.TouchListView;
import com.ralnozo.ecloud.controller.ConversationController;
import com.ralnozo.ecloud.controller.ReLoginController;
import com.ralnozo.ecloud.ec.activity.PlatformChatActivity;
import com.ralnozo.ecloud.ec.activity.PlatformChatListActivity;
import com.ralnozo.ecloud.ec.activity.PlatformGroupActivity;
import com.ralnozo.ecloud.ec.model.Platform;
import com.ralnozo.ecloud.im.activity.BroadcastActivity;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.YhwyChatActivity;
import com.ralnozo.ecloud.im.activity.adapter.ConversationAdapter;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.CurrentChat;
import com.ralnozo.ecloud.model.Broadcast;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.schedule.activity.ScheduleListActivity;
import com.ralnozo.ecloud.service.MessageContentObserver;
import com.ralnozo.ecloud.service.ScreenObserver;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.PlatFormDao;
import com.ralnozo.ecloud.ui.ConversationScreen;
import com.ralnozo.ecloud.ui.Screen;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment of conversation List
 */
public class ConversationFragment extends BaseFragment implements ConversationScreen, AdapterView.OnItemClickListener,
		TouchListView.TouchEventListener, ConversationAdapter.chatItemSelectListener,
		AdapterView.OnItemLongClickListener, Screen {

	private TouchListView lvConversation;
	private List<ChatModel> listData = new ArrayList<ChatModel>();//conversation datas
	private List<ChatModel> cashListData = new ArrayList<ChatModel>();
	private ConversationAdapter contactListAdapter;
	private ConversationController controller;

	private static final int REMOVE_CHAT = 0x00;
	private static final int ADD_CONTACT = 0x02;
	private static final int AUTO_READ = 0x03;
	private static final int ADD_GROUP = 0x04;
	
	private EditText searchText;

	private View view;// used to inflate read layout resource
	private ImageView ivSearchMask;
	private ImageView clearButton;

	private RelativeLayout netwarnlayout;
	private Button loginButton;

	private TextView notifytitle;

	private ReLoginController reloginController;//the relogin controller

	private LoadChatHandler loadChatHandler;

	private ChatChangeListener chatChangeListener;
	private ListenerChatRead listenerChat;

	private ScreenObserver mScreenObserver;

	/**
	 * called when fragment created <br/>
	 * On this function initialise some global variables
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);//the fragment has options menu items

		//initialise relogin controller 
		reloginController = new ReLoginController(context);
		reloginController.initialize(false);

		mDatabaseCopyed = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int copyStep = intent.getIntExtra("databasecopyed", 0);
				// Steps 1 to 3 rebuild the list and controller and reload. The tip is shown for
				// every step, including 0 when the extra is missing.
				if (copyStep == 1 || copyStep == 3 || copyStep == 2) {
					initContactListView();
					L.test(String.format("userInfo: " + userid + " / " + usercode));
					controller.initialize(userid, usercode);
					controller.loadData(searchParam);
					onResume();
				}

				ShowCopyTip(copyStep);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.im_conversation_main,container,false);
		return view;

	}

	/**
	 * called when the activity is created<br/>
	 * initialises the views, the controller and the listeners
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//init header display
		initHeaderView();
		// initialize search list view
		initSearchView();

		//initialise conversation controller and listen datas from DB into list view
		controller = new ConversationController(context, this);
		// This must run after the controller is created, because the adapter receives the
		// controller. It must also run before the observers are registered below, because they are
		// given loadChatHandler, which is created here.
		initContactListView();
		controller.initialize(userid, usercode);
		
		//check for notify login message and server overload condition
		showNetWarn();
		showOverloadWarn();
		
		//regist broadcast to listen status.
		IntentFilter intentfilter = new IntentFilter("com.wanda.ecloud.im.online");
		intentfilter.addAction("com.wanda.ecloud.im.disconnect");
		intentfilter.addAction("com.wanda.ecloud.im.reconnect");
		intentfilter.addAction("com.wanda.ecloud.im.connect");
		intentfilter.addAction("com.wanda.ecloud.im.upgrader");
		context.registerReceiver(userStatusBroadCast, intentfilter);

		// ContentObserver.onChange(boolean, Uri) only exists from API 16. Older devices get the
		// changed Uri through the app's own message resolver.
		if (Build.VERSION.SDK_INT >= 16) {
			listenerChat = new ListenerChatRead(loadChatHandler);
			context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, listenerChat);
		} else {
			chatChangeListener = new ChatChangeListener(loadChatHandler);
			app.getMessageContentResolver().registerContentObserver(Chat.CONTENT_URI,
					chatChangeListener);
		}

		//load the custom background info
		String bg = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE).getString(app.getLoginInfo().getUserid() + "chat_bg", "");
		System.out.println("bg:" + bg);
		ChatSettingActivity.setChatBackground(bg);
		app.getConfigInfo().setBackground(bg);
		
		//when the screen turns on, check the time, except for the first time
		mScreenObserver = new ScreenObserver(ECloudApp.i());
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

			@Override
			public void onScreenOn() {
				// The first screen-on event only clears the flag. The time check runs from the
				// second screen-on onward.
				if (ECloudApp.i().bFirstChechTime){
					ECloudApp.i().bFirstChechTime = false;		
				}else{
					ConversationFragment.this.controller.checkTime();
				}
			}

			@Override
			public void onScreenOff() {
				ECloudApp app = ECloudApp.i();
				if (app.GetStatusThread() != null)
					app.GetStatusThread().Pause();				
			}

		});

		// While the login is waiting, data is not loaded. Only the database copy progress is
		// shown, and only when a step has been recorded (0 or more).
		if (ECloudApp.i().isLoginAndWait) {
			if (app.dbcopyStep >= 0) {
				ShowCopyTip(app.dbcopyStep);
			}
		} else {
			//load the data from controller
			controller.loadData(searchParam);
		}

	}

	/**
	 * when fragment on resume reload the data unless waiting for login
	 */
	@Override
	public void onResume() {
		super.onResume();
		// showOverloadWarn runs after showNetWarn, so its overload and forbidden texts replace the
		// disconnection text.
		showNetWarn();
		showOverloadWarn();

		if (!ECloudApp.i().isLoginAndWait) {
			System.out.println("ConversationFragment onResume========>>>");
			controller.loadData(searchParam);
		}

	}

	/**
	 * when fragment on destroy it will destroy controller destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		contactListAdapter.onDestroy();
		// Teardown depends on the controller, so it is skipped when onActivityCreated never ran.
		if (controller != null) {
			reloginController.destroy();
			controller.destroy();
			context.unregisterReceiver(userStatusBroadCast);
			mScreenObserver.stopScreenStateUpdate();
			if (Build.VERSION.SDK_INT >= 16) {
				context.getContentResolver().unregisterContentObserver(listenerChat);
			} else {
				ECloudApp.i().getMessageContentResolver().unregisterContentObserver(Chat.CONTENT_URI);
			}
			if (ECloudApp.i().GetStatusThread() != null)
				ECloudApp.i().GetStatusThread().Pause();
		}
	}

	/**
	 * initialize header display
	 */
	private void initHeaderView() {

		initHeader(view);
		setTitleRightButtonSrc(R.drawable.title_btn_compose_normal);
		setTopTitle(R.string.main_lable_conversation);
		hiddenBackButtonDrawLeft();

		back_button.setVisibility(View.GONE);

		netwarnlayout = (RelativeLayout) view.findViewById(R.id.net_warn_layout);
		notifytitle = (TextView) view.findViewById(R.id.notify_title);
		loginButton = (Button) view.findViewById(R.id.button_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyLogin();
			}
		});
	}
	
	/**
	 * initialise the search view
	 */
	private void initSearchView() {

		searchText = (EditText) view.findViewById(R.id.et_search);
		clearButton = (ImageView) view.findViewById(R.id.iv_clear_input);
		ivSearchMask = (ImageView) view.findViewById(R.id.ivSearchMask);
		
		ivSearchMask.setVisibility(View.GONE);//defalt not display
		
		ivSearchMask.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenSearchMask();
				return true;
			}
		});
		
		//set touch listener if search input view touch then show searchMask
		searchText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSearchMask();
				return false;
			}
		});
		
		//text change listener reloads the list with the search content
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!ECloudApp.i().isLoginAndWait){
					String searchStr = s.toString();
					// An empty query resets the adapter and hides the mask. It then still falls
					// through and reloads with an empty filter.
					if (TextUtils.isEmpty(searchStr)) {
						clearButton.setVisibility(View.GONE);
						ConversationFragment.this.hiddenSearchMask();
						initContactListView();//click clear button will reset data when search condition empty
					}
					clearButton.setVisibility(View.VISIBLE);
					ivSearchMask.setVisibility(View.GONE);
					listData.clear();
					searchParam = searchStr;
					controller.loadData(searchParam);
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
		
		//click clear button will clear the search content and reset the list view data
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchText.setText("");
				searchParam = "";
				showSearchMask();
			}
		});
		
	}

	private String searchParam = "";//default search content
	/**
	 * initialise list view and chat handler
	 */
	private void initContactListView() {
		lvConversation = (TouchListView) view.findViewById(R.id.lv_conversation);
		contactListAdapter = new ConversationAdapter(context, listData,controller);
		lvConversation.setAdapter(contactListAdapter);
		contactListAdapter.setItemSelectListener(this);
		lvConversation.setOnItemClickListener(this);
		lvConversation.setOnItemLongClickListener(this);
		lvConversation.setTouchEventListener(this);
		loadChatHandler = new LoadChatHandler(ConversationFragment.this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Group id 1 marks these items, so onContextItemSelected ignores items from other menus.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;//get menu info

		if (contextMenuInfo == null) {
			return;
		}

		ChatModel chatModel = listData.get(contextMenuInfo.position);

		menu.add(1, REMOVE_CHAT, 0, getString(R.string.chat_remove_lable));
		menu.add(1, AUTO_READ, 0,getString(R.string.chat_auto_read_lable));

		// Add contact is offered for chattypes 0 and 7. Add group is offered only for chattype 1
		// with grouptype 3.
		if (chatModel.getChattype() == 0 
				|| chatModel.getChattype() == 7) {
			menu.add(1, ADD_CONTACT, 0, getString(R.string.add_contact_lable));
		} else if (chatModel.getChattype() == 1 && chatModel.getGrouptype() == 3) {
			menu.add(1, ADD_GROUP, 0, getString(R.string.add_group_lable));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 1) {
			AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			ChatModel chatModel = listData.get(contextMenuInfo.position);

			switch (item.getItemId()) {
			case REMOVE_CHAT:
				// The row is dropped from the local list at once. The reload then replaces the
				// whole list through message 1.
				controller.removeChat(chatModel);
				listData.remove(chatModel);
				controller.loadData(searchParam);
				break;
			case ADD_CONTACT:
				// For chattype 7 the contact is the creator, not the chatid.
				if (chatModel.getChattype() == 7) {
					controller.addContact(String.valueOf(chatModel.getCreatorid()));
				} else {
					controller.addContact(chatModel.getChatid());
				}
				break;
			case ADD_GROUP:
				controller.addGroup(chatModel.getChatid(), chatModel.getSubject());
				break;
			case AUTO_READ:
				// This marks every listed chat as read, not only the selected one.
				updateUnReadChat(listData);
				break;
			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	private void updateUnReadChat(final List<ChatModel> listData) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getResources().getString(R.string.hint));
		builder.setMessage(context.getResources().getString(R.string.markAllReaded));
		builder.setPositiveButton(context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						controller.updateMessageRead(listData);
						contactListAdapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
		builder.show();

	}

	@Override
	protected void call() {
		hiddenSearchMask();
		LinkManager.getUserProxy().toContactBook(getActivity(), ECloudApp.i().getConfigInfo().getGroupMaxMemberNum(), false, null, new CurrentChat());
	}

	@Override
	protected void titleCall() {
		super.titleCall();
		// Tapping the title scrolls the list to the top.
		lvConversation.setSelection(0);
	}

	/**
	 * Does nothing; the back button is hidden in initHeaderView.
	 */
	@Override
	protected void back() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			
			// A missing chattype extra opens the chat as type 0.
			int chattype = intent.getIntExtra("chattype", 0);
			String chatid = intent.getStringExtra("chatid");
			String subject = intent.getStringExtra("subject");

			Intent chatIntent = new Intent(context.getApplicationContext(), ChatActivity.class);
			chatIntent.putExtra("subject", subject);
			chatIntent.putExtra("chatid", chatid);
			chatIntent.putExtra("chattype", chattype);
			startActivity(chatIntent);
			
		}
	}

	@Override
	public Object getUiScreen() {
		return context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		ChatModel chatModel = listData.get(position);

		// The chattype 5 check comes before the grouptype checks, so a schedule entry always opens
		// the schedule list whatever its grouptype.
		if (chatModel.getChattype() == 5) {
			Intent intent = new Intent(context.getApplicationContext(), ScheduleListActivity.class);
			startActivity(intent);
		} else if (chatModel.getGrouptype() == 1) {

			Intent intent = new Intent(context, PlatformGroupActivity.class);
			// A platform group id must be at least 11 characters long. The pid is the 10
			// characters at indices 1 through 10.
			intent.putExtra("pid", chatModel.getChatid().substring(1, 11));
			startActivity(intent);
		} else if (chatModel.getGrouptype() == 0) {
			Intent intent = new Intent(context, PlatformChatListActivity.class);
			startActivity(intent);

		} else if (chatModel.getGrouptype() == 5) {
			// For grouptype 5 the chatid must be numeric, or parseInt throws.
			Platform platform = PlatFormDao.getInstance().getServivce(Integer.parseInt(chatModel.getChatid()));
			Intent intent = new Intent(context.getApplicationContext(), PlatformChatActivity.class);
			intent.putExtra("pid", platform.getPid());
			intent.putExtra("subject", platform.getTitle());
			intent.putExtra("desc", platform.getDesc());
			intent.putExtra("imagePath", platform.getImgpath());
			startActivity(intent);
		} else if (chatModel.getChattype() == 7) {

			// When migrateYHWY returns true, the entry reopens as a one-to-one chat with its
			// creator id and chattype 0. Otherwise it opens in YhwyChatActivity under its own
			// chatid.
			boolean flag = controller.migrateYHWY(chatModel
					.getChatid());
			if (flag) {

				if (!app.getLoginInfo().containsPurview(6)) {
					controller.updateYhbyStatus(String
							.valueOf(chatModel.getCreatorid()));
				}
				controller.loadData(searchParam);

				Intent intent = new Intent(
						context.getApplicationContext(),
						ChatActivity.class);
				intent.putExtra("subject", chatModel.getSubject());
				intent.putExtra("chatid",
						String.valueOf(chatModel.getCreatorid()));
				intent.putExtra("chattype", 0);
				startActivity(intent);

			} else {

				Intent intent = new Intent(
						context.getApplicationContext(),
						YhwyChatActivity.class);
				intent.putExtra("subject", chatModel.getSubject());
				intent.putExtra("chatid", chatModel.getChatid());
				startActivity(intent);

			}
		} else if (chatModel.getChattype() == 8) 
		{
			// Clear the badge locally so the row is already updated when the user returns.
			if (chatModel.getUnReadCount() > 0) 
			{
				chatModel.setUnReadCount(0);
				contactListAdapter.notifyDataSetChanged();
			}
			Intent broadcastIntent = new Intent(context, BroadcastActivity.class);
			startActivity(broadcastIntent);
		}else {

			Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
			intent.putExtra("subject", chatModel.getSubject());
			intent.putExtra("chatid", chatModel.getChatid());
			intent.putExtra("chattype", chatModel.getChattype());
			Log.i("conversationFragment", "chatModel.getSubject() " + chatModel.getSubject());
			Log.i("conversationFragment", "chatModel.getChatid() " + chatModel.getChatid());
			Log.i("conversationFragment", "chatModel.getChattype() " + chatModel.getChattype());
			startActivity(intent);
		}
	}

	public void notifyUserStatus(Map changeUsers) {
		int count = listData.size();
		for (int i = 0; i < count; i++) {
			ChatModel chat = listData.get(i);
			// Chat ids of chattype 0 are parsed to Integer to match the map keys, so they must be
			// numeric. At most one refresh message is sent, however many users changed.
			if (chat.getChattype() == 0 && changeUsers.containsKey(Integer.valueOf(chat.getChatid()))) {
				loadChatHandler.sendEmptyMessage(0);
				break;
			}
		}
	}

	public void notifyDataSetChanged(List<ChatModel> result) {
		Message message = loadChatHandler.obtainMessage();
		message.what = 1;
		message.obj = result;
		loadChatHandler.sendMessage(message);

	}

	public void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan) {
		Message message = loadChatHandler.obtainMessage();
		message.what = 2;
		message.getData().putString("chatid", chatid);
		message.getData().putString("content", content);
		message.getData().putInt("chattime", chattime);
		message.getData().putInt("contenttype", contenttype);
		message.getData().putInt("grouptimespan", groupTimespan);
		loadChatHandler.sendMessage(message);
	}

	public void onUpdateGroupTitle(String groupid, String title, String content, int chattime, int contenttype) {
		Message message = loadChatHandler.obtainMessage();
		message.what = 6;
		message.getData().putString("chatid", groupid);
		message.getData().putString("content", content);
		message.getData().putInt("chattime", chattime);
		message.getData().putInt("contenttype", contenttype);
		message.getData().putString("title", title);
		loadChatHandler.sendMessage(message);
	}

	public void onGroupQuit(String groupid) {

		Message message = loadChatHandler.obtainMessage();
		message.what = 7;
		message.getData().putString("chatid", groupid);
		loadChatHandler.sendMessage(message);

	}

	/**
	 * show relogin login indicate
	 */
	private void showNetWarn() {
		// When the upgrade flag is set, the warning bar is shown with no button. During a repeat
		// login that is still connecting, no button is shown either.
		if (!app.isConnect()) {
			netwarnlayout.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			if (!app.isNeedUpgrade()) {
				if (app.isRepeatLogin()) {
					if (!app.isConnecting()) {
						notifytitle.setText(R.string.relogin_notify_title);
						loginButton.setVisibility(View.VISIBLE);
						loginButton.setText(R.string.relogin);
					}
				} else {
					loginButton.setVisibility(View.GONE);
					if (app.isForbidden()) {
						netwarnlayout.setVisibility(View.VISIBLE);
						notifytitle.setText(R.string.forbidden_notify_title);
						loginButton.setVisibility(View.VISIBLE);
						loginButton.setText(R.string.relogin);
					} else {
						notifytitle.setText(R.string.disconnection_notify_title);
						loginButton.setVisibility(View.VISIBLE);
						loginButton.setText(R.string.relogin);
					}
				}
			}
		} else {
			netwarnlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * show server load overload indicate when server is down it should  show
	 * RelogIn indicate
	 */
	private void showOverloadWarn() {

		DBLog.writeLoseMesage("showOverloadWarn() ECloudApp.i().getForbidden() = " + ECloudApp.i().isForbidden());

		// Overload and forbidden warnings only appear when some network type is available.
		if (ECloudApp.i().isServerOverload() && !NetworkUtil.isNetworkAvailable().equals("none")) {
			netwarnlayout.setVisibility(View.VISIBLE);
			notifytitle.setText(R.string.server_overload_hint);
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText(R.string.relogin);
		}

		if (ECloudApp.i().isForbidden() && !NetworkUtil.isNetworkAvailable().equals("none")) {
			DBLog.writeLoseMesage("showOverloadWarn() 显示禁用");
			netwarnlayout.setVisibility(View.VISIBLE);
			notifytitle.setText(R.string.forbidden_notify_title);
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText(R.string.relogin);
		}
	}

	@Override
	public void onListViewTouch() {
		this.hiddenSearchMask();
	}

	public void hiddenSearchMask() {

		// it should validate if searchText control is created
		if (searchText != null) {
			// The keyboard is hidden only if the field could take focus. The mask is hidden either
			// way.
			if(searchText.requestFocus()){
				searchText.clearFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
			ivSearchMask.setVisibility(View.GONE);
		}

	}

	private void showSearchMask() {
		// it will show search mask if search is click and searchMask is hidden
		if (searchText.requestFocus()
				&& ivSearchMask.getVisibility() == View.GONE
				&& TextUtils.isEmpty(searchText.getText())) {
			ivSearchMask.setVisibility(View.VISIBLE);
			Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.search_mask_alpha);
			ivSearchMask.startAnimation(mAnimation);
		}
	}

	/**
	 * send status pull request
	 * @param bPull whether the request is also sent through the controller
	 */
	public void pullStatus(boolean bPull, boolean bLoop) {
		int sum = 0;
		int i = 0;
		// The array is sized from every chattype 0 entry, but ids are collected only from the
		// first 100 entries. Each such chatid must parse as an int.
		for (i = 0; i < listData.size(); i++) {
			if (listData.get(i).getChattype() == 0) {
				sum++;
			}
		}
		if (sum > 0) {
			int[] idList = new int[sum];
			int pullTotal = listData.size();
			if (pullTotal > 100) {
				pullTotal = 100;
			}
			sum = 0;
			for (i = 0; i < pullTotal; i++) {
				if (listData.get(i).getChattype() == 0) {
					idList[sum] = Integer.parseInt(listData.get(i).getChatid());
					sum++;
				}
			}
			if (bPull) {
				controller.pullStatus(3, idList);
			}
			if (app.GetStatusThread() != null)
				app.GetStatusThread().SetPullStatus(3, idList);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ChatModel chatModel = listData.get(position);
		controller.showContextDialog(chatModel);
		return true;
	}

	@Override
	public void refresh() {
		controller.loadData(searchParam);
		LinkManager.getExtraProxy().sendUnread(getActivity(),
				ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(ECloudApp.i().getLoginInfo().getUserid())));

	}

	/**
	 * All list changes are posted here through message codes. 1 replaces the list, 2 handles a new
	 * message, 3 refreshes an unread count, 4 reloads after a delete, 5 clears the list, 6 updates
	 * a group title, 7 reloads after leaving a group, 8 toggles pinning and 9 merges the newest
	 * broadcast. The handler is created on the thread that runs initContactListView, so listData
	 * is only changed on that thread's looper.
	 */
	static class LoadChatHandler extends Handler {
		private ConversationFragment conversationFragment;

		public LoadChatHandler(ConversationFragment conversationFragment) {
			this.conversationFragment = conversationFragment;
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			ChatModel chatItem;
			int count;

			int what = msg.what;
			if (what == 1) { // init
				conversationFragment.listData.clear();
				@SuppressWarnings("unchecked")
				List<ChatModel> result = (List<ChatModel>) msg.obj;
				conversationFragment.listData.addAll(result);
				// Selection flags live on ChatModel objects, and a reload brings in new objects.
				// Flags kept in cashListData are copied back by matching chatid.
				if (conversationFragment.cashListData.size() > 0) {
					for (ChatModel model : conversationFragment.cashListData) {
						if (model.isChecked()) {
							for (ChatModel model1 : conversationFragment.listData) {
								if (model1.getChatid().equals(model.getChatid())) {
									model1.setChecked(true);
								}
							}
						}
					}
				}
			} else if (what == 2) {
				String chatid = msg.getData().getString("chatid");
				String content = msg.getData().getString("content");
				int chattime = msg.getData().getInt("chattime");
				int contenttype = msg.getData().getInt("contenttype");
				int groupTimespan = msg.getData().getInt("grouptimespan");

				boolean isExist = false;

				count = conversationFragment.listData.size();
				for (int i = 0; i < count; i++) {
					chatItem = conversationFragment.listData.get(i);
					if (chatItem.getChatid() != null && chatItem.getChatid().equals(chatid)) {
						chatItem.setChattime(chattime);
						chatItem.setContent(content);
						chatItem.setContenttype(contenttype);
						
						int unReadCount = conversationFragment.controller.getChatNewMessageCount(chatItem.getChatid());
						chatItem.setUnReadCount(unReadCount );//update the unread message
						
						if (groupTimespan != 0) {
							chatItem.setCreateTime(groupTimespan);
						}
						isExist = true;
						// 刷新时序
						if (i != 0) {
							if (chatItem.getIsTop() == 1) {
								conversationFragment.refresh();
							} else if (conversationFragment.listData.get(i - 1).getIsTop() == 0) {
								conversationFragment.refresh();
							}
						}
						break;
					}
				}
				if (!isExist) {
					chatItem = conversationFragment.controller.getChat(chatid);
					if (chatItem != null) {
						conversationFragment.listData.add(0, chatItem);
					} else {
						L.test("chat null " + chatid);
					}
				}

				// Move every pinned entry to the front while keeping their relative order. Each
				// pinned item moves from i to topIndex, which is never past i, so the items after
				// i keep their positions and the loop still sees each one once. Example: [A, B*,
				// C, D*] becomes [B*, A, C, D*] and then [B*, D*, A, C].
				int topIndex = 0;
				for (int i = 0; i < conversationFragment.listData.size(); i++) {
					chatItem = conversationFragment.listData.get(i);
					if (chatItem != null && chatItem.getIsTop() == 1) {
						conversationFragment.listData.remove(chatItem);
						conversationFragment.listData.add(topIndex, chatItem);
						topIndex++;
					}
				}

				//numbers of chat is limited within 100
				if (conversationFragment.listData.size() > 100) {
					for (int i = conversationFragment.listData.size() - 1; i > 99; i--) {
						conversationFragment.listData.remove(i);
					}
				}
			} else if (what == 3) {
				String chatid = msg.obj.toString();
				// Chat ids starting with "g" get no unread refresh here.
				if (!chatid.startsWith("g")) {
					count = conversationFragment.listData.size();
					for (int i = 0; i < count; i++) {
						chatItem = conversationFragment.listData.get(i);
						if (chatItem.getChatid().equals(chatid)) {
							if (chatid.equals("0000000000000000000")) {
								int unReadCount = conversationFragment.controller.getWXGroupNewsCount();
								chatItem.setUnReadCount(unReadCount);
							} else {
								int unReadCount = conversationFragment.controller.getChatNewMessageCount(chatItem.getChatid());
								chatItem.setUnReadCount(unReadCount);
							}
							break;
						}
					}
				}
			} else if (what == 4) {
				String chatid = msg.obj.toString();
				count = conversationFragment.listData.size();
				for (int i = 0; i < count; i++) {
					chatItem = conversationFragment.listData.get(i);
					if (chatItem.getChatid().equals(chatid)) {
						conversationFragment.controller.loadData(conversationFragment.searchParam);
						break;
					}
				}
			} else if (what == 5) {
				conversationFragment.listData.clear();
			} else if (what == 6) {

				String chatid = msg.getData().getString("chatid");
				String content = msg.getData().getString("content");
				int chattime = msg.getData().getInt("chattime");
				int contenttype = msg.getData().getInt("contenttype");
				String title = msg.getData().getString("title");

				if (!TextUtils.isEmpty(chatid)) {
					count = conversationFragment.listData.size();
					for (int i = 0; i < count; i++) {
						chatItem = conversationFragment.listData.get(i);
						if (chatid.equals(chatItem.getChatid())) {

							// A zero chattime means only the title changed, so the last message
							// shown stays as it is.
							if (chattime != 0) {
								chatItem.setChattime(chattime);
								chatItem.setContent(content);
								chatItem.setContenttype(contenttype);
							}

							chatItem.setSubject(title);
							break;
						}
					}
				}

			} else if (what == 7) {
				conversationFragment.controller.loadData(conversationFragment.searchParam);
			} else if (what == 8) {
				String chatid = msg.getData().getString("chatid");
				int top = msg.getData().getInt("top");
				count = conversationFragment.listData.size();
				for (int i = 0; i < count; i++) {
					chatItem = conversationFragment.listData.get(i);
					if (chatItem.getChatid().equals(chatid)) {
						chatItem.setIsTop(top);
						if (top == 1) {
							conversationFragment.listData.remove(chatItem);
							conversationFragment.listData.add(0, chatItem);
						} else {
							conversationFragment.listData.remove(chatItem);
							for (int j = 0; j < conversationFragment.listData.size(); j++) {
								if (conversationFragment.listData.get(j).getIsTop() == 0) {
									conversationFragment.listData.add(j, chatItem);
									break;
								}
							}
						}
						break;
					}
				}
			} else if (what == 9) {
				
				//get broadcast unread number
				int newCount = ChatDAO.getInstance().getNewBroadcastCount(ECloudApp.i().getLoginInfo().getUserid());

				ArrayList<Broadcast> broadcastList = new ArrayList<Broadcast>();
				
				//load local broadcast messages
				ChatDAO.getInstance().loadBroadcasts(ECloudApp.i().getLoginInfo().getUserid(), 1, 0, broadcastList);
				// Nothing happens when no broadcast is stored locally.
				if (broadcastList.size() == 0)
				{
					return;
				}
				
				Broadcast broadcast = broadcastList.get(0);
				boolean isExist = false;
				chatItem = null;
				int i;
				for (i = 0; i < conversationFragment.listData.size(); i++) {
					chatItem = conversationFragment.listData.get(i);

					if (chatItem.getChattype() != 8) {
						continue;
					}
										
					chatItem.setChattime(broadcast.SendTime);
					chatItem.setContent(broadcast.Title);
					chatItem.setChatid(broadcast.SendUser);
					chatItem.setUnReadCount(newCount);    ////update the unread message
					
					// All broadcasts share one chattype 8 row. The row is taken out here and
					// reinserted below, according to its new time.
					conversationFragment.listData.remove(chatItem);//alway remove this data because all the broadcast save in one chatModel
										
					isExist = true;
					break;
				}

				if (!isExist) {
					chatItem = new ChatModel();
					chatItem.setSubject(ECloudApp.i().getResources().getString(R.string.broadcast_lable));
					chatItem.setChattime(broadcast.SendTime);
					chatItem.setContent(broadcast.Title);
					chatItem.setContenttype(0);
					chatItem.setChattype(8);
					chatItem.setChatid(broadcast.SendUser);
					chatItem.setUnReadCount(newCount);
				}

				// Insert before the first unpinned entry that is older than the broadcast. If the
				// loop never breaks, i equals the size and the row is appended.
				for (i = 0; i < conversationFragment.listData.size(); i++) {
					if (conversationFragment.listData.get(i).getIsTop() == 0
							&& conversationFragment.listData.get(i).getChattime() < chatItem.getChattime())
					{
						conversationFragment.listData.add(i, chatItem);
						break;
					}
				}
				
				if (i == conversationFragment.listData.size()) {
					conversationFragment.listData.add(chatItem);
				}
			}

			List list = conversationFragment.listData;
			ConversationAdapter adapter = conversationFragment.contactListAdapter;
			conversationFragment.contactListAdapter.notifyDataSetChanged();
			if (what == 1) {
				Log.i("conversationFragment", "重新加载数据后发送状态拉取请求");
				conversationFragment.pullStatus(true, true);
			}
		}
	}

	private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null
					&& (intent.getAction().equals("com.wanda.ecloud.im.disconnect")
							|| intent.getAction().equals("com.wanda.ecloud.im.reconnect")
							|| intent.getAction().equals("com.wanda.ecloud.im.online")
							|| intent.getAction().equals("com.wanda.ecloud.im.connect")
							|| intent.getAction().equals("com.wanda.ecloud.im.upgrader"))) {
				// The tab may be created before the IM login has set the user: reload as that user.
				if (intent.getAction().equals("com.wanda.ecloud.im.connect")) {
					userid = app.getLoginInfo().getUserid();
					usercode = app.getLoginInfo().getUsercode();
					controller.initialize(userid, usercode);
					controller.loadData(searchParam);
				}
				contactListAdapter.notifyDataSetChanged();
				showNetWarn();
				
				// Only a disconnect also rechecks the overload and forbidden states.
				if (intent.getAction().equals("com.wanda.ecloud.im.disconnect"))
				{
					DBLog.writeLoseMesage("onReceive() 收到断开广播");
					showOverloadWarn();
				}
			}
		}
	};

	private void notifyLogin() {
		LinkManager.getLoginProxy().notifyLogin(getActivity());
	}

	public void login_app(View v) {
		reloginController.login();
	}

	@Override
	public void markAllRead() {
		// This only clears counts in memory and sets the app badge to 0. The stored messages are
		// not changed here.
		for(ChatModel chatModel : listData){
			chatModel.setUnReadCount(0);
		}		
		LinkManager.getExtraProxy().sendUnread(this.getActivity(), 0);
		contactListAdapter.notifyDataSetChanged();
	}

	static private class ChatChangeListener implements MessageContentObserver {
		private Handler handler;

		public ChatChangeListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onMessageChange(Uri uri) {
			String path = uri.getEncodedPath();
			if (!TextUtils.isEmpty(path)) {
				// Matching is by substring in this order. A path containing "read" is handled as a
				// read event even if it also contains another keyword.
				if (path.contains("read")) {
					// /1400996610673/read
					String chatid = uri.getLastPathSegment();

					Message message = handler.obtainMessage();
					message.what = 3;
					message.obj = chatid;
					handler.sendMessage(message);

				} else if (path.contains("delete")) {
					String chatid = uri.getLastPathSegment();
					Message message = handler.obtainMessage();
					message.what = 4;
					message.obj = chatid;
					handler.sendMessage(message);
				} else if (path.contains("clear")) {

					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);

				} else if (path.contains("broadcast")) {
					Message message = handler.obtainMessage();
					message.what = 9;
					handler.sendMessage(message);
				}
			}
		}
	}

	private static class ListenerChatRead extends ContentObserver {
		private Handler handler;

		public ListenerChatRead(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {

			String path = uri.getEncodedPath();
			if (!TextUtils.isEmpty(path)) {
				// Same dispatch as ChatChangeListener, used on API 16 and later.
				if (path.contains("read")) {
					// /1400996610673/read
					String chatid = uri.getLastPathSegment();

					Message message = handler.obtainMessage();
					message.what = 3;
					message.obj = chatid;
					handler.sendMessage(message);

				} else if (path.contains("delete")) {
					String chatid = uri.getLastPathSegment();
					Message message = handler.obtainMessage();
					message.what = 4;
					message.obj = chatid;
					handler.sendMessage(message);
				} else if (path.contains("clear")) {

					Message message = handler.obtainMessage();
					message.what = 5;
					handler.sendMessage(message);

				} else if (path.contains("broadcast")) {
					Message message = handler.obtainMessage();
					message.what = 9;
					handler.sendMessage(message);
				}
			}

		}

	}

	@Override
	public void onItemSelect(boolean isSelected, int position) {

		// The cache entry is updated only if this chat already has an entry in cashListData.
		if (listData.size() > 0) {
			listData.get(position).setChecked(isSelected);
			for (ChatModel model : cashListData) {
				if (model.getChatid().equals(listData.get(position).getChatid())) {
					model.setChecked(isSelected);
					break;
				}
			}
		}

	}

	public void selectAllChat() {
		if (listData.size() > 0) {
			for (ChatModel model : listData) {
				model.setChecked(true);
			}
			// The selection cache becomes a copy of the whole list, so flags survive the next
			// reload.
			cashListData.clear();
			cashListData.addAll(listData);
			contactListAdapter.notifyDataSetChanged();
		}

	}

	public void deleteFormChatList() {

		if (listData.size() > 0) {
			// Checked items are collected first and removed afterwards, so listData is not changed
			// while it is being iterated.
			List<ChatModel> tempListData = new ArrayList<ChatModel>();
			for (ChatModel model : listData) {
				if (model.isChecked()) {
					tempListData.add(model);
					controller.removeChat(model);
				}
			}

			listData.removeAll(tempListData);

			// Only the remaining chats stay in the selection cache.
			cashListData.clear();
			cashListData.addAll(listData);

			contactListAdapter.notifyDataSetChanged();
		}
	}

}
