/*
 * Edits one profile field of the logged-in user, chosen by the "Modify" extra, and saves it on the
 * server and then in the local contact row. initData sets up the screen for that field, showing
 * either the gender radio group or a text box with its own input type and length limit, and wires
 * up the save button. Saving sends the value to publish, which maps the field code to a server
 * key. On success the callback writes the value into the local row and finishes with RESULT_OK so
 * the caller reloads; on failure it shows an error and the screen stays open.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.model.response.RequestBaseResult;

public class MyPublishActivity extends BaseSwipeActivity{
	private RadioGroup radio_sex;
	private RadioButton boy, girl;
	private TextView et_restrict, et_long;
	private EditText et_publish;
	private String titleName, text;
	private RelativeLayout rl_et_publish;
	private String text_et;
	/**
	 * Length limit for the text box: 40 by default, replaced per field in initData, and shown
	 * after "/" for the sign and addr fields.
	 */
	private int restrict=40, userID;
	private ContactDao dao;
	private Contact entity;
	/**
	 * Field codes carried in the "Modify" extra; initData, publish and updatePf each switch on
	 * them, so adding a code needs a case in all three.
	 */
	public static final int Modify_sex = 1;
	public static final int Modify_tel = 2;
	public static final int Modify_mobile = 3;
	public static final int Modify_email = 4;
	public static final int Modify_sign = 5;
	public static final int Modify_addr = 6;
	public static final int Modify_wechat = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		isNeedLogin=false;
		init();
	}
	
	private void initData() {
		dao = new ContactDao(this);
		titleName = getIntent().getStringExtra("title");
		text = getIntent().getStringExtra("text");
		// A missing current value is treated as empty, so the length checks and equals calls below
		// cannot fail on null.
		if (text == null) {
			text = "";
		}
		setHeadTitle("修改"+titleName);
		setHeadBackBtn();
		setHeadRightText(getString(R.string.text_save));
		switch (getIntent().getIntExtra("Modify", 0)) {
		case Modify_sex:
			rl_et_publish.setVisibility(View.GONE);
			radio_sex.setVisibility(View.VISIBLE);
			// Only codes "0" and "1" preselect a button; for any other value text keeps the passed
			// code until the user picks a button.
			if (text.equals("0")) {
				boy.setChecked(true);
			}
			if (text.equals("1")) {
				girl.setChecked(true);
			}
			// The chosen gender is stored in text, which the save listener reads in place of the
			// text box for this field.
			radio_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.boy:
						text = "0";
						break;
					case R.id.girl:
						text = "1";
						break;
					}
				}
			});
			break;
		case Modify_tel:
			restrict=18;
			// Cuts a longer stored value down to the limit before it is shown; for example, a
			// 20-character phone number keeps its first 18 characters.
			if (text.length() >= 18) {
				text = text.substring(0, 18);
			}
			et_long.setVisibility(View.GONE);
			et_publish.setInputType(InputType.TYPE_CLASS_PHONE);
			et_publish.setFilters(new InputFilter[] { new InputFilter.LengthFilter(restrict) });
			break;
		case Modify_mobile:
			restrict=11;
			if (text.length() >= 11) {
				text = text.substring(0, 11);
			}
			et_long.setVisibility(View.GONE);
			et_publish.setInputType(InputType.TYPE_CLASS_PHONE);
			et_publish.setFilters(new InputFilter[] { new InputFilter.LengthFilter(restrict) });
			break;
		// Email and wechat get no length filter, and their character counter is hidden.
		case Modify_email:
			et_long.setVisibility(View.GONE);
			et_publish.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case Modify_sign:
			restrict=15;
			if (text.length() >= 15) {
				text = text.substring(0, 15);
			}
			et_restrict.setText("/"+restrict);
			et_publish.setFilters(new InputFilter[] { new InputFilter.LengthFilter(restrict) });
			break;
		case Modify_addr:
			restrict=40;
			if (text.length() >= 40) {
				text = text.substring(0, 40);
			}
			et_restrict.setText("/"+restrict);
			et_publish.setFilters(new InputFilter[] { new InputFilter.LengthFilter(restrict) });
			break;
		case Modify_wechat:
			et_long.setVisibility(View.GONE);
			et_publish.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		}
		// The watcher is attached before setText, so the counter also shows the length of the
		// preloaded value.
		et_publish.addTextChangedListener(mTextWatcher);
		// A blank value leaves the box empty and sets the counter to 0 by hand; otherwise the
		// cursor goes to the end of the preloaded text.
		if (text.trim().equals("")) {
			et_publish.setHint(text);
			et_long.setText("0");
		} else {
			et_publish.setText(text);
			et_publish.setSelection(text.length());
		}
		userID = LoginInfo.getCurrentUserID(this);
		// Loads a fresh copy of the user's row; updatePf changes one field of this copy and saves
		// the whole row.
		entity = dao.queryUserIdData(userID);
		tv_right.setOnClickListener(l);
	}
	
	private void init() {
		rl_et_publish = (RelativeLayout) findViewById(R.id.rl_et_publish);
		radio_sex = (RadioGroup) findViewById(R.id.radio_sex);
		boy = (RadioButton) findViewById(R.id.boy);
		girl = (RadioButton) findViewById(R.id.girl);
		et_long = (TextView) findViewById(R.id.et_long);
		et_restrict = (TextView) findViewById(R.id.et_restrict);
		et_publish = (EditText) findViewById(R.id.et_publish);
		initData();
	}
	
	/**
	 * Maps the field code to the server-side key name and sends the value through
	 * MyProfileUpdateLogic.updateProfile; an unknown code leaves the key empty.
	 */
	private void publish(final String vaule) {
		String key="";
		switch (getIntent().getIntExtra("Modify", 0)) {
		case Modify_sex:
			key="gender";
			break;
		case Modify_tel:
			key="tel";
			break;
		case Modify_mobile:
			key="mobile";
			break;
		case Modify_email:
			key="email";
			break;
		case Modify_sign:
			key="sign";
			break;
		case Modify_addr:
			key="addr";
			break;
		case Modify_wechat:
			key="wechat_num";
			break;
		}
		MyProfileUpdateLogic mProfileUpdateLogic = new MyProfileUpdateLogic(getApplicationContext()){

			@Override
			public void updatePf() {
				super.updatePf();
				Toast.makeText(getApplicationContext(), getString(R.string.toast_save_finish), Toast.LENGTH_SHORT).show();
				switch (getIntent().getIntExtra("Modify", 0)) {
				case Modify_sex:
					// The gender value is the numeric code taken from text, such as "0" or "1".
					entity.gender=Integer.parseInt(vaule);
					break;
				case Modify_tel:
					entity.tel=vaule;
					break;
				case Modify_mobile:
					entity.mobile=vaule;
					break;
				case Modify_email:
					entity.email=vaule;
					break;
				case Modify_sign:
					entity.sign=vaule;
					break;
				case Modify_addr:
					entity.addr=vaule;
					break;
				case Modify_wechat:
					entity.wechat_num=vaule;
					break;
				}
				dao.updateProfile(entity);
				Intent intent=new Intent();
				// RESULT_OK is what makes MyMessageActivity run initData again.
				setResult(RESULT_OK, intent);
				finish();
			}
			@Override
			public void updateUIByError(RequestBaseResult result) {//失败,请重试
				dealErrorMsg(getString(R.string.toast_save_failed), result, false);
			}
			
		};
		mProfileUpdateLogic.updateProfile(key, vaule); 
	}

	public void updateProfile() {
	}
	
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Gender is read from text and every other field from the box; a null or
			// whitespace-only value is sent as an empty string.
			if (getIntent().getIntExtra("Modify", 0)==Modify_sex) {
				text_et=text;
			}else {
				text_et = et_publish.getText().toString();
			}
			if (text_et == null || text_et.trim().equals("")) {
				text_et = "";
			}
			switch (v.getId()) {
			case R.id.head_tv_right:
				publish(text_et);
				break;
			}
		}
	};
	
	/**
	 * Keeps the counter equal to the current length of the box's text.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			et_long.setText(s.length() + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
