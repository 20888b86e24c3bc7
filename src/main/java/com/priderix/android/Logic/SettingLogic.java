/*
 * Fetches and updates settings through SettingRequest, and also reports tab clicks. After a
 * successful fetch, the disabled-module ids are written to the local settings table through
 * SettingDao before the UI hook runs, so the table holds the latest list the server sent. update
 * only notifies. Replies are parsed by parserSettings, and a null parse becomes a server-return
 * error. Only get is sent under SETTING_RESULT_TAG, which the static cancelRequest uses.
 */
package com.priderix.android.Logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.SettingDao;
import com.priderix.android.model.Setting;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.SettingsResult;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.request.SettingRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

public class SettingLogic {

    public static final String SETTING_RESULT_TAG = "SettingLogic";

    public void get() {

        SettingRequest request = new SettingRequest();

        request.getSetting(SETTING_RESULT_TAG,
                new NewcgListener() {
                    @Override
                    public void handlerSuccess(String filterResult) {
                        // Saving happens before updateUIBySucess, so an override sees the
                        // refreshed table. A missing disabled_modules leaves the table untouched.
                        SettingsResult result = parserSettings(filterResult);
                        if (result != null) {
                            if(result.disabled_modules !=null){
                                saveSettingsData(result.disabled_modules);
                            }
                            updateUIBySucess(result);
                        } else {
                            updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                        }
                    }

                    @Override
                    public void handlerError(RequestBaseResult result) {
                        updateUIByError(result);
                    }
                });
    }

    /**
     * 上报页签点击日志
     */
    public void tabLog(String type) {

        SettingRequest request = new SettingRequest();

        // Fire-and-forget report of the given type, and both callbacks are empty.
        request.tabLog(type,
                new NewcgListener() {
                    @Override
                    public void handlerSuccess(String filterResult) {

                    }

                    @Override
                    public void handlerError(RequestBaseResult result) {

                    }
                });
    }

    /**
     * Returns null for a null or empty string. It also returns null for any exception thrown while
     * parsing; that exception is logged, not rethrown.
     */
    public SettingsResult parserSettings(String filterResult) {
        SettingsResult result = null;
        try {
            if (!TextUtils.isEmpty(filterResult)) {
                Gson g = new Gson();
                result = g.fromJson(filterResult, SettingsResult.class);
            }
        } catch (Exception e) {
            Log.log(SETTING_RESULT_TAG, e);
        }
        return result;
    }

    /**
     * Replaces rather than merges: every row is deleted first, then one Setting is inserted per
     * id. For {3, 7} it clears the table and saves Setting("", 0, 3) and Setting("", 0, 7). An
     * empty array just clears the table.
     */
    public void saveSettingsData(int[] disabled_modules) {
        SettingDao dao = new SettingDao(TahoeMOAApplication.getAppContext());
        int deletedCount = dao.deleteSetting();
        Log.log(SETTING_RESULT_TAG, "删除设置表中所有数据" + deletedCount);
        for (int i = 0; i < disabled_modules.length; i++) {
            long id = dao.saveSetting(new Setting("", 0, disabled_modules[i]));
            Log.log(SETTING_RESULT_TAG, "插入设置数据" + id + ":" + disabled_modules[i]);
        }
    }

    /**
     * Sends the new module list dm. Unlike get, this never writes the reply to the local table.
     */
    public void update(int[] dm) {

        SettingRequest request = new SettingRequest();

        request.updateSettings(
                dm, new NewcgListener() {
                    @Override
                    public void handlerSuccess(String filterResult) {
                        SettingsResult result = parserSettings(filterResult);
                        if (result != null) {
                            updateUIBySucess(result);
                        } else {
                            updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                        }
                    }

                    @Override
                    public void handlerError(RequestBaseResult result) {
                        updateUIByError(result);
                    }
                });

    }


    public void updateUIByError(RequestBaseResult result) {

    }


    public void updateUIBySucess(SettingsResult result) {

    }


    /**
     * Static, so it can be called without an instance. It targets requests sent under
     * SETTING_RESULT_TAG, which in this class means those from get.
     */
    public static void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(SETTING_RESULT_TAG);
    }

}
