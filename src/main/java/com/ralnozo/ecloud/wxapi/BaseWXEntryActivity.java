/*
 * Receives results from the WeChat open SDK and sends the user back to SplashActivity. onCreate
 * registers the API and passes the launching intent to handleIntent, which delivers the result to
 * onResp on this object. For a confirmed subscribe-message response, scene 1 only stores the
 * openId and leaves. Scenes 0 and 2 build a SubscribePost from GlobalPamas.subMsg and serialize it
 * with Gson into body. They then fetch an access token through WXLogic and post the message with
 * that token. Most outcomes finish this activity and open SplashActivity.
 */
package com.ralnozo.ecloud.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.priderix.android.Logic.WXLogic;
import com.priderix.android.activity.BaseActivity;
import com.priderix.android.activity.SplashActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.SubscribeMsg;
import com.priderix.android.model.SubscribePost;
import com.priderix.android.model.WXContent;
import com.priderix.android.model.WXData;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Log;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * 微信
     */
    private IWXAPI api;
    /**
     * Holds the serialized SubscribePost in a field so the WXLogic callbacks can send it once the
     * token arrives.
     */
    private String body;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        try {
            // handleIntent delivers the SDK result to onReq or onResp of this handler; if it
            // throws, the activity closes.
            api.handleIntent(getIntent(), this);
        }catch (Exception ex){
            finish();
            ex.printStackTrace();
        }
    }
    /**
     * Requests coming from the SDK are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp instanceof SubscribeMessage.Resp ) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
            // Any action other than "confirm" goes to the else branch below, which just returns to
            // the splash screen.
            if (subscribeMsgResp.action.equals("confirm")) {
                // Scene 1 only records the openId, while scenes 0 and 2 also send the template
                // message. Other scene values fall through with no action.
                if (subscribeMsgResp.scene == 1) {
                    saveData("openId", subscribeMsgResp.openId);
                    finish();
                    startActivity(new Intent(this,SplashActivity.class));
                } else if (subscribeMsgResp.scene == 0 || subscribeMsgResp.scene == 2) {
                    SubscribePost sendMe = new SubscribePost();
                    // GlobalPamas.subMsg must be set before this response arrives. If it or its
                    // content is null, the catch below returns to the splash screen.
                    SubscribeMsg subMsg = GlobalPamas.subMsg;
                    WXContent content = new WXContent();
                    WXData data = new WXData();
                    try {
                        content.value = subMsg.content.value;
                        content.color = subMsg.content.color;
                        data.content = content;
                        sendMe.touser = subscribeMsgResp.openId;
                        //更新openId
                        saveData("openId", subscribeMsgResp.openId);
                        sendMe.template_id = subscribeMsgResp.templateID;
                        sendMe.url = subMsg.url;
                        // The scene is sent as a string, so 2 becomes "2".
                        sendMe.scene = subscribeMsgResp.scene+"";
                        sendMe.title = subMsg.title;
                        sendMe.data = data;

                        body= new Gson().toJson(sendMe);
                        Log.log("onResp","body=="+body);
                        //获取Token
                        WXLogic wxLogic  =new WXLogic(){
                            @Override
                            public void postSubscribeError(RequestBaseResult result) {
                                saveData("openId","");
                                finish();
                                startActivity(new Intent(BaseWXEntryActivity.this, SplashActivity.class));
                            }

                            @Override
                            public void postSubscribeOk(String result) {
                                Log.log("onResp","postSubscribeOk=="+result);
                                // errcode stays 0 if the reply is not valid JSON or has no errcode
                                // key.
                                int errcode=0;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    //错误码：0为成功
                                    errcode = jsonObject.getInt("errcode");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The stored openId is cleared on success as well, and then the
                                // app returns to the splash screen.
                                saveData("openId","");
                                finish();
                                startActivity(new Intent(BaseWXEntryActivity.this, SplashActivity.class));
                            }

                            @Override
                            public void getAccessTokenOk(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A missing access_token makes getString throw, which sends
                                    // control to the catch below.
                                    String access_token = jsonObject.getString("access_token");
                                    Log.log("onResp","access_token received");
                                    if (access_token != null) {
                                        // body is assigned before getAccessToken starts, so here
                                        // it holds this response's payload.
                                        postSubscribe(access_token, body);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    saveData("openId","");
                                    finish();
                                    startActivity(new Intent(BaseWXEntryActivity.this, SplashActivity.class));
                                }
                            }
                            @Override
                            public void getAccessTokenError(RequestBaseResult result) {
                                saveData("openId","");
                                finish();
                                startActivity(new Intent(BaseWXEntryActivity.this, SplashActivity.class));
                            }
                        };
                        // Starts the chain: the token comes first, and postSubscribe runs from
                        // getAccessTokenOk.
                        wxLogic.getAccessToken();
                    }catch (Exception ex){
                        finish();
                        startActivity(new Intent(this, SplashActivity.class));
                    }
                }
            } else {
                finish();
                startActivity(new Intent(this, SplashActivity.class));
            }
        } else if(baseResp instanceof SendMessageToWX.Resp){
            // Share results and any other response type only close this screen, with nothing
            // stored.
            finish();
        }else {
            finish();
        }
    }

}
