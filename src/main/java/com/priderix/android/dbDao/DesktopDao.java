package com.priderix.android.dbDao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method catches only SQLException and prints it, so callers get an empty or default result,
 * never an exception, except where noted below.
 */
public class DesktopDao {

    DatabaseHelper helper;

    private Dao<Desktop, Integer> dao;

    private Context mContext;

    public final String TAG = "DesktopDao";

    public DesktopDao(Context context) {
        helper = DatabaseHelper.getInstance();
        mContext = context;
        try {
            // getInstance() may return null; the context overload is the fallback. If findDao
            // throws, dao stays null and every method below fails with NullPointerException.
            if (helper == null)
                helper = DatabaseHelper.getInstance(context);
            dao = helper.findDao(Desktop.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insert(Desktop desktop) {
        try {
            dao.create(desktop);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(Desktop desktop) {
        try {
            dao.update(desktop);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        dao.deleteBuilder().clear();
    }


    public void delete() {
        try {
            // The delete builder has no where clause, so this removes every Desktop row.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<String> queryBizIDAll() {
        List<String> bizIDList = new ArrayList<String>();
        try {
            // Raw SQL names the table directly, so "Dashboard" must stay in step with Desktop's
            // table name. Returns an empty list on error.
            GenericRawResults<String[]> rawResults = dao.queryRaw("select bizModuleID from Dashboard");

            for (String[] item : rawResults) {
                bizIDList.add(item[0].toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bizIDList;
    }


    public String queryDeskName() {

        // When language is 1, the resource string is always used and the table is not read.
        if (GlobalPamas.language == 1) {
            return mContext.getString(R.string.text_DeskName);
        } else {
            Desktop desk = null;
            try {
                // Falls back to the resource string when no row has parameter "101" or the query
                // fails.
                desk = dao.queryBuilder().where().eq("parameter", "101").queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (desk == null) {
                return mContext.getString(R.string.text_DeskName);
            } else {
                return desk.getName();
            }
        }
    }

    public boolean queryDeskSchedule() {
        Desktop desk = null;
        try {
            // True only if a row with exactly this parameter value exists; a query error also
            // gives false.
            desk = dao.queryBuilder().where().eq("parameter", "201").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return desk != null;

    }


    public Desktop queryDeskTop(int id) {
        Desktop desk = null;
        try {
            desk = dao.queryBuilder().where().eq("typeID", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return desk;
    }

    public boolean queryDeskZOOM() {
        Desktop desk = null;
        try {
            // Exact match: "1011" does not match rows holding "101".
            desk = dao.queryBuilder().where().eq("parameter", "1011").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return desk != null;
    }

    public boolean queryDeskFirst() {
        Desktop desk = null;
        try {
            desk = dao.queryBuilder().where().eq("parameter", "401").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return desk != null;
    }

    public int queryDeskTopID(String BizID) {
        Desktop desk = null;
        try {
            desk = dao.queryBuilder().where().eq("bizModuleID", BizID).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // -1 means either no matching row or a query error.
        if (desk == null) return -1;
        else {
            return desk._id;
        }
    }

    public void insert(final List<Desktop> list, final int userID) {
        try {
            // Runs as one batch so the drop, create and inserts stay together.
            dao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    // The table is dropped and recreated, so the list replaces all stored rows
                    // rather than adding to them. An empty list leaves the table empty.
                    TableUtils.dropTable(helper.getConnectionSource(), Desktop.class,
                            true);
                    TableUtils.createTableIfNotExists(helper.getConnectionSource(),
                            Desktop.class);
                    for (Desktop app : list) {
                        app.userID = userID;

                        // English names fall back to the default name when null, blank after
                        // trimming, or the literal text "null".
                        if(app.name_en == null){
                            app.name_en = app.getname();
                        }else{
                            if(TextUtils.isEmpty(app.name_en.trim()) || app.name_en.equals("null")){
                                app.name_en = app.getname();
                            }
                        }

                        if(app.group_name_en == null){
                            app.group_name_en = app.getGroup_name();
                        }else{
                            if(TextUtils.isEmpty(app.group_name_en.trim())||app.group_name_en.equals("null")){
                                app.group_name_en = app.getGroup_name();
                            }
                        }

                        // createIfNotExists skips an item whose id is already stored, so a
                        // repeated id in the list keeps only its first entry.
                        dao.createIfNotExists(app);
                    }

                    return null;
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public List<Desktop> queryIsShowInDeskTop() {
        List<Desktop> iconList = new ArrayList<Desktop>();
        try {
            iconList = dao.queryBuilder().where().eq("is_show_in_desktop", 1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return iconList;
    }

    /**
     * return all entries shown in settings
     */
    public List<Desktop> queryIsShowInSetting() {
        List<Desktop> roles = new ArrayList<Desktop>();
        try {
            // Returns an empty list on error.
            roles = dao.queryBuilder().where().eq("is_show_setting", 1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return roles;
    }


    /**
     * get DeskTop by Module ID
     *
     * @throws SQLException
     */
    public Desktop getMessageDesktopAttr(int bizmoduleID)
            throws java.sql.SQLException {

        Desktop app = new Desktop();
        QueryBuilder<Desktop, Integer> qb = dao.queryBuilder();

        // Descending orderIndex: when several rows share the module ID, the one with the highest
        // orderIndex wins.
        qb.orderBy("orderIndex", false);
        Where<Desktop, Integer> where = qb.where();
        where.eq("bizModuleID", bizmoduleID);
        PreparedQuery<Desktop> pq = qb.prepare();
        // Null when nothing matches. Unlike the other lookups, SQLException reaches the caller.
        app = dao.queryForFirst(pq);
        return app;

    }


    public Desktop getDesktop(String bizmoduleID) {


        Desktop app = new Desktop();
        QueryBuilder<Desktop, Integer> qb = dao.queryBuilder();

        qb.orderBy("orderIndex", false);
        Where<Desktop, Integer> where = qb.where();
        try {
            where.eq("bizModuleID", bizmoduleID);
            PreparedQuery<Desktop> pq = qb.prepare();
            // Null both when nothing matches and on a query error.
            app = dao.queryForFirst(pq);
        } catch (SQLException e) {
            app = null;
            e.printStackTrace();
        }

        return app;

    }


    public List<List<Desktop>> getListDesk() {
        List<List<Desktop>> iconList = new ArrayList<List<Desktop>>();
        try {
            // One inner list per shown group, groups in ascending group_module_id order. On error,
            // the groups gathered so far are returned.
            GenericRawResults<String[]> rawResults = dao
                    .queryRaw("select distinct group_module_id from Dashboard where is_show_in_desktop="
                            + "'1'" + " group by group_module_id order by group_module_id");
            for (String[] strings : rawResults) {
                List<Desktop> appList = new ArrayList<Desktop>();

                appList = dao.queryBuilder().where()
                        .eq("is_show_in_desktop", 1).and()
                        .eq("group_module_id", strings[0].toString())
                        .query();
                iconList.add(appList);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return iconList;

    }


    /**
     * unread count
     */
    public int getUNread() {
        // Sums positive num values of rows shown on the desktop. Null, zero and negative counts
        // are ignored. For example, "3", null and "-1" give 3.
        int num = 0;
        try {
            GenericRawResults<String[]> rawResults = dao
                    .queryRaw("select distinct group_module_id from Dashboard where is_show_in_desktop="
                            + "'1'" + " group by group_module_id order by group_module_id");
            for (String[] strings : rawResults) {
                List<Desktop> appList = new ArrayList<Desktop>();

                appList = dao.queryBuilder().where()
                        .eq("is_show_in_desktop", 1).and()
                        .eq("group_module_id", strings[0].toString())
                        .query();
                for (Desktop desk : appList) {
                    if (desk.num != null) {
                        // A non-numeric num throws NumberFormatException, which is not caught here
                        // and reaches the caller.
                        int nums = Integer.parseInt(desk.num);
                        if (nums > 0) {
                            num = num + nums;
                        }
                    }
                }
            }

        } catch (SQLException e) {
            // -1 signals a query error, distinct from a true total of 0.
            num = -1;
            e.printStackTrace();
        }
        return num;
    }


}
