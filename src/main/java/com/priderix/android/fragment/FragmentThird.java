/*
 * Shows a contacts screen whose body, R.id.contact_frame, is filled with one child fragment at a
 * time: FragmentAll (with or without a department id), FragmentCommon, or FragmentContactSearch in
 * history or result mode. Which child appears on creation and after a search is cancelled is
 * decided by static flags in GlobalPamas (is_search_on, changeId, change_common, deptID,
 * addressBook), which the tab listener and the search methods write. onCreateView reads the
 * arguments and builds the history DAO, then calls initView, initDate and setLinstener in that
 * order. initView must come first because it assigns mChildFragmentManager and the views the later
 * two use. Each submitted search keyword is recorded per user with a timestamp through
 * ContactHistoryDao.
 */
package com.priderix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.ContactHistory;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactHistoryDao;
import com.priderix.android.dbDao.DesktopDao;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.ralnozo.ecloud.ec.activity.WaterMarkerUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class FragmentThird extends BaseFragment
{
	private final String TAG = "FragmentThird";

	// Mode codes passed to FragmentContactSearch.newInstance. search() uses HISTORY with a null
	// keyword; searchfromAll() uses RESULT with the typed keyword.
	public static final int CASE_SEARCH_HISTORY = 1;
	public static final int CASE_SEARCH_RESULT = 2;

	// Stays null until initView assigns getChildFragmentManager(); the first branch of initDate
	// checks for that null.
	private FragmentManager mChildFragmentManager;// fragment管理器

	private View view;
	// 判断是否传递了部门的dept
	private Dept deptsEntity; // 定义传递过来的Dept;
	private ContactHistoryDao mHistoryDao;// 收索记录历史

	// 取传递过来的type
	private String passType="";
	private LinearLayout ll_contact_back;
	private int deptID;
	private TextView tv_title;

	private LinearLayout ll_oa_contact;

	private String keyword;

	private RadioGroup contact_radioGroup;

	private LinearLayout contact_ll_search_hint;
	
	private RadioButton contact_radiobtn_all;// 通讯录按钮
	private RadioButton contact_radiobuttton_common;// 常用联系人按钮
	private EditText editText;
	private RelativeLayout contact_title;
	private Button contact_delete_button;
	private Button contact_cancel_button;
	private FragmentContactSearch searchResult;
	// Defaults to 0. The common tab sets it to GlobalPamas.deptID, and the all tab then opens
	// FragmentAll.newInstance(index) unless it is -1.
	private int index;
	private LinearLayout bt_back;

	// passType goes into the argument bundle so it is available in onCreateView, which reads it
	// back under the same "passType" key.
	public static FragmentThird newInstance(String passType)
	{
		Bundle args = new Bundle();
		FragmentThird fragment = new FragmentThird();
		args.putString("passType", passType);
		fragment.setArguments(args);
		return fragment;
	}

	// Can be called after the view exists. initDate only uses the new department when no search is
	// active and the child manager is already set.
	public void onPassValues(Dept linkmanDeptsEntity)
	{
		this.deptsEntity = linkmanDeptsEntity;
		// 实时调用
		initDate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_third, null);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			passType = bundle.getString("passType");
		}
		mHistoryDao = new ContactHistoryDao(getActivity());
		FrameLayout fl = (FrameLayout) view.findViewById(R.id.contact_water);

		// Must run before initDate. Every branch there uses mChildFragmentManager or radio views
		// that this call looks up.
		initView();

		initDate();
		setLinstener();
		WaterMarkerUtil.init(fl,Constants.loginInfo.userName+"\n泰信      ",4,5);
		return view;
	}

	private void initDate()
	{
		// Branches are tested top to bottom and the first match wins. Example: deptsEntity null,
		// deptID 0, changeId 1, is_search_on false skips the four deptID branches and shows
		// FragmentCommon through the fifth. Anything unmatched falls to initMeDept.
		if (deptsEntity != null && !GlobalPamas.is_search_on && mChildFragmentManager != null)
		{
			// 通过部门详情传递过来的值实时刷新页面
			/**** 添加到栈和存储退回页面 ******/
			mChildFragmentManager.beginTransaction().addToBackStack(null);
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptsEntity.id)).commit();

		} else if (deptID != 0 && GlobalPamas.changeId != 1 && !GlobalPamas.is_search_on)
		{
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptID)).commit();
		} else if (deptID != 0 && GlobalPamas.change_common == 1 && !GlobalPamas.is_search_on)
		{
			contact_radiobuttton_common.setChecked(true);
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
		} else if (deptID != 0&&GlobalPamas.is_search_on)
		{// 仍处于搜索状态，重新显示搜索页面
			search();
		} else if (GlobalPamas.changeId == 1 && !GlobalPamas.is_search_on)
		{
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
			// check() fires the radio group listener below. That listener sets changeId and
			// change_common to 1, copies GlobalPamas.deptID into index and commits another
			// FragmentCommon replace.
			contact_radioGroup.check(R.id.linkman_radiobuttton_common);
		} else
		{
			initMeDept();
		}
	}

	/** 显示自己部门信息 **/
	public void initMeDept()
	{

		mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();

	}

	private void initView()
	{
		contact_ll_search_hint = (LinearLayout) view.findViewById(R.id.contact_ll_search_hint);
		tv_title = (TextView) view.findViewById(R.id.id_tv_title);

		// 获取通讯录、常用、搜索控件
		contact_radioGroup = (RadioGroup) view.findViewById(R.id.linkman_radioGroup);
		contact_radiobtn_all = (RadioButton) view.findViewById(R.id.linkman_radiobtn_all);// OA通讯录
		contact_radiobuttton_common = (RadioButton) view.findViewById(R.id.linkman_radiobuttton_common);// 常用
		editText = (EditText) view.findViewById(R.id.linkman_history_track_record_auto);			
		contact_title = (RelativeLayout) view.findViewById(R.id.linkman_title);
		contact_delete_button = (Button) view.findViewById(R.id.linkman_history_track_record_quxiaoshuru_button);
		contact_cancel_button = (Button) view.findViewById(R.id.linkman_history_track_record_quexiao_button);
		ll_oa_contact = (LinearLayout) view.findViewById(R.id.ll_oa_contact);
		ll_contact_back = (LinearLayout) view.findViewById(R.id.ll_contact_back);

		mChildFragmentManager = getChildFragmentManager();

		new DesktopDao(getActivity());
		// addressBook为“pass_addressbook”时显示选择联系人的标题栏
		if (GlobalPamas.addressBook.equals("pass_addressbook"))
		{
			ll_oa_contact.setVisibility(View.VISIBLE);
			contact_title.setVisibility(View.GONE);
			ll_contact_back.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Leaving the picker: for "im" the selection globals are reset. Otherwise,
					// when GlobalPamas.oa is "oa", result code 222 is set before the activity
					// finishes.
					if (passType.equals("im"))
					{
						clearChooseContactData();
					}else{
						if(GlobalPamas.oa.equals("oa")){
							getActivity().setResult(222);
						}						
					}				
					getActivity().finish();
				}
			});
		} else
		{			
			contact_title.setVisibility(View.VISIBLE);
			ll_oa_contact.setVisibility(View.GONE);
		}
		contact_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The flags written here are what initDate and cancelSearch read to bring back the
				// matching tab. changeId and change_common are both 0 for the all tab and both 1
				// for the common tab.
				switch (checkedId)
				{
				case R.id.linkman_radiobtn_all:
					/********* 改变加载更多存储的是否是联系人 ************/
					GlobalPamas.changeId = 0;
					GlobalPamas.change_common = 0;

					contact_radiobtn_all.setChecked(true);
					/**** 添加到栈和存储退回页面 ******/
					mChildFragmentManager.beginTransaction().addToBackStack(null);
					if (index != -1)
					{
						mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(index)).commit();
					} else
					{
						mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, new FragmentAll()).commit();
					}

					break;
				case R.id.linkman_radiobuttton_common:
					/********* 改变加载更多存储的是否是常用联系人 ************/
					GlobalPamas.changeId = 1;

					GlobalPamas.change_common = 1;

					contact_radiobuttton_common.setChecked(true);
					/**** 添加到栈和存储退回页面 ******/
					mChildFragmentManager.beginTransaction().addToBackStack(null);
					// This local shadows the deptID field, so the field itself is not changed
					// here.
					int deptID = GlobalPamas.deptID;
					/****** 记录deptID，收索管用的 *****/
					index = deptID;
					mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();

					break;
				default:
					break;
				}
			}
		});
	}

	// Ends a contact-picking session. The flag goes false, and addressBook becomes "" so the next
	// initView takes the normal-title path. The three selection lists become new empty ArrayLists,
	// not null.
	private void clearChooseContactData()
	{
		GlobalPamas.AB_IS_SLT_USER = false;
		GlobalPamas.addressBook = "";
		GlobalPamas.names = null;
		GlobalPamas.ids = null;
		GlobalPamas.userNames = null;
		
		GlobalPamas.names = new ArrayList<>();
		GlobalPamas.userNames = new ArrayList<>();
		GlobalPamas.ids = new ArrayList<>();
	}

	// 集中监听
	public void setLinstener()
	{
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returns true only for the actions handled below, so other editor actions keep
				// their default behaviour.
				boolean result = false;

				switch (actionId)
				{
				// 查询联系人
				case EditorInfo.IME_ACTION_SEARCH:
				// IME_ACTION_UNSPECIFIED has the value 0, which is also what the editor reports
				// for Enter when no action is set, so both paths search and hide the keyboard.
				case EditorInfo.IME_ACTION_UNSPECIFIED:
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive())
					{// 收起软键盘
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// 获取输入域中的文本内容
					keyword = editText.getText().toString().trim();
					// 显示搜索后的内容
					// 更新相应的fragment
					searchfromAll(keyword);
					result = true;
					break;
				// DONE runs the same search but leaves the soft keyboard as it is.
				case EditorInfo.IME_ACTION_DONE:
					keyword = editText.getText().toString().trim();
					searchfromAll(keyword);
					result = true;
					break;
				}

				return result;
			}
		});

		// 监听touch事件
		editText.setOnTouchListener(new View.OnTouchListener()
		{

			// Runs for every touch event, including down, move and up, so each one rebuilds the
			// history fragment. Returning false lets the EditText still handle focus and cursor
			// placement.
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				// 设置点击搜索后的状态
				GlobalPamas.is_search_on = true;
				search();
				return false;
			}

		});

		// 监听文本内容的变化
		editText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				// 有内容时显示清空按钮
				if (!editText.getText().toString().trim().equals(""))
				{
					contact_delete_button.setVisibility(View.VISIBLE);
					
				} else
				{
					contact_delete_button.setVisibility(View.GONE);
				}
			}
		});

		// 监听删除按钮点击
		contact_delete_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 搜索框置为空
				editText.setText("");
			}
		});

		// 监听取消搜索按钮点击
		contact_cancel_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				cancelSearch();
			}
		});

	}

	// Both "" and the literal text "null" are rejected and only logged. A known keyword only gets
	// its stored time updated. Example: "li" already in this user's history keeps its count; a new
	// "li" goes through saveSearchKeyWordContact.
	public void searchfromAll(String keyword)
	{
		if (!keyword.equals("") && !keyword.equals("null"))
		{
			// 创建搜索结果页面，关键字保存到GlobalPamas
			searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_RESULT, keyword);

			// Stores the keyword in the shared GlobalPamas.key field before the result fragment is
			// shown.
			GlobalPamas.key = keyword;

			long nowLongTime = System.currentTimeMillis();
			// The timestamp uses the device's local time zone, in the pattern shown.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String t = simpleDateFormat.format(nowLongTime);

			int userID = LoginInfo.getCurrentUserID(getActivity());
			List<ContactHistory> list = mHistoryDao.querySearchKeyWordExist_contact(userID, keyword);
			if (list.size() > 0)
			{
				mHistoryDao.updateContactHistoryTime(t, userID, keyword);

				Log.log(TAG, "searchfromAll()的updateContactHistoryTime（）中修该time==" + t);

			} else
			{
				saveSearchKeyWordContact(keyword, t);
			}

			// 跳转到搜索页面
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, searchResult).commit();
		} else
		{
			Log.log(TAG, "FragmentThird中keyword 为null或空字符串");
		}
	}

	/**
	 * 正常的搜索
	 */
	public void search()
	{
		// 进入搜索页面的时候隐藏title和search
		if (GlobalPamas.addressBook.equals("pass_addressbook"))
		{
			ll_oa_contact.setVisibility(View.GONE);
		}
		contact_title.setVisibility(View.GONE);
		contact_ll_search_hint.setVisibility(View.GONE);
		// 取消按钮变成可见
		contact_cancel_button.setVisibility(View.VISIBLE);
		/**
		 * 创建搜索列表页面
		 * **/
		searchResult = FragmentContactSearch.newInstance(CASE_SEARCH_HISTORY, null);
		mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, searchResult).commit();

	}

	/**
	 * 保存查询关键字
	 * 
	 * @param keyword
	 *            关键字
	 * @param time
	 *            搜索时间
	 */
	public void saveSearchKeyWordContact(String keyword, String time)
	{
		int userID = LoginInfo.getCurrentUserID(getActivity());
		ContactHistory msh = mHistoryDao.querySearchkey(userID, keyword);
		// 如果此关键字未保存过则创建新纪录保存；
		if (msh == null)
		{
			msh = new ContactHistory();
			msh.count = 1;
			msh.keyword = keyword;
			msh.time = time;
			msh.userID = userID;
		} else
		// 如果此关键字有保存过则搜索次数加一
		{
			msh.count += 1;
		}
		mHistoryDao.saveContactSearchHistory(msh);
	}

	// 取消搜索
	public void cancelSearch()
	{
		// 点击“取消按钮”时，显示headview
		if (GlobalPamas.addressBook.equals("pass_addressbook"))
		{
			ll_oa_contact.setVisibility(View.VISIBLE);
		} else
		{
			contact_title.setVisibility(View.VISIBLE);
		}
		// 点击“取消按钮”时，显示search_hint
		contact_ll_search_hint.setVisibility(View.VISIBLE);

		// Clearing this flag stops initDate from reopening the search view the next time it runs.
		GlobalPamas.is_search_on = false;

		contact_cancel_button.setVisibility(View.GONE);

		// 收回键盘
		try
		{
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e)
		{
			;
		}
		// 搜索返回退回界面
		if (GlobalPamas.changeId != 1)
		{
			int deptID = GlobalPamas.deptID;
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptID)).commit();
		} else if (GlobalPamas.change_common == 0)
		{
			int deptID = GlobalPamas.deptID;
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, FragmentAll.newInstance(deptID)).commit();
		} else if (GlobalPamas.change_common == 1)
		{
			mChildFragmentManager.beginTransaction().replace(R.id.contact_frame, new FragmentCommon()).commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 10 requires the child currently in contact_frame to be a FragmentCommon. The
		// cast depends on that, and updateList then refreshes it.
		if (resultCode == 10)
		{
			FragmentCommon fc = (FragmentCommon) mChildFragmentManager.findFragmentById(R.id.contact_frame);
			fc.updateList();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		try
		{
			// Sets the support Fragment's private mChildFragmentManager to null by reflection, so
			// the child manager tied to the detached activity is dropped. If the field is missing
			// or inaccessible, the error is rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		} catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
}
