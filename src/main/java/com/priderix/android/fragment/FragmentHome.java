package com.priderix.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.Logic.DesktopLogic;
import com.priderix.android.Logic.HomeLogic;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.CaptureActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.adapter.HomeAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.event.RefreshHomeListEvent;
import com.priderix.android.model.HomeEntity;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.BadgeUtils;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.ADModuleView;
import com.priderix.android.view.NoticeModuleView;
import com.priderix.android.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentHome extends BaseFragment implements XListView.IXListViewListener {
	private String TAG = "FragmentHome";
	private View view;
	private ImageView head_bt_right;
	private ImageView head_bt_left;

	private TextView tv_title;
	public static boolean isShow = false;
	private BadgeUtils badge;

	private XListView lv_home;
	private HomeAdapter adapter;

	private static final int SAVE_MESSAGE_DIFF = 206;
	/**
	 * Static, so it is shared by every instance. It is replaced wholesale by setForm, refreshUI
	 * and getHome, and module entries are replaced by index as their data arrives.
	 */
	private static List<HomeModuleEntity> listHome = new ArrayList<HomeModuleEntity>();
	private final int GET_HOME = 205;
	/**
	 * Async callbacks post here, so counters, listHome updates and adapter calls run on the looper
	 * of the thread that built the fragment.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Each listHome entry posts GET_HOME once per pass, and the list is published only
			// when the count reaches the list size. For example, three modules plus the end marker
			// give four entries, so the fourth post saves, redraws and stops the refresh.
			case GET_HOME:
				resul_size++;
				if (resul_size == listHome.size()) {
					Gson gson = new Gson();
					String slist = gson.toJson(listHome);
					// This per-user cache key is read back by setForm and refreshUI.
					saveData("homeList" + Constants.loginInfo.userID, slist);
					adapter.setList(listHome, del_list);
					adapter.notifyDataSetChanged();
					String homeTime = getTime();
					lv_home.refreshSuccess();
					lv_home.setRefreshTime(homeTime);
					new FinishRefresh().execute();
					// Reset so the next pass counts from zero again.
					resul_size = 0;
					badge.setBadgeCount();
					dismissDialog();
				}
				break;
			case SAVE_MESSAGE_DIFF:
				getHomeList();
				break;
			case 301:
				messageDiff();
				break;
			case 302:
				// Failure path: the counter is cleared so a later pass does not start from a
				// partial count.
				resul_size = 0;
				lv_home.refreshFailed();
				new FinishRefresh().execute();
				break;
			case 2001:
				int p = getSaveIntData("reset_todo",0);
				if(p == 1){
					dismissDialog();
					saveData("reset_todo",0);
					resetTodo();
					getMessages(true);
				}else{
					String time = msg.obj.toString();
					if (!TextUtils.isEmpty(time)) {
						saveData("msg_push_time" + Constants.loginInfo.userID,time);
					}
				}
				break;
			// Code 2002 is the failure code given to saveMessage. A pending reset still forces a
			// full refresh; otherwise the pull header is marked as failed.
			case 2002:
				int i = getSaveIntData("reset_todo",0);
				if(i == 1){
					getMessages(true);
				}else{
					lv_home.refreshFailed();
					new FinishRefresh().execute();
				}
				break;
			default:
				break;

			}
			return true;
		}
	});
	/**
	 * Number of GET_HOME posts received in the current loading pass.
	 */
	private int resul_size = 0;
	/**
	 * Entries the adapter should hide. getHomeList and refreshUI clear it first, then fill it with
	 * hidden, empty, failed or unrecognised modules.
	 */
	List<HomeModuleEntity> del_list = new ArrayList<HomeModuleEntity>();
	/**
	 * True while no refresh runs. setForm sets it false because it starts one; FinishRefresh and
	 * refreshUI set it back.
	 */
	private boolean isAuto = true;

	/**
	 * Waits 100 ms on a background thread, then on the UI thread stops the list's refresh header
	 * and re-opens isAuto so another refresh may start.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lv_home.stopRefresh();
			isAuto = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		// Restores the user's saved desktop id list into Constants.commentDesk, or an empty list
		// when nothing is saved.
		String deskIDs = getSaveStringData("desktop" + Constants.loginInfo.userID, null);
		if (!TextUtils.isEmpty(deskIDs)) {
			Gson gson = new Gson();
			Constants.commentDesk = gson.fromJson(deskIDs, new TypeToken<List<String>>() {
			}.getType());
		} else {
			Constants.commentDesk = new ArrayList<>();
		}

		// initview must run first, because setForm attaches the adapter to lv_home and setListener
		// uses the header buttons that initview looks up.
		initview();
		setForm();
		setListener();
		// 注册事件的接受
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		// 初始化
		badge = new BadgeUtils(getActivity());
		return view;
	}

	private void initview() {
		LinearLayout ll_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
		ll_back.setVisibility(View.GONE);
		head_bt_right = (ImageView) view.findViewById(R.id.head_bt_right);
		head_bt_right.setVisibility(View.VISIBLE);
		head_bt_left = (ImageView) view.findViewById(R.id.head_bt_left);
		head_bt_left.setVisibility(View.VISIBLE);
		tv_title = (TextView) view.findViewById(R.id.head_tv_title);
		tv_title.setText(getString(R.string.home_title));
		lv_home = (XListView) view.findViewById(R.id.lv_home);
		// getTime also stores the current time, so the header shows the time elapsed since the
		// previous call.
		String homeTime = getTime();
		lv_home.setRefreshTime(homeTime);
		lv_home.setPullLoadEnable(false);
		lv_home.setPullRefreshEnable(true);
		lv_home.setXListViewListener(this);
	}

	/**
	 * 刷新待办
	 */
	private void refreshTodo() {
		showWaitDialog("");
		MessagesLogic logic = new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				try {
					new MessageOperateDao(getContext()).deleteToDoMessage();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				MessageUtil.saveMessage(getContext(), result, handler, 2001, 2002);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("", result, false);
				getMessages(true);
			}
		};
		logic.getToDoRefresh();
	}

	/**
	 * 重置待办
	 */
	private void resetTodo() {
		MyProfileUpdateLogic logic = new MyProfileUpdateLogic() ;
		logic.resetToDo();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued handler messages so none of them touch views after destroy.
		handler.removeCallbacksAndMessages(null);
		// 解除注册
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 待办是否重新拉取
	 */
	private void messageDiff() {
		int userID = Constants.loginInfo.userID;
		List<MessageModel> list_todo = new ArrayList<MessageModel>();
		// 取出待办消息
		ArrayList<MessageModel> list_message_todo = MessageUtil.getOAMessageDatas(getActivity(), 1, userID, 1, 15,
				false);
		if (list_message_todo.size() == 0) {
			getDiff("");
		} else {
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < list_message_todo.size(); i++) {
				// The last id is appended without a trailing comma.
				if (i == list_message_todo.size() - 1) {
					ids.append("" + list_message_todo.get(i).id);
				} else {
					ids.append(list_message_todo.get(i).id + ",");
				}
			}
			getDiff(ids.toString());
		}
	}

	/**
	 * 根据本地待办消息 ID 检查差异，结果保存后在主线程 handler 中接收；synchronized 使同一时间只处理一个 getDiff
	 */
	private synchronized void getDiff(String ids) {
		// Success and error both end in SAVE_MESSAGE_DIFF, so module loading still runs when the
		// diff request fails. Only a failure inside saveMessage routes to 2002 instead.
		MessagesLogic msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				MessageUtil.saveMessage(getActivity(), result, handler, SAVE_MESSAGE_DIFF,2002);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				handler.sendEmptyMessage(SAVE_MESSAGE_DIFF);
			}
		};
		msgLogic.diffDate(ids);
	}

	/**
	 * 获取首页内容
	 */
	private void getHomeList() {
		// Every branch below calls setUI exactly once per entry: directly, or in one of the
		// HomeLogic callbacks. That keeps the GET_HOME count equal to listHome.size() so the
		// handler can detect the end of the pass.
		del_list.clear();
		for (int i = 0; i < listHome.size(); i++) {
            final HomeModuleEntity entity = listHome.get(i);
			if (entity.is_hide == 1) {
				del_list.add(entity);
				setUI();
				continue;
			}
			switch (entity.type) {
			case 2:
				setUI();
				break;
			case 1:
				// 本地数据加载待办 其他的 以网络加载为主
                if(entity.native_mark.equals("todo")){
                	List<MessageModel> list_msg = new ArrayList<MessageModel>();
                	MessageOperateDao dao = new MessageOperateDao(getContext());
                	list_msg = dao.getOAMessage(1,Constants.loginInfo.userID,1,3,false);
					if(list_msg.size()>0){
                        Log.log(TAG,"\u5f85\u529e\u6d88\u606f"+"1");
                        HomeModuleEntity hm = entity;
                        hm.homeList.toDoModule.clear();
                        hm.homeList.toDoModule.addAll(list_msg);
                        listHome.set(i,hm);
					}else{
                        Log.log(TAG,"\u6d88\u9664\u5f85\u529e\u6d88\u606f"+"1");
                        del_list.add(entity);
					}
					setUI();
                    break;
                }
				// Copied to a final local so the async callback replaces the same slot it was
				// started for.
				final int finalI = i;
				HomeLogic logic = new HomeLogic(entity) {
					@Override
					public void updateUIBySucess(HomeModuleEntity hm, String result) {
						try {
							// The response JSON is parsed into the list that matches native_mark.
							// An empty list, an unknown mark or a parse exception hides the module
							// instead of showing stale data.
							if (hm.native_mark.equals("ad")) {
								hm.homeList.adModule = new Gson().fromJson(result,
										new TypeToken<List<ADModuleView.ADModule>>() {
										}.getType());
								if (hm.homeList.adModule.size() > 0) {
									listHome.set(finalI, hm);
								} else {
									del_list.add(hm);
								}
							} else if (hm.native_mark.equals("module")) {
								hm.homeList.ids = new Gson().fromJson(result, new TypeToken<List<String>>() {
								}.getType());
								if (hm.homeList.ids.size() > 0) {
									listHome.set(finalI, hm);
								} else {
									del_list.add(hm);
								}
							} else if (hm.native_mark.equals("news")) {
								hm.homeList.noticeModule = (List<NoticeModuleView.NoticeModule>) new Gson().fromJson(result,
										new TypeToken<List<NoticeModuleView.NoticeModule>>() {
										}.getType());
								if (hm.homeList.noticeModule.size() > 0) {
									listHome.set(finalI, hm);
								} else {
									del_list.add(hm);
								}
							}else{//没有校验的如果不是特殊模块
								del_list.add(hm);
							}

						} catch (Exception e) {
							del_list.add(hm);
							e.printStackTrace();
						}
						setUI();
					}

					@Override
					public void updateUIByError(RequestBaseResult result) {
						super.updateUIByError(result);
						dealErrorMsg("",result,false);
						// A failing module is hidden and still counts as finished, so the pass
						// completes with the other modules.
						del_list.add(entity);
						setUI();
					}
				};
                logic.getModule(entity.api_address);
				break;
			case 901:
				setUI();
				break;
			default:
				del_list.add(entity);
				setUI();
				break;
			}
		}

	}

	/**
	 * Counts one finished module for the current pass; see GET_HOME in the handler.
	 */
	public void setUI() {
		handler.sendEmptyMessage(GET_HOME);
	}

	/**
	 * 获取首页模块
	 */
	private void getHome() {
		// On success it replaces listHome with the server list plus a type-901 end marker, then
		// posts 301 to start the diff. A null result or an error posts 302.
		HomeLogic logic = new HomeLogic() {
			@Override
			public void updateUIHomeSucess(HomeEntity result) {
				super.updateUIHomeSucess(result);
				if (result == null) {
					Message msg = new Message();
					msg.what = 302;
					handler.sendMessage(msg);
				} else {
					listHome = result.data;
					// The end marker is counted and shown like any module, but getHomeList loads
					// nothing for it.
					HomeModuleEntity end = new HomeModuleEntity();
					end.type = 901;
					listHome.add(end);
					Message msg = new Message();
					msg.what = 301;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				super.updateUIByError(result);
				dealErrorMsg("", result, false);
				handler.sendEmptyMessage(302);
			}
		};
		logic.getHome();
	}

	/**
	 * 刷新所有数据
	 * 1.MessageRefresh
	 * 2.DeskTopRefresh
	 * 3.HomeRefresh
	 * 4.notifyFreshed
	 */
	private void getMessages(final boolean refresh) {
		// 获取信息
		MessagesLogic msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult result) {
				// 存入数据库
				MessageUtil.saveMessage(getActivity(), result, handler, 2001, 2002);
				if(!refresh){
					refreshUI();
				}
				getDeskTop(refresh);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				handler.sendEmptyMessage(2002);
				dealErrorMsg("", result, false);
			}
		};
		// Requests messages since the last push time saved by the 2001 handler, or
		// GlobalPamas.MESSAGE_TIME when none is saved for this user.
		String date = getSaveStringData("msg_push_time" + Constants.loginInfo.userID,
				GlobalPamas.MESSAGE_TIME);
		msgLogic.byDate(date);
	}

	/**
	 * 获取桌面常用角标
	 */
	private void getDeskTop(final boolean refresh) {
		// 获取工作平台
		DesktopLogic workPlatformLogic = new DesktopLogic() {
			@Override
			public void updateUIBySucess(String result) {
				getMarkNum(getContext());
			}

			@Override
			public void MarkNumDataSucess(boolean result) {
				// 首页刷新
				if(refresh){
					getHome();
				}else{
					// 改变全局标记
					GlobalPamas.is_Refresh = false;
					adapter.notifyDataSetChanged();
					badge.setBadgeCount();
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dealErrorMsg("", result, false);
				Message msg=new Message();
				msg.what=302;
				handler.sendMessage(msg);
			}
		};
		if(refresh){
			workPlatformLogic.workPlatform(getContext());
		}else{
			workPlatformLogic.getMarkNum(getContext());
		}
	}

	/**
	 * 刷新首页部分内容：重新加载待办，其他模块只校验缓存数据
	 */
	private void refreshUI(){
		// 根据配置 刷新相关模块
		del_list.clear();
		String slist = getSaveStringData("homeList" + Constants.loginInfo.userID, "");
		listHome = new Gson().fromJson(slist, new TypeToken<List<HomeModuleEntity>>() {
		}.getType());
		if (listHome == null) {
			listHome = new ArrayList<HomeModuleEntity>();
		}
		for (int i = 0; i < listHome.size(); i++) {
			final HomeModuleEntity entity = listHome.get(i);
			if (entity.is_hide == 1) {
				del_list.add(entity);
				continue;
			}
			switch (entity.type) {
				case 2:
					break;
				case 1:
					if(entity.native_mark.equals("todo")){
						//待办消息
						List<MessageModel> list_msg = new ArrayList<MessageModel>();
						MessageOperateDao dao = new MessageOperateDao(getContext());
						list_msg = dao.getOAMessage(1,Constants.loginInfo.userID,1,3,false);
						HomeModuleEntity hm = entity;
						hm.homeList.toDoModule.clear();
						if(list_msg.size()>0) {
							Log.log(TAG, "\u5f85\u529e\u6d88\u606f" + list_msg.size());
							hm.homeList.toDoModule.addAll(list_msg);
							listHome.set(i, hm);
						}else{
							listHome.set(i, hm);
							del_list.add(listHome.get(i));
							Log.log(TAG, "\u6d88\u9664\u5f85\u529e\u6d88\u606f\u6a21\u5757");
						}
						break;
					}
					if (entity.native_mark.equals("ad")) {
						if (entity.homeList.adModule.size() <= 0) {
							del_list.add(entity);
						}
					}else if (entity.native_mark.equals("module")) {
						if (entity.homeList.ids.size() <= 0) {
							del_list.add(entity);
						}
					}else if (entity.native_mark.equals("news")) {
						if (entity.homeList.noticeModule.size() <= 0) {
							del_list.add(entity);
						}
					}else{//没有校验的如果不是特殊模块
						del_list.add(entity);
					}
					break;
				case 901:
					break;
				default:
					del_list.add(entity);
					break;
			}
		}
		Gson gson = new Gson();
		String slist_save = gson.toJson(listHome);
		saveData("homeList" + Constants.loginInfo.userID, slist_save);
		adapter.setList(listHome, del_list);
		adapter.notifyDataSetChanged();
		badge.setBadgeCount();
		lv_home.refreshSuccess();
		isAuto = true;
		dismissDialog();
	}

	/**
	 * Returns Utils.dateDiff between the previously stored time and now, then stores now. On first
	 * use both values are the current minute.
	 */
	private String getTime() {
		String oldTime = getSaveStringData("home_push_time_diff" + Constants.loginInfo.userID,
				Utils.dateToString(new Date(), "yyyy-MM-dd HH:mm"));
		String newTime = Utils.dateToString(new Date(), "yyyy-MM-dd HH:mm");
		saveData("home_push_time_diff" + Constants.loginInfo.userID, newTime);
		return Utils.dateDiff(oldTime, newTime);
	}

	private void setForm() {
		// Shows cached content straight away, using the same filtering rules as refreshUI, before
		// any network call.
		String slist = getSaveStringData("homeList" + Constants.loginInfo.userID, "");
		listHome = new Gson().fromJson(slist, new TypeToken<List<HomeModuleEntity>>() {
		}.getType());
		if (listHome == null) {
			listHome = new ArrayList<HomeModuleEntity>();
		}
		for (int i = 0; i < listHome.size(); i++) {
			final HomeModuleEntity entity = listHome.get(i);
			if (entity.is_hide == 1) {
				del_list.add(entity);
				continue;
			}
			switch (entity.type) {
				case 2:
					break;
				case 1:
					if(entity.native_mark.equals("todo")){
						//待办消息
						List<MessageModel> list_msg = new ArrayList<MessageModel>();
						MessageOperateDao dao = new MessageOperateDao(getContext());
						list_msg = dao.getOAMessage(1,Constants.loginInfo.userID,1,3,false);
						HomeModuleEntity hm = entity;
						hm.homeList.toDoModule.clear();
						if(list_msg.size()>0){
							Log.log(TAG,"\u5f85\u529e\u6d88\u606f"+list_msg.size());
							hm.homeList.toDoModule.addAll(list_msg);
							listHome.set(i,hm);
						}else{
							listHome.set(i, hm);
							del_list.add(listHome.get(i));
							Log.log(TAG,"\u6d88\u9664\u5f85\u529e\u6d88\u606f\u6a21\u5757");
						}
						break;
					}

					if (entity.native_mark.equals("ad")) {
						if (entity.homeList.adModule.size() <= 0) {
							del_list.add(entity);
						}
					}else if (entity.native_mark.equals("module")) {
						if (entity.homeList.ids.size() <= 0) {
							del_list.add(entity);
						}
					}else if (entity.native_mark.equals("news")) {
						if (entity.homeList.noticeModule.size() <= 0) {
							del_list.add(entity);
						}
					}else{//没有校验的如果不是特殊模块
						del_list.add(entity);
					}
					break;
				case 901:
					break;
				default:
					del_list.add(entity);
					break;
			}
		}
		// Created only here; every later redraw reuses this adapter with a new list and del_list.
		adapter = new HomeAdapter(listHome, del_list, getActivity(), getChildFragmentManager());
		lv_home.setAdapter(adapter);
		// Blocks pull, resume and unhide refreshes until the refresh started just below completes.
		isAuto = false;
		// 是否需要即使重置待办
		int i = getSaveIntData("reset_todo",0);
		if(i ==1){
			refreshTodo();
		}else{
			getMessages(true);
		}
	}

	public void setListener() {
		head_bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check();
			}
		});

		head_bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The notification panel opens only when the host is MainActivity.
				if (getActivity() instanceof MainActivity) {
					MobclickAgent.onEvent(getActivity(), "home_msg_notification");
					MainActivity activity = (MainActivity) getActivity();
					activity.open();
				}
			}
		});
	}

	/**
	 * 检查授权
	 */
	private void check() {
		// Request code 100151 comes back as a PermissionEventGrantedEvent on EventBus and is
		// matched in onEventGranted.
		checkPermission(this,Manifest.permission.CAMERA, 100151);
	}

	@Subscribe
	public void onEventGranted(PermissionEventGrantedEvent event) {
	    // Only the camera request code opens the QR scanner; other codes are ignored.
	    switch (event.requestCode) {
	    case 100151:// 二维码
		MobclickAgent.onEvent(getActivity(), "home_qr_scan");
		Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(openCameraIntent, 0);
		break;
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		// While reset_todo is pending the resume refresh is skipped, because the reset path runs
		// its own refresh. Otherwise it runs a light, cache-based refresh if none is in progress.
		int i = getSaveIntData("reset_todo",0);
		if(i==0){
			if (isAuto) {
				adapter.notifyDataSetChanged();
				isAuto = false;
				getMessages(false);
			}
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		int i = getSaveIntData("reset_todo",0);
		if(i==0){
			if (!hidden) {
				isShow = true;
				adapter.notifyDataSetChanged();
				if (isAuto) {
					isAuto = false;
					getMessages(false);
				}
			} else
				isShow = false;
		}
	}

	@Override
	public synchronized void onRefresh() {
		// 下拉刷新
		if (isAuto) {
			isAuto = false;
			getMessages(true);
			GlobalPamas.quick_reset = true;
			GlobalPamas.is_Refresh = true;
		} else {
			lv_home.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// 上拉加载
	}

	@Subscribe
	public void onEventRefresh(RefreshHomeListEvent event) {
	    // An external refresh event forces a full reload without checking isAuto.
	    getMessages(true);
	}
}
