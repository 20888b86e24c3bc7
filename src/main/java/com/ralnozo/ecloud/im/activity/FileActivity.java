/*
 * Menu screen for personal file handling, with two entries. One opens FileHelperActivity for
 * recent files and the other opens LocalFileActivity for files on the device.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;

/**
 * 功能：个人文件消息处理
 *
 */
public class FileActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout recent_file,local_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);
		// init must run after setContentView, because findViewById only finds views once the
		// file_activity layout is set.
		init();
	}

	private void init(){
		recent_file = (LinearLayout)findViewById(R.id.recent_file);
		local_file = (LinearLayout)findViewById(R.id.local_file);
		recent_file.setOnClickListener(this);
		local_file.setOnClickListener(this);
		initHeader();
		setTopTitle("文件处理");
	}

	@Override
	public void onClick(View v) {
		// Each entry starts its screen without extras, so the target activities receive nothing
		// from this menu.
		if (v.getId()== R.id.recent_file){
            Intent intent= new Intent(this,FileHelperActivity.class);
			startActivity(intent);
        }else if(v.getId() == R.id.local_file){
            Intent intent= new Intent(this,LocalFileActivity.class);
			startActivity(intent);
        }
	}

	@Override
	protected String getTAG() {
		return null;
	}
}
