/*
 * Process-wide singleton that plays one recording at a time. play releases any previous player
 * before creating a new one, and completion or a failed start releases it again. Every method is
 * synchronized on the instance.
 */
package com.ralnozo.ecloud.ec.brower;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 网页录音的回放：同一时间只放一个文件，放完或停止时释放播放器
 */
public class H5VoiceHelper {
	private static H5VoiceHelper instance;
	private MediaPlayer mediaPlayer;

	public static synchronized H5VoiceHelper getInstance() {
		if (instance == null) {
			instance = new H5VoiceHelper();
		}
		return instance;
	}

	/**
	 * 播放录音文件；正在播放的先停下
	 */
	public synchronized void play(File file) {
		// Releases any current player first, so only one exists at a time.
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released on completion, so a finished recording holds no
				// resources.
				stop();
			}
		});
		try {
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the half-prepared player when the file cannot be opened or started.
			stop();
		}
	}

	public synchronized void stop() {
		if (mediaPlayer != null) {
			// release 会停止播放
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
