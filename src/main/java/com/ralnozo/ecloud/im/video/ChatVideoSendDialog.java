/*
 * Shows a full-screen preview that plays the video path from the video extra and lets the user
 * confirm or dismiss it. Only send_click sets a result, so every other exit reports a cancel to
 * the caller.
 */
package com.ralnozo.ecloud.im.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralnozo.ecloud.R;

public class ChatVideoSendDialog extends Activity {

	private VideoView videoPreview;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendvid_dialog);
		videoPreview = (VideoView) findViewById(R.id.videoPreview);
		imagePath = getIntent().getStringExtra("video");
		showVideo();
	}

	private void showVideo() {
		MediaController mediaController = new MediaController(this);
		// The controller is attached but hidden, so no playback controls appear over the preview.
		mediaController.setVisibility(View.INVISIBLE);
		mediaController.setAnchorView(videoPreview);
		videoPreview.setMediaController(mediaController);
		videoPreview.setVideoPath(imagePath);
		videoPreview.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the views do not consume stops playback and closes the preview with the
		// default RESULT_CANCELED.
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();
		return true;
	}

	public void cancel_click(View v) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		finish();
	}

	public void send_click(View v) {
		if (videoPreview != null) {
			videoPreview.stopPlayback();
		}
		// -1 is the value of RESULT_OK.
		setResult(-1);
		finish();
	}
}
