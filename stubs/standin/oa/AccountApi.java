// Stand-in for the OA server's account endpoints: login (LoginRequest), logout, version check,
// profile, settings, gesture lock, level authority, uploads (avatar, face data, logs, images,
// feedback), mail count, anniversary, start-up ads and the small reports the app sends.
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.oa.OaData.Post;
import standin.oa.OaData.Session;
import standin.oa.OaData.User;
import standin.oa.OaServer.Req;

class AccountApi {

    static void register(OaServer s, final OaData d) {
        final String api = OaServer.API;

        s.on(api, "POST", "/1.0/user/login", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String name = r.str("username").trim();
                int mode = r.json().has("loginMode") ? r.json().get("loginMode").getAsInt() : 1;
                User u = d.userByLogin(name);
                if (u == null) {
                    OaServer.fail(r, 400, 100010, "用户名或密码错误");
                    return;
                }
                if (mode == 1) {
                    String pwd = OaData.decryptLoginPassword(name, r.str("password"));
                    if (!u.password.equals(pwd)) {
                        OaServer.fail(r, 400, 100010, "用户名或密码错误");
                        return;
                    }
                } else if (mode == 2) {
                    // face login: the device compared the face with the data this server keeps
                    if (u.faceData == null) {
                        OaServer.fail(r, 400, 100011, "您还没有录入人脸，请使用密码登录");
                        return;
                    }
                } else if (mode != 3) {
                    OaServer.fail(r, 400, 100012, "不支持的登录方式");
                    return;
                }
                OaServer.ok(r, loginResult(d, r, u));
            }
        });
        s.on(api, "POST", "/simulate/load", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                User u = d.userByLogin(r.str("username").trim());
                if (!"1".equals(r.header("simulate"))) {
                    OaServer.fail(r, 400, 100012, "不支持的登录方式");
                } else if (u == null) {
                    OaServer.fail(r, 400, 100010, "用户不存在");
                } else {
                    OaServer.ok(r, loginResult(d, r, u));
                }
            }
        });
        s.on(api, "GET", "/1.0/user/logout", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                d.sessions.remove(r.token());
                OaServer.ok(r);
            }
        });
        s.on(api, "POST", "/version/check", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject o = new JsonObject();
                String latest = d.seed.latest_version;
                boolean newer = compareVersions(latest, r.header("client_version")) > 0;
                // a client older than the seed's oldest_version is disabled
                boolean disabled = newer && d.seed.oldest_version != null
                        && compareVersions(d.seed.oldest_version, r.header("client_version")) > 0;
                o.addProperty("status", newer ? 1 : 0);
                o.addProperty("version", latest);
                o.addProperty("download_url", OaData.BASE + "download/oa-" + latest + ".apk");
                o.addProperty("md5", OaData.md5Hex(Pages.apk(latest)));
                long now = System.currentTimeMillis();
                // the 30 days to update run from the recommendation; a disabled version's have run out
                long since = disabled ? now - 31 * OaData.DAY : now;
                o.addProperty("recommend_time", OaData.full(since));
                o.addProperty("disable_time", OaData.full(since + 30 * OaData.DAY));
                o.addProperty("memo", disabled ? "当前版本已停用，请更新到 " + latest + "。"
                        : newer ? "发现新版本 " + latest + "，建议更新。" : "当前已是最新版本");
                OaServer.ok(r, o);
            }
        });

        s.on(api, "GET", "/1.0/my/profile", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.ok(r, profile(d, r.user));
            }
        });
        s.on(api, "PUT", "/1.0/my/profile", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                User u = r.user;
                if (r.json().entrySet().isEmpty()) {
                    OaServer.fail(r, 400, 100020, "没有要修改的内容");
                    return;
                }
                for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
                    String v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
                    try {
                        if (e.getKey().equals("gender")) {
                            u.gender = Integer.parseInt(v);
                        } else if (e.getKey().equals("is_show_wechat")) {
                            u.is_show_wechat = Integer.parseInt(v);
                        } else if (e.getKey().equals("tel")) {
                            u.tel = v;
                        } else if (e.getKey().equals("mobile")) {
                            u.mobile = v;
                        } else if (e.getKey().equals("email")) {
                            u.email = v;
                        } else if (e.getKey().equals("sign")) {
                            u.sign = v;
                        } else if (e.getKey().equals("addr")) {
                            u.addr = v;
                        } else if (e.getKey().equals("wechat_num")) {
                            u.wechat_num = v;
                        } else {
                            OaServer.fail(r, 400, 100021, "不能修改该项：" + e.getKey());
                            return;
                        }
                    } catch (NumberFormatException ex) {
                        OaServer.fail(r, 400, 100022, "格式不正确：" + e.getKey());
                        return;
                    }
                }
                u.modified = System.currentTimeMillis();
                OaServer.ok(r);
            }
        });
        s.on(api, "PUT", "/1.0/my/device_token", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                r.user.deviceToken = r.str("device_token");
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/1.0/my/settings", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.ok(r, settings(r.user));
            }
        });
        s.on(api, "PUT", "/1.0/my/settings", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonElement e = r.json().get("disabled_modules");
                if (e == null || !e.isJsonArray()) {
                    OaServer.fail(r, 400, 100023, "参数错误：disabled_modules");
                    return;
                }
                JsonArray a = e.getAsJsonArray();
                int[] ids = new int[a.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = a.get(i).getAsInt();
                }
                r.user.disabledModules = ids;
                r.user.settingsUpdated = System.currentTimeMillis();
                OaServer.ok(r, settings(r.user));
            }
        });
        s.on(api, "PUT", "/1.0/my/resetTodo", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                r.user.resetTodo = 0;
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/1.0/levelAuth", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject o = new JsonObject();
                o.addProperty("min", 1);
                o.addProperty("max", r.user.level_auth);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/1.0/gesture/save", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String key = r.str("secret_key");
                if (key.isEmpty()) {
                    r.user.gesture = null;
                } else {
                    JsonObject g = r.user.gesture == null ? new JsonObject() : r.user.gesture;
                    g.addProperty("secret_key", key);
                    g.addProperty("update_time", OaData.full(System.currentTimeMillis()));
                    if (!g.has("module_list")) {
                        g.add("module_list", new JsonArray());
                    }
                    r.user.gesture = g;
                }
                OaServer.ok(r);
            }
        });
        s.on(api, "POST", "/1.0/gesture/module", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonElement list = r.json().get("module_list");
                if (r.user.gesture == null) {
                    OaServer.fail(r, 400, 100024, "请先设置手势密码");
                } else if (list == null || !list.isJsonArray()) {
                    OaServer.fail(r, 400, 100023, "参数错误：module_list");
                } else {
                    r.user.gesture.add("module_list", list);
                    r.user.gesture.addProperty("update_time", OaData.full(System.currentTimeMillis()));
                    OaServer.ok(r);
                }
            }
        });
        s.on(api, "GET", "/tab/log", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                d.count("tab:" + r.q("tab"));
                OaServer.ok(r);
            }
        });

        s.on(api, "POST", "/1.0/avatar/upload", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                byte[] img = base64(r.str("avatar"));
                if (img == null || img.length == 0) {
                    OaServer.fail(r, 400, 100025, "头像上传失败");
                    return;
                }
                String path = d.storeImage("avatar", img);
                r.user.avatar = path;
                r.user.avatar_big = path;
                r.user.modified = System.currentTimeMillis();
                JsonObject data = new JsonObject();
                data.addProperty("small", path);
                data.addProperty("big", path);
                JsonObject o = new JsonObject();
                o.add("data", data);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/1.0/flowLogUpdate", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Part> parts = multipart(r);
                if (parts.isEmpty()) {
                    OaServer.fail(r, 400, 100026, "没有上传文件");
                    return;
                }
                JsonObject rep = report(d, r, "log");
                for (Part p : parts.values()) {
                    rep.addProperty(p.fileName, p.data.length);
                }
                OaServer.ok(r);
            }
        });
        s.on(api, "POST", "/1.0/faceUpload", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Map<String, Part> parts = multipart(r);
                Part data = parts.get("dataFile");
                Part picture = parts.get("pictureFile");
                if (data == null && picture == null) {
                    OaServer.fail(r, 400, 100026, "没有上传文件");
                    return;
                }
                if (data != null) {
                    r.user.faceData = data.data;
                }
                if (picture != null) {
                    d.files.put("upload/face/" + r.user.id + ".jpg", picture.data);
                }
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/1.0/downloadFaceData", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                User u = d.userByLogin(r.q("person_id_mdm"));
                if (u == null || u.faceData == null) {
                    OaServer.fail(r, 404, 100027, "没有人脸数据");
                } else {
                    OaServer.bytes(r, "application/octet-stream", u.faceData);
                }
            }
        });
        s.on(api, "POST", "/1.0/location/log", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                report(d, r, "location").add("location", r.json());
                OaServer.ok(r);
            }
        });
        s.on(api, "POST", "/1.0/message/feedback", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String content = r.str("content").trim();
                JsonArray icons = r.json().has("icon") && r.json().get("icon").isJsonArray()
                        ? r.json().getAsJsonArray("icon") : new JsonArray();
                if (content.isEmpty() && icons.size() == 0) {
                    OaServer.fail(r, 400, 100028, "反馈内容不能为空");
                    return;
                }
                JsonArray images = new JsonArray();
                for (JsonElement e : icons) {
                    byte[] img = base64(e.getAsString());
                    if (img != null && img.length > 0) {
                        images.add(d.storeImage("feedback", img));
                    }
                }
                JsonObject rep = report(d, r, "feedback");
                rep.addProperty("content", content);
                rep.add("images", images);
                OaServer.ok(r);
            }
        });
        s.on(api, "POST", "/ljthmobile/uploadfile", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                uploadImages(d, r, "photo");
            }
        });
        s.on(api, "GET", "/1.0/mailinfo", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaData.Mail mail = r.user.mail;
                JsonObject o = new JsonObject();
                o.addProperty("unreadMailCount", mail == null ? 0 : mail.unread);
                if (mail != null && mail.unread > 0) {
                    JsonObject last = new JsonObject();
                    last.addProperty("subject", mail.subject);
                    last.addProperty("data", mail.data);
                    o.add("lastUnreadMailInfo", last);
                }
                o.addProperty("url", OaData.BASE + "page/mail");
                OaServer.ok(r, o);
            }
        });
        s.on(api, "GET", "/1.0/anniversary/show", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Calendar now = Calendar.getInstance();
                String today = OaData.fmt(now.getTimeInMillis(), "MM-dd");
                String join = r.user.join_date == null ? "" : r.user.join_date;
                JsonObject o = new JsonObject();
                if (join.length() == 10 && join.substring(5).equals(today)) {
                    int years = now.get(Calendar.YEAR) - Integer.parseInt(join.substring(0, 4));
                    o.addProperty("anniversaryurl1", OaData.BASE + "upload/anniversary/" + years + ".png");
                    o.addProperty("anniversaryurl2", OaData.BASE + "page/anniversary?years=" + years);
                    OaServer.ok(r, o);
                } else {
                    o.addProperty("msg", "none");
                    OaServer.json(r, 200, o);
                }
            }
        });
        s.on(api, "GET", "/1.0/ad/adlist", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject o = new JsonObject();
                o.add("adlist", d.seed.ads);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "GET", "/1.0/ad/adshowcount", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                d.count("adshow:" + r.q("id"));
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/1.0/ad/adclicks", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                d.count("adclick:" + r.q("id"));
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/1.0/scansuccess", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                d.count("scan:" + r.user.id);
                OaServer.ok(r);
            }
        });
    }

    /** A new session; the device it starts on is handed the user's messages again (GET /1.0/message). */
    static JsonObject loginResult(OaData d, Req r, User u) {
        Session session = d.newSession(u);
        for (OaData.Msg m : d.messagesOf(u.id)) {
            m.delivered = false;
        }
        JsonObject o = new JsonObject();
        o.addProperty("device_type", r.header("device").isEmpty() ? "android" : r.header("device"));
        o.addProperty("device_token", u.deviceToken == null ? "" : u.deviceToken);
        o.addProperty("os_version", r.str("osversion"));
        o.addProperty("client_id", r.header("client_id"));
        o.addProperty("client_version", r.header("client_version"));
        o.addProperty("company", d.seed.company);
        o.addProperty("username", u.login);
        o.addProperty("user_id", u.id);
        o.addProperty("access_token", session.token);
        o.addProperty("token_expires_in", OaData.full(session.expires));
        JsonArray cookies = new JsonArray();
        JsonObject c = new JsonObject();
        c.addProperty("key", "JSESSIONID");
        c.addProperty("value", session.token);
        cookies.add(c);
        o.add("cookie", cookies);
        o.addProperty("cookie_expires_in", OaData.full(session.expires));
        return o;
    }

    /** The user as MyProfileEntity reads it. */
    static JsonObject profile(OaData d, User u) {
        JsonObject o = d.contactJson(u);
        o.remove("all_name");
        o.addProperty("fullName", u.allName());
        o.addProperty("uid", OaData.encryptForApp(String.valueOf(u.id)));
        o.addProperty("hotline", d.seed.hotline);
        o.addProperty("update_pass", OaData.BASE + "page/updatepass");
        o.addProperty("reset_todo", u.resetTodo);
        o.addProperty("is_face", u.faceData == null ? 0 : 1);
        o.addProperty("is_card", u.is_card);
        o.addProperty("card_pass", OaData.BASE + "wallet/moduleUrl?param=passManage");
        o.addProperty("card_detail", u.is_card == 1 ? "工商银行 尾号" + String.valueOf(u.id).substring(1) : "");
        o.addProperty("level_auth", u.level_auth);
        int points = 0;
        for (Post p : d.posts) {
            if (p.person == u.id && !p.deleted) {
                points += p.points.size();
            }
        }
        o.addProperty("workcirl_point_num", points);
        o.addProperty("auto_login_date", 0);
        o.addProperty("circle_backimg", "mobile/show/image?image=upload/circle/bg_" + u.id + ".png");
        o.addProperty("rn", "");
        if (u.gesture != null) {
            o.add("gesture", u.gesture);
        }
        return o;
    }

    static JsonObject settings(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("person_id", u.id);
        o.addProperty("rn", "");
        o.addProperty("config", "");
        JsonArray a = new JsonArray();
        for (int m : u.disabledModules) {
            a.add(m);
        }
        o.add("disabled_modules", a);
        o.addProperty("update_time", u.settingsUpdated == 0 ? "" : OaData.full(u.settingsUpdated));
        return o;
    }

    /** Images sent as {"content": [Base64, ...]}: stored, answered with their URLs (ImageUpLoadResult). */
    static void uploadImages(OaData d, Req r, String dir) throws IOException {
        JsonElement content = r.json().get("content");
        JsonArray urls = new JsonArray();
        if (content != null && content.isJsonArray()) {
            for (JsonElement e : content.getAsJsonArray()) {
                byte[] img = base64(e.getAsString());
                if (img != null && img.length > 0) {
                    urls.add(OaData.BASE + d.storeImage(dir, img));
                }
            }
        }
        if (urls.size() == 0) {
            OaServer.fail(r, 400, 100026, "没有上传图片");
            return;
        }
        JsonObject o = new JsonObject();
        o.add("contents", urls);
        OaServer.ok(r, o);
    }

    static byte[] base64(String s) {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A record of something the app reported, kept in OaData.reports. */
    static JsonObject report(OaData d, Req r, String type) {
        JsonObject o = new JsonObject();
        d.reports.add(o);
        o.addProperty("type", type);
        o.addProperty("user", r.user == null ? 0 : r.user.id);
        o.addProperty("time", OaData.full(System.currentTimeMillis()));
        return o;
    }

    /** -1, 0 or 1 as dotted version a is older, equal or newer than b ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    /** The parts of a multipart/form-data body (NewcgFileRequest), by form name. */
    static Map<String, Part> multipart(Req r) {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String type = r.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).split(";")[0].trim()).getBytes(StandardCharsets.US_ASCII);
        byte[] b = r.body;
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = indexOf(b, boundary, 0); i >= 0; i = indexOf(b, boundary, i + boundary.length)) {
            marks.add(i);
        }
        for (int k = 0; k + 1 < marks.size(); k++) {
            int from = marks.get(k) + boundary.length + 2;
            int to = marks.get(k + 1) - 2;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), from);
            if (head < 0 || head > to) {
                continue;
            }
            String headers = new String(b, from, head - from, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = attribute(headers, "name");
            p.fileName = attribute(headers, "filename");
            p.data = new byte[Math.max(0, to - head - 4)];
            System.arraycopy(b, head + 4, p.data, 0, p.data.length);
            parts.put(p.name, p);
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return "";
        }
        int from = i + name.length() + 3;
        int end = headers.indexOf('"', from);
        return end < 0 ? "" : headers.substring(from, end);
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
