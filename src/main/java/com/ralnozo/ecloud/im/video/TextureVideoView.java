/*
 * Wraps one MediaPlayer that draws into this view's surface. play() sets mStartWhenReady and calls
 * openVideo, which needs both a path and a surface. If the surface is missing,
 * onSurfaceTextureAvailable opens the video when the surface arrives. Preparation is asynchronous,
 * and onPrepared starts playback only if play is still wanted. The player is released when the
 * video ends without looping, on stop(), on a new source and when the surface is lost, so the next
 * play() prepares the file again from the start.
 */
package com.ralnozo.ecloud.im.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file on a TextureView. play() may come before the view's surface exists; the
 * video then starts as soon as the surface is available.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mPath;
	private boolean mIsLooping;
	/**
	 * True only between onPrepared and release(); start and pause check it because MediaPlayer
	 * rejects those calls before preparation.
	 */
	private boolean mIsPrepared;
	// play() was called and pause()/stop() has not been called since
	private boolean mStartWhenReady;
	private MediaPlayerListener mListener;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	public interface MediaPlayerListener {
		public void onVideoPrepared();

		public void onVideoEnd();
	}

	public void setListener(MediaPlayerListener listener) {
		this.mListener = listener;
	}

	/**
	 * A new source releases the player of the previous one.
	 */
	public void setDataSource(String path) {
		release();
		mPath = path;
	}

	public void play() {
		mStartWhenReady = true;
		// Without a player the video is opened. A prepared, paused player resumes. A player that
		// is still preparing is started by onPrepared through the flag.
		if (mMediaPlayer == null) {
			openVideo();
		} else if (mIsPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		// Clearing the flag also cancels a start that is still waiting for onPrepared or for the
		// surface.
		mStartWhenReady = false;
		if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		mStartWhenReady = false;
		release();
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying();
	}

	public void setLooping(boolean looping) {
		mIsLooping = looping;
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(looping);
		}
	}

	private void openVideo() {
		// Nothing happens without a path or a surface; when a surface arrives later, it retries
		// while the flag is set.
		if (mPath == null || mSurface == null) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mIsPrepared = false;
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mIsPrepared = true;
				if (mListener != null) {
					mListener.onVideoPrepared();
				}
				if (mStartWhenReady) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (!mIsLooping) {
					mStartWhenReady = false;
					// After the last frame the player is released, so the next play() starts from
					// the beginning; with looping on, nothing happens here.
					release();
					if (mListener != null) {
						mListener.onVideoEnd();
					}
				}
			}
		});
		try {
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.setLooping(mIsLooping);
			mMediaPlayer.setDataSource(mPath);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A setup failure is reported to the listener the same way as the end of the video.
			mStartWhenReady = false;
			release();
			if (mListener != null) {
				mListener.onVideoEnd();
			}
		}
	}

	/**
	 * Keeps mPath and mSurface so that play() can reopen the same file.
	 */
	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPrepared = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		if (mStartWhenReady) {
			openVideo();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player is released before the surface it draws into, and returning true lets
		// TextureView release the SurfaceTexture itself. mStartWhenReady is kept, so a new surface
		// reopens the video if play was requested.
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
