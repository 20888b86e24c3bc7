/*
 * Wraps an ORMLite Dao for FileModel rows, obtained once in the constructor from the shared
 * DatabaseHelper. Each method runs one create, update, delete or query against that dao. Each
 * catches SQLException and prints the stack trace instead of passing the error to the caller.
 */
package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FileDao {
    private Dao<FileModel, Integer> dao;
    DatabaseHelper helper;
    public final String TAG = "FileDao";
    private Context mContext;

    /**
     * Uses the helper instance that already exists and passes the context only when there is none;
     * if findDao throws, dao stays unset, so every other method relies on this step succeeding.
     */
    public FileDao(Context context) {
        helper = DatabaseHelper.getInstance();
        mContext = context;
        try {
            if (helper == null)
                helper = DatabaseHelper.getInstance(context);
            dao = helper.findDao(FileModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * create inserts the row; ORMLite may set a generated id on the passed object.
     */
    public void insert(FileModel file) {
        try {
            dao.create(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(FileModel file) {
        try {
            dao.update(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(FileModel file) {
        try {
            dao.delete(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one prepared DELETE filtered on the userID column, so userID 3 removes every file row
     * with userID 3 and leaves the rows of other users.
     */
    public void deleteUserID(int userID) {
        try {
            DeleteBuilder<FileModel, Integer> db = dao.deleteBuilder();
            Where<FileModel, Integer> where = db.where();
            where.eq("userID", userID);
            PreparedDelete<FileModel> back = db.prepare();
            dao.delete(back);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * query all files of the user, newest download first
     */
    public List<FileModel> queryFileAll(int userID) {
        // Starts as an empty list so a failed query returns empty rather than null.
        List<FileModel> fileList = new ArrayList<FileModel>();
        try {
            // The false flag sorts downloadTime descending, and the userID filter limits results
            // to one user.
            fileList = dao.queryBuilder().orderBy("downloadTime", false)
                    .where().eq("userID", userID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileList;
    }



}
