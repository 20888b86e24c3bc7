package com.ralnozo.ecloud.service;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

/**
 * Long voice recording: records without holding the talk button and hands the audio to the
 * callback in pieces of at most 60 seconds (a new piece starts at once), like the 60-second cap
 * of a normal voice message. The size passed to sendVoice is the piece's length in seconds, as
 * for normal voice messages. Must be created on a thread with a Looper.
 */
public class ChatRecordLongVoice {
	private static final long SEGMENT_TIME = 60 * 1000L;

	private String savePath;
	private SendVoiceCallback callback;
	private MediaRecorder recorder;
	private File audioFile;
	private long startTime;
	private Handler handler = new Handler();

	private Runnable segmentRunnable = new Runnable() {
		@Override
		public void run() {
			finishRecord(true);
			startRecord();
			handler.postDelayed(this, SEGMENT_TIME);
		}
	};

	public ChatRecordLongVoice(String savePath, SendVoiceCallback callback) {
		this.savePath = savePath;
		this.callback = callback;
	}

	public void startRecordVoice() {
		if (recorder != null) {
			return;
		}
		startRecord();
		handler.postDelayed(segmentRunnable, SEGMENT_TIME);
	}

	/**
	 * Stops recording and sends what was recorded since the last piece (if at least 1 second).
	 */
	public void stopRecodeVoice() {
		handler.removeCallbacks(segmentRunnable);
		finishRecord(true);
	}

	/**
	 * Releases the recorder; a recording still running is dropped.
	 */
	public void destory() {
		handler.removeCallbacks(segmentRunnable);
		finishRecord(false);
	}

	public void close() {
		handler.removeCallbacksAndMessages(null);
	}

	private void startRecord() {
		try {
			File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			audioFile = File.createTempFile("record", ".amr", dir);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			finishRecord(false);
		}
	}

	private void finishRecord(boolean send) {
		if (recorder == null) {
			return;
		}
		int recordtime = (int) ((System.currentTimeMillis() - startTime) / 1000L);
		try {
			recorder.stop();
		} catch (Exception e) {
			// stop() throws when nothing was recorded; the file is then useless.
			send = false;
		}
		recorder.release();
		recorder = null;
		if (send && recordtime >= 1) {
			callback.sendVoice(audioFile.getAbsolutePath(), recordtime, audioFile.getName());
		} else if (audioFile != null) {
			audioFile.delete();
		}
		audioFile = null;
	}

	public interface SendVoiceCallback {
		public void sendVoice(String filePath, int fileSize, String fileName);
	}
}
