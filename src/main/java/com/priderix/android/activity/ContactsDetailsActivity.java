/*
 * Shows one contact's details, taken from a serialized Contact extra, and offers actions on it:
 * call, SMS, copy the WeChat id, save via AddContacts, toggle a server-side favourite and open the
 * department list. onCreate builds the views, then setData fills and masks them, then wires
 * listeners and registers on EventBus. Action buttons first request a runtime permission with a
 * request code. The grant comes back as an EventBus event, and onEventGranted uses that same code
 * to pick the action. Favourite changes go through ContactsCommonLogic callbacks and reach the
 * caller as the result code set on back.
 */
package com.priderix.android.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priderix.android.DBmodel.Common;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.Logic.ContactsCommonLogic;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.CommonDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.AddContacts;
import com.priderix.android.utility.BaseConstants;
import com.priderix.android.utility.BitmapCache;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.CopyUtil;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.OALogUtil;
import com.priderix.android.utility.Utils;
import com.ralnozo.ecloud.ec.activity.WaterMarkerUtil;
import com.ralnozo.ecloud.manager.IMManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactsDetailsActivity extends BaseSwipeActivity{
	public final String TAG = "ContactsDetailsActivity";
	private TextView contact_detailDept;
	private TextView contact_detailJob;
	private TextView contact_detai_sign;
	private TextView contact_detai_addr;
	private TextView contact_personalNumber;
	private TextView contact_wechat;
	private TextView contact_personaltel;
	private TextView contact_personalEmail;
	private TextView tv_title;
	private TextView person_id_mdm;
	private LinearLayout tv_back;
	private Button contact_send_note;
	private Button contact_send_call;
	private Button contact_copy_wechat;
	private Button contact_save_phone;
	private ImageView contact_perIcon;
	private ImageView contact_detailSex;
	private TextView contact_detailName;
	private ImageView contact_collect;
	private CommonDao mCommonDao;
	private DeptDao mDeptDao;
	private TextView file_presentation;
	private LinearLayout l_conract;
	private LinearLayout l_file;
	private LinearLayout ll_btn;

	private Contact contact;
	/**
	 * Favourite change flag: 0 untouched, 2 once an add is sent, 1 after a delete succeeds; only 1
	 * makes the back key set result 10.
	 */
	private int collect_contact = 0;

	/**
	 * Current user id as a string, used to key the stored favourites sync timestamp ("value" +
	 * id).
	 */
	private String currentUserID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_contact_details);
		mCommonDao = new CommonDao(this);
		mDeptDao = new DeptDao(this);
		// Order matters: setData reads the view fields that initview assigns, and setLinstener
		// attaches to one of them.
		initview();
		setData();
		setLinstener();
		// EventBus throws if the same subscriber registers twice, so registration is guarded;
		// onDestroy unregisters so permission events stop reaching a finished activity.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		isNeedLogin = false;
		WaterMarkerUtil.init(this, Constants.loginInfo.userName + "\n泰信      ", 4, 5);
		// Assigned after setData, so only the favourite callbacks, which run later, see it.
		currentUserID = "" + LoginInfo.getCurrentUserID(this);
	}

	private void initview() {
		// 标题
		tv_title = (TextView) findViewById(R.id.head_tv_title);
		tv_title.setText(getString(R.string.contacts_title));
		tv_title.setVisibility(View.VISIBLE);
		tv_back = (LinearLayout) findViewById(R.id.head_bt_back);
		tv_back.setVisibility(View.VISIBLE);
		// 内容
		l_conract = (LinearLayout) findViewById(R.id.l_contace);
		l_file = (LinearLayout) findViewById(R.id.l_file);
		ll_btn = (LinearLayout) findViewById(R.id.rl_btn);
		contact_collect = (ImageView) findViewById(R.id.contact_collect);// 收藏

		contact_send_note = (Button) findViewById(R.id.send_note);
		contact_send_call = (Button) findViewById(R.id.send_call);
		contact_copy_wechat = (Button) findViewById(R.id.copy_wechat);
		contact_save_phone = (Button) findViewById(R.id.linkman_personal_save_phone_button);

		contact_perIcon = (ImageView) findViewById(R.id.contact_icon);
		contact_detailSex = (ImageView) findViewById(R.id.contact_sex);
		contact_detailName = (TextView) findViewById(R.id.contact_name);
		contact_detailJob = (TextView) findViewById(R.id.tv_job_title);
		contact_detailDept = (TextView) findViewById(R.id.tv_dept);
		person_id_mdm = (TextView) findViewById(R.id.contact_id_mdm);
		contact_detai_sign = (TextView) findViewById(R.id.tv_sign);
		contact_detai_addr = (TextView) findViewById(R.id.tv_addr);
		contact_personalNumber = (TextView) findViewById(R.id.tv_mobile);
		contact_wechat = (TextView) findViewById(R.id.tv_wechat);
		contact_personaltel = (TextView) findViewById(R.id.tv_tel);
		contact_personalEmail = (TextView) findViewById(R.id.tv_email);
		file_presentation = (TextView) findViewById(R.id.tv_presentation);
	}

	@Override
	protected void onClick(int vId) {
		// With no contact extra, every click including back is ignored, because every branch reads
		// contact.
		if (contact == null) {
			return;
		}
		switch (vId) {
			// 返回
			case R.id.head_bt_back:
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case R.id.contact_icon:
				// The enlarged-avatar screen opens only when the avatar path is non-blank.
				if (contact.avatar != null && !contact.avatar.trim().equals("")) {
					Intent intent = new Intent(this, IconBGActivity.class);
					intent.putExtra("icon", contact);
					startActivity(intent);
					this.overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
				}
				break;
			case R.id.contact_collect:
				// Toggle: if the contact is already in the local favourites table, delete it by
				// its stored detail_common_id; otherwise build a new Common with
				// mCommonDao.data(contact, 0) and post it.
				Boolean b = mCommonDao.queryBool(contact.id);
				if (b) {
					Common mCommon = mCommonDao.getCommon(contact.id);
					deleteCommon(mCommon.detail_common_id, mCommon);
				} else {
					collect_contact = 2;
					Common common = mCommonDao.data(contact, 0);
					postAndUpdate(common);
				}
				break;
			case R.id.send_note:
				// Request codes 10010, 10011 and 10012 must match the cases in onEventGranted,
				// which performs the action once permission is granted.
				checkPermission(this, Manifest.permission.SEND_SMS, 10010);
				break;
			case R.id.send_call:
				checkPermission(this, Manifest.permission.CALL_PHONE, 10011);
				break;
			case R.id.copy_wechat:
				// Copies the displayed text; the copy button is only made visible when the real id
				// is shown, not asterisks.
				CopyUtil.setClipBoard(this, contact_wechat.getText().toString().trim());
				Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
				break;
			case R.id.contact_send_zxmessage_button:
				IMManager.getInstance().launchChat(this, contact.imkey);

				break;
			case R.id.linkman_personal_save_phone_button:
				//通讯录权限申请
				checkPermission(this, Manifest.permission.READ_CONTACTS, 10012);
				break;
			case R.id.contact_send_file_button:
				IMManager.getInstance().launchChat(this, contact.imkey);

				break;
			case R.id.tv_dept:
				intentDeptListView();
				break;
		}
	}

	/**
	 * 授权回调处理
	 *
	 * @param event
	 */
	@Subscribe
	public void onEventGranted(PermissionEventGrantedEvent event) {
		// contact.mobile is used as is; the SMS and call buttons are only visible for another
		// user's unmasked, non-empty mobile.
		switch (event.requestCode) {
			case 10010:
				gotoSMS(contact.mobile);
				break;
			case 10011:
				phoneCall(contact.mobile);
				break;
			case 10012:
				// The reminder text returned by queryContacts is shown in a dialog with no title.
				AddContacts mAddContacts = new AddContacts("ContactsDetailsActivity", this, contact);
				String reminder = mAddContacts.queryContacts();
				this.showConfirmDialog(null, reminder);
				break;
		}
	}

	private void intentDeptListView() {
		// Resets shared search and selection state in GlobalPamas and sets deptID before
		// MainActivity starts, then finishes this screen so back does not return here.
		GlobalPamas.is_search_on = false;
		GlobalPamas.changeId = 0;
		GlobalPamas.change_common  = 0;
		GlobalPamas.deptID  = contact.getDeptID();
		Intent mainIntent = new Intent(this,MainActivity.class);

		mainIntent.putExtra("detail2deptlist", "detail2deptlist");
		mainIntent.putExtra("deptID", contact.getDeptID());
		startActivity(mainIntent);
		finish();
		overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back always finishes and consumes the key; result 10 is only set after a successful
		// favourite removal, so the previous screen can react. Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (collect_contact == 1) {
				setResult(10);
			}

			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared bitmap cache and cancels image loads tagged
		// "ContactsDetailsActivity", the same tag setData passes to ImageUtils.loadPathIcon.
		BitmapCache instance = BitmapCache.getInstance();
		if (instance != null) {
			instance.release();
		}
		ImageDownloadLogic.cancelRequest("ContactsDetailsActivity");
		EventBus.getDefault().unregister(this);
	}

	public void setData(){
		// isLevel true means the viewer's authority is below the contact's job level, so personal
		// fields are masked for anyone but the contact themself.
		boolean isLevel = true;

		// The contact comes from the "asd" extra; if it is absent, every view keeps its layout
		// defaults.
		contact = (Contact) getIntent().getSerializableExtra("asd");

		if (contact != null) {
			// The Filetransfer entry is shown as a file panel with its addr text as the
			// description, and its collect icon is hidden.
			if ("Filetransfer".equals(contact.person_id_mdm)) {
				l_file.setVisibility(View.VISIBLE);
				l_conract.setVisibility(View.GONE);
				contact_collect.setVisibility(View.GONE);
				file_presentation.setText(contact.addr);
			}

			// The collect icon reflects the local favourites table.
			Boolean b = mCommonDao.queryBool(contact.id);
			if (b) {
				contact_collect.setImageResource(R.drawable.already_collect);
			} else {
				contact_collect.setImageResource(R.drawable.collect);
			}

			if (contact.avatar != null && !contact.avatar.trim().equals("")) {
				ImageUtils.loadPathIcon("ContactsDetailsActivity",contact.avatar, contact_perIcon, contact.gender);
			} else {
				contact_perIcon.setImageResource(R.drawable.default_no_sex);
			}

			// gender 0 shows male, 1 female; any other value hides the icon but keeps its space.
			if (contact.gender == 0) {
				contact_detailSex.setImageResource(R.drawable.male);
			} else if (contact.gender == 1) {
				contact_detailSex.setImageResource(R.drawable.female);
			} else {
				contact_detailSex.setVisibility(View.INVISIBLE);
			}

			String name = Utils.jointName(contact.last_name,
					contact.first_name);
			// Any literal "null" text in the joined name is stripped.
			contact_detailName.setText(name.replace("null", ""));

			if (!TextUtils.isEmpty(contact.title)) {
				contact_detailJob.setText(contact.title);
			}
			if (!TextUtils.isEmpty(contact.person_id_mdm)) {
				person_id_mdm.setText(contact.person_id_mdm);
			}

			if (!TextUtils.isEmpty(contact.dept_id)) {
				setDeptList();
			}


			if (!TextUtils.isEmpty(contact.sign)) {
				contact_detai_sign.setText(contact.sign);
			}
			if (!TextUtils.isEmpty(contact.addr)) {
				contact_detai_addr.setText(contact.addr);
			}

			// Example: with a stored level_auth of 3 for this user, a contact with job_level 5
			// keeps isLevel true and is masked, while job_level 3 or less clears it. With nothing
			// stored the limit is 0.
			if (contact.job_level <= getSaveIntData("level_auth" + BaseConstants.loginInfo.userID, 0) ) {
				isLevel = false;
			}
			boolean isMe = false;
			// Compares the logged-in user id with contact.id; the same comparison later hides the
			// action row.
			if (Constants.loginInfo.userID == contact.id) {
				isMe = true;
			}

			// Save-to-phone is hidden when there is no number at all or when isLevel is true, even
			// on one's own card.
			if ((TextUtils.isEmpty(contact.tel) && TextUtils.isEmpty(contact.mobile))||isLevel ) {
				contact_save_phone.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(contact.tel)) {
				if (!isMe && isLevel) {
					contact_personaltel.setText("***********");
				}else {
					contact_personaltel.setText(contact.tel);
				}
			}

			// An empty mobile hides the number and both the SMS and call buttons.
			if (!TextUtils.isEmpty(contact.mobile)) {
				if (isLevel && !isMe) {
					contact_personalNumber.setText("***********");
					contact_send_note.setVisibility(View.INVISIBLE);
					contact_send_call.setVisibility(View.INVISIBLE);
				}else {
					contact_personalNumber.setText(contact.mobile);
					contact_send_note.setVisibility(View.VISIBLE);
					contact_send_call.setVisibility(View.VISIBLE);
				}
			} else {
				contact_personalNumber.setVisibility(View.INVISIBLE);
				contact_send_note.setVisibility(View.INVISIBLE);
				contact_send_call.setVisibility(View.INVISIBLE);
			}

			// Own card shows the id without the copy button; others see it with copy only if
			// unmasked and is_show_wechat is non-zero, otherwise asterisks. Empty or
			// whitespace-only ids hide the field.
			if (!TextUtils.isEmpty(contact.wechat_num)) {
				if(!TextUtils.isEmpty(contact.wechat_num.trim())){
					if (isMe) {
						contact_wechat.setText(contact.wechat_num);
						contact_copy_wechat.setVisibility(View.INVISIBLE);
					} else if (!isLevel && contact.is_show_wechat != 0) {
						contact_wechat.setText(contact.wechat_num);
						contact_copy_wechat.setVisibility(View.VISIBLE);
					} else {
						contact_wechat.setText("***********");
						contact_copy_wechat.setVisibility(View.INVISIBLE);
					}
				}else{
					contact_wechat.setVisibility(View.INVISIBLE);
					contact_copy_wechat.setVisibility(View.INVISIBLE);
				}
			} else {
				contact_wechat.setVisibility(View.INVISIBLE);
				contact_copy_wechat.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(contact.email)) {
				if (isLevel && !isMe) {
					contact_personalEmail.setText("***********");
				} else {
					contact_personalEmail.setText(contact.email);
				}
			}
			// Own card hides the action row, collect icon and call/note buttons; any other card
			// reports the view through postViewPerson and logs it.
			if (Constants.loginInfo.userID == contact.id) {
				ll_btn.setVisibility(View.GONE);
				contact_collect.setVisibility(View.GONE);
				contact_send_call.setVisibility(View.GONE);
				contact_send_note.setVisibility(View.GONE);
			} else {
				MyProfileUpdateLogic newContactByIdLogic = new MyProfileUpdateLogic();
				newContactByIdLogic.postViewPerson(contact.id);
				OALogUtil.w("ContactsDetailsActivity", "打开通讯录> " + contact.person_id_mdm + " > id=" + contact.id);
				ll_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	//部门id列表
	private void setDeptList() {
		// dept_id is a comma-separated list of ids that may be wrapped in '@', such as
		// "@12@,@30@"; a segment that is not an integer after removing '@' throws
		// NumberFormatException.
		String[] deptids = contact.dept_id.split(",");

		String deptID;
		Dept currentDept;
		StringBuilder deptList;
		StringBuilder deptLists = new StringBuilder();
		boolean hasParent;
		int currentDeptID;
		int d_length = deptids.length;
		for (int i = 0; i < d_length; i++) {

			deptID = Integer.parseInt(deptids[i].replace("@", "")) + "";

			currentDept = mDeptDao.getUserDept(Integer.parseInt(deptID));
			// Ids with no local Dept are skipped entirely.
			if (currentDept != null) {
				deptList = new StringBuilder();
				deptList.append(currentDept.descript);

				currentDeptID = currentDept.parent_id;
				hasParent = true;

				// 逐级向上拼接父部门名称
				while (hasParent) {
					currentDept = mDeptDao.getUserDept(currentDeptID);
					// The walk stops at the first parent_id with no local Dept: dept 12 "Sales"
					// with parent 5 "East", whose parent is missing, yields "East/Sales". Paths
					// are joined by newlines, with none added after the last index.
					if (currentDept == null) {
						deptLists.append(deptList.toString());

						if (i < d_length - 1) {
							deptLists.append("\n");
						}

						hasParent = false;
						// hasParent is now false, so continue ends the while loop.
						continue;
					}
					currentDeptID = currentDept.parent_id;
					deptList.insert(0, currentDept.descript + "/");
				}
			}
		}
		contact_detailDept.setText(deptLists.toString());
	}


	@RequiresApi(api = 3)
	private void showPopUp(View v, final TextView msgView) {
		// Shows a copy popup above the long-pressed view: its left edge at the view's screen x,
		// its top at the view's screen y minus the view's height minus 100 pixels. The copy button
		// dismisses it and copies msgView's trimmed text.
		final View layout = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		final PopupWindow popupWindow = new PopupWindow(layout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable lets outside touches dismiss the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int xy[] = new int[2];
		v.getLocationOnScreen(xy);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xy[0],
				xy[1] - v.getHeight() - 100);
		Log.log(TAG, "popupWindow高度" + v.getHeight());
		Button btnCopy = (Button) layout.findViewById(R.id.popup_copy_button);
		btnCopy.setVisibility(View.VISIBLE);
		btnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				CopyUtil.setClipBoard(ContactsDetailsActivity.this,
						msgView.getText().toString().trim());
			}
		});

	}

	public void setLinstener() {
		contact_personalEmail
				.setOnLongClickListener(new OnLongClickListener() {

					@RequiresApi(api = 3)
					@Override
					public boolean onLongClick(View arg0) {
						showPopUp(arg0, contact_personalEmail);
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});
	}


	/**
	 * Posts a new favourite, then on success requests favourite updates since the timestamp stored
	 * under "value" + currentUserID, using a fixed default when none is stored. Only when that
	 * update succeeds is the new timestamp saved and the icon switched. Either failure shows the
	 * add-error dialog and leaves the icon unchanged.
	 */
	public void postAndUpdate(Common common) {
		ContactsCommonLogic cLogic = new ContactsCommonLogic(this) {
			@Override
			public void requestPostError(RequestBaseResult result) {
				super.requestPostError(result);
				showConfirmDialog(null, getString(R.string.contact_add_error));
			}

			@Override
			public void requestPostOk(Common entity) {
				super.requestPostOk(entity);
				String date = getSaveStringData("value" + currentUserID,
						"20150129181818");
				getUpdateCommon(date);
			}

			@Override
			public void requestUpdateOk(String date) {
				super.requestUpdateOk(date);
				saveData("value" + currentUserID, date);
				contact_collect.setImageResource(R.drawable.already_collect);
				showConfirmDialog(null, getString(R.string.contact_add_ok));
			}

			@Override
			public void requestUpdateError(RequestBaseResult result) {
				super.requestUpdateError(result);
				showConfirmDialog(null, getString(R.string.contact_add_error));
			}
		};
		cLogic.postCommon(common);
	}

	/**
	 * Deletes the favourite on the server by id; only on success is the local row removed, the
	 * icon reset and collect_contact set to 1, so back reports result 10.
	 */
	public void deleteCommon(final int id, Common common) {
		ContactsCommonLogic cLogic = new ContactsCommonLogic(this) {
			@Override
			public void requestDeleteError(RequestBaseResult result) {
				super.requestDeleteError(result);
				showConfirmDialog(null, getString(R.string.contact_dlt_error));
			}

			@Override
			public void requestDeleteOk() {
				super.requestDeleteOk();
				collect_contact = 1;
				mCommonDao.delete(id);
				contact_collect.setImageResource(R.drawable.collect);
				showConfirmDialog(null, getString(R.string.contact_dlt_ok));
			}
		};
		cLogic.deleteCommon(id, common);
	}

	private void addContacts() {
		Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri
				.parse("content://com.android.contacts"), "contacts"));
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra("name", contact.all_name);
		it.putExtra("company", contact.title);
		it.putExtra("email", contact.email);
		it.putExtra("phone",
				contact.tel);
		startActivity(it);
	}

}
