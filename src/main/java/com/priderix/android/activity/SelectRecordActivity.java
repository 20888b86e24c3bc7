/*
 * Full-width bottom dialog that returns 20001 for received or 20002 for sent records as the result
 * code. The cancel button, back and an outside tap all just close it with a slide-out animation.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.priderix.android.R;
import com.priderix.android.utility.Utils;

/**
 * 红包记录选择收到的（结果码 20001）或发出的红包（20002）的底部对话框
 */
public class SelectRecordActivity extends BaseActivity {
	public final String TAG = "SelectRecordActivity";
	private static final int RESULT_GET = 20001;
	private static final int RESULT_SEND = 20002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_record);
		overridePendingTransition(R.anim.select_photo_in, R.anim.no_anim);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window spans the screen width so it sits as a bottom sheet.
		lp.width = Utils.getScreenWidthPX(this);
		getWindow().setAttributes(lp);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel shares this listener but matches no case, so no result is set and the
				// caller gets RESULT_CANCELED.
				switch (v.getId()) {
				case R.id.select_record_get:
					setResult(RESULT_GET);
					break;
				case R.id.select_record_send:
					setResult(RESULT_SEND);
					break;
				}
				// Every button ends here, so each click closes the dialog after any result is set.
				close();
			}
		};
		findViewById(R.id.select_record_get).setOnClickListener(listener);
		findViewById(R.id.select_record_send).setOnClickListener(listener);
		findViewById(R.id.select_record_cancel).setOnClickListener(listener);
	}

	private void close() {
		finish();
		overridePendingTransition(R.anim.select_photo_out, R.anim.no_anim);
	}

	/**
	 * 点到对话框外面即关闭
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closing without setResult returns RESULT_CANCELED to the caller.
		close();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
