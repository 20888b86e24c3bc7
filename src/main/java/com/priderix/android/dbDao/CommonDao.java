/*
 * Keeps a per-login list of saved contacts in the Common table through an ORMLite Dao. data copies
 * a Contact into a Common row and addCommon inserts it. The lookup and delete methods filter on
 * Constants.loginInfo.userID, so each signed-in user sees only their own rows, and that login must
 * be set before they run. Rows with a null or zero login_id are claimed for the current login by
 * queryLoginBool or oldDate. Database calls catch SQLException and print it, so callers get false,
 * an empty list or an unchanged row instead of an error.
 */
package com.priderix.android.dbDao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.priderix.android.DBmodel.Common;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommonDao {
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<Common, Integer> dao;
	public final String TAG = "CommonDao";
	public CommonDao(Context mContext) {
		try {
			// When the no-argument getInstance gave null, the Context overload supplies the helper
			// before the Dao is looked up.
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			dao = helper.findDao(Common.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Boolean queryBool(int userId){
		List<Common> list = new ArrayList<Common>();
		boolean exists = false;
		try {
			QueryBuilder<Common, Integer> queryBuilder = dao.queryBuilder();
			// Matches on both the contact's userID and the current login, so the same contact
			// saved under another login does not count; an SQLException leaves the result false.
			list = queryBuilder.where().eq("userID", userId).and().eq("login_id", Constants.loginInfo.userID).query();
			Log.log(TAG, "queryBool()内查询得到list=="+list.size());
			if(list.size()>0){
				exists = true;
			}else{
				exists = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return exists;
	}
	public void queryLoginBool(){
		List<Common> list = new ArrayList<Common>();
		try {
			QueryBuilder<Common, Integer> queryBuilder = dao.queryBuilder();
			// Selects rows not yet tied to any login (login_id null or 0) and stamps each with the
			// current login's userID, so later per-login queries include them.
			list = queryBuilder.where().isNull("login_id").or().eq("login_id", 0).query();
			Log.log(TAG, "queryBool()内查询得到list=="+list.size());
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					Common common = list.get(i);
					common.login_id = Constants.loginInfo.userID;
					dao.update(common);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteCommon(Common mEntity,int common_id){
		try {
			dao.delete(mEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void delete(int id){
		try {
			// Looks the row up by detail_common_id within the current login, taking only the first
			// match if several exist.
			Common common = dao.queryBuilder().where().eq("detail_common_id",id).and().eq("login_id", Constants.loginInfo.userID).queryForFirst();
			dao.delete(common);
			Log.log(TAG, "通过detail_common_id删除常用联系人=="+id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the row through data, which also stamps the current login, then inserts it as a new
	 * row.
	 */
	public void addCommon(Contact mEntity,int detail_common_id){
		Common common = new Common();
		common = data(mEntity,detail_common_id);
		try {
			dao.create(common);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public Common data(Contact contact,int detail_common_id){
		Common common = new Common();
		common.additional_01 = contact.additional_01;
		common.additional_02 = contact.additional_02;
		common.additional_03 = contact.additional_03;
		common.title_id = contact.title_id;
		common.person_id_mdm = contact.person_id_mdm;
		common.dept_id_mdm = contact.dept_id_mdm;
		common.addr = contact.addr;
		// Removes the text "null" wherever it appears, e.g. "nullSmith" becomes "Smith";
		// contact.all_name must be non-null or this line throws.
		common.all_name = contact.all_name.replace("null", "");
		common.avatar = contact.avatar;
		common.avatar_big = contact.avatar_big;
		common.birthday = contact.birthday;
		common.delete_time = contact.delete_time;
		common.dept_id = contact.dept_id;
		common.dept_name = contact.dept_name;
		common.email = contact.email;
		common.first_name = contact.first_name;
		common.gender = contact.gender;
		common.id = contact.id;
		common.is_delete = contact.is_delete;
		common.job_level = contact.job_level;
		common.last_name = contact.last_name;
		common.mobile = contact.mobile;
		common.person_code_mdm = contact.person_code_mdm;
		common.sign = contact.sign;
		common.status = contact.status;
		common.tel = contact.tel;
		common.title = contact.title;
		common.unavailable = contact.unavailable;
		common.update_time = contact.update_time;
		common.detail_common_id = detail_common_id;
		// Ties the copy to the signed-in user, which every per-login query in this class filters
		// on.
		common.login_id = Constants.loginInfo.userID;
		return common;
	}
	public List<Common> queryCommon() {
		List<Common> list = new ArrayList<Common>();
		try {
			// Within the current login, orders by jobLevel descending, then person_code_mdm
			// ascending.
			list = dao.queryBuilder().orderBy("jobLevel", false).orderBy("person_code_mdm", true).where().eq("login_id", Constants.loginInfo.userID).query();
			Log.log(TAG, "查询常用联系人=="+list.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public Common getCommon( int userid) {
		Common common = new Common();
		try {
			// queryForFirst yields null when no row matches, but if the query throws, the empty
			// Common created above is returned.
			common = dao.queryBuilder().where()
					.eq("userID", userid)
					.and().eq("login_id", Constants.loginInfo.userID)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return common;
	}
	public List<Common> oldCommon() {
		List<Common> list = new ArrayList<Common>();
        try {
            QueryBuilder<Common, Integer> queryBuilder = dao.queryBuilder();
            // where.or and where.and combine clauses built on this same Where, giving (login_id =
            // me AND detail_common_id = 0) OR (login_id = me AND detail_common_id IS NULL).
            Where<Common, Integer> where = queryBuilder.where();
            where.or(
            		where.and(where.eq("login_id", Constants.loginInfo.userID),where.eq("detail_common_id",0)),
            		where.and(where.eq("login_id", Constants.loginInfo.userID),where.isNull("detail_common_id"))
            		);
            list = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
		return list;
	}
    public List<Common> oldDate() {
        List<Common> list = new ArrayList<Common>();
        try {
            QueryBuilder<Common, Integer> builder = dao.queryBuilder();
            list = builder.where().isNull("login_id").or().eq("login_id",0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Same adoption as queryLoginBool, but the rows are returned with login_id already set; a
        // failed update is printed and the loop moves on to the next row.
        for (int i = 0; i< list.size();i++){
            Common common = new Common();
            common = list.get(i);
            common.login_id = Constants.loginInfo.userID;
            try {
                dao.update(common);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return list;
    }
    public void updateDate(Common common){
        try {
            dao.update(common);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
