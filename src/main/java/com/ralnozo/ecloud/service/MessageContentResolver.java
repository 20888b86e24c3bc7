/*
 * Process-wide singleton, created lazily by the holder class, that maps Uris to observers.
 * notifyMessageChange delivers the changed Uri to every registered observer whose key has the same
 * authority. Each Uri holds one observer, and registering the same Uri again replaces it.
 */
package com.ralnozo.ecloud.service;

import android.net.Uri;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class MessageContentResolver {
	private ConcurrentHashMap<Uri, MessageContentObserver> messageContentObservers;

	private MessageContentResolver() {
		messageContentObservers = new ConcurrentHashMap<Uri, MessageContentObserver>();
	}

	public static MessageContentResolver getInstance() {
		return MessageContentResolverHolder.INSTANCE;
	}
	
	private static class MessageContentResolverHolder {
		private static final MessageContentResolver INSTANCE = new MessageContentResolver();
	}

	public void registerContentObserver(Uri uri, MessageContentObserver messageContentObserve) {
		this.messageContentObservers.put(uri, messageContentObserve);
	}

	public void unregisterContentObserver(Uri uri) {
		this.messageContentObservers.remove(uri);
	}

	public void notifyMessageChange(Uri uri) {
		Enumeration<Uri> uris = this.messageContentObservers.keys();
		while (uris.hasMoreElements()) {
			Uri mUri = uris.nextElement();
			// Only authorities are compared, so paths are ignored; the changed Uri must have an
			// authority.
			if (uri.getAuthority().equals(mUri.getAuthority())) {
				// The entry may have been unregistered since keys() was read, hence the null
				// check.
				MessageContentObserver observer = this.messageContentObservers.get(mUri);
				if (observer != null) {
					observer.onMessageChange(uri);
				}
			}
		}
	}
}
