/*
 * Fetches messages for a given date through MessagesLogic and passes the outcome to a caller's
 * Handler. A success delivers the MessagesResult under the caller's sucNo code, and an error
 * delivers the RequestBaseResult under errNo, so one Handler can tell them apart by Message.what.
 */
package com.priderix.android.utility;

import android.os.Handler;
import android.os.Message;

import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;

public class RequestMessageUtil {

    /**
     * 刷新最新的信息
     *
     * @param returnMessageHandler
     * @param sucNo
     * @param errNo
     */
    public static void refresh(String date,final Handler returnMessageHandler,
                               final int sucNo, final int errNo) {
        MessagesLogic msgLogic=new MessagesLogic(){
            @Override
            public void updateUIBySucess(MessagesResult Info) {
                sendMsg(returnMessageHandler,Info,sucNo);
            }

            @Override
            public void updateUIByError(RequestBaseResult Info) {
                sendMsg(returnMessageHandler,Info,errNo);
            }
        };
        msgLogic.byDate(date);
    }

    /**
     * Wraps the result in a Message whose what is msgId and whose obj is the result; the overload
     * below does the same for error results.
     */
    public static void sendMsg(Handler msgHandler, MessagesResult Info,
                                int msgId) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = Info;
        msgHandler.sendMessage(msg);
    }

    public static void sendMsg(Handler msgHandler, RequestBaseResult Info,
                                int msgId) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = Info;
        msgHandler.sendMessage(msg);
    }
}
