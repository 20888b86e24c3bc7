/*
 * Adds to the broadcast row holder the views of a voice message: its icon, its size text and its
 * enclosing layout. Each is found by id in the shared row view on the first request and cached
 * after.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class BroadcastChatItemVoiceHolder extends BroadcastChatItemHolder {
	
	private ImageView voiceIconView;
	private TextView voiceSizeText;
	private RelativeLayout voiceLayout;
	
	public BroadcastChatItemVoiceHolder(View baseView){
		super(baseView);
	}
	
	public ImageView getVoiceIconView() {
		if (voiceIconView == null) {
			voiceIconView = (ImageView) super.view.findViewById(R.id.ivVoiceIco);
		}
		return voiceIconView;
	}

	public TextView getVoiceSizeText(){
        if (voiceSizeText == null) {
        	voiceSizeText = (TextView) super.view.findViewById(R.id.tvVoiceSize);
		}
        return voiceSizeText;
	}
	
	/**
	 * The cast to RelativeLayout must match the type of voice_layout in the row layout, or the
	 * first call throws ClassCastException.
	 */
	public RelativeLayout getVoiceLayout(){
        if (voiceLayout == null) {
        	voiceLayout = (RelativeLayout) super.view.findViewById(R.id.voice_layout);
		}
        return voiceLayout;
	}
	
}
