package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.video.TextureVideoView;

/**
 * Holder for video chat rows. The still frame, progress and download views are those of an image
 * row; a video row adds the inline player and the play icon drawn over the still frame.
 */
public class ChatItemVideoHolder extends ChatItemImageHolder {
	private CheckBox checkBoxVideo;
	private TextureVideoView chatPlayerView;
	private ImageView videoPlayerIcon;

	public ChatItemVideoHolder(View baseView) {
		super(baseView);
	}

	public CheckBox getCheckBoxVideo() {
		if (checkBoxVideo == null) {
			checkBoxVideo = (CheckBox) super.view.findViewById(R.id.checkbox_video);
		}
		return checkBoxVideo;
	}

	public TextureVideoView getChatPlayerView() {
		if (chatPlayerView == null) {
			chatPlayerView = (TextureVideoView) super.view.findViewById(R.id.movieVideoView);
		}
		return chatPlayerView;
	}

	public ImageView getVideoPlayerIcon() {
		if (videoPlayerIcon == null) {
			videoPlayerIcon = (ImageView) super.view.findViewById(R.id.ivVideoPlayerIcon);
		}
		return videoPlayerIcon;
	}
}
