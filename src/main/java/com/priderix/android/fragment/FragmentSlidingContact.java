/*
 * Lists the company's departments in a side panel and hands the chosen one to the host activity.
 * initData reads the top department (parent id 0) and every department below it from DeptDao, and
 * keeps their ids in arrs. Tapping a row highlights it, calls close() on AddressBookActivity or
 * MainActivity, and passes the Dept to the OnFragmentPassValuesListener set in onAttach. The first
 * visible row is saved in GlobalPamas when scrolling stops and restored with setSelection when the
 * list is built.
 */
package com.priderix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Dept;
import com.priderix.android.R;
import com.priderix.android.activity.AddressBookActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.adapter.ContactsSldingAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.interfac.OnFragmentPassValuesListener;
import com.priderix.android.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment is suppressed because of the constructor that takes dept_id; the framework
 * recreates fragments through the no-argument constructor, so after recreation dept_id is 0.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class FragmentSlidingContact extends Fragment {
	public final String TAG = "FragmentSlidingContact";
	View view;
	private List<Dept> list;
	private List<Dept> allDepts;
	// Department ids in the same order as list, so an index found in arrs is also a row position.
	private int arrs[];
	private ListView listView;
	private DeptDao mDeptDao;
	private int dept_id;
	private TextView tv_title;
	private LinearLayout tv_back;
	private ContactsSldingAdapter adapter;
	private OnFragmentPassValuesListener listener;

	public FragmentSlidingContact() {

	}
	// 存储部门的id号，用于获取选择的联系人在哪个部门

	public FragmentSlidingContact(int dept_id) {
		this.dept_id = dept_id;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentPassValuesListener; any other host makes this
		// cast throw ClassCastException.
		listener = (OnFragmentPassValuesListener) activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sliding_contact, null);
		mDeptDao = new DeptDao(getActivity());
		initview();
		// initData must run before setAdapter, because the adapter is built on list.
		initData();
		setAdapter(); // list绑定listView
		setListener(); // 添加点击事件
		return view;
	}

	private void setAdapter() {
		adapter = new ContactsSldingAdapter(list, getActivity());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Restores the first visible row saved by the scroll listener.
		listView.setSelection(GlobalPamas.scroll_right_position);
		Log.log(TAG, "记录滚动的位置" + GlobalPamas.scroll_right_position);
	}

	private void initData() {
		int HX_ParentDeptID = 0;
		// 获取公司的顶级部门
		Dept hxDept = mDeptDao.getHXDept(HX_ParentDeptID);
		list = new ArrayList<Dept>();
		// Without a top department, the list stays empty and arrs has length 0.
		if (hxDept != null) // 做下非空妥，免得数据出错
		{
			// 根据公司的顶级部门，获取所有部门
			allDepts = mDeptDao.getAllDepts(hxDept.id);
			list.add(hxDept); // 把选中的部门添加进去。
			list.addAll(allDepts);
		}
		arrs = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Dept contactsDeptsEntity = list.get(i);
			arrs[i] = contactsDeptsEntity.id;
			Log.log(TAG, arrs[i] + "&&&" + dept_id);
		}
	}

	private void setListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof AddressBookActivity) {
					((AddressBookActivity) getActivity()).close();
				} else if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.close();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Only the row views currently attached to the list are reset to white before the
				// tapped row is highlighted.
				for (int i = 0; i < parent.getChildCount(); i++) {
					parent.getChildAt(i).setBackgroundResource(R.color.white);
				}

				((LinearLayout) itemView.findViewById(R.id.ll_status)).setBackgroundResource(
						R.color.gainsboro);
				GlobalPamas.click_position = position; //记录点击的位置。

				if (getActivity() instanceof AddressBookActivity) {
					AddressBookActivity activity = (AddressBookActivity) getActivity();
					activity.close();
				} else if (getActivity() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getActivity();
					activity.close();
				}

				Dept linkmanDeptsEntity = list.get(position);
				// 记录滚动的位置为0
				GlobalPamas.scroll_position = 0;
				// The host receives the tapped Dept after close() has already been called on it.
				listener.onPassValues(linkmanDeptsEntity);
			}
		});

		// 记录listview滚动到的位置
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is saved only when scrolling stops, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int position = listView.getFirstVisiblePosition();
					GlobalPamas.scroll_right_position = position;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// Returns the index of the first element equal to parentP, or 0 when none matches, so a
	// missing id and a match at index 0 look the same; for {5, 9, 12}, 9 gives 1 and 7 gives 0.
	public int getPosition(int parentP, int arr[]) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == parentP) {
				return i;
			}
		}
		return 0;
	}

	// Walks up the parent chain through DeptDao until it reaches a department whose parent_id is
	// 380, and returns that department's id; if department 12 has parent 9 and 9 has parent 380,
	// getParentP(12) returns 9. The chain from deptID must reach such a department, and each
	// lookup must find a row.
	public int getParentP(int deptID) {
		int parentP = 0;
		Dept contactsDeptsEntity = mDeptDao.getUserDept(deptID);
		if (contactsDeptsEntity.parent_id == 380) {
			parentP = contactsDeptsEntity.id;
		} else {
			parentP = getParentP(contactsDeptsEntity.parent_id);
		}
		return parentP;
	}

	// Shows the header's back button and title; setListener attaches the back action later.
	private void initview() {
		listView = (ListView) view.findViewById(R.id.linkman_slding_listview);
		tv_title = (TextView) view.findViewById(R.id.head_tv_title);
		tv_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
		tv_title.setText(getString(R.string.slidingContact_title));
		tv_title.setVisibility(View.VISIBLE);
		tv_back.setVisibility(View.VISIBLE);
	}
}
