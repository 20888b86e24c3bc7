/*
 * Keeps the local collection store in step with the server and forwards collection add and delete
 * requests. getCollect downloads changes for a given time, keepCollect applies each item to
 * MyCollectDao as an insert, update or delete, and only then is the server's date passed to
 * requestUpdateOk. The request object and DAO are created once from the constructor's Context and
 * shared by every call. Results reach request hook methods that are empty here; parse failures in
 * getCollect and deleteCollect end without calling any hook.
 */
package com.priderix.android.Logic;

import android.content.Context;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.dbDao.MyCollectDao;
import com.priderix.android.model.MycollectGet;
import com.priderix.android.model.MycollectPost;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.MyCollectRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;

import java.util.List;

public class MyCollectLogic {
    public final String TAG = "MyCollectLogic";
    private MyCollectRequest request;
    private MyCollectDao dao;

    public MyCollectLogic(Context mContext) {
        request = new MyCollectRequest(mContext);
        dao = new MyCollectDao(mContext);
    }

    public void getCollect(String time) {
        request.getCollect(time, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);
                try {
                    if (!response.isEmpty()) {
                        Gson g = new Gson();
                        MycollectGet mycollectGet = g.fromJson(response, MycollectGet.class);
                        Log.log(TAG, "mycollectGet解析条数：" + mycollectGet.list.size());
                        keepCollect(mycollectGet);

                        /*由于解析可能会失败，所以。解析成功后返回日期成功，再更新本地日期*/
                        requestUpdateOk(mycollectGet.date);
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                requestUpdateError(result);
            }
        });
    }

    /**
     * Each item's content is itself a JSON string parsed into MyCollectEntity. Any exception on
     * one item, such as bad JSON or a collectionTime shorter than 16 characters, skips only that
     * item and the loop goes on.
     */
    public void keepCollect(MycollectGet mycollectGet) {
        MyCollectEntity myCollectEntity;
        for (MycollectPost mycollectPost : mycollectGet.list) {
            try {
                myCollectEntity = new Gson().fromJson(mycollectPost.content, MyCollectEntity.class);
                // Keeps the first 16 characters, so a value shaped like "YYYY-MM-DD hh:mm:ss"
                // becomes "YYYY-MM-DD hh:mm"; a shorter string throws and the item is skipped.
                String date = myCollectEntity.collectionTime.substring(0, 16);
                myCollectEntity.collectionTime = date;
                // Each entity is tagged with the logged-in user's id, takes its type from source,
                // and takes the server's id in place of any id in the content.
                myCollectEntity.toUserID = "" + Constants.loginInfo.userID;
                myCollectEntity.type = myCollectEntity.source;
                myCollectEntity.id = mycollectPost.id;
                // is_delete 0 goes through verifyMyCollect: true leads to setMyCollect, false to
                // updateOldMycollect. The value 1 deletes the item, and any other value leaves it
                // untouched.
                if (mycollectPost.is_delete == 0) {//说明是正常内容
                    if (dao.verifyMyCollect(myCollectEntity)) {
                        dao.setMyCollect(myCollectEntity);
                    } else {
                        dao.updateOldMycollect(myCollectEntity);
                    }
                } else if (mycollectPost.is_delete == 1) {
                    Log.log(TAG, "需要删除的实体，服务器存储id：" + myCollectEntity.id);
                    dao.deleteMyCollect(myCollectEntity);
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * entity is final so the listener can write the server-assigned id into the same object before
     * requestPostOk, and the caller's reference sees that id too. A parse failure is logged and
     * neither hook fires.
     */
    public void postCollect(final MyCollectEntity entity) {
        request.postCollect(entity, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);
                try {
                    if (!response.isEmpty()) {
                        Gson g = new Gson();
                        MycollectPost mycollectPost = g.fromJson(response, MycollectPost.class);
                        Log.log(TAG, "mycollectPost解析：" + mycollectPost);
                        entity.id = mycollectPost.id;
                        requestPostOk(entity);
                    }
                } catch (Exception e) {
                    Log.log(TAG, "解析错误");
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                requestPostError(result);
            }
        });
    }

    /**
     * requestDeleteOk fires only when the reply's msg is "ok"; other messages, empty bodies and
     * parse failures call neither hook, and only transport errors reach requestDeleteError.
     */
    public void deleteCollect(String id, final List<MyCollectEntity> list) {
        request.deleteCollect(id, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);
                try {
                    if (!response.isEmpty()) {
                        Gson g = new Gson();
                        RequestBaseResult mEntity = g.fromJson(response, RequestBaseResult.class);
                        if (mEntity.msg.equals("ok")) {
                            MyCollectLogic.this.requestDeleteOk();
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                requestDeleteError(result);
            }
        });
    }

    public void requestUpdateOk(String date) {

    }

    public void requestUpdateError(RequestBaseResult result) {

    }

    public void requestPostOk(MyCollectEntity entity) {

    }

    public void requestPostError(RequestBaseResult result) {

    }

    public void requestDeleteOk() {

    }

    public void requestDeleteError(RequestBaseResult result) {

    }
}
