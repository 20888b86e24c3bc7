// Stand-in for the OA server's wallet: balance, pay-password check, recharge (a WeChat Pay order that
// stays unpaid, so the balance does not change), red packets (send, status, open, details, records)
// and tips on work-ring posts. Amounts are kept in cents; a packet not emptied within a day goes
// back to its sender.
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import standin.oa.OaData.Grab;
import standin.oa.OaData.Order;
import standin.oa.OaData.Packet;
import standin.oa.OaData.Post;
import standin.oa.OaData.Tip;
import standin.oa.OaData.User;
import standin.oa.OaServer.Req;

class WalletApi {

    static final int PAGE = 10;
    /** check/pass answers: the app's own codes. */
    static final int NO_PASSWORD = 100032;
    static final int NO_CARD = 100033;
    /** status/receive "code": what keeps a packet from being opened. */
    static final int EXPIRED = 100036;
    static final int NOT_YOURS = 200001;
    static final int ALL_TAKEN = 200002;
    static final int ALREADY_TAKEN = 200003;

    private static final Random RANDOM = new Random();

    static void register(OaServer s, final OaData d) {
        final String api = OaServer.API;

        s.on(api, "GET", "/user/money", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                settle(d);
                JsonObject data = new JsonObject();
                data.addProperty("money", OaData.money(r.user.cents));
                JsonObject o = new JsonObject();
                o.add("data", data);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "GET", "/user/check/pass", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject o = new JsonObject();
                if (r.user.is_card == 0) {
                    o.addProperty("error", NO_CARD);
                    o.addProperty("msg", "您还没有绑定银行卡");
                } else if (r.user.pay_pass == null || r.user.pay_pass.isEmpty()) {
                    o.addProperty("error", NO_PASSWORD);
                    o.addProperty("msg", "您还没有设置支付密码，是否前往设置？");
                }
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/user/recharge", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long cents = OaData.cents(r.str("money"));
                if (cents <= 0) {
                    OaServer.fail(r, 400, 100401, "请输入正确的金额");
                    return;
                }
                Order order = new Order();
                order.id = "R" + OaData.time14(System.currentTimeMillis()) + d.id();
                order.user = r.user.id;
                order.cents = cents;
                order.time = System.currentTimeMillis();
                d.orders.add(order);
                JsonObject pay = new JsonObject();
                pay.addProperty("appid", "wx0000000000standin");
                pay.addProperty("partnerid", "1900000109");
                pay.addProperty("prepayid", "wx" + order.id);
                pay.addProperty("package", "Sign=WXPay");
                pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                pay.addProperty("timestamp", String.valueOf(order.time / 1000));
                pay.addProperty("sign", OaData.md5Hex(pay.toString()).toUpperCase());
                JsonObject o = new JsonObject();
                o.addProperty("data", OaData.encryptForApp(pay.toString()));
                OaServer.ok(r, o);
            }
        });

        s.on(api, "POST", "/redpacket/send", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                settle(d);
                User u = r.user;
                int type = parseInt(r.str("type"), 0);
                long money = OaData.cents(r.str("money"));
                String title = r.str("title").trim().isEmpty() ? "恭喜发财，大吉大利" : r.str("title").trim();
                if (money <= 0) {
                    OaServer.fail(r, 400, 100401, "请输入正确的金额");
                    return;
                }
                Packet p = new Packet();
                p.type = type;
                p.sender = u.id;
                p.title = title;
                if (type == 3) {
                    p.receiver = parseInt(r.str("receive_person_id"), 0);
                    if (!d.users.containsKey(p.receiver) || p.receiver == u.id) {
                        OaServer.fail(r, 400, 100402, "接收人不存在");
                        return;
                    }
                    p.shares.add(money);
                } else if (type == 1 || type == 2) {
                    int num = parseInt(r.str("num"), 0);
                    if (num <= 0 || num > 100) {
                        OaServer.fail(r, 400, 100403, "红包个数不正确");
                        return;
                    }
                    if (type == 2 && money < num) {
                        OaServer.fail(r, 400, 100404, "总金额不可低于" + OaData.money(num) + "元");
                        return;
                    }
                    if (type == 1) {
                        for (int i = 0; i < num; i++) {
                            p.shares.add(money);
                        }
                    } else {
                        p.shares.addAll(split(money, num));
                    }
                } else {
                    OaServer.fail(r, 400, 100405, "红包类型不正确");
                    return;
                }
                for (long share : p.shares) {
                    p.total += share;
                }
                if (!pay(r, u, p.total)) {
                    return;
                }
                p.id = d.id();
                p.created = System.currentTimeMillis();
                d.packets.add(p);
                JsonObject data = new JsonObject();
                data.addProperty("packet_id", String.valueOf(p.id));
                data.addProperty("send_person_id", String.valueOf(p.sender));
                data.addProperty("title", p.title);
                JsonObject o = new JsonObject();
                o.add("data", data);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/redpacket/status", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                settle(d);
                Packet p = packet(d, r.str("packet_id"));
                if (p == null) {
                    OaServer.fail(r, 400, 100406, "红包不存在");
                    return;
                }
                OaServer.ok(r, status(d, p, r.user));
            }
        });
        s.on(api, "POST", "/redpacket/receive", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                settle(d);
                Packet p = packet(d, r.str("packet_id"));
                if (p == null) {
                    OaServer.fail(r, 400, 100406, "红包不存在");
                    return;
                }
                JsonObject o = status(d, p, r.user);
                if (o.get("code").getAsInt() != 0) {
                    OaServer.ok(r, o);
                    return;
                }
                Grab g = new Grab();
                g.person = r.user.id;
                g.cents = p.shares.get(p.grabs.size());
                g.time = System.currentTimeMillis();
                p.grabs.add(g);
                r.user.cents += g.cents;
                JsonObject detail = details(d, p, r.user);
                detail.addProperty("code", 0);
                detail.addProperty("packet_id", String.valueOf(p.id));
                OaServer.ok(r, detail);
            }
        });
        s.on(api, "POST", "/redpacket/detail", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                settle(d);
                Packet p = packet(d, r.str("packet_id"));
                if (p == null) {
                    OaServer.fail(r, 400, 100406, "红包不存在");
                    return;
                }
                OaServer.ok(r, details(d, p, r.user));
            }
        });
        s.on(api, "GET", "/user/receive/packet", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                settle(d);
                int year = parseInt(r.q("year"), Calendar.getInstance().get(Calendar.YEAR));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                long sum = 0;
                int best = 0;
                for (int i = d.packets.size() - 1; i >= 0; i--) {
                    Packet p = d.packets.get(i);
                    for (Grab g : p.grabs) {
                        if (g.person != r.user.id || year(g.time) != year) {
                            continue;
                        }
                        boolean max = isBest(p, g);
                        sum += g.cents;
                        best += max ? 1 : 0;
                        JsonObject e = new JsonObject();
                        e.addProperty("send_person_id", p.sender);
                        e.addProperty("money", OaData.money(g.cents));
                        e.addProperty("time", OaData.full(g.time));
                        e.addProperty("memo", max ? "手气最佳" : "");
                        e.addProperty("type", p.type);
                        rows.add(e);
                    }
                }
                JsonObject o = page(rows, parseInt(r.q("page"), 1));
                o.addProperty("money", OaData.money(sum));
                o.addProperty("recevie_count", rows.size());
                o.addProperty("max_count", best);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "GET", "/user/send/packet", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                settle(d);
                int year = parseInt(r.q("year"), Calendar.getInstance().get(Calendar.YEAR));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                long sum = 0;
                for (int i = d.packets.size() - 1; i >= 0; i--) {
                    Packet p = d.packets.get(i);
                    if (p.sender != r.user.id || year(p.created) != year) {
                        continue;
                    }
                    sum += p.total;
                    JsonObject e = new JsonObject();
                    e.addProperty("type", p.type);
                    e.addProperty("money", OaData.money(p.total));
                    e.addProperty("time", OaData.full(p.created));
                    e.addProperty("memo", progress(p));
                    rows.add(e);
                }
                JsonObject o = page(rows, parseInt(r.q("page"), 1));
                o.addProperty("money", OaData.money(sum));
                o.addProperty("send_num", rows.size());
                OaServer.ok(r, o);
            }
        });
        // a tip on a work-ring post: the tipper pays, the author is credited
        s.on(api, "POST", "/article/money", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                Post post = d.post(parseInt(r.str("article_id"), 0));
                long cents = OaData.cents(r.str("money"));
                if (post == null) {
                    OaServer.fail(r, 400, 100301, "该动态已被删除");
                    return;
                }
                if (post.person == r.user.id) {
                    OaServer.fail(r, 400, 100407, "不能打赏自己");
                    return;
                }
                if (cents <= 0) {
                    OaServer.fail(r, 400, 100401, "请输入正确的金额");
                    return;
                }
                if (!pay(r, r.user, cents)) {
                    return;
                }
                d.users.get(post.person).cents += cents;
                Tip t = new Tip();
                t.person = r.user.id;
                t.cents = cents;
                post.tips.add(t);
                d.remind(post.person, r.user.id, 3, "打赏了你 " + OaData.money(cents) + " 元");
                JsonObject o = new JsonObject();
                o.add("data", d.postJson(post));
                OaServer.ok(r, o);
            }
        });
    }

    /** Checks card, pay password and balance and takes the amount; false after answering a refusal. */
    static boolean pay(Req r, User u, long cents) throws IOException {
        if (u.is_card == 0) {
            OaServer.fail(r, 400, NO_CARD, "您还没有绑定银行卡");
        } else if (u.pay_pass == null || u.pay_pass.isEmpty()) {
            OaServer.fail(r, 400, NO_PASSWORD, "您还没有设置支付密码");
        } else if (!u.pay_pass.equals(r.str("pass"))) {
            OaServer.fail(r, 400, 100034, "支付密码错误");
        } else if (u.cents < cents) {
            OaServer.fail(r, 400, 100035, "余额不足");
        } else {
            u.cents -= cents;
            return true;
        }
        return false;
    }

    /** Gives the shares left in packets older than a day back to their senders. */
    static void settle(OaData d) {
        long now = System.currentTimeMillis();
        for (Packet p : d.packets) {
            if (!p.refunded && now - p.created > OaData.DAY) {
                p.refunded = true;
                for (int i = p.grabs.size(); i < p.shares.size(); i++) {
                    d.users.get(p.sender).cents += p.shares.get(i);
                }
            }
        }
    }

    static Packet packet(OaData d, String id) {
        int n = parseInt(id, 0);
        for (Packet p : d.packets) {
            if (p.id == n) {
                return p;
            }
        }
        return null;
    }

    /** StatusHBResultEntity: code 0 when the user may open the packet, else why not. */
    static JsonObject status(OaData d, Packet p, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("packet_id", p.id);
        o.addProperty("send_person_id", String.valueOf(p.sender));
        o.addProperty("title", p.title);
        o.addProperty("type", p.type);
        Grab mine = grabOf(p, u.id);
        int code = 0;
        String data = "";
        String money = p.type == 1 ? OaData.money(p.shares.get(0)) : OaData.money(p.total);
        if (mine != null) {
            code = ALREADY_TAKEN;
            money = OaData.money(mine.cents);
            data = money;
        } else if (p.type == 3 && u.id != p.receiver) {
            code = NOT_YOURS;
            data = "该红包是发给" + d.users.get(p.receiver).allName() + "的";
        } else if (p.refunded) {
            code = EXPIRED;
            data = "该红包已超过24小时，已过期";
        } else if (p.grabs.size() >= p.shares.size()) {
            code = ALL_TAKEN;
            data = "手慢了，红包派完了";
        }
        o.addProperty("code", code);
        o.addProperty("money", money);
        o.addProperty("data", data);
        return o;
    }

    /** RedPacketDetailsResult: the packet and who took what. */
    static JsonObject details(OaData d, Packet p, User u) {
        Grab mine = grabOf(p, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("send_person_id", p.sender);
        o.addProperty("title", p.title);
        o.addProperty("type", p.type);
        o.addProperty("money", mine != null ? OaData.money(mine.cents) : OaData.money(p.total));
        o.addProperty("memo", progress(p));
        o.addProperty("is_show", mine != null || p.sender == u.id ? 1 : 0);
        JsonArray list = new JsonArray();
        for (Grab g : p.grabs) {
            JsonObject e = new JsonObject();
            e.addProperty("packet_id", p.id);
            e.addProperty("person_id", g.person);
            e.addProperty("money", OaData.money(g.cents));
            e.addProperty("time", OaData.full(g.time));
            e.addProperty("is_max", isBest(p, g) ? 1 : 0);
            list.add(e);
        }
        o.add("data", list);
        return o;
    }

    static String progress(Packet p) {
        long taken = 0;
        for (Grab g : p.grabs) {
            taken += g.cents;
        }
        String state = p.grabs.size() >= p.shares.size() ? "已领完" : p.refunded ? "已过期" : "已领取";
        return state + " " + p.grabs.size() + "/" + p.shares.size() + " 个，共 " + OaData.money(taken) + "/"
                + OaData.money(p.total) + " 元";
    }

    static Grab grabOf(Packet p, int person) {
        for (Grab g : p.grabs) {
            if (g.person == person) {
                return g;
            }
        }
        return null;
    }

    /** The largest share of a random packet that has been emptied. */
    static boolean isBest(Packet p, Grab g) {
        if (p.type != 2 || p.grabs.size() < p.shares.size()) {
            return false;
        }
        Grab best = p.grabs.get(0);
        for (Grab other : p.grabs) {
            if (other.cents > best.cents) {
                best = other;
            }
        }
        return best == g;
    }

    /** Random shares of at least one cent each that add up to total. */
    static List<Long> split(long total, int num) {
        List<Long> shares = new ArrayList<Long>();
        long left = total;
        for (int i = num; i > 1; i--) {
            long max = Math.min(left - (i - 1), Math.max(1, 2 * left / i));
            long share = 1 + (long) (RANDOM.nextDouble() * max);
            share = Math.min(share, left - (i - 1));
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    static JsonObject page(List<JsonObject> rows, int page) {
        JsonArray list = new JsonArray();
        int from = (Math.max(1, page) - 1) * PAGE;
        for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", (rows.size() + PAGE - 1) / PAGE);
        o.add("data", list);
        return o;
    }

    static int year(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c.get(Calendar.YEAR);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }
}
