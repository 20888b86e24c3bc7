/*
 * Callback receiving the changed message Uri from MessageContentResolver.
 */
package com.ralnozo.ecloud.service;

import android.net.Uri;

public interface MessageContentObserver {
	public void onMessageChange(Uri messageUri);
}
