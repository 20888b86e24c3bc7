/*
 * Shows and changes two per-user security settings held in local saved data: whether a face has
 * been registered and whether fingerprint login is on. Both keys end with the saved CurrentUser
 * name, so each account on the device keeps its own values. Tapping the face row only asks for
 * camera permission. The grant comes back as a PermissionEventGrantedEvent, which opens
 * DetecterFaceActivity in registration mode, and a successful result redraws the state. Tapping
 * the fingerprint row flips the saved flag and then calls showState again.
 */
package com.priderix.android.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.utility.FingerprintCore;

import org.greenrobot.eventbus.Subscribe;

/**
 * 安全中心：录入面部（面部识别登录、考勤）和指纹识别登录开关
 */
public class SecurityCenterActivity extends BaseSwipeActivity {
	public final String TAG = "SecurityCenterActivity";
	private static final int REQUEST_FACE = 1;
	/**
	 * Request code matched in onEventGranted, so that only this screen's camera grant starts face
	 * registration.
	 */
	private static final int PERMISSION_CAMERA = 10014;

	private TextView tv_face_state;
	private ImageView iv_fingerprint;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_center);
		setHeadTitle(getString(R.string.security_center_title));
		setHeadBackBtn();
		// 面部录入使用本地保存的当前用户
		userName = getSaveStringData("CurrentUser", "");

		tv_face_state = (TextView) findViewById(R.id.sc_tv_face_state);
		iv_fingerprint = (ImageView) findViewById(R.id.sc_iv_fingerprint);
		findViewById(R.id.sc_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPermission(SecurityCenterActivity.this, Manifest.permission.CAMERA, PERMISSION_CAMERA);
			}
		});
		findViewById(R.id.sc_fingerprint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFingerprint();
			}
		});
		// Needs userName and both views set above; it reads the saved keys and draws the initial
		// state.
		showState();
	}

	private void showState() {
		// Any non-empty value stored under face_register plus the user name counts as registered;
		// the value itself is not read.
		String faceTime = getSaveStringData("face_register" + userName, "");
		if (TextUtils.isEmpty(faceTime)) {
			tv_face_state.setText(getString(R.string.security_face_unregistered));
		} else {
			tv_face_state.setText(getString(R.string.security_face_registered));
		}
		boolean fingerprintOn = getSaveBooleanData("fingerprint_lock" + userName, false);
		iv_fingerprint.setImageResource(fingerprintOn ? R.drawable.switch_on : R.drawable.switch_off);
	}

	/**
	 * 指纹识别登录开关，登录界面据此提供指纹登录
	 */
	private void switchFingerprint() {
		boolean fingerprintOn = getSaveBooleanData("fingerprint_lock" + userName, false);
		// Only turning the switch on is checked against the hardware; turning it off is always
		// allowed.
		if (!fingerprintOn) {
			FingerprintCore fingerprintCore = new FingerprintCore(this);
			// 设备没有指纹时不能开启
			if (!fingerprintCore.isSupport() || !fingerprintCore.isHasEnrolledFingerprints()) {
				showConfirmDialog(getString(R.string.security_no_fingerprint));
				return;
			}
		}
		// Stores the inverted flag under the per-user key and redraws, so the switch image always
		// mirrors what was saved.
		saveData("fingerprint_lock" + userName, !fingerprintOn);
		showState();
	}

	@Subscribe
	public void onEventGranted(PermissionEventGrantedEvent event) {
		// Grants for other request codes reach this subscriber too and are ignored.
		if (event.requestCode == PERMISSION_CAMERA) {
			// 录入模式（不是面部识别）
			Intent intent = new Intent(this, DetecterFaceActivity.class);
			intent.putExtra("isFaceGuide", false);
			startActivityForResult(intent, REQUEST_FACE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed registration leaves the shown state unchanged.
		if (requestCode == REQUEST_FACE && resultCode == RESULT_OK) {
			showState();
		}
	}
}
