// Stand-in for the OA server's work ring (W = http://circle.oa-corp.example:8081/, WorkRingRequest):
// posts with images or a link, points, comments and replies, deletion, the reminders of what others
// did to one's posts, and the "anything new" dot. Tips on posts are in WalletApi (B article/money).
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import standin.oa.OaData.Comment;
import standin.oa.OaData.Post;
import standin.oa.OaData.Remind;
import standin.oa.OaServer.Req;

class WorkRingApi {

    static final int PAGE = 10;

    static void register(OaServer s, final OaData d) {
        final String ring = OaServer.RING;

        s.on(ring, "POST", "/article/add", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                if (r.user.is_black == 1) {
                    OaServer.fail(r, 400, 100302, "您已被列入黑名单，禁止创建新朋友圈");
                    return;
                }
                Post p = new Post();
                p.type = WalletApi.parseInt(r.str("type"), 0);
                p.content = r.str("content").trim();
                if (p.type == 1) {
                    JsonElement images = r.json().get("image");
                    if (images != null && images.isJsonArray()) {
                        for (JsonElement e : images.getAsJsonArray()) {
                            byte[] img = AccountApi.base64(e.getAsString());
                            if (img != null && img.length > 0) {
                                p.images.add(d.storeImage("circle", img));
                            }
                        }
                    }
                    if (p.images.isEmpty() && p.content.isEmpty()) {
                        OaServer.fail(r, 400, 100303, "请添加分享的内容或图片");
                        return;
                    }
                } else if (p.type == 2) {
                    p.url = r.str("url").trim();
                    if (!p.url.startsWith("http://") && !p.url.startsWith("https://")) {
                        OaServer.fail(r, 400, 100304, "请输入正确的链接");
                        return;
                    }
                    p.title = p.url;
                } else {
                    OaServer.fail(r, 400, 100305, "不支持的动态类型");
                    return;
                }
                p.id = d.id();
                p.person = r.user.id;
                p.created = System.currentTimeMillis();
                d.posts.add(p);
                detail(r, d, p);
            }
        });
        // the latest posts, or those older than article_id; reminders newer than time
        s.on(ring, "GET", "/article/list", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                int before = r.qInt("article_id", 0);
                JsonArray list = new JsonArray();
                for (int i = d.posts.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                    Post p = d.posts.get(i);
                    if (!p.deleted && (before == 0 || p.id < before)) {
                        list.add(d.postJson(p));
                    }
                }
                long since = OaData.parse14(r.q("time"));
                int count = 0;
                int person = 0;
                for (Remind m : d.reminds) {
                    if (m.to == r.user.id && m.time > since) {
                        count++;
                        person = m.from;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("is_black", r.user.is_black);
                o.addProperty("remind_count", before == 0 ? count : 0);
                o.addProperty("remind_person", person);
                o.addProperty("time", OaData.time14(System.currentTimeMillis()));
                o.add("list", list);
                OaServer.ok(r, o);
            }
        });
        s.on(ring, "POST", "/article/point", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Post p = d.post(WalletApi.parseInt(r.str("article_id"), 0));
                if (p == null) {
                    OaServer.fail(r, 400, 100301, "该动态已被删除");
                    return;
                }
                Integer me = r.user.id;
                if ("1".equals(r.str("point"))) {
                    if (!p.points.contains(me)) {
                        p.points.add(me);
                        d.remind(p.person, me, 2, "赞了你的动态");
                    }
                } else {
                    p.points.remove(me);
                }
                detail(r, d, p);
            }
        });
        s.on(ring, "POST", "/article/comment", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Post p = d.post(WalletApi.parseInt(r.str("article_id"), 0));
                String content = r.str("content").trim();
                if (p == null) {
                    OaServer.fail(r, 400, 100301, "该动态已被删除");
                    return;
                }
                if (content.isEmpty()) {
                    OaServer.fail(r, 400, 100306, "评论内容不能为空");
                    return;
                }
                Comment c = new Comment();
                c.id = d.id();
                c.person = r.user.id;
                c.parent = WalletApi.parseInt(r.str("parent_person_id"), 0);
                c.content = content;
                c.time = System.currentTimeMillis();
                p.comments.add(c);
                d.remind(p.person, c.person, 1, content);
                if (c.parent != 0 && c.parent != p.person) {
                    d.remind(c.parent, c.person, 1, content);
                }
                detail(r, d, p);
            }
        });
        s.on(ring, "GET", "/article/detail", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Post p = d.post(r.qInt("article_id", 0));
                if (p == null) {
                    OaServer.fail(r, 400, 100301, "该动态已被删除");
                } else {
                    detail(r, d, p);
                }
            }
        });
        s.on(ring, "GET", "/article/del", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Post p = d.post(r.qInt("article_id", 0));
                if (p == null) {
                    OaServer.fail(r, 400, 100301, "该动态已被删除");
                } else if (p.person != r.user.id) {
                    OaServer.fail(r, 400, 100307, "只能删除自己的动态");
                } else {
                    p.deleted = true;
                    OaServer.ok(r);
                }
            }
        });
        s.on(ring, "GET", "/article/comment/del", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                int id = r.qInt("comment_id", 0);
                for (Post p : d.posts) {
                    for (Comment c : p.comments) {
                        if (c.id == id && !c.deleted && !p.deleted) {
                            if (c.person != r.user.id && p.person != r.user.id) {
                                OaServer.fail(r, 400, 100308, "只能删除自己的评论");
                            } else {
                                c.deleted = true;
                                OaServer.ok(r);
                            }
                            return;
                        }
                    }
                }
                OaServer.fail(r, 400, 100309, "该评论已被删除");
            }
        });
        // "data": posts by others newer than article_time plus reminders newer than msg_time
        s.on(ring, "GET", "/article/remind", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long articles = OaData.parse14(r.q("article_time"));
                long reminders = OaData.parse14(r.q("msg_time"));
                int n = 0;
                for (Post p : d.posts) {
                    if (!p.deleted && p.person != r.user.id && p.created > articles) {
                        n++;
                    }
                }
                for (Remind m : d.reminds) {
                    if (m.to == r.user.id && m.time > reminders) {
                        n++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("data", n);
                OaServer.ok(r, o);
            }
        });
        s.on(ring, "GET", "/article/message", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long since = OaData.parse14(r.q("time"));
                JsonArray list = new JsonArray();
                for (int i = d.reminds.size() - 1; i >= 0; i--) {
                    Remind m = d.reminds.get(i);
                    if (m.to == r.user.id && m.time > since) {
                        JsonObject e = new JsonObject();
                        e.addProperty("reply_person_id", m.from);
                        e.addProperty("type", m.type);
                        e.addProperty("content", m.content);
                        e.addProperty("create_time", OaData.full(m.time));
                        list.add(e);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("time", OaData.time14(System.currentTimeMillis()));
                o.add("data", list);
                OaServer.ok(r, o);
            }
        });
    }

    /** WorkRingDetailResult: the post as it is now. */
    static void detail(Req r, OaData d, Post p) throws IOException {
        JsonObject o = new JsonObject();
        o.add("data", d.postJson(p));
        OaServer.ok(r, o);
    }
}
