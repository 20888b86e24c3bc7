/*
 * Records a short video into the path given by the videosFilePath extra and returns a path to the
 * caller under videopath with RESULT_OK. Pressing the shoot label starts MovieRecorderView.
 * Releasing it, or the recorder's own finish callback, posts message 1, which stops recording and
 * swaps the shoot label for cancel and send. Send shows the file size in a confirm dialog, and
 * confirming returns the recorded file; the cancel button instead opens VideoInfoListActivity and
 * forwards the path it returns. The isFinish flag is cleared in onSaveInstanceState and set again
 * in onResume, and it gates sending, finishing and the back key.
 */
package com.ralnozo.ecloud.im.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.NotifyUtil;

import java.io.File;

public class VideoActivity extends BaseActivity {
	
	public final static String TAG = "VideoActivity";
	protected static final int REPLY = 0x00;
	private String videopath = "";
	private boolean isFinish = true;
	private boolean isplayering = false;
	private Button mCancel, mPostive;
	private MovieRecorderView mRecorderView;
	private TextView mShootTv, tvCancel, tvSend;
	private Handler mHandler;
	private float downY;
	private int screenWidth;
	private String videoFilePath = "";
	private ImageView video_back_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout depends on orientation. Only the landscape layout has a back image, which
		// goes through onBackPressed and its isFinish check.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.chat_video_item_land);
			video_back_view = (ImageView) findViewById(R.id.video_back_view);
			video_back_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.chat_video_item);
		}

		videoFilePath = getIntent().getStringExtra("videosFilePath");

		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvSend = (TextView) findViewById(R.id.tv_send);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHandler = new Handler();
		screenWidth = dm.heightPixels;
		mShootTv = (TextView) findViewById(R.id.shoot_text);
		mShootTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mRecorderView.record(VideoActivity.this,
							new MovieRecorderView.OnRecordFinishListener() {
								@Override
								public void onRecordFinish() {
									handler.sendEmptyMessage(1);
								}
							}, videoFilePath);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 移动时不处理
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (new File(mRecorderView.getVecordFile()).exists()) {
						// A take counts only if getTimeCount exceeds 1. A count of exactly 1 is
						// treated as too short, so the file is deleted and the recorder stopped.
						if (mRecorderView.getTimeCount() > 1) {
							handler.sendEmptyMessage(1);
						} else {
							if (mRecorderView.getVecordFile() != null) {
								new File(mRecorderView.getVecordFile())
										.delete();
							}
							mRecorderView.stop();
							Toast toast_short = Toast.makeText(
									ECloudApp.i(), "视频录制时间太短！", Toast.LENGTH_SHORT);
							toast_short.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast_short.show();
						}
					}
				}
				// Returning false lets the view's own touch handling run after this listener.
				return false;
			}
		});

		mCancel = (Button) findViewById(R.id.cancel_button);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VideoActivity.this, VideoInfoListActivity.class);
				startActivityForResult(intent, REPLY);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isFinish = false;
		// Recording stops once state is being saved. Until onResume sets isFinish again,
		// confirming a send and pressing back do nothing.
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
		isplayering = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The handler is created on the thread that constructs the activity, the main thread, so the
	 * case 1 view changes run there whichever thread sends the message. Message 1 can come from
	 * both the finish callback and the release, so this case may run twice for one take.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mRecorderView.stopRecord();
				mShootTv.setVisibility(View.GONE);
				tvCancel.setVisibility(View.VISIBLE);
				tvSend.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	public void cancelOnclick(View view) {
		// Discarding deletes the recorded file and resets the buttons, so the next press records
		// again.
		if (mRecorderView.getVecordFile() != null) {
			new File(mRecorderView.getVecordFile()).delete();
			mRecorderView.stop();
		}
		mShootTv.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		tvSend.setVisibility(View.GONE);
	}

	public void sendOnclick(View view) {
		long size = 0;
		String videoSize = "";
		// When isFinish is false the size text stays empty. If the size lookup throws, size stays
		// 0 and is formatted as such.
		if (isFinish) {
			mRecorderView.stop();
			try {
				size = FileHelper.getFileSize(new File(
						mRecorderView.getVecordFile()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			videoSize = FileHelper.getFormatSize(size);
		}

		// Only the positive button has an action, and that action leads to finishActivity.
		NotifyUtil.getInstance(this)
		.showConfirmDialog("视频压缩后大小为" + videoSize + "，确定要发送吗？",
				"确定", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishActivity();
					}
				}, null);
	}

	private void finishActivity() {
		if (isFinish) {
			mRecorderView.stop();
			videopath = mRecorderView.getVecordFile();
			Intent intent = new Intent();
			intent.putExtra("videopath", videopath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 
	 * 从视频详情界面回来，结束录制视频界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REPLY:
				mRecorderView.stop();
				// The picked path arrives as paths and is forwarded as videopath, so the caller
				// reads the same key for recorded and picked videos.
				String paths = intent.getStringExtra("paths");
				Intent _intent = new Intent();
				_intent.putExtra("videopath", paths);
				setResult(RESULT_OK, _intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while isFinish is false; otherwise finishing without setResult reports
		// RESULT_CANCELED.
		if (isFinish) {
			finish();
		}
	}
}
