/*
 * Persists toggle settings through an ORMLite Dao for SettingModel and converts between that row
 * type and the Setting object. Saving copies title, isOpen and orderIndex into a new row; reading
 * maps every row back, including its _id; deleting clears the whole table. getIsOpen treats the
 * presence of any row with a given orderIndex as meaning the switch is off. SQL errors are printed
 * and defaults returned; only the constructor turns a lookup failure into an
 * IllegalStateException.
 */
package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.priderix.android.DBmodel.SettingModel;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.model.Setting;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingDao {
	DatabaseHelper helper = DatabaseHelper.getInstance();

	private Dao<SettingModel, Integer> mSettingDao;

	public SettingDao(Context context) {
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(context);
			}
			mSettingDao = helper.findDao(SettingModel.class);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 【方法】: 查询设置
	 */
	public boolean getIsOpen(int id) {
		int sum = 0;
		boolean isOpen = true;
		try {
			// Counts rows whose orderIndex equals id; e.g. one such row gives sum 1 and returns
			// false, none gives true, and a query error also leaves true.
			sum = mSettingDao.queryBuilder().where().eq("orderIndex", id).query().size();
			if (sum > 0) {
				isOpen = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	/**
	 * 【方法】: 保存设置
	 */
	public long saveSetting(Setting setting) {
		long insertedCount = 0;

		try {
			// create returns the number of rows inserted, normally 1; the count stays 0 when it
			// throws.
			insertedCount = mSettingDao.create(putSettingValus(setting));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return insertedCount;
	}

	/**
	 * 【方法】: 设置赋值
	 */
	public SettingModel putSettingValus(Setting setting) {
		SettingModel settingModel = new SettingModel();

		settingModel.title = setting.title;
		settingModel.isOpen = setting.isOpen;
		settingModel.orderIndex = setting.orderIndex;

		return settingModel;
	}

	/**
	 * 【方法】: 删除设置
	 */
	public int deleteSetting() {
		int deletedCount = 0;

		try {
			// A delete builder with no where clause removes every row, and the number removed is
			// returned.
			deletedCount = mSettingDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deletedCount;
	}

	/**
	 * 【方法】: 查询所有设置
	 */
	public List<Setting> getSettings() {
		List<Setting> settingList = new ArrayList<Setting>();

		List<SettingModel> settingModelList = new ArrayList<SettingModel>();
		try {
			settingModelList = mSettingDao.queryForAll();
			for (SettingModel settingModel : settingModelList) {
				Setting setting = new Setting();
				// The row's _id becomes the Setting id; putSettingValus does not copy an id into
				// new rows.
				setting.id = settingModel._id;
				setting.title = settingModel.title;
				setting.isOpen = settingModel.isOpen;
				setting.orderIndex = settingModel.orderIndex;
				settingList.add(setting);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return settingList;
	}
}
