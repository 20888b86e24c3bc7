// Stand-in for the OA server's database: the seed data (classpath resource /standin/oa/oa-seed.json:
// users, departments, workbench and home modules, messages, posts, ...) and the state that the app's
// requests change (sessions, profile edits, favourites, settings, gestures, posts, comments, points,
// balances, red packets, clock-ins, read flags), all in memory.
package standin.oa;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OaData {

    static final String BASE = "http://api.oa-corp.example:8081/";
    static final String RING_BASE = "http://circle.oa-corp.example:8081/";
    static final String MEET_BASE = "http://time.meeting-corp.example/";
    /** The key of Utils.decryptAES(String): what this server encrypts for the app. */
    static final String AES_KEY = "PrdxOaAesKey2018";
    static final long MINUTE = 60 * 1000L;
    static final long DAY = 24 * 60 * MINUTE;

    final long start = System.currentTimeMillis();
    final Seed seed;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    /** People taken off the address book, with when: /contact/updated reports them as deleted. */
    final Map<Integer, Long> removed = new LinkedHashMap<Integer, Long>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final List<Msg> messages = new ArrayList<Msg>();
    /** Uploaded files by path (images, face data). */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<Fav> favourites = new ArrayList<Fav>();
    final List<Freq> frequent = new ArrayList<Freq>();
    final List<Post> posts = new ArrayList<Post>();
    final List<Remind> reminds = new ArrayList<Remind>();
    final List<Packet> packets = new ArrayList<Packet>();
    final List<Clock> clockins = new ArrayList<Clock>();
    final List<Order> orders = new ArrayList<Order>();
    final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
    final List<Join> joins = new ArrayList<Join>();
    /** When a user last cleared a workbench badge: key user id + ":" + module id. */
    final Map<String, Long> badgeRead = new HashMap<String, Long>();
    /** Ad shows and clicks, tab clicks, profile views, scans: key like "adshow:1". */
    final Map<String, Integer> counters = new HashMap<String, Integer>();
    /** What the app reported: feedback, locations, log uploads, device tokens. */
    final List<JsonObject> reports = new ArrayList<JsonObject>();
    private int nextId = 1;

    OaData(Seed seed) {
        this.seed = seed;
        for (User u : seed.users) {
            u.avatar = "upload/avatar/" + u.id + ".png";
            u.avatar_big = "upload/avatar/" + u.id + "_big.png";
            u.cents = cents(u.balance);
            u.modified = start;
            u.resetTodo = 1;
            users.put(u.id, u);
        }
        nextId = 2001;
        for (SeedMsg s : seed.messages) {
            for (int to : s.to) {
                Msg m = new Msg();
                m.id = id();
                m.module = s.module;
                m.from = s.from;
                m.to = to;
                m.todoType = s.todo_type;
                m.urgent = s.urgent;
                m.title = s.title;
                m.content = s.content;
                m.gotoUrl = s.goto_url != null ? s.goto_url : s.todo_type == 1 ? BASE + "page/todo?id=" + m.id
                        : BASE + "page/message?id=" + m.id;
                m.time = start - s.minutes_ago * MINUTE;
                m.updated = m.time;
                messages.add(m);
            }
        }
        for (SeedPost s : seed.posts) {
            Post p = new Post();
            p.id = id();
            p.person = s.person_id;
            p.type = s.type;
            p.content = s.content;
            p.title = s.title;
            p.url = s.url;
            p.created = start - s.minutes_ago * MINUTE;
            if (s.images != null) {
                p.images.addAll(s.images);
            }
            if (s.points != null) {
                p.points.addAll(s.points);
            }
            if (s.comments != null) {
                for (SeedComment sc : s.comments) {
                    Comment c = new Comment();
                    c.id = id();
                    c.person = sc.person_id;
                    c.content = sc.content;
                    c.time = p.created + MINUTE;
                    p.comments.add(c);
                }
            }
            posts.add(p);
        }
        for (SeedClock s : seed.clockins) {
            Clock c = new Clock();
            c.user = s.user;
            c.time = dayStart(start - s.days_ago * DAY) + secondsOfDay(s.time) * 1000L;
            c.position = s.position;
            clockins.add(c);
        }
        for (Webinar w : seed.webinars) {
            Meeting m = new Meeting();
            m.no = w.webinarNo;
            m.binding = w.isBinding;
            m.start = start;
            m.end = start + 120 * MINUTE;
            for (SeedWebComment sc : w.comments) {
                Comment c = new Comment();
                c.id = id();
                c.name = sc.username;
                c.content = sc.message;
                c.time = start - sc.minutes_ago * MINUTE;
                m.comments.add(c);
            }
            meetings.put(m.no, m);
        }
    }

    /** Adds a person (a user in the seed file's form) to the address book, as an OA admin would. */
    public synchronized void addUser(String seedJson) {
        User u = new Gson().fromJson(seedJson, User.class);
        u.avatar = "upload/avatar/" + u.id + ".png";
        u.avatar_big = "upload/avatar/" + u.id + "_big.png";
        u.modified = System.currentTimeMillis();
        users.put(u.id, u);
        removed.remove(u.id);
    }

    /** Takes a person off the address book, as an OA admin would. */
    public synchronized void removeUser(int id) {
        users.remove(id);
        removed.put(id, System.currentTimeMillis());
    }

    /** Reads the seed file from the class path. */
    static OaData load() {
        InputStream in = OaData.class.getResourceAsStream("/standin/oa/oa-seed.json");
        if (in == null) {
            throw new IllegalStateException("missing class path resource /standin/oa/oa-seed.json");
        }
        try {
            try {
                return new OaData(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int id() {
        return nextId++;
    }

    void count(String key) {
        Integer n = counters.get(key);
        counters.put(key, n == null ? 1 : n + 1);
    }

    // ------------------------------ users and sessions ------------------------------

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.login.equals(login)) {
                return u;
            }
        }
        return null;
    }

    User userByToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || s.expires < System.currentTimeMillis()) {
            return null;
        }
        return users.get(s.user);
    }

    Session newSession(User u) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.user = u.id;
        s.expires = System.currentTimeMillis() + Math.max(1, seed.token_days) * DAY;
        sessions.put(s.token, s);
        return s;
    }

    String deptName(int deptId) {
        for (Dept d : seed.depts) {
            if (d.id == deptId) {
                return d.descript;
            }
        }
        return "";
    }

    /** A person as Contact (DBmodel) reads it from the contact files. */
    JsonObject contactJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.first_name);
        o.addProperty("last_name", u.last_name);
        o.addProperty("all_name", u.allName());
        o.addProperty("person_id_mdm", u.login);
        o.addProperty("person_code_mdm", "P" + u.id);
        o.addProperty("dept_id_mdm", String.valueOf(u.dept_id));
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", u.birthday);
        o.addProperty("addr", u.addr);
        o.addProperty("email", u.email);
        o.addProperty("mobile", u.mobile);
        o.addProperty("tel", u.tel);
        o.addProperty("dept_id", "@" + u.dept_id + "@");
        o.addProperty("order_by_dept", String.valueOf(u.orderby));
        o.addProperty("dept_name", deptName(u.dept_id));
        o.addProperty("title_id", u.title_id);
        o.addProperty("title", u.title);
        o.addProperty("job_level", u.job_level);
        o.addProperty("sign", u.sign);
        o.addProperty("status", 1);
        o.addProperty("avatar", u.avatar);
        o.addProperty("avatar_big", u.avatar_big);
        o.addProperty("imkey", u.id);
        o.addProperty("unavailable", 0);
        o.addProperty("orderby", u.orderby);
        o.addProperty("is_delete", 0);
        o.addProperty("delete_time", "");
        o.addProperty("update_time", full(u.modified));
        o.addProperty("wechat_num", u.wechat_num);
        o.addProperty("is_show_wechat", u.is_show_wechat);
        return o;
    }

    JsonObject deptJson(Dept d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("descript", d.descript);
        o.addProperty("parent_id", d.parent_id);
        o.addProperty("is_delete", 0);
        return o;
    }

    // ------------------------------ messages ------------------------------

    Msg message(int id) {
        for (Msg m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    List<Msg> messagesOf(int user) {
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : messages) {
            if (m.to == user) {
                list.add(m);
            }
        }
        return list;
    }

    Msg addMessage(int module, int from, int to, String title, String content, String gotoUrl) {
        Msg m = new Msg();
        m.id = id();
        m.module = module;
        m.from = from;
        m.to = to;
        m.title = title;
        m.content = content;
        m.gotoUrl = gotoUrl != null ? gotoUrl : BASE + "page/message?id=" + m.id;
        m.time = System.currentTimeMillis();
        m.updated = m.time;
        messages.add(m);
        return m;
    }

    /** A message as MessageModel (DBmodel) reads it. */
    JsonObject messageJson(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("biz_module_id", m.module);
        o.addProperty("sender_person_id", String.valueOf(m.from));
        o.addProperty("receiver_person_id", m.to);
        o.addProperty("typeID", 0);
        o.addProperty("todo_type", m.todoType);
        o.addProperty("urgent_type", m.urgent);
        o.addProperty("is_read", m.read ? 1 : 0);
        o.addProperty("is_delete", m.deleted ? "1" : "0");
        o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("msg_time", full(m.time));
        o.addProperty("update_time", full(m.updated));
        o.addProperty("push_time", full(m.time));
        o.addProperty("goto_url", m.gotoUrl);
        o.addProperty("goto_mode", 1);
        User from = users.get(m.from);
        o.addProperty("partner", from == null ? "" : from.allName());
        return o;
    }

    // ------------------------------ work ring ------------------------------

    Post post(int id) {
        for (Post p : posts) {
            if (p.id == id && !p.deleted) {
                return p;
            }
        }
        return null;
    }

    /** A post as WorkRingDetailEntity reads it. */
    JsonObject postJson(Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("article_id", p.id);
        o.addProperty("person_id", p.person);
        o.addProperty("type", p.type);
        o.addProperty("content", p.content);
        o.addProperty("title", p.title == null ? "" : p.title);
        o.addProperty("url", p.url == null ? "" : p.url);
        o.addProperty("create_time", full(p.created));
        JsonArray file = new JsonArray();
        for (String path : p.images) {
            int[] size = imageSize(image(path));
            JsonObject f = new JsonObject();
            f.addProperty("file_path", path);
            f.addProperty("small_file_path", path);
            f.addProperty("width", size[0]);
            f.addProperty("height", size[1]);
            file.add(f);
        }
        o.add("file", file);
        JsonArray point = new JsonArray();
        for (int person : p.points) {
            JsonObject e = new JsonObject();
            e.addProperty("person_id", person);
            point.add(e);
        }
        o.add("point", point);
        JsonArray comment = new JsonArray();
        for (Comment c : p.comments) {
            if (c.deleted) {
                continue;
            }
            JsonObject e = new JsonObject();
            e.addProperty("comment_id", c.id);
            e.addProperty("person_id", c.person);
            e.addProperty("parent_person_id", c.parent);
            e.addProperty("comment_type", c.parent == 0 ? 0 : 1);
            e.addProperty("comment_content", c.content);
            comment.add(e);
        }
        o.add("comment", comment);
        JsonArray money = new JsonArray();
        for (Tip t : p.tips) {
            JsonObject e = new JsonObject();
            e.addProperty("person_id", t.person);
            e.addProperty("money", money(t.cents));
            money.add(e);
        }
        o.add("money", money);
        return o;
    }

    void remind(int to, int from, int type, String content) {
        if (to == from) {
            return;
        }
        Remind r = new Remind();
        r.to = to;
        r.from = from;
        r.type = type;
        r.content = content;
        r.time = System.currentTimeMillis();
        reminds.add(r);
    }

    // ------------------------------ files ------------------------------

    /** An uploaded image, else a placeholder PNG with a colour taken from the path. */
    byte[] image(String path) {
        byte[] b = files.get(path);
        if (b != null) {
            return b;
        }
        int h = path.hashCode();
        return png(96, 96, 0x404040 | (h & 0xBFBFBF));
    }

    String storeImage(String dir, byte[] data) {
        String ext = data.length > 3 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8 ? ".jpg" : ".png";
        String path = "upload/" + dir + "/" + id() + ext;
        files.put(path, data);
        return path;
    }

    // ------------------------------ helpers ------------------------------

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(t);
    }

    /** yyyyMMddHHmmss, the app's sync-time format (Utils.getMessageTime). */
    static String time14(long t) {
        return fmt(t, "yyyyMMddHHmmss");
    }

    static String full(long t) {
        return fmt(t, "yyyy-MM-dd HH:mm:ss");
    }

    /** A yyyyMMddHHmmss time in milliseconds; 0 when empty or not in that format. */
    static long parse14(String s) {
        if (s == null || s.trim().length() < 14) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(s.trim().substring(0, 14)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static int secondsOfDay(String hhmmss) {
        String[] p = hhmmss.split(":");
        int s = 0;
        for (int i = 0; i < 3; i++) {
            s = s * 60 + (i < p.length ? Integer.parseInt(p[i].trim()) : 0);
        }
        return s;
    }

    /** "12.5" -> 1250 cents; -1 when not a number. */
    static long cents(String money) {
        try {
            return new BigDecimal(money.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static String md5Hex(String s) {
        return md5Hex(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The password of a login request: LoginRequest encrypts it with AES/ECB/PKCS5Padding, the key
     * being the bytes of the lower-case MD5 hex of the user name, and sends it in Base64 (with line
     * breaks); null when it cannot be decrypted.
     */
    static String decryptLoginPassword(String userName, String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5Hex(userName).getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** What Utils.decryptAES(String) decrypts: AES/ECB/PKCS5Padding with AES_KEY, in Base64. */
    static String encryptForApp(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + 3 * w);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + 3 * x] = (byte) (rgb >> 16);
                raw[row + 2 + 3 * x] = (byte) (rgb >> 8);
                raw[row + 3 + 3 * x] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Width and height of a PNG or JPEG; {0, 0} when unknown. */
    static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            return new int[]{readInt(b, 16), readInt(b, 20)};
        }
        if (b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xFF) {
                int marker = b[i + 1] & 0xff;
                int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                    int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                    return new int[]{w, h};
                }
                i += 2 + len;
            }
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    // ------------------------------ seed file ------------------------------

    static class Seed {
        String company;
        String latest_version;
        String oldest_version;
        String hotline;
        int token_days;
        List<Dept> depts;
        List<User> users;
        JsonArray desktop;
        JsonArray home;
        JsonArray home_ads;
        JsonArray home_quick;
        JsonArray home_news;
        JsonArray ads;
        JsonArray modular;
        List<SeedMsg> messages;
        List<Schedule> schedules;
        List<SeedPost> posts;
        List<SeedClock> clockins;
        List<JsonObject> maxims;
        List<Webinar> webinars;
    }

    static class Dept {
        int id;
        String descript;
        int parent_id;
    }

    static class User {
        int id;
        String login;
        String password;
        String pay_pass;
        String last_name;
        String first_name;
        int gender;
        int dept_id;
        String title_id;
        String title;
        int job_level;
        int level_auth;
        String mobile;
        String tel;
        String email;
        String addr;
        String birthday;
        String sign;
        String wechat_num;
        int is_show_wechat;
        String join_date;
        String balance;
        int is_card;
        int is_black;
        int clockin_face; // 1: the company asks this user for a face check before a clock-in
        int orderby;
        Mail mail;
        // state
        transient String avatar;
        transient String avatar_big;
        transient long cents;
        transient long modified;
        transient int resetTodo;
        transient JsonObject gesture;
        transient int[] disabledModules = new int[0];
        transient long settingsUpdated;
        transient String deviceToken;
        transient byte[] faceData;

        String allName() {
            return last_name + first_name;
        }
    }

    static class Mail {
        int unread;
        String subject;
        String data;
    }

    static class SeedMsg {
        int module;
        int from;
        int[] to;
        int todo_type;
        int urgent;
        int minutes_ago;
        String title;
        String content;
        String goto_url;
    }

    static class Schedule {
        String id;
        String name;
        String start;
        String end;
        String place;
        int[] persons;
    }

    static class SeedPost {
        int person_id;
        int type;
        String content;
        String title;
        String url;
        int minutes_ago;
        List<String> images;
        List<Integer> points;
        List<SeedComment> comments;
    }

    static class SeedComment {
        int person_id;
        String content;
    }

    static class SeedClock {
        int user;
        int days_ago;
        String time;
        String position;
    }

    static class Webinar {
        String webinarNo;
        boolean isBinding;
        List<SeedWebComment> comments = new ArrayList<SeedWebComment>();
    }

    static class SeedWebComment {
        String username;
        String message;
        int minutes_ago;
    }

    // ------------------------------ state ------------------------------

    static class Session {
        String token;
        int user;
        long expires;
    }

    static class Msg {
        int id;
        int module;
        int from;
        int to;
        /** 0 a plain module message, 1 to do, 2 to read, 3 done. */
        int todoType;
        int urgent;
        boolean read;
        boolean deleted;
        /** Handed to the user's device once (GET /1.0/message). */
        boolean delivered;
        String title;
        String content;
        String gotoUrl;
        long time;
        long updated;
    }

    static class Fav {
        int id;
        int person;
        String content;
        long created;
        long modified;
        boolean deleted;
    }

    static class Freq {
        int id;
        int person;
        int contact;
        long created;
        long modified;
        boolean deleted;
    }

    static class Post {
        int id;
        int person;
        int type;
        String content;
        String title;
        String url;
        long created;
        boolean deleted;
        final List<String> images = new ArrayList<String>();
        final List<Integer> points = new ArrayList<Integer>();
        final List<Comment> comments = new ArrayList<Comment>();
        final List<Tip> tips = new ArrayList<Tip>();
    }

    static class Comment {
        int id;
        int person;
        int parent;
        /** The commenter's name where no person id is known (webinar comments). */
        String name;
        String content;
        long time;
        boolean deleted;
    }

    static class Tip {
        int person;
        long cents;
    }

    /** What happened to a user's posts: 1 comment, 2 point, 3 tip. */
    static class Remind {
        int to;
        int from;
        int type;
        String content;
        long time;
    }

    static class Packet {
        int id;
        int sender;
        /** 1 equal shares, 2 random shares, 3 for one person. */
        int type;
        int receiver;
        String title;
        long total;
        long created;
        /** Past a day: what was left went back to the sender. */
        boolean refunded;
        final List<Long> shares = new ArrayList<Long>();
        final List<Grab> grabs = new ArrayList<Grab>();
    }

    static class Grab {
        int person;
        long cents;
        long time;
    }

    static class Clock {
        int user;
        long time;
        String position;
        String ip;
        String lng;
        String lat;
    }

    static class Order {
        String id;
        int user;
        long cents;
        long time;
        boolean paid;
    }

    static class Meeting {
        String no;
        int host;
        final List<Integer> attendees = new ArrayList<Integer>();
        String token;
        boolean binding;
        long start;
        long end;
        final List<Comment> comments = new ArrayList<Comment>();
    }

    static class Join {
        String no;
        String userName;
        String type;
        long time;
    }
}
