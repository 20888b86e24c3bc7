package com.ralnozo.ecloud.service;

/**
 * Called by the last contact sync stage after its data is stored.
 */
public interface SynsCompleteCallback {
	public void onSynsComplete();
}
