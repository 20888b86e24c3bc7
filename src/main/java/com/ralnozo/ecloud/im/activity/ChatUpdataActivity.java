/*
 * Lets the user rename a group chat. The current name is prefilled, and the save button sends the
 * new name through the bound communication service. The screen closes with the new name only when
 * the service reports the title change back through the conversation callback. The binding made in
 * onCreate supplies iCommunicationService and registers mCallback; until then, saving is refused
 * as a network error. onDestroy undoes both, unregistering before unbinding.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IConversationCallback;

import java.util.Map;

/**
 * 修改群聊名称。intent 带 "groupid" 和当前的 "subject"；保存时经服务发出改名请求（Out0051），
 * 服务确认改名后以新的 "subject" 返回 RESULT_OK
 */
public class ChatUpdataActivity extends BaseActivity {

	public static final String TAG = "ChatUpdataActivity";
	/**
	 * Longer names are cut to this many characters before sending rather than rejected.
	 */
	private static final int MAX_LENGTH = 16;
	private EditText subjectEdit;
	private String groupid;
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_update);
		initHeader();
		setTopTitle(R.string.chat_update_title);

		groupid = getIntent().getStringExtra("groupid");
		String subject = getIntent().getStringExtra("subject");
		subjectEdit = (EditText) findViewById(R.id.group_name_et);
		if (!TextUtils.isEmpty(subject)) {
			subjectEdit.setText(subject);
			// Puts the cursor after the prefilled text.
			subjectEdit.setSelection(subjectEdit.getText().length());
		}
		bindService(new Intent(this, CommunicationService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 标题栏的保存按钮
	 */
	@Override
	protected void call() {
		String subject = subjectEdit.getText().toString().trim();
		if (TextUtils.isEmpty(subject)) {
			Toast.makeText(this, R.string.group_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: a trimmed 20-character name is sent as its first 16 characters. The check runs
		// after trimming, so surrounding spaces never count toward the limit.
		if (subject.length() > MAX_LENGTH) {
			subject = subject.substring(0, MAX_LENGTH);
		}
		// Both the service binding and the app's connection state are required; otherwise nothing
		// is sent and no dialog appears.
		if (iCommunicationService == null || !app.isConnect()) {
			Toast.makeText(this, R.string.text_ERROR_NETWORK, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			iCommunicationService.updateChatGroup(groupid, subject);
			// The dialog is shown only after the request call returns, and it is cancelable, so
			// the user can dismiss it and stay on the screen if no confirmation arrives.
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.submitting), true, true);
		} catch (RemoteException e) {
			// On a remote failure no dialog is shown and the screen stays open for another try.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Unregisters the callback while the binder is still usable, before unbinding below.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterConversation(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(mServiceConnection);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Callbacks start only after this registration; a save attempted before the connection
			// is refused above.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerConversation(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 服务只在改名成功后通知 onUpdateGroupTitle
	 */
	private IConversationCallback.Stub mCallback = new IConversationCallback.Stub() {

		@Override
		public void onUpdateGroupTitle(final String chatid, final String groupname, String notice, int moditime, int type)
				throws RemoteException {
			// The callback receives title changes for every conversation, so changes for other
			// chats are ignored here.
			if (!chatid.equals(groupid)) {
				return;
			}
			// Callbacks arrive on a binder thread, so dialog and activity work is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Intent intent = new Intent();
					// Returns the name confirmed by the service, which is not necessarily the text
					// that was typed.
					intent.putExtra("subject", groupname);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}

		@Override
		public void onChatArrived(String chatid, String content, int chattime, int contenttype, int grouptime)
				throws RemoteException {
		}

		@Override
		public void onGroupQuit(String groupid) throws RemoteException {
		}

		@Override
		public void onReload() throws RemoteException {
		}

		@Override
		public void onUserStatusChange(Map userStatus) throws RemoteException {
		}
	};
}
