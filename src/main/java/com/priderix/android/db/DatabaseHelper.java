/*
 * Holds a process-wide OrmLite SQLite helper for the app database: the first getInstance(Context)
 * call creates it, and later calls, including the no-argument one, return that object. A fresh
 * install creates every entity table in onCreate; an existing database from version 1 is brought
 * to version 2 in onUpgrade by adding two columns to Contact. findDao hands out DAOs and keeps
 * each one in a list so that later lookups for the same entity class return the same object.
 */
package com.priderix.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.priderix.android.DBmodel.Common;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.ContactHistory;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.DBmodel.MessageSearchHistory;
import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.DBmodel.NotificationType;
import com.priderix.android.DBmodel.SettingModel;
import com.priderix.android.DBmodel.UnreadMessage;
import com.priderix.android.DBmodel.UnreadMessageStat;
import com.priderix.android.utility.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes SQLite call onUpgrade with the stored version; a matching step must then
     * be added in oldVerEqual.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "TahoeMobileOA.db";
    public final String TAG = "DatabaseHelper";
    private static DatabaseHelper databaseHelper;
    private final List<Dao<?, ?>> daos = new ArrayList<>();

    private Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Only the first caller's Context is kept; later Contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context mContext) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(mContext);
        }
        return databaseHelper;
    }

    public static DatabaseHelper getInstance() {
        // Returns null until getInstance(Context) has been called once.
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is new; createTableIfNotExists leaves a table alone
            // if it already exists.
            TableUtils.createTableIfNotExists(connectionSource, LoginInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Desktop.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            TableUtils.createTableIfNotExists(connectionSource, Dept.class);
            TableUtils.createTableIfNotExists(connectionSource, Common.class);
            TableUtils.createTableIfNotExists(connectionSource, ContactHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, SettingModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MyCollectEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageSearchHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, UnreadMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, UnreadMessageStat.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationType.class);
            TableUtils.createTableIfNotExists(connectionSource, FileModel.class);
            Log.log(TAG, "createDB创建数据库成功");
        } catch (SQLException e) {
            e.printStackTrace();
            Log.log(TAG, "craeteDB创建数据库成失败");
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases" + e);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {

        oldVerEqual(oldVer, sqliteDatabase);
    }

    /**
     * 根据版本增加字段
     */
    private void oldVerEqual(int oldVer, SQLiteDatabase sqliteDatabase) {
        // A database at version 1 gets the two WeChat columns on Contact; a fresh version-2
        // database skips this because onCreate builds the tables instead.
        if (oldVer < 2) {
            try {
                sqliteDatabase.execSQL("ALTER TABLE Contact ADD COLUMN wechat_num varchar");
                sqliteDatabase.execSQL("ALTER TABLE Contact ADD COLUMN is_show_wechat INTEGER");

            } catch (Exception e) {
                // If a column already exists the ALTER throws; it is swallowed here and the
                // upgrade still completes.
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks for a cached DAO by entity class and creates one through getDao only on a miss; the
     * lock keeps two threads from adding two DAOs for the same class, and the unchecked cast
     * relies on the caller asking for the DAO type that matches T.
     */
    public <D extends Dao<T, ?>, T> D findDao(Class<T> clazz) throws SQLException {
        Dao<?, ?> found = null;
        synchronized (this) {
            for (Dao<?, ?> dao : daos) {
                if (clazz.equals(dao.getDataClass())) {
                    found = dao;
                    break;
                }
            }
            if (found == null) {
                found = getDao(clazz);
                daos.add(found);
            }

            return (D) found;
        }
    }

}
