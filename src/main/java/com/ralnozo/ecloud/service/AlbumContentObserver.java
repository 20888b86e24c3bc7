package com.ralnozo.ecloud.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches avatar changes (Contact.Contacts.CONTENT_URI_ALBUM) and asks the handler's owner to
 * redraw with an empty message 0.
 */
public class AlbumContentObserver extends ContentObserver {
	private Handler handler;

	public AlbumContentObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.sendEmptyMessage(0);
	}
}
