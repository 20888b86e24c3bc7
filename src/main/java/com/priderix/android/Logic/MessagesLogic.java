/*
 * Wraps the message and to-do requests of MessagesRequest, parses each JSON reply with Gson and
 * reports through overloaded hook methods that are empty here and take effect when overridden.
 * Each public call builds a fresh MessagesRequest. Its listener parses the body, sends a non-null
 * result to the updateUIBySucess overload matching its type, and turns null into a server-return
 * error for updateUIByError; transport errors are forwarded unchanged. putAllRead and read do not
 * parse their replies. Cancellation goes through HuaxiaBaseRequest.cancelRequest by tag: byDate
 * passes TAG, which cancelRequestNewMessage cancels, while cancelRequestNewDiff cancels the tag
 * "Messages_diff".
 */
package com.priderix.android.Logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.MessagePushResult;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.request.MessagesRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.OALogUtil;

import java.lang.reflect.Type;
import java.util.List;

public class MessagesLogic {
    public static final String TAG = "MessagesLogic";

    public MessagesLogic() {
    }

    /**
     * The reply body is not inspected: any successful response counts as success and triggers the
     * no-argument success hook.
     */
    public void putAllRead(String module_id) {
        MessagesRequest request = new MessagesRequest();
        request.putMessageAllRead(module_id, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess();
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });

    }

    /**
     * Sends the given to-do ids and logs both the ids and the raw reply; a parsed MessagesResult
     * goes to the MessagesResult success hook.
     */
    public void diffDate(String todoIds) {
        OALogUtil.w(TAG, "DIFF验证：" + todoIds);
        MessagesRequest request = new MessagesRequest();
        request.postMessageDiffDate(todoIds, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                Log.log(TAG, "diffDate==" + response);
                OALogUtil.w(TAG, "DIFF返回：" + response);
                MessagesResult result = GetMessageResult(response);
                if (result != null) {
                    updateUIBySucess(result);
                } else {
                    OALogUtil.w(TAG, "DIFF返回：null");
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }

            }

            @Override
            public void handlerError(RequestBaseResult result) {
                OALogUtil.w(TAG, "DIFF失败：null" + result.toString());
                updateUIByError(result);
            }
        });
    }

    /**
     * Static, so it needs no instance; it acts on whatever the request layer holds under the
     * "Messages_diff" tag, not only requests started by this object.
     */
    public static void cancelRequestNewDiff() {
        Log.log(TAG, "取消Diff请求新消息");
        HuaxiaBaseRequest.cancelRequest("Messages_diff");
    }

    public void byDate(String date) {
        OALogUtil.w(TAG, "请求Messages时间：" + date);
        MessagesRequest request = new MessagesRequest();
        // TAG is passed as the request tag, which is what lets cancelRequestNewMessage find this
        // request later.
        request.getMessageByDate(TAG, date, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                Log.log(TAG, "byDate==" + response);
                OALogUtil.w(TAG, "获取消息成功：" + response);
                MessagesResult result = GetMessageResult(response);
                if (result != null) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                OALogUtil.w(TAG, "获取消息失败：" + result.toString());
                updateUIByError(result);
            }
        });
    }

    /**
     * Returns null for a null or empty body (TextUtils.isEmpty covers both) and when Gson throws;
     * every caller treats null as a server-return error.
     */
    private MessagesResult GetMessageResult(String response) {
        MessagesResult result = null;
        if (!TextUtils.isEmpty(response)) {
            Gson g = new Gson();
            try {
                result = g.fromJson(response, MessagesResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                OALogUtil.w(TAG, "解析失败：" + e.toString());
            }
        }
        return result;
    }

    /**
     * Unlike GetMessageResult this always returns a new MessagesResult. The body is read as a bare
     * JSON array of MessageModel and stored in its message field. Example: "[]" gives an empty
     * list, while an empty or unparseable body leaves message as the new object holds it.
     */
    private MessagesResult RefreshMessageResult(String response) {
        MessagesResult result = new MessagesResult();
        if (!TextUtils.isEmpty(response)) {
            Gson g = new Gson();
            try {
                // The anonymous TypeToken subclass keeps the generic type List<MessageModel> at
                // runtime, which a plain List.class could not give Gson.
                Type type = new TypeToken<List<MessageModel>>() {
                }.getType();
                result.message =  g.fromJson(response, type);
            } catch (Exception e) {
                e.printStackTrace();
                OALogUtil.w(TAG, "解析失败：" + e.toString());
            }
        }
        return result;
    }

    //push消息获取
    public void push(String lastTime) {
        // The reply is parsed as MessagePushResult, a different shape from the to-do replies, and
        // goes to its own success overload.
        MessagesRequest request = new MessagesRequest();
        request.getMessageByPush(lastTime, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                Log.log(TAG, "push==" + response);
                MessagePushResult result = GetMessagePushResult(response);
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

    /**
     * Same null rules as GetMessageResult, but a parse failure is only written to Log.
     */
    private MessagePushResult GetMessagePushResult(String response) {
        MessagePushResult result = null;
        if (!TextUtils.isEmpty(response)) {
            Gson g = new Gson();
            try {
                result = g.fromJson(response, MessagePushResult.class);
            } catch (Exception e) {
                Log.log(TAG, "GetMessagePushResult==" + e);
            }
        }
        return result;
    }

    /**
     * msgID is final so the anonymous listener can put it in the log line; no hook is called on
     * success or error.
     */
    public void read(final int msgID) {
        MessagesRequest request = new MessagesRequest();
        request.putReadMessages(msgID, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                OALogUtil.w(TAG, "消息ID:" + msgID + ">调用已读接口成功：" + response);
                Log.log(TAG, "调用已读接口成功" + response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {

            }
        });
    }

    /**
     * getAllToDo and getSyncToDo share this handling and differ only in the request they send.
     */
    public void getAllToDo() {
        MessagesRequest request = new MessagesRequest();
        request.getAllToDo(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                MessagesResult result = GetMessageResult(response);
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

    public void getSyncToDo() {
        MessagesRequest request = new MessagesRequest();
        request.getSyncToDo(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                MessagesResult result = GetMessageResult(response);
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

    /**
     * Uses RefreshMessageResult, so the reply is read as a bare array, and an empty or unparseable
     * body still reaches the success hook as a result with no parsed list.
     */
    public void getToDoRefresh() {
        MessagesRequest request = new MessagesRequest();
        request.getToDoRefresh(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                MessagesResult result = RefreshMessageResult(response);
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

    /**
     * Cancels by TAG, the same tag byDate passes, so it targets requests started by byDate.
     */
    public void cancelRequestNewMessage() {
        Log.log(TAG, "取消请求新消息");
        HuaxiaBaseRequest.cancelRequest(TAG);
    }


    /**
     * Empty here; when overridden it runs after putAllRead gets any successful response.
     */
    public void updateUIBySucess() {

    }


    public void updateUIBySucess(MessagePushResult result) {

    }

    /**
     * Receives the results of diffDate, byDate, getAllToDo, getSyncToDo and getToDoRefresh alike,
     * so an override cannot tell from the argument alone which call produced it.
     */
    public void updateUIBySucess(MessagesResult result) {

    }

    /**
     * Receives transport errors unchanged and the server-return error built when a reply could not
     * be parsed.
     */
    public void updateUIByError(RequestBaseResult result) {

    }


}
