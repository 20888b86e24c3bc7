/*
 * Full-width bottom dialog with two buttons whose labels and result codes come from intent extras.
 * Tapping a button sets that code as the activity result and closes with a slide-out animation.
 * Fingerprint and face choices are refused with a message until they have been turned on.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.priderix.android.R;
import com.priderix.android.utility.Utils;

/**
 * 登录界面切换登录方式的底部对话框。两个按钮的文字为 tv_but1、tv_but2，
 * 选中后以 result1、result2（登录界面的控件id）作为结果码返回。
 * 指纹、面部登录要当前用户（currentUser）已在安全中心开启才可选。
 */
public class SelectLoginDialog extends BaseActivity {
	public final String TAG = "SelectLoginDialog";
	private String currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_login);
		isNeedLogin = false;
		overridePendingTransition(R.anim.select_photo_in, R.anim.no_anim);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Stretches the window to the full screen width so the dialog spans the bottom edge.
		lp.width = Utils.getScreenWidthPX(this);
		getWindow().setAttributes(lp);

		currentUser = getIntent().getStringExtra("currentUser");
		// A missing result extra defaults to 0, which matches neither gated id and is returned as
		// is.
		initButton((Button) findViewById(R.id.select_login_but1), getIntent().getStringExtra("tv_but1"), getIntent().getIntExtra("result1", 0));
		initButton((Button) findViewById(R.id.select_login_but2), getIntent().getStringExtra("tv_but2"), getIntent().getIntExtra("result2", 0));
		findViewById(R.id.select_login_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private void initButton(Button button, String text, final int result) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fingerprint is checked per user through the key ending in currentUser, while
				// face uses a single is_face value that must equal 1.
				if (result == R.id.switchover_fingerprint && !getSaveBooleanData("fingerprint_lock" + currentUser, false)) {
					showConfirmDialog(getString(R.string.select_login_no_fingerprint));
				} else if (result == R.id.switchover_face && getSaveIntData("is_face", 0) != 1) {
					showConfirmDialog(getString(R.string.select_login_no_face));
				} else {
					// The result code is the chosen view id itself, not RESULT_OK.
					setResult(result);
					close();
				}
			}
		});
	}

	private void close() {
		finish();
		// Called right after finish so the exit animation replaces the default transition.
		overridePendingTransition(R.anim.select_photo_out, R.anim.no_anim);
	}

	/**
	 * 点到对话框外面即关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		close();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close so it plays the same exit animation; other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
