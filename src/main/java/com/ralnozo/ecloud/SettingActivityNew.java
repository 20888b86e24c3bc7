/*
 * Three toggles mirror the boolean preferences "playbytang", "playbyshake" and "showIcon", each on
 * by default when never stored. Each click writes the toggle's new checked state straight back.
 * Two rows open the common settings and the about screen through starteCloudActivity.
 */
package com.ralnozo.ecloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

/**
 * IM settings: new-message sound, vibration and status-bar icon switches (the preferences the
 * service reads when it notifies), and the entries to the common settings and the about screen.
 */
public class SettingActivityNew extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "SettingActivityNew";

	/**
	 * Opened once in onCreate on the file named by the packagename string, and reused by every
	 * click.
	 */
	private SharedPreferences mPrefs;
	private ToggleButton soundButton;
	private ToggleButton shakeButton;
	private ToggleButton iconButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.setting_title);
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);

		soundButton = (ToggleButton) findViewById(R.id.tb_setting_sound);
		shakeButton = (ToggleButton) findViewById(R.id.tb_setting_shake);
		iconButton = (ToggleButton) findViewById(R.id.tb_setting_icon);
		// The default true means that on a fresh install all three switches show as on.
		soundButton.setChecked(mPrefs.getBoolean("playbytang", true));
		shakeButton.setChecked(mPrefs.getBoolean("playbyshake", true));
		iconButton.setChecked(mPrefs.getBoolean("showIcon", true));
		soundButton.setOnClickListener(this);
		shakeButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);
		findViewById(R.id.rl_setting_common).setOnClickListener(this);
		findViewById(R.id.rl_setting_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tb_setting_sound) {
			// A ToggleButton flips its checked state before its click listener runs, so isChecked
			// already holds the new value to store.
			mPrefs.edit().putBoolean("playbytang", soundButton.isChecked()).commit();
		} else if (id == R.id.tb_setting_shake) {
			mPrefs.edit().putBoolean("playbyshake", shakeButton.isChecked()).commit();
		} else if (id == R.id.tb_setting_icon) {
			mPrefs.edit().putBoolean("showIcon", iconButton.isChecked()).commit();
		} else if (id == R.id.rl_setting_common) {
			starteCloudActivity(CommonActivity.class);
		} else if (id == R.id.rl_setting_about) {
			starteCloudActivity(AboutActivity.class);
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
