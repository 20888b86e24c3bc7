/*
 * Manages a user's saved favourites (MyCollectEntity rows) through an ORMLite Dao fetched from the
 * shared DatabaseHelper in the constructor. Rows are scoped by toUserID: listing sorts by
 * collectionTime descending, the duplicate check and the legacy update match on detailUrl, and
 * single deletes match on id. oldMycollct finds the current user's rows whose id is 0 or null, and
 * updateOldMycollect lets a caller write an id into such a row. SQL errors are printed and the
 * method returns its default; close() drops the Dao, so the object is unusable afterwards.
 */
package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.utility.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyCollectDao {

	public final String TAG = "MyCollectDao";

	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<MyCollectEntity, Integer> MyCollectEntityDao;
	private Context mContext;

	public MyCollectDao(Context context) {
		this.mContext = context;
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(context);
			}
			MyCollectEntityDao = helper.findDao(MyCollectEntity.class);
		} catch (SQLException e) {
			// Unlike the constructors that rethrow, the error is only printed and
			// MyCollectEntityDao stays null.
			e.printStackTrace();
		}
	}

	/**
	 * 查询我的收藏
	 * @param id
	 *            用户ID
	 * */
	public List<MyCollectEntity> getMyCollect(String id) {
		List<MyCollectEntity> list = new ArrayList<MyCollectEntity>();
		try {
			list = MyCollectEntityDao.queryBuilder().orderBy("collectionTime", false).where().eq("toUserID", id)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 验证是否已添加到我的收藏中
	 * */
	public Boolean verifyMyCollect(MyCollectEntity mEntity) {
		Boolean b = false;
		try {
			// Returns true when no row has this detailUrl for this user, meaning the item is not
			// collected yet; e.g. zero matches gives size 0, so true. A query error leaves b at
			// false.
			b = MyCollectEntityDao.queryBuilder().where().eq("detailUrl", mEntity.detailUrl).and()
					.eq("toUserID", mEntity.toUserID).query().size() > 0 ? false : true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 添加到我的收藏，保存到数据库
	 * @param
	 *            mEntity 收藏对象
	 * */
	public void setMyCollect(MyCollectEntity mEntity) {
		try {
			MyCollectEntityDao.create(mEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除我的我的收藏
	 * @param
	 *            mEntity 删除对象集合
	 * */
	public void deleteMyCollect(List<MyCollectEntity> mEntity) {
		try {
			// Deletes the given entities by their Dao id and logs how many rows were removed.
			int dd = MyCollectEntityDao.delete(mEntity);
			Log.log(TAG, "删除条数：" + dd);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从数据库删除
	 */
	public void deleteMyCollect(MyCollectEntity mEntity) {
		try {
			// Rows matching both id and owner are queried first and that list is deleted, so a
			// favourite of another user with the same id is left alone.
			int dd = MyCollectEntityDao.delete(MyCollectEntityDao.queryBuilder().where()
					.eq("id", Integer.valueOf(mEntity.id)).and().eq("toUserID", mEntity.toUserID).query());
			Log.log(TAG, "删除条数：" + dd);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找id=0的数据
	 * */
	public List<MyCollectEntity> oldMycollct() {
		List<MyCollectEntity> mEntit = new ArrayList<MyCollectEntity>();
		try {
			QueryBuilder<MyCollectEntity, Integer> queryBuilder = MyCollectEntityDao.queryBuilder();
			Where<MyCollectEntity, Integer> where = queryBuilder.where();
			where.and(where.eq("toUserID", LoginInfo.getCurrentUserID(mContext)), where.eq("id", 0).or()
					.isNull("id"));
			mEntit = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mEntit;
	}

	/**
	 * 更新我的收藏
	 * */
	public void updateMycollect(MyCollectEntity mEntity) {
		try {
			MyCollectEntityDao.update(mEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新我的收藏的旧数据的id是0的数据
	 * */
	public void updateOldMycollect(MyCollectEntity mEntity) {
		try {
			// Takes the first stored row with the same detailUrl for the same user, copies the
			// given id onto it and writes it back.
			MyCollectEntity queryForFirst = MyCollectEntityDao.queryBuilder().where()
					.eq("detailUrl", mEntity.detailUrl).and().eq("toUserID", mEntity.toUserID)
					.queryForFirst();
			queryForFirst.id = mEntity.id;
			MyCollectEntityDao.update(queryForFirst);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭dao对象
	 */
	public void close() {
		// After this, every other method dereferences a null Dao, so call it only once the object
		// is no longer needed.
		MyCollectEntityDao = null;
	}
}
