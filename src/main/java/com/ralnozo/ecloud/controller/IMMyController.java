package com.ralnozo.ecloud.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.model.LoginInfo;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.MyScreen;
import com.ralnozo.ecloud.utils.AlbumDownLoad;
import com.ralnozo.ecloud.utils.FileHelper;
import com.ralnozo.ecloud.utils.ImageUtil;

/**
 * Fills the "my" screens with the logged-in user's name, signature and avatar.
 */
public class IMMyController {

	private static final int ALBUM_SIZE = 200;

	private Context context;
	private MyScreen screen;

	public IMMyController(Context context, MyScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	/**
	 * Name and signature come from the employee record, falling back to the login info. Without a
	 * stored avatar the default picture is shown at once and the avatar is downloaded on a worker
	 * thread; the screen's setAlbum accepts the bitmap from that thread.
	 */
	public void initUserDate(final int userid) {
		LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
		Employee employee = OrganizationDAO.getInstance().getEmployee(userid);
		String name = employee == null ? null : employee.getUsername();
		String sign = employee == null ? null : employee.getSign();
		int sex = employee == null ? loginInfo.getSex() : employee.getSex();
		screen.setUserName(TextUtils.isEmpty(name) ? loginInfo.getUsername() : name);
		screen.setUserSign(TextUtils.isEmpty(sign) ? loginInfo.getSign() : sign);

		Bitmap album = FileHelper.readUserAlbum(userid, ALBUM_SIZE, ALBUM_SIZE, 0);
		if (album != null) {
			screen.setAlbum(album);
			return;
		}
		screen.setAlbumRes(ImageUtil.getUserStatusRes(userid, sex));
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (new AlbumDownLoad(context).download(userid, userid, 1)) {
					Bitmap downloaded = FileHelper.readUserAlbum(userid, ALBUM_SIZE, ALBUM_SIZE, 0);
					if (downloaded != null) {
						screen.setAlbum(downloaded);
					}
				}
			}
		}).start();
	}
}
