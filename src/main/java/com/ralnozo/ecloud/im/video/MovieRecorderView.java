/*
 * Shows a camera preview and records a clip from it with sound, while a one-second timer advances
 * the progress bar. The camera opens when the preview surface is created, or in record() if it is
 * still closed. record() then lends the camera to a MediaRecorder and starts the timer.
 * stopRecord() ends the recorder and takes the camera back, and stop() also releases the camera;
 * stop() runs as well when the surface goes away. The timer only reports the limit to the
 * listener, and the clip ends only through stopRecord() or stop().
 */
package com.ralnozo.ecloud.im.video;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview with a progress bar under it. record() writes a short clip from the back camera
 * and the microphone into an .mp4 file in the given folder; after RECORD_MAX_TIME seconds the
 * listener is told that the clip is finished.
 */
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

	// 最长录制时间（秒）
	private static final int RECORD_MAX_TIME = 10;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;

	private MediaRecorder mMediaRecorder;
	private Camera mCamera;
	private Timer mTimer;
	private OnRecordFinishListener mOnRecordFinishListener;

	// 已录制的秒数
	private int mTimeCount;
	/**
	 * Replaced by each record() call and kept afterwards, so getVecordFile still returns the last
	 * clip after stopping.
	 */
	private File mVecordFile;

	public MovieRecorderView(Context context) {
		super(context);
		init(context);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar's maximum equals the limit in seconds, so each timer tick adds one step; after 5
		// ticks the bar is half full.
		mProgressBar.setMax(RECORD_MAX_TIME);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				initCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stop();
			}
		});
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public interface OnRecordFinishListener {
		public void onRecordFinish();
	}

	/**
	 * Starts recording into a new file in dirPath, which is created when missing.
	 */
	public void record(Context context, OnRecordFinishListener onRecordFinishListener, String dirPath) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mVecordFile = new File(dir, System.currentTimeMillis() + ".mp4");
		if (mCamera == null) {
			initCamera();
		}
		// If no camera could be opened, record() returns without a recorder or a timer, and the
		// listener is never called.
		if (mCamera == null) {
			return;
		}
		try {
			initRecord();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecord();
			return;
		}
		mTimeCount = 0;
		mProgressBar.setProgress(0);
		mTimer = new Timer();
		// The first tick comes after 1000 ms and then one every 1000 ms. On the tenth tick, about
		// 10 s in, cancel() stops only this task and the listener is notified while the recorder
		// keeps running. mTimer itself is cancelled in stopRecord.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeCount++;
				mProgressBar.setProgress(mTimeCount);
				if (mTimeCount >= RECORD_MAX_TIME) {
					cancel();
					if (mOnRecordFinishListener != null) {
						mOnRecordFinishListener.onRecordFinish();
					}
				}
			}
		}, 1000, 1000);
	}

	private void initCamera() {
		// Any open camera is freed first, so Camera.open() is not called while this view still
		// holds one.
		if (mCamera != null) {
			freeCameraResource();
		}
		try {
			mCamera = Camera.open();
			// Camera.open() returns null when the device has no back-facing camera.
			if (mCamera == null) {
				return;
			}
			mCamera.setDisplayOrientation(getDegrees());
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			freeCameraResource();
		}
	}

	private void initRecord() throws Exception {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		// The camera must be unlocked before setCamera, and releaseRecord locks it again. The
		// calls below follow the order MediaRecorder requires: sources, then profile, output file,
		// prepare and start.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		CamcorderProfile profile = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
				? CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
				: CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		// 压缩码率，短视频只需较小的文件
		profile.videoBitRate = 1024 * 1024;
		// With the bit rate set to 1024 * 1024 = 1,048,576 bits per second, a 10-second clip holds
		// about 1.25 MiB of video before audio.
		mMediaRecorder.setProfile(profile);
		// Matches the preview's rotation, for example 90 in portrait, so players turn the file
		// upright.
		mMediaRecorder.setOrientationHint(getDegrees());
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * The back camera is upright in portrait when turned by 90 degrees.
	 */
	private int getDegrees() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
	}

	/**
	 * Ends the recording and keeps the file; the preview stays on.
	 */
	public void stopRecord() {
		mProgressBar.setProgress(0);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			// Cleared first so that an error raised while stopping does not call releaseRecord in
			// the middle of stop().
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() right after start() has no data to write
				e.printStackTrace();
			}
		}
		// Runs even when stop() threw, so the recorder is always released and the camera locked
		// back.
		releaseRecord();
	}

	/**
	 * Ends the recording and releases the camera. The next record() opens it again.
	 */
	public void stop() {
		stopRecord();
		freeCameraResource();
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder = null;
			if (mCamera != null) {
				try {
					mCamera.lock();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			// Set to null so that the next surfaceCreated or record() opens the camera again.
			mCamera = null;
		}
	}

	public int getTimeCount() {
		return mTimeCount;
	}

	/**
	 * Path of the current or last clip, or null before the first record().
	 */
	public String getVecordFile() {
		return mVecordFile == null ? null : mVecordFile.getAbsolutePath();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Releases the recorder and locks the camera back; the timer keeps counting until
		// stopRecord() or stop().
		releaseRecord();
	}
}
