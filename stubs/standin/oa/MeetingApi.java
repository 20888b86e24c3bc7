// Stand-in for the meeting servers the app reaches: the OA meeting service (CREATEMEETING_URL,
// GET_MEETING_URL, the workbench's meeting ticker), the meeting SDK's licence server
// (WebServerOperation: its authorisation always refuses) and the meeting web service "video_api"
// (APIService, HttpAPIWebinarApi). Meeting numbers are generated; the seed's webinars are meetings too.
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.oa.OaData.Comment;
import standin.oa.OaData.Join;
import standin.oa.OaData.Meeting;
import standin.oa.OaData.Schedule;
import standin.oa.OaData.User;
import standin.oa.OaServer.Req;

class MeetingApi {

    static final long LENGTH = 60 * OaData.MINUTE;
    /** The end-of-meeting reminder comes this long before the end; the host may then run over by EXCESS minutes. */
    static final long REMIND_BEFORE = 5 * OaData.MINUTE;
    static final int EXCESS = 10;
    static final int WEBINAR_PAGE = 20;
    /** The workbench module that meeting invitations go to. */
    static final int MEETING_MODULE = 7;
    private static final Random RANDOM = new Random();

    static void register(OaServer s, final OaData d) {
        s.on(OaServer.MEET, "POST", "/cloud/api/then", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                if (!r.user.login.equals(r.str("creator"))) {
                    OaServer.fail(r, 400, 100601, "会议发起人不是当前用户");
                    return;
                }
                Meeting m = new Meeting();
                do {
                    m.no = String.valueOf(810000000 + RANDOM.nextInt(89999999));
                } while (d.meetings.containsKey(m.no));
                m.host = r.user.id;
                m.token = UUID.randomUUID().toString().replace("-", "");
                m.start = System.currentTimeMillis();
                m.end = m.start + LENGTH;
                for (String login : r.str("attend").split(",")) {
                    User u = d.userByLogin(login.trim());
                    if (u != null && u.id != m.host && !m.attendees.contains(u.id)) {
                        m.attendees.add(u.id);
                    }
                }
                d.meetings.put(m.no, m);
                for (int to : m.attendees) {
                    d.addMessage(MEETING_MODULE, m.host, to, "视频会议邀请",
                            r.user.allName() + "邀请您加入视频会议，会议号 " + m.no, OaData.BASE + "page/meeting?no=" + m.no);
                }
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(m.host));
                o.addProperty("token", m.token);
                o.addProperty("meeting_id", m.no);
                o.addProperty("start_url", OaData.MEET_BASE + "cloud/api/index?confno=" + m.no + "&action=start");
                o.addProperty("join_url", OaData.MEET_BASE + "cloud/api/index?confno=" + m.no + "&action=join");
                o.addProperty("meeting_capacity", "100");
                OaServer.ok(r, o);
            }
        });
        // the meeting number in a meeting link (id=, confno= or the bare number)
        s.on(OaServer.API, "GET", "/1.0/meeting/urlAnalysis", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String url = OaServer.decode(r.rawQuery.startsWith("url=") ? r.rawQuery.substring(4) : r.q("url"));
                Matcher number = Pattern.compile("(?:confno=|id=|^|\\D)(\\d{9,11})(?:\\D|$)").matcher(url);
                Meeting m = number.find() ? d.meetings.get(number.group(1)) : null;
                if (m == null) {
                    OaServer.fail(r, 400, 100602, "会议不存在");
                } else if (System.currentTimeMillis() > m.end + EXCESS * OaData.MINUTE) {
                    OaServer.fail(r, 400, 100603, "会议已结束");
                } else {
                    JsonObject data = new JsonObject();
                    data.addProperty("confno", m.no);
                    JsonObject o = new JsonObject();
                    o.add("data", data);
                    OaServer.ok(r, o);
                }
            }
        });
        // today's schedules and meetings of the user (DeskListMeetingEntity)
        s.on(OaServer.API, "GET", "/cp/meeting/message", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long today = OaData.dayStart(System.currentTimeMillis());
                final Map<JsonObject, Long> items = new LinkedHashMap<JsonObject, Long>();
                for (Schedule sc : d.seed.schedules) {
                    boolean mine = false;
                    for (int p : sc.persons) {
                        mine |= p == r.user.id;
                    }
                    if (mine) {
                        long from = today + OaData.secondsOfDay(sc.start) * 1000L;
                        long to = today + OaData.secondsOfDay(sc.end) * 1000L;
                        items.put(item(sc.id, "", "2", sc.name, from, to, sc.place, OaData.BASE + "page/schedule?id=" + sc.id), from);
                    }
                }
                for (Meeting m : d.meetings.values()) {
                    if ((m.host == r.user.id || m.attendees.contains(r.user.id)) && OaData.dayStart(m.start) == today) {
                        items.put(item(m.no, m.no, "1", "视频会议 " + m.no, m.start, m.end, "视频会议",
                                OaData.BASE + "page/meeting?no=" + m.no), m.start);
                    }
                }
                List<JsonObject> sorted = new ArrayList<JsonObject>(items.keySet());
                Collections.sort(sorted, new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return items.get(a).compareTo(items.get(b));
                    }
                });
                JsonArray list = new JsonArray();
                for (JsonObject o : sorted) {
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("ecode", "0");
                o.add("data", list);
                OaServer.ok(r, o);
            }
        });

        // the meeting SDK's licence check: this stand-in never grants a licence
        s.on(OaServer.CONF, "POST", "/appapi/auth", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject o = new JsonObject();
                o.addProperty("status", 1001);
                o.addProperty("msg", "unauthorised");
                OaServer.json(r, 200, o);
            }
        });
        s.on(OaServer.CONF, "POST", "/appapi/recordOperationLog", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Join j = new Join();
                j.no = r.form("meetingNo");
                j.userName = r.form("userName");
                j.type = r.form("type");
                j.time = System.currentTimeMillis();
                d.joins.add(j);
                webStatus(r, 100, "ok");
            }
        });

        s.on(OaServer.VIDEO, "POST", "/appapi/webinarApi/checkMudubinding", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Meeting m = d.meetings.get(r.form("webinarNo"));
                JsonObject o = new JsonObject();
                o.addProperty("status", m == null ? 101 : 100);
                o.addProperty("isBinding", m != null && m.binding);
                OaServer.json(r, 200, o);
            }
        });
        s.on(OaServer.VIDEO, "POST", "/appapi/getConfRemaindTime", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Meeting m = d.meetings.get(r.form("meetingNumber"));
                long now = System.currentTimeMillis();
                JsonObject o = new JsonObject();
                if (m == null || now > m.end) {
                    o.addProperty("status", 101);
                    o.addProperty("message", m == null ? "会议不存在" : "会议已结束");
                    o.addProperty("message_en", m == null ? "No such meeting" : "The meeting has ended");
                    o.addProperty("remaind_time", "0");
                    o.addProperty("excess_time", "0");
                } else {
                    long seconds = Math.max(0, (m.end - REMIND_BEFORE - now) / 1000);
                    o.addProperty("status", 100);
                    o.addProperty("remaind_time", String.valueOf(seconds));
                    o.addProperty("excess_time", String.valueOf(EXCESS));
                    o.addProperty("message", "会议将于" + OaData.fmt(m.end, "HH:mm") + "结束");
                    o.addProperty("message_en", "The meeting ends at " + OaData.fmt(m.end, "HH:mm"));
                }
                OaServer.json(r, 200, o);
            }
        });
        // the people who joined the meeting (recordOperationLog), first join each
        s.on(OaServer.VIDEO, "POST", "/appapi/webinarApi/visitors", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String no = r.form("webinarNo");
                Map<String, Long> first = new LinkedHashMap<String, Long>();
                for (Join j : d.joins) {
                    if (j.no.equals(no) && !first.containsKey(j.userName)) {
                        first.put(j.userName, j.time);
                    }
                }
                int size = Math.max(1, WalletApi.parseInt(r.form("pageSize"), 20));
                int page = Math.max(1, WalletApi.parseInt(r.form("pageNo"), 1));
                List<String> names = new ArrayList<String>(first.keySet());
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(names.size(), page * size); i++) {
                    JsonObject e = new JsonObject();
                    e.addProperty("name", names.get(i));
                    e.addProperty("first_login_time", OaData.full(first.get(names.get(i))));
                    list.add(e);
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", 100);
                o.add("data", list);
                OaServer.json(r, 200, o);
            }
        });
        s.on(OaServer.VIDEO, "POST", "/appapi/webinarApi/commentsCount", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Meeting m = d.meetings.get(r.form("webinarNo"));
                JsonObject o = new JsonObject();
                o.addProperty("status", m == null ? 101 : 100);
                o.addProperty("count", m == null ? 0 : m.comments.size());
                OaServer.json(r, 200, o);
            }
        });
        s.on(OaServer.VIDEO, "POST", "/appapi/webinarApi/comments", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Meeting m = d.meetings.get(r.form("webinarNo"));
                int page = Math.max(1, WalletApi.parseInt(r.form("page"), 1));
                JsonArray list = new JsonArray();
                if (m != null) {
                    for (int i = (page - 1) * WEBINAR_PAGE; i < Math.min(m.comments.size(), page * WEBINAR_PAGE); i++) {
                        Comment c = m.comments.get(m.comments.size() - 1 - i);
                        JsonObject e = new JsonObject();
                        e.addProperty("dateline", c.time / 1000);
                        e.addProperty("username", c.name);
                        e.addProperty("message", c.content);
                        list.add(e);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", m == null ? 101 : 100);
                o.add("data", list);
                OaServer.json(r, 200, o);
            }
        });
    }

    static JsonObject item(String id, String meetingId, String type, String name, long from, long to, String place, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("meeting_id", meetingId);
        o.addProperty("type", type);
        o.addProperty("schedule_name", name);
        o.addProperty("schedule_start_time", OaData.fmt(from, "yyyy-MM-dd HH:mm"));
        o.addProperty("schedule_end_time", OaData.fmt(to, "yyyy-MM-dd HH:mm"));
        o.addProperty("is_allday", "0");
        o.addProperty("schedule_place", place);
        o.addProperty("url", url);
        return o;
    }

    static void webStatus(Req r, int status, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        OaServer.json(r, 200, o);
    }
}
