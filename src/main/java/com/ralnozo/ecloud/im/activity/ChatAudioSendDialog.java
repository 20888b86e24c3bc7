/*
 * Title-less dialog activity. onCreate splits the audio extra to show the file name and length,
 * play and stop share one MediaPlayer field, and onDestroy releases that player, so playback ends
 * with the screen.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

import java.io.File;
import java.io.IOException;

/**
 * Asks whether to send the pasted voice passed as "audio" ("path;size", size in seconds). It can
 * be played first; send returns RESULT_OK with the same "audio" value.
 */
public class ChatAudioSendDialog extends Activity {

	private String fileInfo;
	private String audioPath;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_sendaudio_dialog);
		fileInfo = getIntent().getStringExtra("audio");
		// The extra must be present. "a/b/v.amr;12" gives the path a/b/v.amr and the label v.amr
		// 12".
		String[] infos = fileInfo.split(";");
		audioPath = infos[0];
		TextView audioText = (TextView) findViewById(R.id.audio_info_tv);
		// Without a part after ';', the length shows as 0.
		String size = infos.length > 1 ? infos[1] : "0";
		audioText.setText(new File(audioPath).getName() + "  " + size + "\"");

		findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the original string, with path and length together, not just the path.
				intent.putExtra("audio", fileInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 从头播放一遍；正在播放时停止
	 */
	private void play() {
		// player is non-null only while playing, so a second tap stops and releases it instead of
		// starting again.
		if (player != null) {
			stop();
			return;
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing at completion resets player to null, so the next tap plays from the
				// start.
				stop();
			}
		});
		try {
			player.setDataSource(audioPath);
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
			// A file that cannot be opened or prepared is released at once, which leaves the
			// dialog ready for another try.
			stop();
		}
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}
}
