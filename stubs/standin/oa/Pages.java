// Stand-in for the OA servers' web content: the pages the app opens in HtmlViewActivity and its web
// modules (a small HTML page each; a to-do page whose link approves the to-do, meeting pages with
// the app's mobileoacfld:// join links), the images it loads (uploaded ones, else a generated
// placeholder) and the update package named by the version check.
package standin.oa;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.oa.OaData.Meeting;
import standin.oa.OaData.Msg;
import standin.oa.OaData.User;
import standin.oa.OaServer.Req;

class Pages {

    static void serve(Req r, OaData d, String host) throws IOException {
        String path = r.path;
        String lower = path.toLowerCase();
        if (host.equals(OaServer.IP) || host.equals(OaServer.CONF) || host.equals(OaServer.VIDEO)) {
            OaServer.fail(r, 404, 404, "接口不存在：" + path);
        } else if (path.equals("/mobile/show/image")) {
            OaServer.bytes(r, type(r.q("image")), d.image(r.q("image")));
        } else if (path.startsWith("/upload/") || lower.endsWith(".png") || lower.endsWith(".jpg")
                || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            OaServer.bytes(r, type(path), d.image(path.substring(1)));
        } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
            String version = path.substring(path.lastIndexOf("oa-") + 3, path.length() - 4);
            OaServer.bytes(r, "application/vnd.android.package-archive", apk(version));
        } else if (path.equals("/page/todo")) {
            Msg m = d.message(r.qInt("id", 0));
            if (m == null || m.deleted) {
                page(r, "待办", "<p>该事项不存在或已被删除。</p>");
            } else {
                String action = m.todoType == 1
                        ? "<p><a href=\"" + OaData.BASE + "page/todo/approve?id=" + m.id + "\">同意</a></p>"
                        : "<p>已处理</p>";
                page(r, m.title, "<p>" + esc(m.content) + "</p><p>发起人：" + esc(name(d, m.from)) + "</p>" + action);
            }
        } else if (path.equals("/page/todo/approve")) {
            Msg m = d.message(r.qInt("id", 0));
            if (r.user == null) {
                page(r, "审批", "<p>请先登录。</p>");
            } else if (m == null || m.deleted || m.to != r.user.id || m.todoType != 1) {
                page(r, "审批", "<p>该事项已处理或不存在。</p>");
            } else {
                long now = System.currentTimeMillis();
                m.todoType = 3;
                m.read = true;
                m.updated = now;
                d.addMessage(m.module, m.to, m.from, "【已审批】" + m.title.replaceFirst("^【[^】]*】", ""),
                        r.user.allName() + "已同意", null);
                page(r, "审批", "<p>已同意：" + esc(m.title) + "</p>");
            }
        } else if (path.equals("/page/message")) {
            Msg m = d.message(r.qInt("id", 0));
            page(r, m == null ? "消息" : m.title, m == null ? "<p>消息不存在。</p>"
                    : "<p>" + esc(m.content) + "</p><p>" + esc(name(d, m.from)) + " " + OaData.full(m.time) + "</p>");
        } else if (path.equals("/page/meeting")) {
            Meeting m = d.meetings.get(r.q("no"));
            page(r, "视频会议", m == null ? "<p>会议不存在。</p>" : meetingLinks(d, m, r.user));
        } else if (host.equals(OaServer.MEET) && path.equals("/cloud/api/index")) {
            StringBuilder body = new StringBuilder();
            for (Meeting m : d.meetings.values()) {
                if (r.user != null && (m.host == r.user.id || m.attendees.contains(r.user.id))
                        && System.currentTimeMillis() < m.end) {
                    body.append(meetingLinks(d, m, r.user));
                }
            }
            page(r, "我的会议", body.length() == 0 ? "<p>暂无会议。</p>" : body.toString());
        } else {
            String title = path.equals("/") ? host : path.substring(path.lastIndexOf('/') + 1);
            if (!r.q("param").isEmpty()) {
                title = r.q("param");
            }
            page(r, title, "<p>" + esc(host + path) + "</p>");
        }
    }

    static String meetingLinks(OaData d, Meeting m, User user) {
        String html = "<p>会议号 " + m.no + "（" + OaData.fmt(m.start, "HH:mm") + "-" + OaData.fmt(m.end, "HH:mm")
                + "，主持人 " + esc(name(d, m.host)) + "）</p>";
        if (user != null && user.id == m.host) {
            html += "<p><a href=\"mobileoacfld://meeting?action=start&id=" + m.no + "&uid=" + m.host + "&token=" + m.token
                    + "\">开始会议</a></p>";
        }
        return html + "<p><a href=\"mobileoacfld://meeting?action=join&id=" + m.no + "\">加入会议</a></p>";
    }

    static void page(Req r, String title, String body) throws IOException {
        OaServer.text(r, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>");
    }

    /** The update package's bytes (its MD5 travels with the version check). */
    static byte[] apk(String version) {
        return ("OA stand-in package " + version).getBytes(StandardCharsets.UTF_8);
    }

    static String name(OaData d, int id) {
        User u = d.users.get(id);
        return u == null ? "" : u.allName();
    }

    static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".gif") ? "image/gif" : "image/png";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
