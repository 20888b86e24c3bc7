// Stand-in for the WeChat API host that WXLogic calls (api.weixin.qq.com, reached over https in the
// app; the tests route it here): an access token for the app's credentials, and the one-time
// subscribe messages sent with a token, kept per receiving openId. Errors come, as from WeChat, with
// HTTP 200 and a non-zero errcode.
//   GET /cgi-bin/token?grant_type=client_credential&appid=&secret=  {"access_token":..,"expires_in":7200}
//   POST /cgi-bin/message/template/subscribe?access_token=  {"errcode":0,"errmsg":"ok"}
//   GET /standin/received?touser=  the messages that openId has received (the WeChat user's side)
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.oa.OaServer.Req;

class WeChatApi {

    static final String HOST = "api.weixin.qq.com";

    static void register(OaServer s) {
        final Set<String> tokens = new HashSet<String>();
        final Map<String, JsonArray> received = new HashMap<String, JsonArray>();

        s.on(HOST, "GET", "/cgi-bin/token", false, (Req r) -> {
            if (!"client_credential".equals(r.q("grant_type")) || r.q("appid").isEmpty() || r.q("secret").isEmpty()) {
                error(r, 40002, "invalid grant_type or credential");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 7200);
            OaServer.json(r, 200, o);
        });
        s.on(HOST, "POST", "/cgi-bin/message/template/subscribe", false, (Req r) -> {
            JsonObject message = r.json();
            if (!tokens.contains(r.q("access_token"))) {
                error(r, 40001, "invalid credential, access_token is invalid");
            } else if (!message.has("touser") || message.get("touser").getAsString().isEmpty()) {
                error(r, 40003, "invalid openid");
            } else {
                received.computeIfAbsent(message.get("touser").getAsString(), k -> new JsonArray()).add(message);
                error(r, 0, "ok");
            }
        });
        s.on(HOST, "GET", "/standin/received", false, (Req r) -> {
            JsonArray messages = received.get(r.q("touser"));
            OaServer.json(r, 200, messages == null ? new JsonArray() : messages);
        });
    }

    private static void error(Req r, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        OaServer.json(r, 200, o);
    }
}
