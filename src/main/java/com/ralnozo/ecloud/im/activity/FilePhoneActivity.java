/*
 * Uses SDActivity's browser unchanged except for its title and its root, which is the primary
 * shared external storage directory.
 */
package com.ralnozo.ecloud.im.activity;

import android.os.Environment;

import com.ralnozo.ecloud.R;

import java.io.File;

/**
 * 浏览手机存储（内置共享存储）上的文件，其余同 SDActivity
 */
public class FilePhoneActivity extends SDActivity {

	public static final String TAG = "FilePhoneActivity";

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected File getRootDir() {
		return Environment.getExternalStorageDirectory();
	}

	@Override
	protected int getTitleRes() {
		return R.string.phone_file;
	}
}
