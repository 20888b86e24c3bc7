// Stand-in for the OA server's attendance endpoints (ClockInRequest, read by AttendanceActivity):
// clock-ins, the seven-day calendar around a date, the count of days without a clock-in, the daily
// maxim, and the gateway's "what is my IP" page that is asked before a clock-in.
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.oa.OaData.Clock;
import standin.oa.OaServer.Req;

class ClockInApi {

    /** Day types of ClockInData, as AttendanceActivity draws them. */
    static final int NORMAL = 1;
    static final int NO_DATA = 6;
    static final int ABNORMAL = 7;

    static void register(OaServer s, final OaData d) {
        final String api = OaServer.API;

        s.on(OaServer.IP, "GET", "/ip.php", false, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.text(r, "application/javascript; charset=utf-8",
                        "var returnCitySN = {\"cip\": \"" + r.clientIp() + "\", \"cid\": \"110000\", \"cname\": \"北京市\"};");
            }
        });
        s.on(api, "POST", "/clockIn/submit", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String location = r.str("location").trim();
                if (location.isEmpty()) {
                    OaServer.fail(r, 400, 100501, "定位失败，无法打卡");
                    return;
                }
                if (r.str("ip").isEmpty()) {
                    OaServer.fail(r, 400, 100502, "打卡失败，网关校验未通过");
                    return;
                }
                Clock c = new Clock();
                c.user = r.user.id;
                c.time = System.currentTimeMillis();
                c.position = location;
                c.ip = r.str("ip");
                c.lng = r.str("lng");
                c.lat = r.str("lat");
                d.clockins.add(c);
                JsonObject date = new JsonObject();
                date.addProperty("calendartime", OaData.fmt(c.time, "HH:mm:ss"));
                date.addProperty("position", c.position);
                JsonObject o = new JsonObject();
                o.add("mobiledate", date);
                OaServer.ok(r, o);
            }
        });
        // seven days (type) around calendar, which sits at index 3
        s.on(api, "GET", "/clockIn/attdata", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long day;
                try {
                    day = new SimpleDateFormat("yyyy-MM-dd").parse(r.q("calendar")).getTime();
                } catch (ParseException e) {
                    OaServer.fail(r, 400, 100503, "日期格式不正确");
                    return;
                }
                int n = Math.max(1, r.qInt("type", 7));
                JsonArray days = new JsonArray();
                for (int i = 0; i < n; i++) {
                    days.add(day(d, r.user.id, OaData.dayStart(day + (i - n / 2) * OaData.DAY + 2 * 3600 * 1000L)));
                }
                JsonObject o = new JsonObject();
                o.add("data", days);
                OaServer.ok(r, o);
            }
        });
        // working days of the past week without a clock-in
        s.on(api, "GET", "/clockIn/abnormal", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long today = OaData.dayStart(System.currentTimeMillis());
                int n = 0;
                for (int i = 1; i <= 7; i++) {
                    JsonObject day = day(d, r.user.id, OaData.dayStart(today - i * OaData.DAY + 2 * 3600 * 1000L));
                    if (day.get("type").getAsInt() == ABNORMAL) {
                        n++;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("totail", n);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "GET", "/clockIn/maxim", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                List<JsonObject> maxims = d.seed.maxims;
                JsonObject o = maxims.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % maxims.size()).deepCopy();
                o.addProperty("isOpenFace", String.valueOf(r.user.clockin_face));
                OaServer.ok(r, o);
            }
        });
    }

    /** One day of the calendar: its clock-ins, or why there are none. */
    static JsonObject day(OaData d, int user, long dayStart) {
        List<Clock> list = new ArrayList<Clock>();
        for (Clock c : d.clockins) {
            if (c.user == user && OaData.dayStart(c.time) == dayStart) {
                list.add(c);
            }
        }
        JsonArray items = new JsonArray();
        for (Clock c : list) {
            JsonObject e = new JsonObject();
            e.addProperty("type", NORMAL);
            e.addProperty("title", "打卡");
            e.addProperty("content", c.position);
            e.addProperty("time", OaData.fmt(c.time, "HH:mm:ss"));
            items.add(e);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        boolean workday = weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY;
        boolean past = dayStart < OaData.dayStart(System.currentTimeMillis());
        int type = NORMAL;
        if (list.isEmpty()) {
            type = workday && past ? ABNORMAL : NO_DATA;
            if (type == ABNORMAL) {
                JsonObject e = new JsonObject();
                e.addProperty("type", ABNORMAL);
                e.addProperty("title", "缺卡");
                e.addProperty("content", "当天没有打卡记录");
                e.addProperty("time", OaData.fmt(dayStart, "MM-dd"));
                items.add(e);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("date", OaData.fmt(dayStart, "yyyy-MM-dd"));
        o.add("list", items);
        return o;
    }
}
