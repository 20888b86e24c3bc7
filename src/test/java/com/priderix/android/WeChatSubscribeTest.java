package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.priderix.android.activity.SplashActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.SubscribeMsg;
import com.priderix.android.wxapi.WXEntryActivity;
import com.ralnozo.ecloud.wxapi.BaseWXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WeChatSubscribeTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
        // The app reaches WeChat's API over https; here it goes to the stand-in through the HTTP
        // proxy. Other https hosts stay unreachable, as without a network.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws IOException {
                if (!"api.weixin.qq.com".equals(u.getHost())) {
                    throw new IOException("no network: " + u);
                }
                return new URL("http", u.getHost(), u.getFile()).openConnection();
            }
        });
    }

    /**
     * WeChat's answer to a subscribe request, delivered to the app as WeChat sends it: a
     * ShowMessageFromWX request whose extInfo carries the subscribe-message response.
     */
    private static BaseWXEntryActivity deliver(String openId, int scene, String action) {
        WXMediaMessage message = new WXMediaMessage();
        message.messageExt = "weixin://sendresp?wx_internal_resptype=subscribemessage&ret=0&openid=" + openId
                + "&template_id=TPL-visit&scene=" + scene + "&action=" + action + "&reserved=";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = message;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** The next activity the callback starts, running the main looper until it does (20 s cap). */
    private static Intent nextStarted(BaseWXEntryActivity entry) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(entry).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    private static String openId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", 0).getString("openId", null);
    }

    // J60: the user confirms a one-time subscription asked for by a web page (scene 2): the
    // callback takes a token and posts the page's template to the user's openId through WXLogic,
    // which WeChat receives, and returns to the splash screen
    @Test
    public void confirmedSubscriptionPostsTheTemplate() throws Exception {
        GlobalPamas.subMsg = new Gson().fromJson("{\"url\":\"http://oa.oa-corp.example/page/message?id=1\","
                + "\"title\":\"会议提醒\",\"content\":{\"value\":\"明天九点开会\",\"color\":\"#173177\"},\"scene\":2}",
                SubscribeMsg.class);
        BaseWXEntryActivity entry = deliver("o-zhangsan", 2, "confirm");
        assertEquals(SplashActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        assertTrue(entry.isFinishing());

        InputStream in = new URL("http://api.weixin.qq.com/standin/received?touser=o-zhangsan").openStream();
        JSONArray received = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertEquals(1, received.length());
        JSONObject message = received.getJSONObject(0);
        assertEquals("TPL-visit", message.getString("template_id"));
        assertEquals("会议提醒", message.getString("title"));
        assertEquals("2", message.getString("scene"));
        assertEquals("明天九点开会", message.getJSONObject("data").getJSONObject("content").getString("value"));
        assertEquals("", openId()); // cleared once sent, as the web page's own sending does
    }

    // J60: a subscription confirmed in scene 1 only keeps the user's openId for later sends
    @Test
    public void sceneOneKeepsTheOpenId() throws Exception {
        BaseWXEntryActivity entry = deliver("o-lisi", 1, "confirm");
        assertEquals("o-lisi", openId());
        assertEquals(SplashActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
    }
}
