/*
 * Builds the "me" tab: it loads the logged-in user's contact row, shows name, login name, hotline
 * number and avatar, and sends taps on the menu rows to other screens through one shared listener.
 * The phone and camera actions first call checkPermission with a request code. The
 * PermissionEventGrantedEvent that arrives over EventBus carries that code back to onEventGranted,
 * which finishes the action. The wallet row checks a saved card flag and then a server password
 * check before the wallet opens. Results from the profile screen (request 12) either reload the
 * avatar or close the host activity.
 */
package com.priderix.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.Logic.RedPacketLogic;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.CaptureActivity;
import com.priderix.android.activity.MyAboutActivity;
import com.priderix.android.activity.MyFileActivity;
import com.priderix.android.activity.MyFeedbackActivity;
import com.priderix.android.activity.MyMessageActivity;
import com.priderix.android.activity.MySetActivity;
import com.priderix.android.activity.SecurityCenterActivity;
import com.priderix.android.activity.WalletActivity2;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentMe extends BaseFragment{

	public final String TAG="FragmentMe";
	View view;
	
	/**
	 * Created in onCreateView and used by init and onActivityResult to fetch the contact row for
	 * Constants.loginInfo.userID.
	 */
	private ContactDao dao;
	/**
	 * Stays null until init loads it; onHiddenChanged checks this before refreshing.
	 */
	private Contact entity;
	String path;

	
	private ImageView  myIcon; //我的头像
	private TextView myName,loginName,tv_money,it_tel; //name，登录名，余额，IT热线
	private RelativeLayout mPer,mScan,mWallet,mFile,mIT,mSC,mShare,mAbout,mSet,mFeedback;//我的，扫一扫，我的钱包，自只云，IT，安全中心，分享，关于，设置
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// No parent is passed, so the root is not attached here; the fragment manager adds the
		// returned view to the container.
		view=inflater.inflate(R.layout.fragment_me, null);
		// The DAO must exist before init(), which queries it at once.
		dao = new ContactDao(getActivity());
		init();

		// The guard skips a second register when the view is rebuilt for the same fragment
		// instance, since EventBus rejects registering a subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering in onDestroy rather than onDestroyView means permission events are still
		// delivered between view teardown and destruction.
		EventBus.getDefault().unregister(this);
	};
	
	private void init(){
		// initData reads this row's fields without a null check, so a row for the current user ID
		// must exist.
		entity = dao.queryUserIdData(Constants.loginInfo.userID);
		TextView  textView=(TextView) view.findViewById(R.id.head_tv_title);
		textView.setText(getString(R.string.me_title));
		LinearLayout back=(LinearLayout) view.findViewById(R.id.head_bt_back);
		back.setVisibility(View.GONE);
		myIcon = (ImageView)view.findViewById(R.id.my_icon);
		myName = (TextView)view.findViewById(R.id.my_name);
		loginName = (TextView)view.findViewById(R.id.my_loginName);
		tv_money = (TextView)view.findViewById(R.id.tv_money);
		it_tel = (TextView)view.findViewById(R.id.tv_it_tel);
		mPer = (RelativeLayout)view.findViewById(R.id.bt_my);
		mScan = (RelativeLayout)view.findViewById(R.id.bt_scan);
		mWallet = (RelativeLayout)view.findViewById(R.id.bt_wallet);
		mFile = (RelativeLayout)view.findViewById(R.id.bt_zx_file);
		mIT = (RelativeLayout)view.findViewById(R.id.bt_it);
		mSC = (RelativeLayout)view.findViewById(R.id.bt_sc);
		mShare = (RelativeLayout)view.findViewById(R.id.bt_share);
		mAbout = (RelativeLayout)view.findViewById(R.id.bt_about);
		mSet = (RelativeLayout)view.findViewById(R.id.bt_set);
		mFeedback = (RelativeLayout)view.findViewById(R.id.bt_feedback);

		initData();
	}

	/**
	 * Runs from init and again from onHiddenChanged each time the tab is shown, so it only sets
	 * texts and listeners that can be reapplied harmlessly.
	 */
	private void initData(){
		String name= Utils.jointName(entity.last_name,entity.first_name);
		myName.setText(name);
		// A null or empty avatar shows the default drawable; otherwise the path is loaded with the
		// gender passed along to loadPathIcon.
		if(!TextUtils.isEmpty(entity.avatar)){
			ImageUtils.loadPathIcon(TAG, entity.avatar, myIcon, entity.gender);
		}else
			iconDefault();
		loginName.setText(Constants.loginInfo.userName);
		it_tel.setText(Constants.hotline);
		mPer.setOnClickListener(l);
		mScan.setOnClickListener(l);
		mWallet.setOnClickListener(l);
		mFile.setOnClickListener(l);
		mIT.setOnClickListener(l);
		mSC.setOnClickListener(l);
		mShare.setOnClickListener(l);
		mAbout.setOnClickListener(l);
		mSet.setOnClickListener(l);
		mFeedback.setOnClickListener(l);
	}

	private void checkCard(){
		// The saved "RED_PACKET_IS_CARD" flag defaults to 0 when never saved, and 0 shows the
		// no-card dialog.
		if(getSaveIntData("RED_PACKET_IS_CARD", 0)==0){
			showConfirmDialog(getActivity().getString(R.string.red_packet_no_card));
		}
	}
	
	/**
	 * One listener serves every menu row and dispatches on the clicked view's ID; a row with no
	 * matching case falls to default and does nothing.
	 */
	View.OnClickListener l = new View.OnClickListener() {


		@Override
		public void onClick(View view) {
			// A tap that isDoubleClick reports as a repeat is dropped, so quick repeated taps
			// don't launch a screen twice.
			if (isDoubleClick()) {
				return;
			}
			switch (view.getId()) {
			case R.id.bt_my://我的
				Intent intent=new Intent(getActivity(),MyMessageActivity.class);
				// Request code 12 is matched in onActivityResult.
				startActivityForResult(intent, 12);
				break;
			case R.id.bt_scan://扫一扫
				toScan();
				break;
			case R.id.bt_wallet://我的钱包
				// Flag 0 shows the no-card dialog; any other value opens a wait dialog that
				// checkPWD's callbacks dismiss.
				if(getSaveIntData("RED_PACKET_IS_CARD", 0)==0){
					showConfirmDialog(getActivity().getString(R.string.red_packet_no_card));
				}else{
					showWaitDialog();
					checkPWD();
				}
				break;
			case R.id.bt_zx_file://自只云
				Intent openFile=new Intent(getActivity(),MyFileActivity.class);
				openFile.putExtra("type", 1);
				startActivity(openFile);
				break;
			case R.id.bt_sc://安全中心
				Intent sc=new Intent(getContext(), SecurityCenterActivity.class);
				startActivity(sc);
				break;
			case R.id.bt_about://关于
				Intent intent2 = new Intent(getActivity(), MyAboutActivity.class);
				startActivity(intent2);
				break;
			case R.id.bt_set://设置
				Intent setIntent=new Intent(getActivity(), MySetActivity.class);
				startActivity(setIntent);
				break;
			case R.id.bt_feedback://意见反馈
				startActivity(new Intent(getActivity(), MyFeedbackActivity.class));
				break;
			case R.id.bt_it:
				phoneCall();
				break;
			default:
				break;
			}
		}
	};

	/*************************************** 拨打热线 **************************************************/
	private void phoneCall(){
		// 100111 comes back in PermissionEventGrantedEvent.requestCode; onEventGranted then dials
		// Constants.hotline.
		checkPermission(this, "android.permission.CALL_PHONE", 100111);
	}
	private void toScan(){
		// 100152 comes back through onEventGranted, which opens CaptureActivity.
		checkPermission(this, "android.permission.CAMERA", 100152);
	}
	/*************************************** 检查密码是否有下载证书**************************************************/
	private void checkPWD(){
		// Both callbacks dismiss the wait dialog opened in onClick. In success, error 100032 leads
		// to pwdSetting with the server message, 100033 to the no-card dialog, and 0 to
		// WalletActivity2; any other code or a null result only closes the dialog.
		RedPacketLogic logic=new RedPacketLogic(getActivity()){
			@Override
			public void success(RequestBaseResult result) {
				dismissDialog();
				if (result != null) {
					Log.d(TAG, "result: " + result.error);
					if (result.error == 100032) {
						pwdSetting(getActivity(), result.msg);
					} else if (result.error == 100033) {
						showConfirmDialog(getActivity().getString(R.string.red_packet_no_card));
					} else if (result.error == 0) {
						Intent intent = new Intent(getActivity(), WalletActivity2.class);
						startActivity(intent);
					}
				}
			}
			@Override
			public void error(RequestBaseResult result) {
				dismissDialog();
				// Unlike success, this path reads result.msg without a null check.
				showConfirmDialog(result.msg);
			}
		};
		logic.checkPWD();
	}

	/*************************************** 返回权限，处理权限 **************************************************/
	@Subscribe
	public void onEventGranted(PermissionEventGrantedEvent event){
		// Every registered subscriber receives every permission event, so only the two codes this
		// fragment issued are acted on and all others are ignored.
		switch (event.requestCode){
			case 100111:
				phoneCall(Constants.hotline);
				break;
			case 100152:
				Intent openCameraIntent = new Intent(getActivity(),
						CaptureActivity.class);
				// onActivityResult only handles request code 12, so nothing CaptureActivity
				// returns under code 0 is processed here.
				startActivityForResult(openCameraIntent, 0);
				break;

		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A show/hide tab switch does not rebuild the view, so the display is refreshed here;
		// initData uses the entity already held and does not query it again.
		if(!hidden){
			if (entity!=null){
				initData();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==12){
			switch (resultCode){
				case Activity.RESULT_OK:
					// The row is queried again after the profile screen saves, but only the avatar
					// is reloaded; here loadPathIcon runs even when avatar is empty.
					entity=dao.queryUserIdData(Constants.loginInfo.userID);
					ImageUtils.loadPathIcon(TAG, entity.avatar, myIcon, entity.gender);
					break;
				// Result code 10 closes the host activity; the catch covers cases such as
				// getActivity() returning null after detach.
				case 10:
					try {
						getActivity().finish();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}

		}
	}

	private void iconDefault(){
		myIcon.setImageResource(R.drawable.default_no_sex);
	}

}
