/*
 * Shows the logged-in user's own profile, read from the local contact table by the current login's
 * user ID, and lets the user change the avatar or open an editor for one field at a time. Each
 * editable row starts MyPublishActivity under REQUEST_UPDATE_PROFILE, and an OK result makes
 * onActivityResult rerun initData so the screen rereads the saved row. Avatar changes go through
 * SelectPhotoDialog; pushMyIcon then uploads the chosen file as Base64, and updateAvatar stores
 * the returned image URLs. The quit row tears down the push alias, the IM session and the shared
 * navigation state before asking for a new login.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.model.response.MyIconResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;
import com.priderix.android.utility.Utils;
import com.ralnozo.ecloud.manager.IMManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MyMessageActivity extends BaseSwipeActivity{
	public final String TAG = MyMessageActivity.class.getSimpleName();
	/**
	 * onActivityResult uses these request codes to tell a photo-picker result from a field-editor
	 * result, so the two values must stay different.
	 */
	private final int REQUEST_SELECT_PHOTO = 100;
	private final int REQUEST_UPDATE_PROFILE = 123;
	private LinearLayout l_back;
	private ImageView myIcon;
	private TextView userName,person_id_mdm,job,dept,sex,tel,mobile,wechat,mail,sign,arrd,quit;
	private ImageView person_sex;
	private ContactDao dao;
	/**
	 * Row for the logged-in user, replaced on every initData call; the click listener hands its
	 * fields to the editor as current values, and updateAvatar reads its gender.
	 */
	private Contact entity;
	private RelativeLayout rl_btn_sex,rl_btn_tal,rl_btn_mobile,rl_btn_email,rl_btn_sign,rl_btn_addr, rl_btn_wechat;
	private Bitmap bitmap=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		isNeedLogin=false;
		dao = new ContactDao(this);
		TextView textView = (TextView) findViewById(R.id.head_tv_title);
		textView.setText(getString(R.string.contacts_title));
		// init must run first, because initData writes into the views that init looks up.
		init();
		initData();
	}
	private void init() {
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		myIcon = (ImageView) findViewById(R.id.per_icon);
		userName = (TextView) findViewById(R.id.per_name);
		person_id_mdm= (TextView) findViewById(R.id.person_id_mdm);
		
		person_sex = (ImageView) findViewById(R.id.contact_sex);
		sex = (TextView) findViewById(R.id.tv_sex);
		tel = (TextView) findViewById(R.id.tv_tel);
		mobile = (TextView) findViewById(R.id.tv_mobile);
		wechat = (TextView) findViewById(R.id.tv_wechat);
		mail = (TextView) findViewById(R.id.tv_email);
		job = (TextView) findViewById(R.id.per_job);
		dept = (TextView) findViewById(R.id.tv_dept);
		sign = (TextView) findViewById(R.id.tv_sign);
		arrd = (TextView) findViewById(R.id.tv_addr);
		quit=(TextView) findViewById(R.id.quit);
		
		rl_btn_sex = (RelativeLayout) findViewById(R.id.rl_btn_sex);
		rl_btn_tal = (RelativeLayout) findViewById(R.id.rl_btn_tel);
		rl_btn_mobile = (RelativeLayout) findViewById(R.id.rl_btn_mobile);
		rl_btn_wechat = (RelativeLayout) findViewById(R.id.rl_btn_wechat);
		rl_btn_email = (RelativeLayout) findViewById(R.id.rl_btn_email);
		rl_btn_sign = (RelativeLayout) findViewById(R.id.rl_btn_sign);
		rl_btn_addr = (RelativeLayout) findViewById(R.id.rl_btn_addr);
		
		l_back.setVisibility(View.VISIBLE);
		l_back.setOnClickListener(l);
		quit.setOnClickListener(l);
		rl_btn_sex.setOnClickListener(l);
		rl_btn_tal.setOnClickListener(l);
		rl_btn_mobile.setOnClickListener(l);
		rl_btn_wechat.setOnClickListener(l);
		rl_btn_email.setOnClickListener(l);
		rl_btn_sign.setOnClickListener(l);
		rl_btn_addr.setOnClickListener(l);
		myIcon.setOnClickListener(l);
	}
	private void initData() {
		// Expects a row to exist for the current user ID, since the avatar and gender reads below
		// use it directly.
		entity = dao.queryUserIdData(Constants.loginInfo.userID);
		// A blank or whitespace-only avatar path counts as no avatar and shows the default image.
		if (entity.avatar != null && !entity.avatar.trim().equals("")) {
			ImageUtils.loadPathIcon(TAG,entity.avatar ,myIcon,entity.gender);
		} else {
			myIcon.setImageResource(R.drawable.default_no_sex);
		}
		person_sex.setVisibility(View.VISIBLE);
		// Gender code 0 shows the male icon and label and 1 the female ones; any other code hides
		// the icon and leaves the gender text unchanged.
		if(entity.gender==0){
			person_sex.setImageResource(R.drawable.male);
			sex.setText("男");
		}else if(entity.gender==1){
			person_sex.setImageResource(R.drawable.female);
			sex.setText("女");
		}else{
			person_sex.setVisibility(View.INVISIBLE);
		}
		String name = Utils.jointName(entity.last_name, entity.first_name);
		userName.setText(name);
		person_id_mdm.setText(entity.person_id_mdm);
		// A null field is skipped rather than cleared, so its view keeps whatever text it already
		// showed, including a value from before a reload.
		if (entity.tel != null) {
			tel.setText(entity.tel);
		}
		if (entity.mobile != null) {
			mobile.setText(entity.mobile);
		}
		if (entity.wechat_num != null) {
			wechat.setText(entity.wechat_num);
		}
		if (entity.email != null) {
			mail.setText(entity.email);
		}
		if (entity.title != null) {
			job.setText(entity.title);
		}
		if (entity.dept_id != null) {
			setDeptList();
		}
		if (entity.sign != null) {
			sign.setText(entity.sign);
		}
		if (entity.addr != null) {
			arrd.setText(entity.addr);
		}
		// With the "pullHead" extra the cropping photo picker opens at once; because initData also
		// reruns after each profile edit, the picker opens again then while the extra is still on
		// the intent.
		if(getIntent().getBooleanExtra("pullHead", false)){
			Intent intent = new Intent();
			intent.setClass(this, SelectPhotoDialog.class);
			intent.putExtra("pullHead", true);
			intent.putExtra("isCrop", true);
			startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
	}
	
	private void setDeptList(){
		DeptDao mDeptDao=new DeptDao(this);
		String deptids[]=this.entity.dept_id.split(",");
		StringBuilder deptLists=new StringBuilder();
		int d_length=deptids.length;
		for(int i=0;i<d_length;i++){
			int deptID = Integer.parseInt(deptids[i].replace("@", ""));
			Dept currentDept = mDeptDao.getUserDept(deptID);
			// An ID with no stored department is dropped and produces no line.
			if(currentDept==null){
				continue;
			}
			StringBuilder deptList=new StringBuilder();
			deptList.append(currentDept.descript);
			int currentDeptID = currentDept.parent_id;
			boolean hasParent = true;
			// walk up the parent chain, prefixing each ancestor's name
			while(hasParent){
				currentDept = mDeptDao.getUserDept(currentDeptID);
				if (currentDept == null) {
					deptLists.append(deptList.toString());
					if(i<d_length-1){
						deptLists.append("\n");
					}
					hasParent = false;
				} else {
					currentDeptID = currentDept.parent_id;
					deptList.insert(0, currentDept.descript+"/");
				}
			}
		}
		dept.setText(deptLists.toString());
	}

	/**
	 * Uploads the picked image found at Constants.PHOT plus the given relative path. The file is
	 * read whole into memory, Base64-encoded and passed to MyProfileUpdateLogic.pushMyIcon. The
	 * anonymous subclass's callbacks close the wait dialog and then either show a failure prompt
	 * or pass the result to updateAvatar. The missing-file branch and each read-error branch close
	 * the wait dialog themselves, since no callback will follow.
	 */
	private void pushMyIcon(String path) {
		showWaitDialog("");
		File file = new File(Constants.PHOT + path);
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file); 
				byte[] data;
				try {
					data = new byte[in.available()];  
					in.read(data);  
				} finally {
					in.close();
				}
				// Base64.DEFAULT wraps the output with line breaks, and the server receives that
				// wrapped form.
				String imageString = Base64.encodeToString(data, Base64.DEFAULT);
				MyProfileUpdateLogic logic = new MyProfileUpdateLogic() {
					
					@Override
					public void pushMyIconByError(RequestBaseResult result) {
						dismissDialog();
						showConfirmDialog(getString(R.string.toast_operation_failed));
					}
					
					@Override
					public void pushMyIconBySuccess(MyIconResult result) {
						dismissDialog();
						updateAvatar(result);
					}
				}; 
				logic.pushMyIcon(imageString);
				
			} catch (FileNotFoundException e) {
				dismissDialog();
				e.printStackTrace();
			} catch (IOException e) {
				dismissDialog();
				e.printStackTrace();
			}
		} else {
			dismissDialog();
		}
	}
	
	/**
	 * Saves the server's small and big avatar URLs in the local contact table and reloads the
	 * header image from the small one. The RESULT_OK set here stays in place until the screen
	 * finishes, so the caller learns the avatar changed whichever way the user leaves.
	 */
	public void updateAvatar(MyIconResult result){
		setResult(RESULT_OK);
		ContactDao dao=new ContactDao(this);
		dao.updateAvatar(result.data.small, result.data.big);
		ImageUtils.loadPathIcon(TAG,result.data.small,myIcon,entity.gender);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				// The picker returns a list under "photo_path"; only its first entry is uploaded,
				// and a missing list is ignored.
				ArrayList<String> temp = new ArrayList<String>();
				temp = data.getStringArrayListExtra("photo_path");
				if(temp!=null){
					pushMyIcon(temp.get(0));
				}
			}
			break;
		case REQUEST_UPDATE_PROFILE:
			if (resultCode == RESULT_OK) {
				// Reloads from the database, because the editor saves its change there and returns
				// no data in the intent.
				initData();
			}
			break;
		}
	}
	
	/**
	 * Handles every clickable row, dispatching on the view ID. Each edit row passes the field's
	 * label as "title", its current value as "text" (gender as its numeric code in string form)
	 * and a Modify_* code that tells the editor which field and input rules to use.
	 */
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.head_bt_back:
				finish();
				break;
			case R.id.per_icon:
				intent.setClass(MyMessageActivity.this, SelectPhotoDialog.class);
				intent.putExtra("isCrop", true);
				startActivityForResult(intent, REQUEST_SELECT_PHOTO);
				break;
			case R.id.rl_btn_sex:
				intent.setClass(MyMessageActivity.this, MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_text_sex));
				intent.putExtra("text", entity.gender+"");
				intent.putExtra("Modify", MyPublishActivity.Modify_sex);
				startActivityForResult(intent, REQUEST_UPDATE_PROFILE);
				break;
			case R.id.rl_btn_tel:
				intent.setClass(MyMessageActivity.this, MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_text_tel));
				intent.putExtra("text", entity.tel);
				intent.putExtra("Modify", MyPublishActivity.Modify_tel);
				startActivityForResult(intent, REQUEST_UPDATE_PROFILE);
				break;
			case R.id.rl_btn_mobile:
				intent.setClass(MyMessageActivity.this, MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_mobile_default));
				intent.putExtra("text", entity.mobile);
				intent.putExtra("Modify", MyPublishActivity.Modify_mobile);
				startActivityForResult(intent, REQUEST_UPDATE_PROFILE);
				break;
			case R.id.rl_btn_wechat:
				intent.setClass(MyMessageActivity.this, MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_wechat_num));
				intent.putExtra("text", entity.wechat_num);
				intent.putExtra("Modify", MyPublishActivity.Modify_wechat);
				startActivityForResult(intent, REQUEST_UPDATE_PROFILE);
				break;
			case R.id.rl_btn_email:
				intent.setClass(MyMessageActivity.this, MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_email_default));
				intent.putExtra("text", entity.email);
				intent.putExtra("Modify", MyPublishActivity.Modify_email);
				startActivityForResult(intent, REQUEST_UPDATE_PROFILE);
				break;
			case R.id.rl_btn_sign:
				intent.setClass(MyMessageActivity.this, MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_per_sign));
				intent.putExtra("text", entity.sign);
				intent.putExtra("Modify", MyPublishActivity.Modify_sign);
				startActivityForResult(intent, REQUEST_UPDATE_PROFILE);
				break;
			case R.id.rl_btn_addr:
				intent.setClass(MyMessageActivity.this, MyPublishActivity.class);
				intent.putExtra("title", getString(R.string.contact_per_addr));
				intent.putExtra("text", entity.addr);
				intent.putExtra("Modify", MyPublishActivity.Modify_addr);
				startActivityForResult(intent, REQUEST_UPDATE_PROFILE);
				break;
			case R.id.quit:
				// Logout runs in this order: remove the push alias, end the IM session, run
				// userQuit, reset the shared department and scroll positions in GlobalPamas,
				// return result code 10 to the caller, then start the login flow.
				JPushInterface.deleteAlias(MyMessageActivity.this, 1);
				if (!GlobalPamas.COMPANY.equals("1")) {
				}
				// Any IM logout error is swallowed so that the remaining logout steps still run.
				try {
					IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
				} catch (Exception e) {
				}
				userQuit();//清除数据
				GlobalPamas.deptID = 0;
				GlobalPamas.changeId = 0;
				GlobalPamas.click_position = -1;
				GlobalPamas.scroll_right_position = 0;
				GlobalPamas.scroll_position = 0;
				setResult(10);
				relogin();
				break;
			default:
				break;
			}
		}
	};
}
