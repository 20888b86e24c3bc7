/*
 * Turns the gesture lock on or off and gives access to its update, forget and desktop options.
 * Each option starts GestureLockActivity with a request code and a "gesturelock_sort" mode. A
 * saved "gesturelock" value of "-1" means no gesture is set. The field sort holds the mode the
 * switch will request next: 101 while off and 102 while on. Result codes from GestureLockActivity
 * update it and the switch image. A plain OK result opens a right-hand drawer holding
 * FragmentSlidingDeskTop, which is told to refresh its settings when the drawer closes.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priderix.android.R;
import com.priderix.android.fragment.FragmentSlidingDeskTop;

/**
 * 安全设置
 */
public class SafetySetActivity extends BaseSwipeFragmentActivity {

	private String answer;
	private LinearLayout gesture_set;
	private RelativeLayout gesture_update;
	private RelativeLayout gesture_forget;
	private RelativeLayout gesture_desktop;
	private ImageView is_lock;
	private static final int INTENT_ON_OFF_REQUESTCODE = 101;
	private int sort = 0;
	private DrawerLayout dl_gesrure;
	private FragmentSlidingDeskTop slidingDeskTop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safetyset);
		isNeedLogin = false;
		setHeadTitle(getString(R.string.gesture_title_set));
		setHeadBackBtn();
		init();
	}

	private void init(){
	    answer = getSaveStringData("gesturelock","-1");
		dl_gesrure = (DrawerLayout) findViewById(R.id.dl_gesrure);
		gesture_set = (LinearLayout) findViewById(R.id.gesture_set);
		gesture_update = (RelativeLayout) findViewById(R.id.gesture_update);
		gesture_forget = (RelativeLayout) findViewById(R.id.gesture_forget);
		gesture_desktop = (RelativeLayout) findViewById(R.id.gesture_desktop);
		is_lock = (ImageView) findViewById(R.id.is_lock);

		// The options row is shown only while a gesture exists.
		if(answer.equals("-1")){
			sort = 101;
			is_lock.setBackgroundResource(R.drawable.switch_off);
			gesture_set.setVisibility(View.GONE);
		}
		else{
			sort = 102;
			is_lock.setBackgroundResource(R.drawable.switch_on);
			gesture_set.setVisibility(View.VISIBLE);
		};

		is_lock.setOnClickListener(l);
		gesture_update.setOnClickListener(l);
		gesture_forget.setOnClickListener(l);
		gesture_desktop.setOnClickListener(l);

		// Locked closed so it cannot be swiped open. It opens through open() and closes through
		// close() or the back key.
		dl_gesrure.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dl_gesrure.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int arg0) {}
			
			@Override
			public void onDrawerSlide(View arg0, float arg1) {}
			
			@Override
			public void onDrawerOpened(View arg0) {}
			
			@Override
			public void onDrawerClosed(View arg0) {
				// slidingDeskTop is assigned in open(), which runs before this drawer is opened
				// here.
				slidingDeskTop.updateSetting();
			}
		});

	}

	public void open(){
		// Each call creates a fresh fragment that replaces the previous one in the drawer
		// container.
		slidingDeskTop = new FragmentSlidingDeskTop();
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_desktop_right, slidingDeskTop).commit();
		dl_gesrure.openDrawer(Gravity.RIGHT);
	}
	
	public void close(){
		dl_gesrure.closeDrawer(Gravity.RIGHT);
	}

	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SafetySetActivity.this,
					GestureLockActivity.class);
			switch (v.getId()) {
			case R.id.is_lock:
				// The switch image flips at once, before the result is known. A cancelled result
				// flips it back to match sort.
				if(sort == 102){
					is_lock.setBackgroundResource(R.drawable.switch_off);
				}else{
					is_lock.setBackgroundResource(R.drawable.switch_on);
				}
				intent.putExtra("gesturelock_sort", sort);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_desktop:
				// Mode 104 with "gesturelock_iscb" set to false is what the desktop option
				// requests.
				intent.putExtra("gesturelock_sort", 104);
				intent.putExtra("gesturelock_iscb", false);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_update:
				intent.putExtra("gesturelock_sort", 103);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_forget:
				showConfirmDialog(getString(R.string.gesture_forget));
				break;
			default:
				break;
			}
		}
	};
	
	Handler h = new Handler(){
		public void handleMessage(Message msg) {
			// Message -1 is sent for an OK result, so opening the drawer runs as a later
			// main-thread message instead of inside onActivityResult.
			if(msg.what == -1){
				open();
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != INTENT_ON_OFF_REQUESTCODE) {
			return;
		}
		switch (resultCode) {
		case RESULT_OK:
			h.sendEmptyMessage(-1);
			break;
		case RESULT_CANCELED:
			if(sort == 102){
				is_lock.setBackgroundResource(R.drawable.switch_on);
			}else{
				is_lock.setBackgroundResource(R.drawable.switch_off);
			}
			break;
		// Results 101 and 103 mean a gesture is now set, so sort becomes 102 and the options row
		// shows. Result 102 means the gesture was removed.
		case 101:
			Toast.makeText(getApplicationContext(), getString(R.string.toast_set_finish), Toast.LENGTH_SHORT).show();
			sort = 102;
			is_lock.setBackgroundResource(R.drawable.switch_on);
			gesture_set.setVisibility(View.VISIBLE);

			break;
		case 102:
			sort = 101;
			is_lock.setBackgroundResource(R.drawable.switch_off);
			gesture_set.setVisibility(View.GONE);
			break;
		case 103:
			Toast.makeText(getApplicationContext(), getString(R.string.toast_set_finish), Toast.LENGTH_SHORT).show();
			sort = 102;
			is_lock.setBackgroundResource(R.drawable.switch_on);
			gesture_set.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open drawer first and finishes the activity only when the drawer is
		// shut. The key is consumed either way.
		if(keyCode == event.KEYCODE_BACK){
			if(dl_gesrure.isDrawerOpen(Gravity.RIGHT)){
				close();
			}else{
				finish();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
