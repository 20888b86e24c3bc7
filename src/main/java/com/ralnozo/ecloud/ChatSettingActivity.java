/*
 * Lets the user pick a chat background and keeps one decoded Drawable in a static field that chat
 * screens read through getChatBackground. Tapping the default row saves an empty path. Tapping the
 * album row starts a gallery pick, and onActivityResult copies the picked picture to a fixed file
 * in the user's folder before saving its path. saveBackground is the only place that writes the
 * preference, the app config, the static drawable and the preview, in that order.
 */
package com.ralnozo.ecloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.ralnozo.ecloud.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Chat background: the default picture or one chosen from the gallery. The choice is kept per user
 * in the preferences under userid + "chat_bg" (the picture's file path, "" for the default), and the
 * decoded picture is held here for the chat screens.
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ChatSettingActivity";

	private static final int PICK_IMAGE = 1;

	/**
	 * Static, so it outlives this screen and is shared with the chat screens. It is replaced only
	 * by setChatBackground.
	 */
	private static Drawable chatBackground;

	private ImageView preview;

	/**
	 * null means the default background.
	 */
	public static Drawable getChatBackground() {
		return chatBackground;
	}

	/**
	 * bg is the path of the background picture, or "" for the default.
	 */
	public static void setChatBackground(String bg) {
		// Cleared first so that an empty path and an unreadable file both end as null, which
		// showPreview and callers treat as the default picture.
		chatBackground = null;
		if (!TextUtils.isEmpty(bg)) {
			DisplayMetrics dm = ECloudApp.i().getResources().getDisplayMetrics();
			// The screen size in pixels is passed as the target width and height for decoding.
			Bitmap bitmap = FileHelper.readImageFile(bg, dm.widthPixels, dm.heightPixels);
			if (bitmap != null) {
				chatBackground = new BitmapDrawable(ECloudApp.i().getResources(), bitmap);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.chat_bg_setting);
		preview = (ImageView) findViewById(R.id.iv_chat_bg_preview);
		findViewById(R.id.chat_bg_default_layout).setOnClickListener(this);
		findViewById(R.id.chat_bg_album_layout).setOnClickListener(this);
		showPreview();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_bg_default_layout) {
			saveBackground("");
		} else if (v.getId() == R.id.chat_bg_album_layout) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		}
	}

	/**
	 * The chosen picture is copied into the user's folder, so it stays usable whatever happens to
	 * the original.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The copy always goes to the same file name, so a new pick overwrites the previous
		// background and only one is kept per user. This path uses usercode, while the preference
		// key uses userid.
		File file = new File(FileHelper.ecloud_root + usercode + "/chat_bg.jpg");
		// The copy is written to a .tmp sibling and renamed afterwards, so a failed or partial
		// copy never replaces the current background file.
		File tmp = new File(file.getPath() + ".tmp");
		// The result of mkdirs is ignored. An unusable folder shows up as an IOException from the
		// FileOutputStream below.
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			// The picture is copied in 4096-byte chunks until read returns -1 at the end of the
			// stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The partial temp file is removed and the preference is left alone, so the old
			// background stays in effect.
			tmp.delete();
			displayToastShort(getResources().getString(R.string.picture_analysize_fail));
			return;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If the rename fails, the same cleanup and toast as a failed copy apply, and the old
		// background is kept.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			displayToastShort(getResources().getString(R.string.picture_analysize_fail));
			return;
		}
		// An absolute path is stored so that setChatBackground can reopen the file from anywhere.
		saveBackground(file.getAbsolutePath());
	}

	private void saveBackground(String bg) {
		// The key is the user id plus "chat_bg", so each user keeps their own choice. commit
		// writes synchronously before the in-memory steps run.
		getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE).edit()
				.putString(userid + "chat_bg", bg).commit();
		app.getConfigInfo().setBackground(bg);
		// This must run before showPreview, because showPreview reads the static field that this
		// call refills.
		setChatBackground(bg);
		showPreview();
	}

	private void showPreview() {
		// A null field means the default, so the packaged chat_bg_default drawable is shown
		// instead.
		Drawable drawable = chatBackground;
		if (drawable == null) {
			drawable = getResources().getDrawable(R.drawable.chat_bg_default);
		}
		preview.setImageDrawable(drawable);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
