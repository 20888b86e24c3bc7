/*
 * Hosts the screen for creating a work ring post, switching between an image fragment and a link
 * fragment in one container. Tapping the send text does not build the post here: it shows a wait
 * dialog, clears the static canClick flag and posts a sticky WorkRingCreateEvent. The activity
 * then waits on EventBus. A WorkRingDetailEvent returns the created entity to the caller with
 * RESULT_OK and finishes. A WorkRingErrorEvent shows the error message and enables sending again.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priderix.android.Logic.WorkRingLogic;
import com.priderix.android.R;
import com.priderix.android.event.WorkRingCreateEvent;
import com.priderix.android.event.WorkRingDetailEvent;
import com.priderix.android.event.WorkRingErrorEvent;
import com.priderix.android.fragment.FragmentWorkRingCreateImage;
import com.priderix.android.fragment.FragmentWorkRingCreateUrl;
import com.priderix.android.view.CustomAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkRingCreateActivity extends BaseFragmentActivity implements OnClickListener {
	private LinearLayout head_bt_back;
	private TextView tv_title;
	private TextView tv_right;

	private TextView tv_image;
	private TextView tv_url;

	private View line_image;
	private View line_url;

	private Animation animation;

	private FragmentManager fm;
	private FragmentWorkRingCreateImage fragmentWorkRingCreateImage;
	private FragmentWorkRingCreateUrl fragmentWorkRingCreateUrl;
	
	public static CustomAlertDialog dialog=null;

	/**
	 * Static, so its value is shared across instances and reachable from other classes. It blocks
	 * repeated sends while one is in progress, and is set back to true in onCreate and on an error
	 * event.
	 */
	public static boolean canClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_ring_create);
		fm = getSupportFragmentManager();
		// After recreation the FragmentManager restores the fragments itself. They are looked up
		// by the same tags used when adding them, so initFragmentImage finds them non-null and
		// does not add a second copy.
		if (savedInstanceState != null) {
			fragmentWorkRingCreateImage = (FragmentWorkRingCreateImage) fm.findFragmentByTag("image");
			fragmentWorkRingCreateUrl = (FragmentWorkRingCreateUrl) fm.findFragmentByTag("url");
		}
		initView();
		initFragmentImage();
		canClick = true;
		// EventBus throws when the same subscriber registers twice, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.head_tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.ring_title_create));

		head_bt_back = (LinearLayout) findViewById(R.id.head_bt_back);
		head_bt_back.setVisibility(View.VISIBLE);

		tv_right = (TextView) findViewById(R.id.head_tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("发送");
		tv_right.setTextColor(getResources().getColorStateList(R.color.bottom_text_s));
		tv_right.setOnClickListener(this);

		tv_image = (TextView) findViewById(R.id.btn_image_work_ring_create);
		tv_url = (TextView) findViewById(R.id.btn_url_work_ring_create);

		line_image = (View) findViewById(R.id.line_image_work_ring_create);
		line_url = (View) findViewById(R.id.line_url_work_ring_create);
	}

	/**
	 * 显示照片创建页面
	 */
	private void initFragmentImage() {
		FragmentTransaction t = fm.beginTransaction();
		// The fragment is added only on first use. Later calls just change visibility, so the
		// fragment and its input are kept.
		if (fragmentWorkRingCreateImage == null) {
			fragmentWorkRingCreateImage = new FragmentWorkRingCreateImage();
			t.add(R.id.fl_work_ring_create, fragmentWorkRingCreateImage, "image");
		}
		// Everything is hidden first, including a fragment just added in this transaction, and the
		// chosen one is shown afterwards, so exactly one is visible. For example, the first switch
		// to links adds the url fragment, hides both fragments, then shows the url one.
		hideAllFragment(t);
		t.show(fragmentWorkRingCreateImage);
		t.commit();

		// The selected tab gets the highlight colour and its underline; the other tab turns black
		// with its underline gone.
		tv_image.setTextColor(getResources().getColor(R.color.bottom_text_s));
		line_image.setVisibility(View.VISIBLE);
		tv_url.setTextColor(getResources().getColor(R.color.black));
		line_url.setVisibility(View.GONE);
	}

	/**
	 * 显示链接创建页面
	 */
	private void initFragmentUrl() {
		FragmentTransaction t = fm.beginTransaction();
		if (fragmentWorkRingCreateUrl == null) {
			fragmentWorkRingCreateUrl = new FragmentWorkRingCreateUrl();
			t.add(R.id.fl_work_ring_create, fragmentWorkRingCreateUrl, "url");
		}
		hideAllFragment(t);
		t.show(fragmentWorkRingCreateUrl);
		t.commit();

		tv_url.setTextColor(getResources().getColor(R.color.bottom_text_s));
		line_url.setVisibility(View.VISIBLE);
		tv_image.setTextColor(getResources().getColor(R.color.black));
		line_image.setVisibility(View.GONE);
	}

	private void hideAllFragment(FragmentTransaction t) {
		if (fragmentWorkRingCreateImage != null) {
			t.hide(fragmentWorkRingCreateImage);
		}
		if (fragmentWorkRingCreateUrl != null) {
			t.hide(fragmentWorkRingCreateUrl);
		}
	}

	/**
	 * 创建工作圈
	 * 
	 * @param pairsId
	 * @param bodyText
	 * @param bodyImages
	 * @param bodyLink
	 */
	private void createWorkRing(int pairsId, String bodyText, ArrayList<String> bodyImages, String bodyLink) {
		WorkRingLogic.newInstance().createWorkRing(pairsId, bodyText, bodyImages, bodyLink);
	}

	/* EventBus */
	@Subscribe
	public void onEventSuccess(WorkRingDetailEvent event) {
		dismissDialog();
		Intent i = new Intent();
		// The created entity goes back to the calling screen under "WorkRingDetail" before this
		// activity closes.
		i.putExtra("WorkRingDetail", event.entity);
		setResult(RESULT_OK, i);
		finish();
	}

	@Subscribe
	public void onEventWorkRingError(WorkRingErrorEvent event) {
		dismissDialog();
		Toast.makeText(this, event.eMsg, Toast.LENGTH_SHORT).show();
		// Sending is enabled again so the user can retry.
		canClick = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_bt_back:
			finish();
			break;
		case R.id.head_tv_right:
			if (canClick) {
				showWaitDialog("");
				// Cleared before posting: a refusal on the device (no text, no picture) comes back
				// within postSticky and sets it again.
				canClick = false;
				// Sticky, so the latest create event stays held in EventBus. It is also delivered
				// to subscribers that register after this post.
				EventBus.getDefault().postSticky(new WorkRingCreateEvent());
			}
			break;
		case R.id.btn_image_work_ring_create:
			initFragmentImage();
			break;
		case R.id.btn_url_work_ring_create:
			initFragmentUrl();
			break;
		default:
			break;
		}
	}

}
