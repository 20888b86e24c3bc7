/*
 * Serves the organization tab. It reads the department tree, the frequent contacts and
 * departments, and the frequent and fixed groups from OrganizationDAO, and searches members on an
 * AsyncTask whose result goes to the screen. It shows the long-press menu that opens a chat or
 * toggles a frequent entry; each toggle is sent to the server when the service is bound and is
 * always written to the local tables. initialize must be called first, since it sets companyid and
 * binds the service. unbindService stops any search and undoes the binding.
 */
package com.ralnozo.ecloud.controller;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IUserStatusCallback;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.OrganizationScreen;
import com.ralnozo.ecloud.utils.ContactSortUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Organization tab: reads the department tree, frequent contacts and departments and the groups
 * from OrganizationDAO, runs member searches off the UI thread, and passes status changes from
 * the service to the screen.
 */
public class IMOrganizationController {

	private Context context;
	private OrganizationScreen screen;
	private OrganizationDAO orgDao;
	/**
	 * Scopes department lookups; stays 0 until initialize runs.
	 */
	private int companyid;
	/**
	 * At most one search runs at a time; null when idle.
	 */
	private SearchTask searchTask;
	private ICommunicationService iCommunicationService;

	public IMOrganizationController(Context context, OrganizationScreen screen) {
		this.context = context;
		this.screen = screen;
		this.orgDao = OrganizationDAO.getInstance();
	}

	public void initialize(int companyid) {
		this.companyid = companyid;
		context.bindService(new Intent(context, CommunicationService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sub-departments and members of deptid, as elements of the given level under parent. deptid 0
	 * gives the root departments of the company.
	 */
	public ArrayList<DeptElement> getDeptElement(int deptid, int level, DeptElement parent) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		// The DAO fills the list it is given and returns nothing.
		orgDao.loadDeptElement(companyid, deptid, level, parent, elements);
		return elements;
	}

	public ArrayList<DeptElement> getFavoriteContact(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		orgDao.loadFavoriteContact(userid, elements);
		return elements;
	}

	public ArrayList<DeptElement> getFavoriteDept(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		orgDao.loadFavoriteDept(userid, elements);
		return elements;
	}

	/**
	 * Frequent groups as rows the screen opens as group chats: id -3, level 1, groupid in stringid.
	 */
	public ArrayList<DeptElement> getFreqGroup(int userid) {
		return toGroupElements(orgDao.loadCommonGroup(userid), -3);
	}

	/**
	 * Fixed groups as rows the screen opens as fixed-group chats: id -4, level 1.
	 */
	public ArrayList<DeptElement> getFixGroup(int userid) {
		return toGroupElements(orgDao.loadFixedGroup(userid), -4);
	}

	private ArrayList<DeptElement> toGroupElements(ArrayList<ChatModel> groups, int id) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		for (ChatModel group : groups) {
			// Group rows use a negative id with DEPT_TYPE, which showContextDialog rejects, so
			// groups get no long-press menu.
			DeptElement element = new DeptElement(id, group.getSubject(), DeptElement.DEPT_TYPE, 1, null);
			element.setStringid(group.getChatid());
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Searches members by code or pinyin (text starting with a digit or letter) or by Chinese name;
	 * the result reaches the screen's onQueryResult unless StopSearch came first.
	 */
	public void search(String text) {
		// Cancels the earlier search so a slower, older result cannot replace a newer one.
		StopSearch();
		searchTask = new SearchTask();
		searchTask.execute(text);
	}

	public void StopSearch() {
		if (searchTask != null) {
			// AsyncTask calls onCancelled instead of onPostExecute after cancel, so a stopped
			// search never reaches the screen.
			searchTask.cancel(true);
			searchTask = null;
		}
	}

	private class SearchTask extends AsyncTask<String, Void, ArrayList<DeptElement>> {

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			String text = params[0];
			ArrayList<DeptElement> result = new ArrayList<DeptElement>();
			// Empty text gives an empty result without a query.
			if (text.length() == 0) {
				return result;
			}
			char first = text.charAt(0);
			// The first character chooses the mode: an ASCII digit or letter ("zh", "1024") uses
			// mode 1, a Han character uses mode 3, and anything else, such as "#", finds nothing.
			if (Character.isDigit(first) || (first < 128 && Character.isLetter(first))) {
				orgDao.searchmember(1, text, result);
			} else if (Character.UnicodeScript.of(first) == Character.UnicodeScript.HAN) {
				orgDao.searchmember(3, text, result);
			}
			for (DeptElement element : result) {
				// Search rows show the member's department, which tree rows do not.
				element.setShowUserDept(true);
			}
			ContactSortUtils.sortContactForSearch(result);
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// Clears the reference so a later StopSearch does not cancel a finished task.
			searchTask = null;
			screen.onQueryResult(result);
		}
	}

	/**
	 * Long-press menu: for a member, chat and add or remove from the frequent contacts; for a
	 * department, add or remove from the frequent departments.
	 */
	public void showContextDialog(final DeptElement element) {
		final int userid = ECloudApp.i().getLoginInfo().getUserid();
		final boolean isContact = element.getElementType() == DeptElement.CONTACT_TYPE;
		// Only members, and departments with a positive id, get a menu; group rows and other types
		// return with no dialog.
		if (!isContact && !(element.getElementType() == DeptElement.DEPT_TYPE && element.getId() > 0)) {
			return;
		}
		// The current frequent state is read from the store each time the menu opens.
		final boolean favorite = contains(isContact ? getFavoriteContact(userid) : getFavoriteDept(userid),
				element.getId());

		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();

		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(element.getTitle());

		// actions holds the string id of each row in adapter order; the Cancel row added last has
		// no entry.
		final ArrayList<Integer> actions = new ArrayList<Integer>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item,
				R.id.dialog_list_item_tv);
		// No send-message row for yourself. For another member, rows are [send, add/delete,
		// Cancel] at positions 0 to 2; for yourself they are [add/delete, Cancel].
		if (isContact && element.getId() != userid) {
			actions.add(R.string.chat_lable_send_message);
		}
		if (isContact) {
			actions.add(favorite ? R.string.delete_common_contact : R.string.add_common_contact);
		} else {
			actions.add(favorite ? R.string.delete_common_dept : R.string.add_common_dept);
		}
		for (int action : actions) {
			adapter.add(context.getString(action));
		}
		adapter.add(context.getString(R.string.cancel));

		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// A position past the actions list is the Cancel row, which only closes the
				// dialog.
				if (position >= actions.size()) {
					return;
				}
				int action = actions.get(position);
				if (action == R.string.chat_lable_send_message) {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("subject", element.getTitle());
					intent.putExtra("chatid", String.valueOf(element.getId()));
					intent.putExtra("chattype", 0);
					context.startActivity(intent);
				} else {
					// Passes the opposite of the state read when the menu opened.
					editFavorite(userid, element, isContact, !favorite);
				}
			}
		});
	}

	private boolean contains(ArrayList<DeptElement> elements, int id) {
		for (DeptElement element : elements) {
			if (element.getId() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Roam data type 1 holds the frequent contacts and type 2 the frequent departments; edit type
	 * 1 adds and 2 removes. The local tables change at once.
	 */
	private void editFavorite(int userid, DeptElement element, boolean isContact, boolean add) {
		try {
			if (iCommunicationService != null) {
				// Skipped while unbound; the local tables are still changed below.
				iCommunicationService.RoamDataEdit(isContact ? 1 : 2, add ? 1 : 2, new int[]{element.getId()});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		HashSet<Integer> ids = new HashSet<Integer>();
		ids.add(element.getId());
		if (isContact) {
			if (add) {
				orgDao.add2Favorite(userid, ids);
			} else {
				orgDao.deleteFavorite(userid, element.getId());
				// Only removal updates the screen's frequent list directly; an addition changes
				// only the table.
				screen.removeFreqContact(element);
			}
			// Flags the app-wide state so other screens know the frequent contacts changed.
			ECloudApp.i().SetIsFreqConChanged(true);
			Toast.makeText(context, add ? R.string.add_common_contacts_tip : R.string.cancel_common_contacts_tip,
					Toast.LENGTH_SHORT).show();
		} else {
			if (add) {
				orgDao.add2FavoriteDept(userid, ids);
			} else {
				orgDao.deleteFavoriteDept(userid, element.getId());
				screen.removeFreqDept(element);
			}
		}
	}

	public void unbindService() {
		// Stops any search so its result does not reach the screen after unbinding.
		StopSearch();
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterUserStatus(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Throws IllegalArgumentException if initialize never bound the connection.
		context.unbindService(mServiceConnection);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {

		@Override
		public void onUserStatusChange(Map userStatus) throws RemoteException {
			// Runs on a binder thread and goes straight to the screen without being posted to the
			// UI thread.
			screen.notifyUserStatus(userStatus);
		}
	};
}
