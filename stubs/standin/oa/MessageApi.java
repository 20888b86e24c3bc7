// Stand-in for the OA server's message, workbench and home endpoints: messages by module with
// to-do / to-read / done items (MessagesResult, MessagePushResult), read flags and deletions, the
// workbench module list (Desktop) with its badges, and the home modules (HomeModuleEntity and the
// lists their api_address answers).
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.oa.OaData.Msg;
import standin.oa.OaData.User;
import standin.oa.OaServer.Req;

class MessageApi {

    static final int PAGE = 20;
    /** MainActivity's message tab, where a notification opens. */
    static final int TAB_MESSAGE = 3;

    static void register(OaServer s, final OaData d) {
        final String api = OaServer.API;

        s.on(api, "GET", "/1.0/desktop", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonArray list = new JsonArray();
                for (JsonElement e : d.seed.desktop) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("num", String.valueOf(badge(d, r.user, m)));
                    list.add(m);
                }
                OaServer.json(r, 200, list);
            }
        });
        s.on(api, "GET", "/1.0/desktop/marknum", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject o = new JsonObject();
                for (JsonElement e : d.seed.desktop) {
                    JsonObject m = e.getAsJsonObject();
                    o.addProperty(m.get("module_id").getAsString(), String.valueOf(badge(d, r.user, m)));
                }
                OaServer.json(r, 200, o);
            }
        });
        s.on(api, "GET", "/1.0/desktop/relabel", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonArray list = new JsonArray();
                for (JsonElement e : d.seed.desktop) {
                    JsonObject m = e.getAsJsonObject();
                    int n = badge(d, r.user, m);
                    if (n > 0) {
                        JsonObject b = new JsonObject();
                        b.addProperty("id", m.get("module_id").getAsString());
                        b.addProperty("biz_module_id", m.get("module_id").getAsString());
                        b.addProperty("num", String.valueOf(n));
                        list.add(b);
                    }
                }
                OaServer.json(r, 200, list);
            }
        });
        s.on(api, "GET", "/1.0/desktop/relabel/read", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                d.badgeRead.put(r.user.id + ":" + r.q("id"), System.currentTimeMillis());
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/home/list", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.json(r, 200, d.seed.home);
            }
        });
        s.on(api, "GET", "/home/module/ad", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.json(r, 200, d.seed.home_ads);
            }
        });
        // the quick-access tiles: workbench module ids, without those the user switched off
        s.on(api, "GET", "/home/module/quick", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonArray ids = new JsonArray();
                for (JsonElement e : d.seed.home_quick) {
                    boolean off = false;
                    for (int m : r.user.disabledModules) {
                        off |= String.valueOf(m).equals(e.getAsString());
                    }
                    if (!off) {
                        ids.add(e.getAsString());
                    }
                }
                OaServer.json(r, 200, ids);
            }
        });
        s.on(api, "GET", "/home/module/news", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.json(r, 200, d.seed.home_news);
            }
        });
        s.on(api, "GET", "/modular", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject o = new JsonObject();
                o.add("m_url", d.seed.modular);
                OaServer.ok(r, o);
            }
        });

        // changes since date; messages this user has not been handed yet count as changes
        s.on(api, "GET", "/1.0/message", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long date = OaData.parse14(r.q("date"));
                JsonArray list = new JsonArray();
                JsonArray drop = new JsonArray();
                for (Msg m : d.messagesOf(r.user.id)) {
                    if (m.updated < date && m.delivered) {
                        continue;
                    }
                    if (m.deleted) {
                        drop.add(m.id);
                    } else {
                        list.add(d.messageJson(m));
                    }
                    m.delivered = true;
                }
                OaServer.ok(r, result(list, drop));
            }
        });
        s.on(api, "GET", "/1.0/message/paged", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long date = OaData.parse14(r.q("date"));
                int page = Math.max(1, r.qInt("page", 1));
                List<Msg> all = new ArrayList<Msg>();
                for (Msg m : d.messagesOf(r.user.id)) {
                    if (!m.deleted && m.updated >= date) {
                        all.add(m);
                    }
                }
                newestFirst(all);
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
                    list.add(d.messageJson(all.get(i)));
                }
                OaServer.ok(r, result(list, new JsonArray()));
            }
        });
        // the app sends the ids of the to-dos it shows; it gets back the current to-dos, the ones
        // among them that are no longer to-dos (done, read) and the ids that are gone
        s.on(api, "POST", "/1.0/message/newdiff", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Set<Integer> ids = new HashSet<Integer>();
                for (String id : r.str("data").split(",")) {
                    try {
                        ids.add(Integer.parseInt(id.trim()));
                    } catch (NumberFormatException e) {
                        // empty piece after the trailing comma
                    }
                }
                JsonArray list = new JsonArray();
                Set<Integer> found = new HashSet<Integer>();
                for (Msg m : d.messagesOf(r.user.id)) {
                    if (m.deleted) {
                        continue;
                    }
                    if (m.todoType == 1 || ids.contains(m.id)) {
                        list.add(d.messageJson(m));
                        m.delivered = true;
                        found.add(m.id);
                    }
                }
                JsonArray drop = new JsonArray();
                for (int id : ids) {
                    if (!found.contains(id)) {
                        drop.add(id);
                    }
                }
                OaServer.ok(r, result(list, drop));
            }
        });
        s.on(api, "PUT", "/1.0/message/read", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Msg m = d.message(r.qInt("id", 0));
                if (m == null || m.to != r.user.id || m.deleted) {
                    OaServer.fail(r, 400, 100201, "消息不存在");
                    return;
                }
                if (!m.read) {
                    m.read = true;
                    m.updated = System.currentTimeMillis();
                }
                OaServer.ok(r);
            }
        });
        s.on(api, "PUT", "/1.0/message/allread", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String module = r.str("module_id");
                for (Msg m : d.messagesOf(r.user.id)) {
                    if (String.valueOf(m.module).equals(module) && !m.read && !m.deleted) {
                        m.read = true;
                        m.updated = System.currentTimeMillis();
                    }
                }
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/1.0/message/gettodolistall", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.ok(r, result(todos(d, r.user, true), new JsonArray()));
            }
        });
        s.on(api, "GET", "/1.0/message/getsyncmessage", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonArray list = new JsonArray();
                JsonArray drop = new JsonArray();
                for (Msg m : d.messagesOf(r.user.id)) {
                    if (m.deleted) {
                        drop.add(m.id);
                    } else {
                        list.add(d.messageJson(m));
                        m.delivered = true;
                    }
                }
                OaServer.ok(r, result(list, drop));
            }
        });
        // a bare array of the user's to-dos (MessagesLogic.RefreshMessageResult)
        s.on(api, "GET", "/message/todo/refresh", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.json(r, 200, todos(d, r.user, true));
            }
        });
        s.on(api, "GET", "/item/list", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonArray list = new JsonArray();
                for (Msg m : d.messagesOf(r.user.id)) {
                    if (m.todoType == 1 && !m.deleted && m.title.contains(r.q("title"))) {
                        list.add(d.messageJson(m));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("data", list);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/1.0/message/slmobile", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                if (!String.valueOf(r.user.id).equals(r.str("sendid"))) {
                    OaServer.fail(r, 400, 100202, "发送人不是当前用户");
                    return;
                }
                String content = r.str("content").trim();
                List<User> to = new ArrayList<User>();
                String targets = r.json().has("reciveid") ? r.str("reciveid") : r.str("partner");
                for (String t : targets.split(",")) {
                    User u = d.userByLogin(t.trim());
                    if (u == null) {
                        try {
                            u = d.users.get(Integer.parseInt(t.trim()));
                        } catch (NumberFormatException e) {
                            u = null;
                        }
                    }
                    if (u != null) {
                        to.add(u);
                    }
                }
                if (to.isEmpty() || content.isEmpty()) {
                    OaServer.fail(r, 400, 100203, to.isEmpty() ? "接收人不存在" : "消息内容不能为空");
                    return;
                }
                for (User u : to) {
                    d.addMessage(3, r.user.id, u.id, r.user.allName() + "的消息", content, null);
                }
                OaServer.ok(r);
            }
        });
        s.on(api, "GET", "/1.0/messagebysl", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                int person = r.qInt("person", r.user.id);
                Set<Integer> senders = new HashSet<Integer>();
                String list = r.query.containsKey("sendperson") ? r.q("sendperson") : r.q("partner");
                for (String t : list.split(",")) {
                    User u = d.userByLogin(t.trim());
                    if (u != null) {
                        senders.add(u.id);
                    } else {
                        try {
                            senders.add(Integer.parseInt(t.trim()));
                        } catch (NumberFormatException e) {
                            // not a person
                        }
                    }
                }
                if (person != r.user.id) {
                    OaServer.fail(r, 400, 100204, "只能查看自己的消息");
                    return;
                }
                JsonArray out = new JsonArray();
                for (Msg m : d.messagesOf(person)) {
                    if (!m.deleted && senders.contains(m.from)) {
                        out.add(d.messageJson(m));
                    }
                }
                OaServer.ok(r, result(out, new JsonArray()));
            }
        });
        // new unread messages since lasttime, as notifications
        s.on(api, "GET", "/1.0/rollpollingmessage", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long last = OaData.parse14(r.q("lasttime"));
                JsonArray pushes = new JsonArray();
                for (Msg m : d.messagesOf(r.user.id)) {
                    if (m.time > last && !m.read && !m.deleted) {
                        JsonObject p = new JsonObject();
                        p.addProperty("message", moduleName(d, m.module) + "：" + m.title);
                        JsonObject data = new JsonObject();
                        data.addProperty("m", m.module);
                        p.add("data", data);
                        p.addProperty("tab", TAB_MESSAGE);
                        p.addProperty("sound", "default");
                        pushes.add(p);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("LastTime", OaData.time14(System.currentTimeMillis()));
                o.add("Messages", pushes);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "GET", "/1.0/oamessagedelete", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Msg m = d.message(r.qInt("mid", 0));
                if (m == null || m.to != r.user.id || m.deleted) {
                    OaServer.fail(r, 400, 100201, "消息不存在");
                    return;
                }
                m.deleted = true;
                m.updated = System.currentTimeMillis();
                OaServer.ok(r);
            }
        });
    }

    static JsonObject result(JsonArray messages, JsonArray dropid) {
        JsonObject o = new JsonObject();
        o.addProperty("time", OaData.time14(System.currentTimeMillis()));
        o.add("dropid", dropid);
        o.add("message", messages);
        return o;
    }

    static JsonArray todos(OaData d, User u, boolean markDelivered) {
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : d.messagesOf(u.id)) {
            if (m.todoType == 1 && !m.deleted) {
                list.add(m);
                m.delivered |= markDelivered;
            }
        }
        newestFirst(list);
        JsonArray a = new JsonArray();
        for (Msg m : list) {
            a.add(d.messageJson(m));
        }
        return a;
    }

    static void newestFirst(List<Msg> list) {
        Collections.sort(list, new Comparator<Msg>() {
            public int compare(Msg a, Msg b) {
                return a.time == b.time ? 0 : a.time > b.time ? -1 : 1;
            }
        });
    }

    static String moduleName(OaData d, int module) {
        for (JsonElement e : d.seed.desktop) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("module_id").getAsString().equals(String.valueOf(module))) {
                return m.get("name").getAsString();
            }
        }
        return "消息";
    }

    /**
     * A workbench module's badge: unread mail for the mail module, open to-dos for the to-do
     * module, else the module's unread messages newer than the user's last look at the badge.
     */
    static int badge(OaData d, User u, JsonObject module) {
        int type = module.get("type").getAsInt();
        String id = module.get("module_id").getAsString();
        if (type == 101) {
            return u.mail == null ? 0 : u.mail.unread;
        }
        Long seen = d.badgeRead.get(u.id + ":" + id);
        int n = 0;
        for (Msg m : d.messagesOf(u.id)) {
            if (m.deleted || m.read) {
                continue;
            }
            if (type == 991 ? m.todoType == 1 : String.valueOf(m.module).equals(id) && (seen == null || m.time > seen)) {
                n++;
            }
        }
        return n;
    }
}
