/*
 * Shows the organization tree as a flat list of departments and employees at different levels. The
 * user ticks employees, and on confirm the screen either returns the picked ids or opens or
 * creates a chat with them. treeList holds the expanded tree, and showList is what the adapter
 * displays: the tree or search results. selected is the single record of ticks and is copied back
 * onto elements whenever the list is rebuilt. memberids marks people who cannot be picked: the
 * user and, when a chat id is passed, its members. The chat controller exists only outside
 * broadcast mode, the only path that creates groups.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.controller.CreateChatController;
import com.ralnozo.ecloud.im.activity.adapter.ContactAddAdapter;
import com.ralnozo.ecloud.link.method.Callback2;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.CollectionUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从组织架构（可搜索）勾选联系人。"origin" 为 4 时为一呼万应选接收人，确定后以 "data"
 * （接收人 id 的 JSON 数组）返回；其他为发起会话：选一人返回单聊，选多人时沿用成员相同的
 * 群聊或新建群聊（CreateChatController），以 "chattype"、"chatid"、"subject" 返回 RESULT_OK。
 * "value" 为已有会话的 id 时，会话成员不可再选。
 */
public class ContactSelectActivity extends BaseActivity implements ContactAddAdapter.ElementClickListener,
		AdapterView.OnItemClickListener {

	public static final String TAG = "ContactSelectActivity";
	/**
	 * Origin value for picking broadcast receivers; any other origin, including the default 2,
	 * starts a chat.
	 */
	private static final int ORIGIN_BROADCAST = 4;

	private int origin;
	private int companyid;
	private OrganizationDAO orgDao;
	// 组织架构树（展开的部门后面跟着其下级）
	private ArrayList<DeptElement> treeList = new ArrayList<DeptElement>();
	// 列表显示的元素：没有搜索词时为 treeList，否则为搜索结果
	private ArrayList<DeptElement> showList = new ArrayList<DeptElement>();
	// 已选联系人 id -> 姓名，保持勾选顺序
	private LinkedHashMap<Integer, String> selected = new LinkedHashMap<Integer, String>();
	/**
	 * Ids that cannot be ticked; also passed to the adapter so their rows show no checkbox.
	 */
	private HashSet<Integer> memberids = new HashSet<Integer>();
	private ContactAddAdapter adapter;
	private EditText searchEdit;
	private CreateChatController createChatController;
	private ProgressDialog progressDialog;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_select);
		initHeader();
		setTopTitle(R.string.select_contact);
		hiddenFunctionButton();

		origin = getIntent().getIntExtra("origin", 2);
		String chatid = getIntent().getStringExtra("value");
		companyid = app.getLoginInfo().getCompanyid();
		orgDao = OrganizationDAO.getInstance();

		// 自己和已在会话中的成员不显示勾选框
		memberids.add(userid);
		if (!TextUtils.isEmpty(chatid)) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ChatDAO.getInstance().loadChatMemberID(chatid, ids);
			memberids.addAll(ids);
		}

		// Loads only the top level (parent 0, level 0); deeper levels load on demand when a
		// department is expanded.
		orgDao.loadDeptElement(companyid, 0, 0, null, treeList);
		showList.addAll(treeList);
		ListView listView = (ListView) findViewById(R.id.contact_lv);
		adapter = new ContactAddAdapter(this, showList, this, memberids);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		searchEdit = (EditText) findViewById(R.id.search_et);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		// Sets the initial "OK(0)" label; it is refreshed on every tick change.
		refreshOkButton();

		if (origin != ORIGIN_BROADCAST) {
			createChatController = new CreateChatController();
			createChatController.init(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (createChatController != null) {
			createChatController.onDestroy();
		}
	}

	private void search(String text) {
		showList.clear();
		if (TextUtils.isEmpty(text)) {
			// 搜索时的勾选同步回树上
			for (DeptElement element : treeList) {
				// Departments keep their own state. Person rows are re-marked from selected
				// because ticks made on search results are recorded only in the map.
				if (element.getElementType() != DeptElement.DEPT_TYPE) {
					element.setChecked(selected.containsKey(element.getId()));
				}
			}
			showList.addAll(treeList);
		} else {
			ArrayList<DeptElement> result = new ArrayList<DeptElement>();
			// 数字、字母按工号、拼音、英文名搜，其余按中文名
			orgDao.searchmember(text.matches("[0-9a-zA-Z]+") ? 1 : 3, text, result);
			for (DeptElement element : result) {
				element.setChecked(selected.containsKey(element.getId()));
			}
			showList.addAll(result);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 点部门展开或收起；点联系人切换勾选
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeptElement element = showList.get(position);
		if (element.getElementType() == DeptElement.DEPT_TYPE) {
			int index = treeList.indexOf(element);
			// isFold() becomes true after this method expands the department, so a true value
			// means this click collapses it.
			if (element.isFold()) {
				// 收起：去掉其后层级更深的元素
				while (index + 1 < treeList.size() && treeList.get(index + 1).getElementLevel() > element.getElementLevel()) {
					treeList.remove(index + 1);
				}
				element.setFold(false);
			} else {
				ArrayList<DeptElement> children = new ArrayList<DeptElement>();
				// Children are loaded one level deeper and inserted right after the department, so
				// the flat list stays in tree order.
				orgDao.loadDeptElement(companyid, element.getId(), element.getElementLevel() + 1, element, children);
				for (DeptElement child : children) {
					child.setChecked(selected.containsKey(child.getId()));
				}
				treeList.addAll(index + 1, children);
				element.setFold(true);
			}
			showList.clear();
			showList.addAll(treeList);
			adapter.notifyDataSetChanged();
		} else if (!memberids.contains(element.getId())) {
			element.setChecked(!element.isChecked());
			// Routes through the same handler the adapter calls, so the selection map and the
			// button label stay in step.
			onClick(element, element.isChecked());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(DeptElement element, boolean isChecked) {
		// Keyed by id, so ticking a person again keeps a single entry at its original position.
		if (isChecked) {
			selected.put(element.getId(), element.getTitle());
		} else {
			selected.remove(element.getId());
		}
		refreshOkButton();
	}

	private void refreshOkButton() {
		if (funTextButton != null) {
			funTextButton.setText(getResources().getString(R.string.ok) + "(" + selected.size() + ")");
		}
	}

	/**
	 * 标题栏的确定按钮
	 */
	@Override
	protected void call() {
		if (selected.isEmpty()) {
			displayToastShort(getResources().getString(R.string.select_contact_empty));
			return;
		}
		// Example: ticking 12 then 7 returns "[12,7]", following selection order.
		if (origin == ORIGIN_BROADCAST) {
			JSONArray receivers = new JSONArray();
			for (Integer id : selected.keySet()) {
				receivers.put(id.intValue());
			}
			Intent intent = new Intent();
			intent.putExtra("data", receivers.toString());
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		// A single pick opens a one-to-one chat: chattype 0, the contact's id as chatid and their
		// name as subject.
		if (selected.size() == 1) {
			Map.Entry<Integer, String> entry = selected.entrySet().iterator().next();
			finishWithChat(0, String.valueOf(entry.getKey()), entry.getValue());
			return;
		}
		List<Integer> users = new ArrayList<Integer>();
		// The current user is included, so both the member lookup and the new group cover the
		// whole membership.
		users.add(userid);
		users.addAll(selected.keySet());
		// Reuses a stored group whose members match this list instead of creating another.
		String existChatid = ChatDAO.getInstance().findChatGroupID(CollectionUtil.toArray(users));
		if (!TextUtils.isEmpty(existChatid)) {
			finishWithChat(1, existChatid, ChatDAO.getInstance().getChatSubject(existChatid));
			return;
		}
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.creating_group), true, true);
		createChatController.createGroup(userid, users, new Callback2<Integer, String>() {
			@Override
			public void callback(Integer result, String groupid) {
				// The dialog closes for every result. Only success or group-exists finishes the
				// screen; any other code leaves it open with the selection intact.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// 10 同 0：群组已建成
				if (result == Result.RESULT_SUCCESS || result == Result.RESULT_GROUPEXIST) {
					finishWithChat(1, groupid, "");
				}
			}
		});
	}

	/**
	 * Single exit for chat results; callers pass chattype 0 for one-to-one chats and 1 for groups.
	 */
	private void finishWithChat(int chattype, String chatid, String subject) {
		Intent intent = new Intent();
		intent.putExtra("chattype", chattype);
		intent.putExtra("chatid", chatid);
		intent.putExtra("subject", subject);
		setResult(RESULT_OK, intent);
		finish();
	}
}
