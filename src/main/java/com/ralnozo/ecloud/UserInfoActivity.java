/*
 * Shows the user's name, code, department, signature and avatar. It prefers the organization
 * database's Employee and falls back to the login info. The activity binds CommunicationService in
 * onCreate, registers mEditCallback once connected, and sends signature edits through editUserInfo
 * from a dialog. The result arrives later in the callback, which posts to mHandler so the view
 * updates run on the main thread. onDestroy drops queued posts, unregisters the callback and
 * unbinds.
 */
package com.ralnozo.ecloud;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.model.LoginInfo;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IEditUserCallback;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

/**
 * The logged-in user's own profile. The signature is edited through the service (user-info type
 * EDIT_TYPE_SIGN); on success it is stored locally and the screen returns RESULT_OK so the caller
 * reloads the user data.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "UserInfoActivity";

	// 用户资料修改类型：签名
	private static final int EDIT_TYPE_SIGN = 0;

	private TextView signText;
	/**
	 * Created during activity construction on the main thread, so its posted runnables run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null until onServiceConnected, and null again after the service disconnects.
	 */
	private ICommunicationService iCommunicationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_user_info);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.user_info_title);
		initView();
		bindService(new Intent(this, CommunicationService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	private void initView() {
		LoginInfo loginInfo = app.getLoginInfo();
		Employee employee = OrganizationDAO.getInstance().getEmployee(userid);
		String name = employee == null ? null : employee.getUsername();
		String sign = employee == null ? null : employee.getSign();
		// Sex comes from the login info only when no Employee row exists for this user.
		int sex = employee == null ? loginInfo.getSex() : employee.getSex();

		((TextView) findViewById(R.id.tv_user_name)).setText(TextUtils.isEmpty(name) ? loginInfo.getUsername() : name);
		((TextView) findViewById(R.id.tv_user_code)).setText(usercode);
		((TextView) findViewById(R.id.tv_user_dept)).setText(employee == null ? "" : employee.getDeptname());
		signText = (TextView) findViewById(R.id.tv_user_sign);
		// An empty stored signature also falls back to the one in the login info.
		signText.setText(TextUtils.isEmpty(sign) ? loginInfo.getSign() : sign);
		findViewById(R.id.rl_user_sign).setOnClickListener(this);

		ImageView icon = (ImageView) findViewById(R.id.user_icon);
		// The avatar is read at 200 by 200. When no picture can be read, the status icon chosen by
		// user id and sex is used.
		Bitmap album = FileHelper.readUserAlbum(userid, 200, 200, 0);
		if (album != null) {
			icon.setImageBitmap(album);
		} else {
			icon.setImageResource(ImageUtil.getUserStatusRes(userid, sex));
		}
	}

	@Override
	public void onClick(View v) {
		// The edit box starts with the current signature and the cursor at its end. Only the
		// signature row has this listener.
		final EditText editText = new EditText(this);
		editText.setText(signText.getText());
		editText.setSelection(editText.getText().length());
		new AlertDialog.Builder(this)
				.setTitle(R.string.contact_per_sign)
				.setView(editText)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The trimmed text is sent, and the outcome comes back through
							// mEditCallback rather than here. If the service is not connected yet,
							// the call throws, the catch handles it, and the unknown-result
							// message is shown.
							iCommunicationService.editUserInfo(EDIT_TYPE_SIGN, editText.getText().toString().trim());
						} catch (Exception e) {
							e.printStackTrace();
							displayToastShort(Result.ResultMessage.get(Result.RESULT_UNKNOWN));
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued posts keeps a late callback runnable from touching views after the
		// screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (iCommunicationService != null) {
				// The callback is unregistered before unbinding so the service stops calling back.
				// A RemoteException is only logged.
				iCommunicationService.unregisterUserSetting(mEditCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
	}

	@Override
	protected String getTAG() {
		return TAG;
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
				iCommunicationService.registerUserSetting(mEditCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IEditUserCallback.Stub mEditCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(final int result, int type, final String content) throws RemoteException {
			// Other edit types also arrive through this callback and are ignored here.
			if (type != EDIT_TYPE_SIGN) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 0 means success. Any other code is shown through Result.ResultMessage.
					if (result == 0) {
						// Both the in-memory login info and the local contact store are updated,
						// so the new signature appears the next time the profile is loaded.
						app.getLoginInfo().setSign(content);
						OrganizationDAO.getInstance().updateContactInfo(EDIT_TYPE_SIGN, content, userid);
						signText.setText(content);
						// RESULT_OK is returned only once an edit has succeeded, telling the
						// caller to reload the user data.
						setResult(RESULT_OK);
					} else {
						displayToastShort(Result.ResultMessage.get(result));
					}
				}
			});
		}
	};
}
