/*
 * Shows a contact's details. The constructor fills the screen at once from the local employee
 * record and the user proxy, then binds CommunicationService. On connection it registers mCallback
 * and asks for fresh details; the reply re-runs showEmployee and setAlbum on the handler's thread.
 * The fields username, phone, tel and sex hold what showEmployee last found, and the dial, chat,
 * avatar-view and add-to-phonebook actions read them. destroy must be called to drop posts,
 * unregister and unbind.
 */
package com.ralnozo.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralnozo.ecloud.AlbumViewActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.IContactViewCallback;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.EmployeeScreen;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Contact detail: fills the screen from the local employee record and the host's contact data,
 * asks the service for fresh details (the screen is filled again when they arrive), and runs the
 * call, chat, favourite and avatar actions.
 */
public class IMEmployeeViewController {

	private Context context;
	private EmployeeScreen screen;
	private int contactid;
	/**
	 * The name and numbers start as empty strings until showEmployee finds data.
	 */
	private String username = "";
	private String phone = "";
	private String tel = "";
	/**
	 * Stays 0 unless an employee record provides a value; it chooses the default avatar.
	 */
	private int sex;
	/**
	 * Built in the constructor, so the controller must be created on the UI thread for posted
	 * refreshes to run there.
	 */
	private Handler mHandler = new Handler();
	private ICommunicationService iCommunicationService;

	public IMEmployeeViewController(Context context, EmployeeScreen screen, int contactid) {
		this.context = context;
		this.screen = screen;
		this.contactid = contactid;
		// Local data is shown first, so the screen is filled before any server reply.
		showEmployee();
		context.bindService(new Intent(context, CommunicationService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void showEmployee() {
		Employee employee = OrganizationDAO.getInstance().getEmployee(contactid);
		UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(context, contactid);
		if (employee != null) {
			// If the record is missing on a later refresh, the previous username is kept.
			username = employee.getUsername();
			sex = employee.getSex();
			screen.setDept(employee.getDeptname());
			screen.setSign(employee.getSign());
			screen.setUserCode(employee.getUsercode());
		}
		if (userInfo != null) {
			// The proxy's name is used only when the employee record gave none.
			if (TextUtils.isEmpty(username)) {
				username = userInfo.getUserName();
			}
			// Phone numbers come only from the user proxy.
			phone = userInfo.getPhone();
			tel = userInfo.getTel();
		}
		screen.setUserName(username);
		screen.setPhone(phone);
		screen.setTel(tel);
		screen.setFavorite(isFavorite());
		// The special-user map gives a hide type per contact id; a contact absent from it keeps
		// all info visible.
		Integer hideType = ECloudApp.i().getSpecialUserList().get(contactid);
		if (hideType != null) {
			screen.hiddenUserInfo(hideType);
		}
		// Viewing your own profile hides the action buttons.
		if (contactid == ECloudApp.i().getLoginInfo().getUserid()) {
			screen.hiddenButton();
		}
		screen.checkForRobot();
	}

	private boolean isFavorite() {
		ArrayList<DeptElement> favorites = new ArrayList<DeptElement>();
		// Checks the logged-in user's frequent contacts, not the contact's own.
		OrganizationDAO.getInstance().loadFavoriteContact(ECloudApp.i().getLoginInfo().getUserid(), favorites);
		for (DeptElement element : favorites) {
			if (element.getId() == contactid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the stored avatar, or the default picture for the contact's sex and online state.
	 */
	public void setAlbum() {
		// Reads the stored avatar scaled to 200 by 200 and returns null when there is none.
		Bitmap album = FileHelper.readUserAlbum(contactid, 200, 200, 0);
		if (album != null) {
			screen.setAlbum(album);
		} else {
			screen.setAlbumRes(ImageUtil.getUserStatusRes(contactid, sex));
		}
	}

	public void viewAlbum() {
		Intent intent = new Intent(context, AlbumViewActivity.class);
		intent.putExtra(AlbumViewActivity.CONTACTID, contactid);
		intent.putExtra(AlbumViewActivity.CONTACTNAME, username);
		context.startActivity(intent);
	}

	/**
	 * isFavorite is the current state; the contact is added when it is false and removed when it
	 * is true (roam data type 1, edit 1 adds and 2 removes).
	 */
	public void changeFavorite(boolean isFavorite) {
		// The favourite tables are keyed by the logged-in user.
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		try {
			if (iCommunicationService != null) {
				// Skipped while the service is unbound; the local table still changes below.
				iCommunicationService.RoamDataEdit(1, isFavorite ? 2 : 1, new int[]{contactid});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (isFavorite) {
			OrganizationDAO.getInstance().deleteFavorite(userid, contactid);
		} else {
			HashSet<Integer> ids = new HashSet<Integer>();
			ids.add(contactid);
			OrganizationDAO.getInstance().add2Favorite(userid, ids);
		}
		screen.changeFavorite(!isFavorite);
	}

	public void showPhoneCall() {
		dial(phone);
	}

	public void showHomeCall() {
		dial(tel);
	}

	private void dial(String number) {
		// An empty or null number does nothing.
		if (!TextUtils.isEmpty(number)) {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}
	}

	/**
	 * The employee record holds no mail address, so the mail app opens with an empty recipient.
	 */
	public void showMail() {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
	}

	/**
	 * The employee record holds no address, so the map opens on the contact's name.
	 */
	public void showAdd() {
		// Uri.encode keeps spaces and symbols in the name from breaking the query.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(username))));
	}

	public void sendMessage() {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("subject", username);
		// One-to-one chats use the contact's id as chatid with chattype 0.
		intent.putExtra("chatid", String.valueOf(contactid));
		intent.putExtra("chattype", 0);
		context.startActivity(intent);
	}

	/**
	 * Opens the phone's new-contact screen with the name and numbers filled in.
	 */
	public void addToBook(Context context) {
		// Uses the context passed in, which shadows the field.
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, username);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, tel);
		context.startActivity(intent);
	}

	public void destroy() {
		// Drops pending refreshes so none run after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterContactInfo(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Fails with IllegalArgumentException if the connection is not bound.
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
				// The callback is registered before the request, so the reply cannot arrive
				// unheard.
				iCommunicationService.registerContactInfo(mCallback);
				// Type 0 asks the server for the contact's details.
				iCommunicationService.getContactInfo(contactid, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IContactViewCallback.Stub mCallback = new IContactViewCallback.Stub() {

		@Override
		public void onGetContactInfo(int result) throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showEmployee();
					setAlbum();
				}
			});
		}
	};
}
