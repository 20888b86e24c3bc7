/*
 * Wraps profile network calls made through MyProfileRequest and turns their asynchronous listener
 * callbacks into calls on empty hook methods that a subclass overrides. Each public action builds
 * a fresh request, registers an anonymous NewcgListener and returns at once, so results only
 * arrive later through the listener. Only updateProfile, pushMyIcon and pushLog inspect the
 * response body with Gson, and each requires a msg of "ok". putFile and poshFace forward the raw
 * string. postViewPerson, postLocation and resetToDo ignore both outcomes. Only updateProfile
 * passes the Context given to the constructor on to its request.
 */
package com.priderix.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.FormFileEntity;
import com.priderix.android.model.response.MyIconResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.MyProfileRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

import java.util.List;

public class MyProfileUpdateLogic {

    private final String TAG = "MyProfileUpdateLogic";
    /**
     * Null when the no-argument constructor is used, and only updateProfile hands it to a request.
     */
    private Context mContext;

    public MyProfileUpdateLogic() {
    }

    public MyProfileUpdateLogic(Context context) {
        mContext = context;
    }

    @SuppressLint("NewApi")
    public void updateProfile(final String key, final String valse) {
        MyProfileRequest request = new MyProfileRequest(mContext);
        request.myProfilePut(key, valse, new NewcgListener() {
            @Override
            public void handlerSuccess(String filterResult) {
                try {
                    if (!filterResult.isEmpty()) {
                        Gson g = new Gson();
                        RequestBaseResult mEntity = g.fromJson(filterResult, RequestBaseResult.class);
                        Log.log(TAG, "修改个人信息" + mEntity.msg);
                        if (mEntity.msg.equals("ok")) {
                            updatePf();
                        } else {
                            updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                        }
                    } else {
                        updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                    }
                } catch (Exception e) {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                // Errors reported by the request itself are passed through unchanged, so
                // updateUIByError receives both these and the locally built server-return errors.
                updateUIByError(result);
            }
        });
    }

    /**
     * Uploads the icon value and calls pushMyIconBySuccess only when the parsed MyIconResult has
     * msg "ok". A body Gson cannot parse, a null parse result or any other msg ends the callback
     * without calling either hook, so pushMyIconByError is reached only through handlerError.
     */
    public void pushMyIcon(String myIcon) {
        MyProfileRequest request = new MyProfileRequest();
        request.postMyIcon(myIcon, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                pushMyIconByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                Gson gson = new Gson();
                MyIconResult result;
                try {
                    result = gson.fromJson(response, MyIconResult.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (result != null && "ok".equals(result.msg)) {
                    pushMyIconBySuccess(result);
                }
            }
        });
    }

    /**
     * Posts the form entries as a log. Failures are dropped. On an "ok" msg the raw response
     * string, not the parsed object, goes to pushLogBySuccess. An unparseable or non-ok response
     * produces no callback at all.
     */
    public void pushLog(List<FormFileEntity> listForm) {
        MyProfileRequest request = new MyProfileRequest();
        request.postLog(listForm, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {

            }

            @Override
            public void handlerSuccess(String response) {
                Gson gson = new Gson();
                RequestBaseResult result;
                try {
                    result = gson.fromJson(response, RequestBaseResult.class);
                } catch (JsonParseException e) {
                    return;
                }
                if (result != null && "ok".equals(result.msg)) {
                    pushLogBySuccess(response);
                }
            }
        });
    }

    /**
     * Uploads listForm to path and hands the unparsed response or the error straight to the
     * putFile hooks, without checking msg.
     */
    public void putFile(String path, List<FormFileEntity> listForm) {
        MyProfileRequest request = new MyProfileRequest();
        request.putFile(path, listForm, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                putFileByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                putFileBySuccess(response);
            }
        });
    }

    /**
     * Fire-and-forget: both callbacks are empty, so the caller learns nothing about the outcome.
     */
    public void postViewPerson(int userId) {
        MyProfileRequest request = new MyProfileRequest();
        request.postViewPerson(userId, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {

            }

            @Override
            public void handlerSuccess(String response) {

            }
        });
    }

    /**
     * Same fire-and-forget pattern as postViewPerson, sending the location string as given.
     */
    public void postLocation(String location) {
        MyProfileRequest request = new MyProfileRequest();
        request.postLocation(location, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {

            }

            @Override
            public void handlerSuccess(String response) {

            }
        });
    }

    /**
     * Sends the reset and ignores both success and failure.
     */
    public void resetToDo() {
        MyProfileRequest request = new MyProfileRequest();
        request.resetToDo(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {

            }

            @Override
            public void handlerSuccess(String response) {

            }
        });
    }

    /**
     * Shares putFileBySuccess and putFileByError with putFile, so an override of those hooks
     * cannot tell a face upload from a file upload.
     */
    public void poshFace(List<FormFileEntity> listForm) {
        MyProfileRequest request = new MyProfileRequest();
        request.pushFace(listForm,new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                putFileByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                putFileBySuccess(response);
            }
        });
    }

    /**
     * Reached only after updateProfile gets an "ok" msg. It is empty here, so nothing happens
     * unless a subclass overrides it.
     */
    public void updatePf() {

    }

    public void pushMyIconByError(RequestBaseResult result) {

    }

    public void pushMyIconBySuccess(MyIconResult result) {

    }

    /**
     * Receives every updateProfile failure, whether it came from the listener or from the local
     * parse checks.
     */
    public void updateUIByError(RequestBaseResult result) {

    }

    public void pushLogBySuccess(String s) {

    }

    public void putFileBySuccess(String result) {

    }

    public void putFileByError(RequestBaseResult result) {

    }

}
