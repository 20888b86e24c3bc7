/*
 * Background thread that incrementally syncs contacts and departments. It reads the last sync time
 * from the "TAHOE_SP" preferences, downloads a JSON change set for that time, parses it into
 * UpdatedAll and applies person and department updates and deletes through the DAOs. It then
 * stores the server's new time and refreshes the saved Common rows from the updated contacts.
 * Progress and outcome reach the Handler as message codes: 102 when more than 1000 changes arrive,
 * 104 on any failure and 105 after the Common refresh. The new sync time is saved only after all
 * four DAO calls succeed, so a failed run restarts from the old time.
 */
package com.priderix.android.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.Common;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.CommonDao;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.model.UpdatedAll;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class UpdateContactDeptThread extends Thread {
    private final String TAG = "UpdateContactDeptThread";
    private Context mContext;
    private Handler handler;
    /**
     * These three fields are assigned only in updateCommon.
     */
    private CommonDao commonDao;
    private ContactDao contactDao;
    private List<Common> list;

    public UpdateContactDeptThread(Context context,Handler handler) {
        this.mContext = context;
        this.handler=handler;
    }

    @Override
    public void run() {
        update();
    }

    public void update() {
        // The stored sync time is appended to the update URL; before the first successful sync,
        // GlobalPamas.DEFALUT_TIME is used.
        String timeAll = getSaveStringData(
                "update_contact_time",
                GlobalPamas.DEFALUT_TIME);
        Log.log(TAG, Utils.getCurrentTime2() + "更新联系人下载开始,timeAll="
                + timeAll);
            String update_contacts_url = GlobalPamas.ContactUpDate_URL
                + timeAll ;
        try {
            HttpEntity entity = ConnectUtils
                    .getHttpEntity(update_contacts_url);
            String json = EntityUtils.toString(entity, "UTF-8");
            Log.log(TAG, "2更新联系人下载成功,长度为："
                    + json.length() / 1024.0F / 1024.0F + "M");
            Log.log(TAG, "开始时间=" + Utils.getCurrentTime2());
            ContactDao contactDao = new ContactDao(mContext);
            DeptDao deptDao = new DeptDao(mContext);
            contactDao.deleteSamedate();
            deptDao.deleteSamedate();

            Gson gson = new Gson();
            UpdatedAll updatedAll = gson.fromJson(json, UpdatedAll.class);
            List<Contact> updatePersons = updatedAll.updates.persons;
            List<Dept> updateDepts = updatedAll.updates.depts;

            int upP=updatePersons.size();
            int upD=updateDepts.size();
            Log.log(TAG,("4插入upadate的Contact表："+upP+
                    "__插入update的Dept表成功添加数据："+upD));

            List<Contact> isDeletePersons = updatedAll.deletes.persons;
            List<Dept> isDeleteDepts = updatedAll.deletes.depts;
            int delP=isDeletePersons.size();
            int delD=isDeleteDepts.size();
            Log.log(TAG,("4插入delete的Contact表："+delP+
                    "__插入delete的Dept表成功添加数据："+delD));

            int sum=upP+upD+delP+delD;
            // Exactly 1000 changes does not trigger the progress message; 1001 does.
            if(sum>1000){
                /**
                 * 大于1000条数据后发送进度条Handler
                 */
                handler.sendEmptyMessage(102);
            }
            // Each DAO gets its starting offset within the total so progress runs over all four
            // batches; e.g. upP=300, delP=200, upD=50, delD=20 gives sum=570 and offsets 0, 300,
            // 500 and 550.
            contactDao.upContact(updatePersons,0,sum,handler);
            contactDao.dlContact(isDeletePersons,upP,sum,handler);
            deptDao.upDept(updateDepts,delP+upP,sum,handler);
            deptDao.dlDept(isDeleteDepts,upP+delP+upD,sum,handler);

            Log.log(TAG, "6删除Contact表与Dept表");
            // Saved only after every batch above completed, so the next run asks only for changes
            // after this server time.
            saveData("update_contact_time", updatedAll.time);
            Log.log(TAG, "结束时间=" + Utils.getCurrentTime2());
            Log.log(TAG, "7保存更新时间:" + updatedAll.time);
            updateCommon();
        } catch (Exception e) {
            /**
             * 获取网络数据失败后发送网络错误Handler
             */
            if (handler!=null)
            handler.sendEmptyMessage(104);
            Log.log(TAG, "更新失败" + e);
        }
    }

    /**
     * 获取SharedPreferences存储对象
     *
     * @return
     */
    public final SharedPreferences getSP() {
        // All getters and setters in this class read and write the app-private "TAHOE_SP"
        // preferences file.
        return mContext.getSharedPreferences("TAHOE_SP",
                Context.MODE_PRIVATE);
    }

    /**
     * 存储数据
     *
     * @param key
     * @param value
     */
    public final void saveData(String key, String value) {
        // commit writes synchronously, which is acceptable because this runs on the background
        // thread.
        getSP().edit().putString(key, value).commit();
    }

    /**
     * 存储数据
     *
     * @param key
     * @param value
     */
    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    /**
     * 存储数据
     *
     * @param key
     * @param value
     */
    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    /**
     * 存储数据
     *
     * @param key
     * @param value
     */
    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    /**
     * 存储数据
     *
     * @param key
     * @param value
     */
    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }

    /**
     * 获取数据
     *
     * @param key
     * @param defValue
     * @return
     */
    public final String getSaveStringData(String key, String defValue) {
        return getSP().getString(key, defValue);
    }

    /**
     * 获取数据
     *
     * @param key
     * @param defValue
     * @return
     */
    public final int getSaveIntData(String key, int defValue) {
        return getSP().getInt(key, defValue);
    }

    /**
     * 获取数据
     *
     * @param key
     * @param defValue
     * @return
     */
    public final boolean getSaveBooleanData(String key, boolean defValue) {
        return getSP().getBoolean(key, defValue);
    }

    /**
     * 获取数据
     *
     * @param key
     * @param defValue
     * @return
     */
    public final float getSaveFloatData(String key, float defValue) {
        return getSP().getFloat(key, defValue);
    }

    /**
     * 获取数据
     *
     * @param key
     * @param defValue
     * @return
     */
    public final long getSaveLongData(String key, long defValue) {
        return getSP().getLong(key, defValue);
    }

    /**
     * 更新包含下载人员的信息表
     */
    public void updateCommon() {
        // For each saved Common row, looks up the contact with the same user id, builds a fresh
        // Common from it and writes it back over the same row.
        commonDao = new CommonDao(mContext);
        contactDao = new ContactDao(mContext);
        list = commonDao.queryCommon();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int userid = list.get(i).id;
                int common_id = list.get(i).detail_common_id;
                int d = list.get(i)._id;
                com.priderix.android.DBmodel.Contact contact = contactDao
                        .queryUserIdData(userid);
                Common common = commonDao.data(contact, common_id);
                // Keeps the original row id so updateDate overwrites the existing row instead of
                // targeting a new one.
                common._id = d;
                commonDao.updateDate(common);
                Log.log(TAG,("id为" + userid + "的人更新:" + contact.all_name));
                Log.log(TAG,("id为" + userid + "的人common中更新:" + common.all_name));
            }
        } else {
            Log.log(TAG,"list为null更新时list为null");
        }
        /**
         * 插入通讯录成功发送Handler
         */
        if (handler!=null)
        handler.sendEmptyMessage(105);
    }
}
