/*
 * Drives red-packet operations (recharge, balance, password check, sending, opening, status,
 * details and records) through RedPacketRequest, and reports outcomes to empty hook methods that a
 * subclass overrides. Each method registers an anonymous NewcgListener. Several success callbacks
 * choose between a success hook and error by reading the response's msg field, which must equal
 * "ok". Five operations deliver typed results through the single success hook as
 * RequestBaseResult, so an override has to check the runtime type. The request object lives in a
 * static field shared by every instance.
 */
package com.priderix.android.Logic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.priderix.android.model.ReceiveHBResultEntity;
import com.priderix.android.model.SendHBResultEntity;
import com.priderix.android.model.StatusHBResultEntity;
import com.priderix.android.model.response.RedpacketResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.RedPacketRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.OALogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketLogic {

    private final String TAG = "RedPacketLogic";

    private Context mContext;
    /**
     * Static, so every RedPacketLogic shares one request, and each new instance replaces it with a
     * fresh RedPacketRequest.newInstance(). All methods use whichever request was set last.
     */
    private static RedPacketRequest request;

    public RedPacketLogic(Context context) {
        mContext = context;
        request = RedPacketRequest.newInstance();
    }

    /**
     * 充值
     */
    public void recharge(String money) {
        // Success needs msg "ok" and a non-empty value from getData. An "ok" reply with empty data
        // goes to error carrying the parsed result. A null parse, as Gson returns for an empty
        // body, ends the callback without calling any hook.
        request.recharge(money, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                RedpacketResult.RechargeResult result = new RedpacketResult.RechargeResult();
                Gson gson = new Gson();
                result = gson.fromJson(response,RedpacketResult.RechargeResult.class);
                if(result == null){
                    return;
                }else if(result.msg.equals("ok") && !result.getData().isEmpty()){
                    success(result);
                }else {
                    error(result);
                }
            }
            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * 获取余额
     */
    public void getBalance(){
        // Unlike the other methods, this one ignores a null error result instead of passing it to
        // error.
        request.getBalance(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                RedpacketResult.GetBalanceResult result = new RedpacketResult.GetBalanceResult();
                Gson gson = new Gson();
                result = gson.fromJson(response,RedpacketResult.GetBalanceResult.class);
                if(result == null){
                    return;
                }else if(result.msg.equals("ok")){
                    success(result);
                }else {
                    error(result);
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                if(result == null){
                    return;
                }else {
                    error(result);
                }
            }
        });
    }

    /**
     * 验证密码
     */
    public void checkPWD() {
        // Calls success with whatever Gson parses, without checking msg. A non-ok reply therefore
        // also arrives through success, and an override must inspect msg itself. A null parse is
        // passed on as null.
        request.checkoutPWD(new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                RequestBaseResult result = new RequestBaseResult();
                Gson gson = new Gson();
                result = gson.fromJson(response, RequestBaseResult.class);
                success(result);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * 发送文章
     */
    public void sendArticle(String body){
        request.sendArticle(body, new NewcgListener() {

            @Override
            public void handlerSuccess(String response) {
                // Logs the request body and the reply, then forwards the raw reply without parsing
                // it.
                OALogUtil.w(TAG,"打赏红包:" + body + "->结果：" + response);
                sendArticleSuccess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * 发红包
     */
    public void sendHBGroup(String body){
        // Reads msg with org.json first. On "ok", only the nested data value is deserialized into
        // SendHBResultEntity for sendSuccess. Otherwise the whole body is parsed as
        // RequestBaseResult and given to error. A body that is not JSON, or that lacks msg or
        // data, throws JSONException and reports an empty RequestBaseResult instead.
        request.sendHBGroup(body, new NewcgListener() {

            @Override
            public void handlerSuccess(String response) {
                OALogUtil.w(TAG,"发红包:" + body + "->结果：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("msg").equals("ok")){
                        Gson gson = new Gson();
                        SendHBResultEntity sendHBResultEntity = gson.fromJson(jsonObject.getString("data"), SendHBResultEntity.class);
                        sendSuccess(sendHBResultEntity);
                    }else {
                        RequestBaseResult result = new RequestBaseResult();
                        Gson gson = new Gson();
                        result = gson.fromJson(response, RequestBaseResult.class);
                        error(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error(new RequestBaseResult());
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * 拆红包
     */
    public void receiveHB(String body){
        request.receiveHB(body, new NewcgListener() {

            @Override
            public void handlerSuccess(String response) {
                // The raw reply is forwarded unparsed, and it is forwarded before it is logged.
                receivedSuccess(response);
                OALogUtil.w(TAG,"拆红包:" + body + "->结果：" + response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * 查红包状态
     */
    public void statusHB(String body){
        // Parses the whole reply as StatusHBResultEntity and passes it on without checking msg. A
        // null parse is passed as null.
        request.statusHB(body, new NewcgListener() {

            @Override
            public void handlerSuccess(String response) {
                StatusHBResultEntity statusHBResultEntity = new StatusHBResultEntity();
                Gson gson = new Gson();
                statusHBResultEntity = gson.fromJson(response, StatusHBResultEntity.class);
                statusSuccess(statusHBResultEntity);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * 获取收发详情
     */
    public void getDetails(int redpacketId){
        // After confirming msg is "ok", the entire response object, not just its data field, is
        // deserialized into RedPacketDetailsResult and given to success. The data field itself is
        // only logged. Non-JSON replies become an empty RequestBaseResult sent to error.
        request.getDetails(redpacketId, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("msg").equals("ok")){
                        Log.d("TAG","data: " + jsonObject.getString("data"));
                        Gson gson = new Gson();
                        RedpacketResult.RedPacketDetailsResult result = gson.fromJson(jsonObject.toString(), RedpacketResult.RedPacketDetailsResult.class);
                        success(result);
                    }else {
                        RequestBaseResult result = new RequestBaseResult();
                        Gson gson = new Gson();
                        result = gson.fromJson(response, RequestBaseResult.class);
                        error(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error(new RequestBaseResult());
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * 获取收发记录
     */
    public void record(final boolean b, String date, int page){
        // b picks the result type. true parses the whole response as RedPacketGetRecordResult and
        // false parses it as RedPacketSendRecordResult, and both go to success. date and page
        // reach the request unchanged.
        request.record(b,date,page, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("msg").equals("ok")){
                        if(b){
                            Gson gson = new Gson();
                            RedpacketResult.RedPacketGetRecordResult result = gson.fromJson(jsonObject.toString(), RedpacketResult.RedPacketGetRecordResult.class);
                            success(result);
                        }else {
                            Gson gson = new Gson();
                            RedpacketResult.RedPacketSendRecordResult result = gson.fromJson(jsonObject.toString(), RedpacketResult.RedPacketSendRecordResult.class);
                            success(result);
                        }
                    }else {
                        RequestBaseResult result = new RequestBaseResult();
                        Gson gson = new Gson();
                        result = gson.fromJson(response, RequestBaseResult.class);
                        error(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error(new RequestBaseResult());
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                error(result);
            }
        });
    }

    /**
     * Receives each typed result, such as RechargeResult, GetBalanceResult or
     * RedPacketDetailsResult, as its base type, so an override must cast it to read the specific
     * fields.
     */
    public void success(RequestBaseResult result) {}

    /**
     * Shared failure hook for all operations. It may receive a parsed reply, the listener's own
     * result, or an empty RequestBaseResult when the body could not be read as JSON.
     */
    public void error(RequestBaseResult result) {}

    public void sendArticleSuccess(String response){}

    public void sendSuccess(SendHBResultEntity sendHBResultEntity){}

    public void statusSuccess(StatusHBResultEntity statusHBResultEntity){}

    public void receivedSuccess(String response){}

    public void receivedSuccess(ReceiveHBResultEntity receiveHBResultEntity){}
}
