/*
 * Fetches the user's profile, stores it locally and reports it. A parsed reply is written to
 * ContactDao as an insert or an update by id, its avatar is copied onto the current LoginInfo, and
 * several fields are saved to shared preferences before updateUIBySucess. An empty or unparseable
 * reply becomes a server-return error. The request is tagged with MyProfile_REQUEST_TAG so
 * cancelRequest can drop it.
 */
package com.priderix.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.model.MyProfileEntity;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.request.MyProfileRequest;
import com.priderix.android.requestclient.NewcgListener;

public class MyProfileLogic {
    private Context mContext;
    private String MyProfile_REQUEST_TAG = "MyProfileLogic";
    public ContactDao dao;

    public MyProfileLogic(Context mainActivity) {
        mContext = mainActivity;
        dao = new ContactDao(mContext);
    }

    @SuppressLint("NewApi")
    public void profile() {
        MyProfileRequest request = new MyProfileRequest(mContext);
        request.myProfileGet(MyProfile_REQUEST_TAG, new NewcgListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void handlerSuccess(String response) {
                // Parse errors are swallowed on purpose of flow: mEntity then stays null and the
                // else branch below reports the error.
                MyProfileEntity mEntity = null;
                try {
                    if (!response.isEmpty()) {
                        Gson g = new Gson();
                        mEntity = g.fromJson(response,
                                MyProfileEntity.class);
                    }
                } catch (Exception e) {
                }
                if (mEntity != null) {
                    keepProfile(mEntity);
                    // circle_backimg is stored only when non-empty, so an empty value keeps the
                    // previously stored one; the keys below are written on every successful fetch,
                    // whatever their values.
                    if(mEntity.circle_backimg != null && !mEntity.circle_backimg.isEmpty()){
                        TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).edit().putString("circle_backimg", mEntity.circle_backimg).commit();
                    }
                    // Each line opens its own editor and calls commit, which writes synchronously,
                    // so the preferences are saved one blocking write at a time.
                    TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).edit().putInt("workcirl_point_num", mEntity.workcirl_point_num).commit();
                    //存入红包是否有卡，卡密码，uid，电话
                    TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).edit().putInt("RED_PACKET_IS_CARD", mEntity.is_card).commit();
                    TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).edit().putString("RED_PACKET_CARD_PASS", mEntity.card_pass).commit();
                    TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).edit().putString("RED_PACKET_UID", mEntity.uid).commit();
                    TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).edit().putString("RED_PACKET_TEL", mEntity.mobile).commit();
                    TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", 0).edit().putString("RED_PACKET_CARD_DETAIL", mEntity.card_detail).commit();
                    updateUIBySucess(mEntity);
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
     * Looks the contact up by mEntity.id, inserting when absent and updating the found row
     * otherwise. It then reloads the current user from LoginDao to store the avatar as userIcon,
     * which requires a current user to exist.
     */
    public void keepProfile(MyProfileEntity mEntity) {
        Contact myProfile = dao.queryUserIdData(mEntity.id);
        if (myProfile == null) {
            dao.insertProfile(mEntity);
        } else {
            dao.updateProfile(myProfile, mEntity);
        }
        LoginDao loginDao = new LoginDao(mContext);
        LoginInfo loginInfo = loginDao.getCurrentUser();
        loginInfo.userIcon = mEntity.avatar;
        loginDao.update(loginInfo);
    }

    /**
     * Only requests started with MyProfile_REQUEST_TAG are targeted, which includes those from
     * profile.
     */
    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(MyProfile_REQUEST_TAG);
    }

    /**
     * Empty here; when overridden it runs after the profile has been stored in the database and
     * preferences.
     */
    public void updateUIBySucess(MyProfileEntity result) {

    }

    /**
     * Receives transport errors unchanged and the server-return error built when the reply could
     * not be parsed.
     */
    public void updateUIByError(RequestBaseResult result) {

    }

}
