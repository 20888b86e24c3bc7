/*
 * Adds to the broadcast row holder an ImageView for image message content, found in the same row
 * by id content_iv on the first call and cached after.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.ralnozo.ecloud.R;

public class BroadcastChatItemImageHolder extends BroadcastChatItemHolder {
	
	private ImageView contentView;
	
	public BroadcastChatItemImageHolder(View baseView){
		super(baseView);
	}
	
	public ImageView getContentView(){
        if (contentView == null) {
        	contentView = (ImageView) super.view.findViewById(R.id.content_iv);
		}
        return contentView;
	}
	
	
}
