/*
 * Hosts the message tab: a header whose title carries the unread count, a tappable search box, and
 * a child container (fl_message_layout) that swaps between one reused FragmentMessageList and a
 * freshly built FragmentMessageSearch. Tapping the search box or typing switches to search mode,
 * which hides the header and hint and shows the edit row. Cancel, or returning from any activity
 * request other than 101, switches back to the list. A submitted keyword is recorded per user
 * through MessageSearchHistoryDao before its results are shown, and the scanner opens only once a
 * PermissionEventGrantedEvent arrives for the camera request code.
 */
package com.priderix.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageSearchHistory;
import com.priderix.android.R;
import com.priderix.android.activity.BaseFragment;
import com.priderix.android.activity.CaptureActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.dbDao.MessageSearchHistoryDao;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;

import org.greenrobot.eventbus.Subscribe;

public class FragmentFirst extends BaseFragment {
	/**
	 * The two modes handed to FragmentMessageSearch.newInstance: the history list with a null
	 * keyword, or results for a given keyword.
	 */
	public static final int CASE_SEARCH_HISTORY = 1,CASE_SEARCH_RESULT = 2;
	private View view;
	private String TAG = "FragmentFirst";
	/** 标题 */
	private TextView tv_title, tv_cancel;
	private ImageView head_bt_left, head_bt_right;
	private RelativeLayout head_layout, rl_search_edit;
	private EditText et_input;
	private ImageView iv_delete;
	private LinearLayout ll_search_hint;
	private FrameLayout fl_edit_search;
	/**
	 * Read once in onCreateView and used as the owner of every saved search history row.
	 */
	private int userID;
	/**
	 * Created once and reused on every return to list mode, so list state survives a search;
	 * onActivityResult calls into it without a null check, relying on setForm having created it.
	 */
	private FragmentMessageList fMessageList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// setForm and setListener look up views on this root, so it must be assigned before they
		// run.
		view = inflater.inflate(R.layout.fragment_message_reminder, null);
		userID = LoginInfo.getCurrentUserID(getActivity());
		setForm();
		setListener();
		return view;
	}

	/**
	 * 设置页面控件
	 */
	private void setForm() {
		head_bt_right = (ImageView) view.findViewById(R.id.head_bt_right);
		head_bt_right.setVisibility(View.VISIBLE);
		head_bt_left = (ImageView) view.findViewById(R.id.head_bt_left);
		head_bt_left.setVisibility(View.GONE);
		tv_title = (TextView) view.findViewById(R.id.head_tv_title);
		LinearLayout head_bt_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
		head_bt_back.setVisibility(View.GONE);
		tv_title.setText(getString(R.string.first_title));
		et_input = (EditText) view.findViewById(R.id.search_et_input);
		tv_cancel = (TextView) view.findViewById(R.id.search_cancel);
		iv_delete = (ImageView) view.findViewById(R.id.search_delete_input);
		head_layout = (RelativeLayout) view.findViewById(R.id.head_bar);
		ll_search_hint = (LinearLayout) view.findViewById(R.id.ll_search_hint);
		rl_search_edit = (RelativeLayout) view.findViewById(R.id.rl_search_edit);
		fl_edit_search = (FrameLayout) view.findViewById(R.id.fl_edit_search);
		// Starts in list mode; this needs the header, hint and edit-row views found just above.
		loadMessageXListViewForm();
	}

	/**
	 * 跟新head title
	 */
	public void updateTitle(int unreadTotal) {
		// Caps the suffix, e.g. 150 gives "(99+)", 7 gives "(7)" and 0 shows the bare title.
		if (unreadTotal > 99) {
			tv_title.setText(getActivity().getString(R.string.first_title) + "(99+)");
		} else {
			if (unreadTotal == 0) {
				tv_title.setText(getActivity().getString(R.string.first_title));
			} else {
				tv_title.setText(getActivity().getString(R.string.first_title) + "(" + unreadTotal + ")");
			}
		}
	}

	/**
	 * 设置页面事件
	 */
	public void setListener() {
		head_bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toScan();
			}
		});
		head_bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening only happens when hosted by MainActivity; in any other activity the tap
				// does nothing.
				if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.open();
				}
			}
		});
		fl_edit_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showInput(et_input);
				loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing fires the text watcher with count 0, so history is not reloaded, and
				// afterTextChanged hides the delete icon before list mode returns.
				et_input.setText("");
				hideInput(arg0);
				loadMessageXListViewForm();
			}
		});
		et_input.addTextChangedListener(textWatcher);
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search key and an unspecified action, which TextView reports for an
				// Enter key press, submit. Blank input returns false so the keyboard keeps its
				// default handling.
				boolean isSearch = actionId == EditorInfo.IME_ACTION_SEARCH;
				boolean isUnspecified = actionId == EditorInfo.IME_ACTION_UNSPECIFIED;
				if (isSearch || isUnspecified) {
					String keyword = et_input.getText().toString().trim();
					if (!keyword.trim().equals("")) {
						hideInput(v);
						// Saved before the result fragment loads, so the history already includes
						// this keyword.
						saveSearchKeyWord(keyword);
						loadMessageSearchForm(CASE_SEARCH_RESULT, keyword);
						return true;
					}
				}
				return false;
			}
		});
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et_input.setText("");
			}
		});
		
	}

	private void toScan() {		
		// Only asks for camera permission; the scanner itself opens from onEventGranted.
		checkPermission(this, Manifest.permission.CAMERA, 10015);
	}
	@Subscribe
	public void onEventGranted(PermissionEventGrantedEvent event) {
		// Must match the code passed in toScan; grant events for other requests are ignored here.
		if (event.requestCode == 10015) {
			Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
		}
	}
	/**
	 * Upserts one row per user and keyword: a new keyword starts at count 1, a repeat increments
	 * count and refreshes time, so searching the same word a third time leaves count 3. The caller
	 * passes an already trimmed keyword.
	 */
	public void saveSearchKeyWord(String keyword) {
		MessageSearchHistoryDao dao = new MessageSearchHistoryDao(getActivity());
		MessageSearchHistory msh = dao.querySearchKeyWordExist(userID, keyword);
		if (msh == null) {
			msh = new MessageSearchHistory();
			msh.count = 1;
			msh.keyword = keyword;
			msh.userID = userID;
			msh.time = Utils.getCurrentTime();
		} else {
			msh.count++;
			msh.time = Utils.getCurrentTime();
		}
		Log.log(TAG, "搜索关键词count="+msh.count+"\nkeyword="+msh.keyword+"\nuserID="+msh.userID);
		new MessageSearchHistoryDao(getActivity()).saveMessageSearchHistory(msh);
	}

	/**
	 * 搜索历史列表
	 * 
	 */
	public void loadMessageSearchForm(int numCase, String keyword) {
		head_layout.setVisibility(View.GONE);
		ll_search_hint.setVisibility(View.GONE);
		rl_search_edit.setVisibility(View.VISIBLE);
		// Every call builds a new search fragment that replaces whatever the container holds.
		getChildFragmentManager().beginTransaction().replace(R.id.fl_message_layout, FragmentMessageSearch.newInstance(numCase, keyword)).commit();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes only when the tab becomes shown while the list, not the search view, is the
		// one displayed.
		if (!hidden && fMessageList != null && fMessageList.isVisible()) {
			fMessageList.autoRefresh();
		}
	}

	/**
	 * 末现实的对话列表
	 */
	public void loadMessageXListViewForm() {
		if (fMessageList == null) {
			fMessageList = new FragmentMessageList();
		}
		head_layout.setVisibility(View.VISIBLE);
		ll_search_hint.setVisibility(View.VISIBLE);
		rl_search_edit.setVisibility(View.GONE);
		// commitAllowingStateLoss lets this run even after the fragment's state has been saved, as
		// can happen when it is called from onActivityResult.
		getChildFragmentManager().beginTransaction().replace(R.id.fl_message_layout, fMessageList).commitAllowingStateLoss();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count is the number of characters just inserted, so deletions (count 0) do not
			// reload history, while each typed character replaces the search fragment again.
			if (count > 0) {
				loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			String input = et_input.getText().toString();
			// The delete icon shows only while the box holds any text, spaces included.
			if (!input.equals("")) {
				iv_delete.setVisibility(View.VISIBLE);
			} else {
				iv_delete.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 101 with RESULT_OK, the gesture-lock time is stamped when the
		// "gesturelock_iscb" flag is set (default true), then the list's intentActivity is called;
		// a non-OK 101 does nothing. Any other request code, including the scanner's 0, returns to
		// list mode.
		if (requestCode == 101) {
			//验证通过后记录手势锁时间并跳转
			if (getActivity().RESULT_OK == resultCode) {
				if (getSaveBooleanData("gesturelock_iscb", true)) {
					saveData("gesturelock_time", Utils.getTimeLong());
				}
				fMessageList.intentActivity();
			}
		} else {
			loadMessageXListViewForm();
		}
	}
}
