/*
 * Menu screen for local files: the phone_file row opens FilePhoneActivity and the sd_file row
 * opens SDActivity. init runs after setContentView, finds both rows, makes this activity their
 * click listener, and sets up the header with a fixed title.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

/**
 * 本机文件
 *
 */
public class LocalFileActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout phone_file;
	private LinearLayout sd_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_local_activity);
		init();

	}

	private void init() {
		phone_file = (LinearLayout) findViewById(R.id.phone_file);
		sd_file = (LinearLayout) findViewById(R.id.sd_file);
		phone_file.setOnClickListener(this);
		sd_file.setOnClickListener(this);
		initHeader();
		setTopTitle("本机文件");
	}

	@Override
	protected String getTAG() {
		// Returns null instead of a tag name.
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.phone_file) {
			Intent i = new Intent(this, FilePhoneActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.sd_file) {
			Intent i = new Intent(this, SDActivity.class);
			startActivity(i);
		}
	}
}
