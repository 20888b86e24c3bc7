/*
 * Stores and reads LoginInfo rows through an ORMLite Dao taken from the shared DatabaseHelper when
 * the object is built. Most readers select rows whose isCurrentUser column equals 1, taking the
 * first match or one field from it. Writes go through createOrUpdate, update, a raw delete
 * statement by userID, or a delete of the whole table. Errors are caught and printed, so callers
 * get an empty list, null or a default object in place of an exception.
 */
package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginDao {

    /**
     * This initializer runs before the constructor body, so helper already holds the no-argument
     * instance and the constructor falls back to the context form only when that is null.
     */
    DatabaseHelper helper = DatabaseHelper.getInstance();

    private Dao<LoginInfo, Integer> loginDao;

    public LoginDao(Context context) {
        try {
            if (helper == null)
                helper = DatabaseHelper.getInstance(context);
            loginDao = helper.findDao(LoginInfo.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrupdate(LoginInfo loginUser) {
        try {
            loginDao.createOrUpdate(loginUser);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void update(LoginInfo loginUser) {
        try {
            loginDao.update(loginUser);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteUser(int userID) {
        try {
            // userID is an int, so the concatenation always yields a plain numeric literal; the
            // row count returned by executeRaw is ignored.
            String sql = "delete from LoginUser where userID = " + userID;
            loginDao.executeRaw(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the two conditions with AND, so for userID 5 and rows (5,1), (7,1), (8,0) of userID
     * and isCurrentUser, only the row for 7 is returned.
     */
    public List<LoginInfo> getOtherLoginUser(int userID) {
        List<LoginInfo> infos = new ArrayList<LoginInfo>();
        try {
            QueryBuilder<LoginInfo, Integer> qb = loginDao.queryBuilder();
            Where<LoginInfo, Integer> where = qb.where();
            where.ne("userID", userID);
            where.and();
            where.eq("isCurrentUser", 1);
            PreparedQuery<LoginInfo> pq = qb.prepare();
            infos = loginDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infos;
    }

    public List<LoginInfo> getAllLoginInfo() {
        List<LoginInfo> infos = new ArrayList<LoginInfo>();
        try {
            infos = loginDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * Matches both the user name and isCurrentUser 1; returns null when no row matches or the
     * query fails.
     */
    public LoginInfo getLoginUser(String username) {
        LoginInfo info = null;
        try {
            QueryBuilder<LoginInfo, Integer> qb = loginDao.queryBuilder();
            Where<LoginInfo, Integer> where = qb.where();
            where.eq("userName", username);
            where.and();
            where.eq("isCurrentUser", 1);
            PreparedQuery<LoginInfo> pq = qb.prepare();
            info = loginDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    public LoginInfo getCurrentUser() {
        // A failed query leaves this empty LoginInfo as the result, while a query that finds no
        // row replaces it with null, so callers must handle both cases.
        LoginInfo info = new LoginInfo();
        try {
            info = loginDao.queryBuilder().where().eq("isCurrentUser", 1)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Same lookup as getCurrentUser; a failed query returns the token field of a fresh LoginInfo,
     * and a missing row returns null.
     */
    public String getToken() {
        LoginInfo info = new LoginInfo();
        try {
            info = loginDao.queryBuilder().where().eq("isCurrentUser", 1)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info != null ? info.token : null;
    }

    public String getCookie() {
        // Unlike getToken this starts at null, so both a failed query and a missing row give null.
        LoginInfo info = null;
        try {
            info = loginDao.queryBuilder().where().eq("isCurrentUser", 1).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info != null ? info.cookie : null;
    }


    /**
     * Same query as getCurrentUser, but starting from null, so failure and no match both return
     * null.
     */
    public LoginInfo queryLoginData() {
        LoginInfo mContact = null;
        try {
            mContact = loginDao.queryBuilder().where()
                    .eq("isCurrentUser", 1).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mContact == null) {
            mContact = null;
        }
        return mContact;
    }

    public void deleteNotidication() {
        try {
            // The delete builder has no where clause, so it removes every LoginInfo row.
            loginDao.deleteBuilder().delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
