/*
 * Picks which advertisement to show from a server list and returns it, or null when none
 * qualifies. Each entry's image is first cached to disk by a background download, then the entries
 * are ordered by ascending sort value. The ordered entries are checked in turn against the login
 * requirement, the validity window, the frequency limits and the audience rules. Per-ad show
 * counts and last-show times are read from SharedPreferences keys "adshow"+id and "adtime"+id.
 * Department checks refresh Constants.loginInfo, and isPersonid reads that shared field.
 */
package com.priderix.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.model.ADImageEntity;
import com.priderix.android.model.ADImageListEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ADUtility {

	/**
	 * 分析广告数据。按照广告的sort排序，并返回第一个符合展示条件的广告
	 * 
	 * @param adistMsg
	 * @param mcontext
	 * @param sp
	 */
	public ADImageEntity analyzeAD(ADImageListEntity adistMsg,
			Context mcontext, SharedPreferences sp) {
		// An empty list returns null at once, without starting downloads or reading the database
		// and preferences.
		int aNum = adistMsg.adlist.size();
		if (aNum > 0) {
			ArrayList<ADImageEntity> adList = adistMsg.adlist;
			ArrayList<ADImageEntity> sortedList = new ArrayList<ADImageEntity>();
			int sort, sortValue;
			// 遍历将加入到广告队列
			for (int i = 0; i < aNum; i++) {
				ADImageEntity adImageEntity = adList.get(i);
				// A download starts for every entry before any filtering, so images are cached
				// even for ads that are not chosen this time.
				wifiDownAD(adImageEntity);

				// 先将第一个msg 同步到的排序信息中
				if (i == 0) {
					sortedList.add(adImageEntity);
				} else {
					sort = adImageEntity.sort;
					int prevSort = sortedList.get(sortedList.size() - 1).sort;
					// An entry whose sort is not below the last sorted entry is appended.
					// Otherwise it goes before the first sorted entry with a strictly greater
					// sort. Example: sorted [1,3,5], incoming 2 lands at index 1. Equal values
					// keep input order.
					if (sort >= prevSort) {
						// 数组本身的顺序
						sortedList.add(adImageEntity);
					} else {
						// This branch runs only when sort is below the last sorted value, so the
						// scan always finds a larger entry and inserts. sortedList therefore ends
						// with exactly aNum entries, which the index loop below depends on.
						int bNum = sortedList.size();
						for (int j = 0; j < bNum; j++) {

							sortValue = sortedList.get(j).sort;
							if (sortValue > sort) {
								sortedList.add(j, adImageEntity);
								break;
							}
						}
					}

				}
			}

			// 遍历，根据条件获取符合条件的广告
			boolean islogin = false;
			// The user counts as logged in only when a current user exists and isAutoLogin is 1;
			// with no stored user islogin stays false.
			LoginDao loginDao = new LoginDao(mcontext);
			LoginInfo loginInfo = loginDao.getCurrentUser();
			if (loginInfo != null) {
				if (loginInfo.isAutoLogin == 1) {
					islogin = true;
				} else {
					islogin = false;
				}
			}

			// 根据条件判断是否满足广告展示的条件
			for (int i = 0; i < aNum; i++) {
				ADImageEntity entity = sortedList.get(i);

				// Ads marked "1" need a logged-in user and "0" ads are open to anyone; any other
				// islogin value is skipped.
				if (entity.islogin.equals("1")) {
					if (islogin) {

						// 判断该广告是否到了有效期内,免得浪费了一次广告展示的机会
						long nowTime = Utils.getTimeLong();
						long start_time = Utils.getTimeLong(entity.start_time);
						long end_time = Utils.getTimeLong(entity.end_time);

						// Both bounds are strict, so an ad whose start_time equals the current
						// time is not yet shown.
						if (nowTime > start_time && end_time > nowTime) {

							// The stored count overwrites the global, so after the loop it holds
							// the count of the last ad examined.
							GlobalPamas.adShowNum = sp.getInt("adshow"
									+ entity.id, 0);// 展示次数
							long time_lag = sp.getLong("adtime" + entity.id, 0);// 展示时长
							boolean isTimeExceed = false;
							// A time_lag of 0 disables the interval limit; otherwise
							// Utils.isTimeExceedH compares the stored time against
							// entity.time_lag.
							if (entity.time_lag == 0) {
								isTimeExceed = true;
							} else {
								isTimeExceed = Utils.isTimeExceedH(time_lag,
										entity.time_lag);// 请求广告时间间隔超出时长
							}
							boolean isNumExceed = false;
							// A shownum of 0 means unlimited. Otherwise the ad passes only while
							// the stored count is below shownum; for example, shownum 3 allows
							// counts 0, 1 and 2.
							if (entity.shownum == 0) {
								isNumExceed = true;
							} else if (entity.shownum > GlobalPamas.adShowNum) {
								isNumExceed = true;// 请求广告剩余次数
							}
							if (isNumExceed && isTimeExceed) {

								if (entity.isall.equals("1")) {
									return entity;
								} else {
									boolean isDeptid = false;
									if (entity.deptid != null) {
										isDeptid = isDeptid(entity.deptid,
												mcontext);
									}
									// Because && binds tighter than ||, this is a department match
									// or, when personid is present, a user-id match.
									if (isDeptid
											|| entity.personid != null
											&& isPersonid(entity.personid)) {
										return entity;

									}

								}
							}
						}

					}
				} else if (entity.islogin.equals("0")) {

					// 判断该广告是否到了有效期内,免得浪费了一次广告展示的机会
					long nowTime = Utils.getTimeLong();
					long start_time = Utils.getTimeLong(entity.start_time);
					long end_time = Utils.getTimeLong(entity.end_time);

					if (nowTime > start_time && end_time > nowTime) {

						GlobalPamas.adShowNum = sp.getInt("adshow"
								+ entity.id, 0);// 展示次数
						long time_lag = sp.getLong("adtime" + entity.id, 0);// 展示时长
						boolean isTimeExceed = false;
						if (entity.time_lag == 0) {
							isTimeExceed = true;
						} else {
							isTimeExceed = Utils.isTimeExceedH(time_lag,
									entity.time_lag);// 请求广告时间间隔超出时长
						}
						boolean isNumExceed = false;
						if (entity.shownum == 0) {
							isNumExceed = true;
						} else if (entity.shownum > GlobalPamas.adShowNum) {
							isNumExceed = true;// 请求广告剩余次数
						}
						if (isNumExceed && isTimeExceed) {
							return entity;

						}
					}
				}

				// After the last entry this returns null, the same result as falling through to
				// the final return.
				if (i == aNum - 1) {
					return null;
				}
			}
		}
		return null;

	}

	/**
	 * 判断是否为所需的所门部门。
	 * 
	 * @return 如果是返回true，否则false
	 */
	private boolean isDeptid(int[] deptids, Context mcontext) {
		// 查出用户部门ID及上级部门ID
		ContactDao contactDao = new ContactDao(mcontext);
		DeptDao deptDao = new DeptDao(mcontext);
		List<Integer> userDepts = new ArrayList<Integer>();
		// Refreshes the shared Constants.loginInfo so that isPersonid, called afterwards, compares
		// against the same current user.
		Constants.loginInfo = new LoginDao(mcontext).getCurrentUser();
		Contact contact = contactDao.queryUserIdData(Constants.loginInfo.userID);
		Dept userdept = deptDao.getUserDept(contact.getDeptID());
		int parent_id = userdept.parent_id;
		userDepts.add(userdept.id);
		userDepts.add(userdept.parent_id);

		boolean hasParent = true;

		// Walks up the parent chain until a lookup returns null. For example, dept 7 with parent
		// 3, and dept 3 with parent 0 where dept 0 is not found, gives [7, 3, 0]. The last
		// unresolved id is still in the list.
		while (hasParent) {
			userdept = deptDao.getUserDept(parent_id);
			if (userdept == null) {
				hasParent = false;
			} else {
				userDepts.add(userdept.parent_id);
				parent_id = userdept.parent_id;
			}
		}

		// Returns true on the first requested id found in the chain; an empty array gives false.
		for (int i = 0; i < deptids.length; i++) {
			int deptid = deptids[i];
			if (userDepts.contains(deptid)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断是否是所需用户。
	 * 
	 * @return 如果是返回true，否则false
	 */
	private boolean isPersonid(int[] personids) {
		int userID = Constants.loginInfo.userID;
		for (int i = 0; i < personids.length; i++) {
			int personid = personids[i];
			if (personid == userID) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 广告图片不存在时下载广告图片
	 */
	private void wifiDownAD(ADImageEntity msg) {

		final String adImgUrl = msg.ad_img_src;
		// The cache file name is the MD5 of the URL under Constants.AD_PHOT, so the same URL
		// always maps to the same file and an existing file skips the download.
		String adImgUrlMD5 = Utils.encryptByMD5(adImgUrl);
		final String adImgPath = Constants.AD_PHOT + adImgUrlMD5;

		File file = new File(adImgPath);
		if (!file.exists()) {
			// 不存在

			File dirFile = new File(Constants.AD_PHOT);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				// File.mkdir creates only the last directory level, so the parent of
				// Constants.AD_PHOT must already exist.
				dirFile.mkdir();
			}

			// 防止图片出现在android相册中
			File nomedia = new File(dirFile, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 下载广告
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... param) {
					Downloader downloader = new Downloader();
					downloader.downloadWithoutHandler(adImgPath, adImgUrl);
					return null;
				}
			}.execute();

		}
	}

}
