/*
 * Shows one platform's details from intent extras and lets the user toggle a per-platform shield
 * flag and clear that platform's chat records. The flag lives in private SharedPreferences under
 * the pid followed by "isShielded"; pid 42, for example, gives "42isShielded". initView reads the
 * flag to pick the checkbox icon and onClick flips it, so both must build the key the same way.
 * Clearing hands the current userid and pid to the DAO.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.store.PlatFormDao;

public class ServiceCodeInfo extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "ServiceCodeInfo";
	private int pid;
	private String subject, desc, imagePath;
	private PlatFormDao platformDAO;
	private ImageView imageView;
	private TextView subjectTextView, descTextView;
	private RelativeLayout hideChatView, viewHistoryChatView;
	private ImageView hideCheckBoxImage;
	private Button clearRecord;
    private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_code_info);
		platformDAO = PlatFormDao.getInstance();
        // The preferences file is named by a string resource, so any other reader of the shield
        // flag must open the same file name.
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename),Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// pid falls back to 0 when the extra is absent, which makes the flag key "0isShielded".
		pid = intent.getIntExtra("pid", 0);
		subject = intent.getStringExtra("subject");
		desc = intent.getStringExtra("desc");
		imagePath = intent.getStringExtra("imagePath");
		initHeader();
		setTopTitle(subject);
		hiddenFunctionButton();
		imageView = (ImageView) findViewById(R.id.service_code_item_img);
		subjectTextView = (TextView) findViewById(R.id.service_code_item_text);
		descTextView = (TextView) findViewById(R.id.service_code_item_introduce);
		hideChatView = (RelativeLayout) findViewById(R.id.chat_hide_view);
		hideCheckBoxImage = (ImageView) findViewById(R.id.hide_status_view);
		viewHistoryChatView = (RelativeLayout) findViewById(R.id.view_history_message);
		clearRecord = (Button) findViewById(R.id.clear_Button);
		// With no image path, a bundled icon is chosen: one fixed pid gets its own icon and every
		// other pid gets the default. Otherwise the path is parsed as a URI.
		if (TextUtils.isEmpty(imagePath)) {
            if(pid == Integer.valueOf("1387201386"))
		        imageView.setImageResource(R.drawable.csair_hot_icon);
            else
                imageView.setImageResource(R.drawable.service_default_ico);
        } else
			imageView.setImageURI(Uri.parse(imagePath));
		subjectTextView.setText(subject);
		descTextView.setText(desc);
		
		boolean isShielded = mPrefs.getBoolean(pid+"isShielded", false);
		if(isShielded)
		{
			hideCheckBoxImage.setImageResource(R.drawable.checked_icon);
		}
		else
		{
			hideCheckBoxImage.setImageResource(R.drawable.un_checked_icon);
		}
		hideChatView.setOnClickListener(this);
		viewHistoryChatView.setOnClickListener(this);
		clearRecord.setOnClickListener(this);
	}
	@Override
	protected String getTAG() {
		return TAG;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_hide_view:
			// The stored value is read again here rather than cached. The inverse is then written
			// with commit, which saves synchronously before the icon changes.
			boolean isShielded = mPrefs.getBoolean(pid+"isShielded", false);
			if(isShielded)
			{
				mPrefs.edit().putBoolean(pid+"isShielded", false).commit();
				hideCheckBoxImage.setImageResource(R.drawable.un_checked_icon);
			}
			else
			{
				mPrefs.edit().putBoolean(pid+"isShielded", true).commit();
				hideCheckBoxImage.setImageResource(R.drawable.checked_icon);
			}
			break;
		case R.id.clear_Button:
			// A toast appears only when at least one record was deleted. A count of 0 gives no
			// feedback.
			long cnt = platformDAO.deleteChatRecord(userid,pid);
			if(cnt>0)
			{
				Toast.makeText(this, "聊天记录清除成功!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
