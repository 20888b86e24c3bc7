// Stand-in for the IM servers the app's IM module (com.ralnozo.ecloud) talks to: the dispatcher
// (HTTP GET /dispatch on the R.string.master_ip host, answered through StandIns) and the IM socket
// server. Frames and incoming layouts as in the comment at the top of ECloudMessenger; outgoing
// layouts as in the Out00xx encoders. Users, departments and groups come from ImData; messages
// for offline users, schedules and sessions are kept in memory.
package standin.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import standin.StandIns;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * Simulates the IM socket server, the dispatcher and the web API. Frames have an 8-byte big-endian
 * header: a u16 length, a u16 function number and an int transaction id. Each accepted socket gets
 * its own Connection thread, which reads whole frames and passes them to the synchronized handle,
 * so frames from all clients are handled one at a time against the online map, the offline stores,
 * the groups in ImData and the schedules. Before login, only 21, 83, 27 and 61 get an answer, and
 * other frames are dropped. A chat message sent to an online user stays in that connection's
 * unacked map until it is acknowledged with 64; it goes back to the offline store when the user
 * signs off or logs in elsewhere, and is resent on 85 ahead of the stored notices. drop and
 * pushRegistration reach the most recently started server through a static field.
 */
public class ImServer {

    private static final int HEADER = 8;
    /** Records per frame in the contact downloads (38, 42, 44). */
    private static final int PAGE = 100;

    // com.ralnozo.ecloud.communication.Result codes
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_NOLOGIN = 1;
    private static final int RESULT_INVALIDPASSWD = 3;
    private static final int RESULT_INVALIDUSER = 4;
    private static final int RESULT_NOGROUP = 6;
    private static final int RESULT_NOVGROUP = 9;
    private static final int RESULT_GROUPEXIST = 10;
    private static final int RESULT_GROUPCREATE = 11;
    private static final int RESULT_INCALIDREQ = 13;
    private static final int RESULT_CLIENT_VERSION_TOO_LITTLE = 17;

    private final ImData data;
    private ServerSocket serverSocket;
    private final List<Connection> connections = new ArrayList<Connection>();
    /** Logged-in users: user id -> connection. */
    private final Map<Integer, Connection> online = new HashMap<Integer, Connection>();
    /** Chat messages (63, 72) waiting for an offline user, oldest first. */
    private final Map<Integer, List<Chat>> offlineChats = new HashMap<Integer, List<Chat>>();
    /** Notice frames waiting for an offline user, oldest first. */
    private final Map<Integer, List<byte[]>> offlineNotices = new HashMap<Integer, List<byte[]>>();
    /** Source ids of the one-to-many messages that take replies (Out0069 with msg type 1). */
    private final Set<Long> broadcasts = new HashSet<Long>();
    private final Map<String, Schedule> schedules = new HashMap<String, Schedule>();
    private int netIds;
    /** The newest client published on the dispatcher (version, url, forced), or null. */
    private volatile Map<String, String> release;

    public ImServer(ImData data) {
        this.data = data;
    }

    /** Listens on a free loopback port; each client is served on its own thread. */
    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        running = this;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "ImServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : new ArrayList<Connection>(connections)) {
            c.close();
        }
    }

    /**
     * Answers the dispatcher requests (GET /dispatch) for the given host with this server's address
     * and the newest client: the one published by GET /release?version=&url=&forced=1|0 (forced:
     * every other version is refused with 17, client too old), else the asking client's own.
     */
    public void install(StandIns standIns, String dispatcherHost) {
        standIns.route(dispatcherHost, (HttpExchange exchange) -> {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if ("/release".equals(exchange.getRequestURI().getPath())) {
                release = q;
                StandIns.reply(exchange, 200, "text/plain", "ok");
                return;
            }
            if (!"/dispatch".equals(exchange.getRequestURI().getPath())) {
                StandIns.reply(exchange, 404, "text/plain", "not found");
                return;
            }
            String version = q.get("version");
            Map<String, String> newest = release;
            boolean tooOld = newest != null && "1".equals(newest.get("forced")) && !newest.get("version").equals(version);
            JsonObject json = new JsonObject();
            json.addProperty("serviceip", serverSocket.getInetAddress().getHostAddress());
            json.addProperty("serviceport", port());
            json.addProperty("version", newest != null ? newest.get("version") : version == null ? "" : version);
            json.addProperty("url", newest != null ? newest.get("url") : "");
            json.addProperty("result", tooOld ? RESULT_CLIENT_VERSION_TOO_LITTLE : RESULT_SUCCESS);
            StandIns.reply(exchange, 200, "application/json; charset=utf-8", json.toString());
        });
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection c = new Connection(socket);
                synchronized (this) {
                    connections.add(c);
                }
                Thread t = new Thread(c, "ImServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // ---- frames from a client ----

    private synchronized void handle(Connection c, ByteBuffer f) {
        int fn = f.getShort(2) & 0xffff;
        int tid = f.getInt(4);
        if (fn == 21) {
            login(c, f);
            return;
        }
        if (fn == 83) {
            c.send(new Frame().i(tid).i(now()).build(84, 0));
            return;
        }
        if (c.userId == 0) {
            if (fn == 27) {
                c.send(new Frame().i(RESULT_NOLOGIN).build(28, 0));
            } else if (fn == 61) {
                c.send(new Frame().i(RESULT_NOLOGIN).l(f.getLong(37)).build(62, 0));
            }
            return;
        }
        switch (fn) {
        case 23:
            signOff(c);
            break;
        case 27:
            c.send(new Frame().i(RESULT_SUCCESS).build(28, 0));
            break;
        case 232: {
            // 14 fixed bytes (header, user id, terminal, maker), then IMEI and token, 128 bytes each, an empty one left out
            int len = f.getShort(0) & 0xffff;
            c.push = new String[] { len > 142 ? fixed(f, 14, 128) : "",
                    len > 14 ? fixed(f, len - 128, 128) : "", String.valueOf(f.get(13)) };
            break;
        }
        case 29:
            editUserInfo(c, f, tid);
            break;
        case 37:
            if (f.getInt(17) < data.timestamp) {
                pages(c, 38, null, data.departments, this::writeDept);
            } else {
                pages(c, 38, null, new ArrayList<ImData.Dept>(), this::writeDept);
            }
            break;
        case 41:
            if (f.getInt(17) < data.timestamp) {
                pages(c, 42, RESULT_SUCCESS, data.users, this::writeChangedUser);
            } else {
                pages(c, 42, RESULT_SUCCESS, new ArrayList<ImData.User>(), this::writeChangedUser);
            }
            break;
        case 43:
            if (f.getInt(17) < data.timestamp) {
                pages(c, 44, null, data.users, this::writeUserDept);
            } else {
                pages(c, 44, null, new ArrayList<ImData.User>(), this::writeUserDept);
            }
            break;
        case 45:
            employeeInfo(c, f, tid);
            break;
        case 47:
            createGroup(c, f);
            break;
        case 51:
            renameGroup(c, f);
            break;
        case 55:
            groupInfo(c, f);
            break;
        case 57:
            editGroupMembers(c, f);
            break;
        case 60:
            c.send(new Frame().i(RESULT_SUCCESS).s(fixed(f, 12, 20)).build(65, 0));
            break;
        case 61:
            chatMessage(c, f);
            break;
        case 64:
            c.unacked.remove(f.getInt(20));
            break;
        case 69:
            broadcastMessage(c, f);
            break;
        case 73:
            readReceipt(c, f);
            break;
        case 81:
            // the fixed groups the user is in, one frame each
            for (ImData.Group g : data.fixedGroups) {
                if (g.members.contains(c.userId)) {
                    Frame fr = new Frame().i(g.creatorId).s(g.groupId).s(g.name).s(g.notice).i(g.time).i(g.members.size())
                            .u16(g.members.size());
                    for (int member : g.members) {
                        fr.i(member).i(0);
                    }
                    c.send(fr.build(82, 0));
                }
            }
            break;
        case 85:
            deliverOffline(c);
            break;
        case 89:
            quitGroup(c, f);
            break;
        case 93:
            userInfoNotice(c, f);
            break;
        case 97:
            c.send(new Frame().i(f.getInt(9)).build(98, 0));
            break;
        case 102:
            publishSchedule(c, f);
            break;
        case 106:
            c.send(new Frame().i(RESULT_SUCCESS).build(107, 0));
            break;
        case 109:
            deleteSchedule(c, f);
            break;
        case 130:
            c.send(new Frame().i(0).i(0).u16(0).u16(0).build(131, 0));
            break;
        case 159:
            c.send(new Frame().i(RESULT_SUCCESS).u16(0).bool(true).build(160, 0));
            break;
        case 175:
            c.send(new Frame().i(f.get(17) & 0xff).u16(0).build(176, 0));
            break;
        case 177:
            c.send(new Frame().i(RESULT_SUCCESS).build(178, 0));
            break;
        case 182:
            pullStatus(c, f);
            break;
        case 190:
            c.send(new Frame().i(data.companyId).i(data.timestamp).i(data.timestamp).i(data.timestamp).i(0)
                    .build(191, 0));
            break;
        default:
            // 133, 186, 193, 232 and unknown numbers: no answer
            break;
        }
    }

    // ---- session ----

    private void login(Connection c, ByteBuffer f) {
        // 8 version (20), 28 name length (1), 29 name, then terminal (1), password (16), MAC (6), IMEI
        f.position(HEADER + 20);
        int nameLength = f.get() & 0xff;
        String name = new String(bytes(f, nameLength), StandardCharsets.UTF_8).trim();
        int terminal = f.get() & 0xff;
        byte[] password = cutAtZero(bytes(f, 16));
        ImData.User user = data.userByLoginName(name);
        if (user == null) {
            c.send(new Frame().i(RESULT_INVALIDUSER).build(22, 0));
            return;
        }
        byte[] expected = user.password.getBytes(StandardCharsets.UTF_8);
        if (!Arrays.equals(password, Arrays.copyOf(expected, Math.min(expected.length, 16)))) {
            c.send(new Frame().i(RESULT_INVALIDPASSWD).build(22, 0));
            return;
        }
        if (c.userId != 0 && c.userId != user.userId) {
            signOff(c);
        }
        Connection old = online.get(user.userId);
        if (old != null && old != c) {
            // logged in elsewhere: the old connection is told and closed
            old.send(new Frame().i(user.userId).i(terminal).build(25, 0));
            requeue(old);
            old.userId = 0;
            old.close();
        }
        c.userId = user.userId;
        c.loginType = terminal;
        c.token = UUID.randomUUID().toString().replace("-", "");
        online.put(user.userId, c);

        Frame reply = new Frame().i(RESULT_SUCCESS);
        writeEmployee(reply, user, c.token);
        reply.i(data.companyId).i(now()).i(0) // companyID, servercurrenttime, syntype
                .i(data.timestamp).i(data.timestamp).i(data.timestamp) // dept, user, dept-user versions
                .i(0).i(0).i(0).i(0) // rank, work, area, fixed group versions
                .i(data.timestamp).i(0).i(0) // self info, self portrait, others' portraits
                .i(0).i(0).i(0).i(0) // frequent contacts, default frequent, frequent depts, concerned users
                .i(0) // cModifyPersonalAuditPeriod
                .i(60) // cMobileGetStatusInterval, seconds
                .i(50 * 1024 * 1024) // cMobileMaxSendFileSize
                .i(3600) // cMobileServiceExpiry
                .i(200) // wGroupMaxMemberNum
                .i(100) // wGetStatusMaxNum
                .i(50) // wPCUploadRecentContact
                .i(100) // wPCTempSubscribeMaxNum
                .ints(new int[] { 1 }).ints(new int[] { 200 }); // purview 1: max group members
        c.send(reply.build(22, 0));
        notifyStatus(user.userId, terminal, 1);
        Frame sync = new Frame().i(1).u16(data.services.size()); // platform sync (100)
        for (ImData.Service s : data.services) {
            sync.i(s.pid).s(s.title).s(s.desc).s("");
        }
        c.send(sync.build(100, 0));
    }

    /**
     * Answers the IM web API on host (BaseRequest.API / PRE_API): the light apps (GET
     * /FilesService/appuser), the service accounts (GET /rest/getallservice), and a service
     * account's message to a user (POST /rest/sendservicemessage pid, userid, title, url: pushed
     * as 99, kept while the user is offline).
     */
    public void installWeb(StandIns standIns, String host) {
        standIns.route(host, (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            JsonArray list = new JsonArray();
            if ("/FilesService/appuser".equals(path)) {
                for (ImData.LightApp a : data.lightApps) {
                    JsonObject o = new JsonObject();
                    o.addProperty("appid", a.appid);
                    o.addProperty("appname", a.name);
                    o.addProperty("apphomepage", a.homepage);
                    o.addProperty("logopath", "");
                    o.addProperty("sort", a.sort);
                    o.addProperty("total", data.lightApps.size());
                    o.addProperty("updatetime", String.valueOf(data.timestamp));
                    o.addProperty("updatetpe", 1);
                    o.addProperty("userid", Integer.parseInt(q.get("userid")));
                    list.add(o);
                }
                StandIns.reply(exchange, 200, "application/json; charset=utf-8", list.toString());
            } else if ("/rest/getallservice".equals(path)) {
                for (ImData.Service sv : data.services) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userType", 1);
                    o.addProperty("updatetype", 1);
                    o.addProperty("userid", sv.pid);
                    o.addProperty("name", sv.title);
                    o.addProperty("usercode", sv.usercode);
                    o.addProperty("url", "");
                    list.add(o);
                }
                JsonObject answer = new JsonObject();
                answer.add("result", list);
                StandIns.reply(exchange, 200, "application/json; charset=utf-8", answer.toString());
            } else if ("/rest/sendservicemessage".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                StandIns.reply(exchange, 200, "application/json; charset=utf-8",
                        "{\"result\":" + pushServiceMessage(q) + "}");
            } else {
                StandIns.reply(exchange, 404, "text/plain", "not found");
            }
        });
    }

    private synchronized int pushServiceMessage(Map<String, String> q) {
        int userId = Integer.parseInt(q.get("userid"));
        if (data.user(userId) == null) {
            return RESULT_INVALIDUSER;
        }
        JsonObject item = new JsonObject();
        item.addProperty("title", q.get("title"));
        item.addProperty("description", "");
        item.addProperty("picurl", "");
        item.addProperty("url", q.containsKey("url") ? q.get("url") : "");
        JsonArray articles = new JsonArray();
        articles.add(item);
        JsonObject news = new JsonObject();
        news.addProperty("ToUserName", data.user(userId).loginName);
        news.addProperty("FromUserName", q.get("pid"));
        news.addProperty("CreateTime", String.valueOf(now()));
        news.add("Articles", articles);
        sendOrKeep(userId, new Frame().s("news").s(news.toString()).build(99, 0));
        return RESULT_SUCCESS;
    }

    /** Logs the connection's user out: offline for the others, unacknowledged messages kept. */
    private void signOff(Connection c) {
        int userId = c.userId;
        if (userId == 0) {
            return;
        }
        requeue(c);
        c.userId = 0;
        if (online.get(userId) == c) {
            online.remove(userId);
            notifyStatus(userId, 0, 0);
        }
    }

    private synchronized void closed(Connection c) {
        signOff(c);
        connections.remove(c);
        c.close();
    }

    /** Messages delivered to the connection but not acknowledged go back to the offline store. */
    private void requeue(Connection c) {
        if (!c.unacked.isEmpty()) {
            listOf(offlineChats, c.userId).addAll(0, c.unacked.values());
            c.unacked.clear();
        }
    }

    private void notifyStatus(int userId, int loginType, int onLineType) {
        byte[] frame = new Frame().u16(1).i(userId).i(loginType).i(onLineType).build(24, 0);
        for (Connection other : online.values()) {
            if (other.userId != userId) {
                other.send(frame);
            }
        }
    }

    private void pullStatus(Connection c, ByteBuffer f) {
        // 8 company id, 12 version (1), 13 user id, 17 pull type (1), 18 count, 20 ids
        int n = f.getShort(18) & 0xffff;
        Frame reply = new Frame().i(0).u16(n);
        for (int i = 0; i < n; i++) {
            int id = f.getInt(20 + 4 * i);
            Connection other = online.get(id);
            reply.i(id).i(other == null ? 0 : other.loginType).i(other == null ? 0 : 1);
        }
        c.send(reply.build(183, 0));
    }

    // ---- contacts ----

    private void writeEmployee(Frame fr, ImData.User u, String token) {
        ImData.Dept dept = data.dept(u.deptId);
        ImData.Dept parent = dept == null ? null : data.dept(dept.parentId);
        fr.i(u.userId).s(u.loginName).s(u.name).s(u.nameEn).i(u.sex).s(u.sign).s(token).i(data.companyId)
                .s(dept == null ? "" : dept.name).s(parent == null ? "" : parent.name).i(0);
    }

    private void writeDept(Frame fr, ImData.Dept d) {
        fr.i(d.id).i(d.parentId).s(d.name).s(d.nameEn).i(d.sort).i(1);
    }

    private void writeChangedUser(Frame fr, ImData.User u) {
        fr.i(u.userId).s(u.loginName).s(u.name).s(u.nameEn).i(u.sex).i(1);
    }

    private void writeUserDept(Frame fr, ImData.User u) {
        fr.i(u.userId).i(u.deptId).i(0).i(0).i(0).i(1).s(u.loginName).s(u.name).s(u.nameEn).i(u.sex).s(u.phone).s("");
    }

    /** Sends a list as frames of at most PAGE records: [int result,] list, bool end. */
    private <T> void pages(Connection c, int fn, Integer result, List<T> list, BiConsumer<Frame, T> writer) {
        int i = 0;
        do {
            int n = Math.min(PAGE, list.size() - i);
            Frame fr = new Frame();
            if (result != null) {
                fr.i(result);
            }
            fr.u16(n);
            for (int k = i; k < i + n; k++) {
                writer.accept(fr, list.get(k));
            }
            i += n;
            c.send(fr.bool(i >= list.size()).build(fn, 0));
        } while (i < list.size());
    }

    private void employeeInfo(Connection c, ByteBuffer f, int tid) {
        ImData.User u = data.user(f.getInt(8));
        Frame reply = new Frame();
        if (u == null) {
            reply.i(RESULT_INVALIDUSER).i(0).s("").s("").s("").i(0).s("").s("").i(0).s("").s("").i(0);
        } else {
            writeEmployee(reply.i(RESULT_SUCCESS), u, u.userId == c.userId ? c.token : "");
        }
        c.send(reply.build(46, tid));
    }

    private void editUserInfo(Connection c, ByteBuffer f, int tid) {
        // 8 user id, 12 type (1), 13 length (low 8 bits only), 14 content to the end of the frame
        int type = f.get(12) & 0xff;
        String content = new String(f.array(), 14, f.limit() - 14, StandardCharsets.UTF_8);
        ImData.User u = data.user(c.userId);
        if (type == 0) {
            u.sign = content;
        } else if (type == 1) {
            try {
                u.sex = Integer.parseInt(content.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        c.send(new Frame().i(RESULT_SUCCESS).build(30, tid));
    }

    private void userInfoNotice(Connection c, ByteBuffer f) {
        // 8 user id, 12 type (1), 13 content str, contact count + ids, group count + 20-byte ids
        int type = f.get(12) & 0xff;
        f.position(13);
        String content = str(f);
        Set<Integer> targets = new LinkedHashSet<Integer>();
        int contacts = f.getShort() & 0xffff;
        for (int i = 0; i < contacts; i++) {
            targets.add(f.getInt());
        }
        int groups = f.getShort() & 0xffff;
        for (int i = 0; i < groups; i++) {
            ImData.Group g = data.group(fixed(f, f.position(), 20));
            f.position(f.position() + 20);
            if (g != null) {
                targets.addAll(g.members);
            }
        }
        targets.remove(c.userId);
        byte[] notice = new Frame().i(c.userId).i(type).s(content).build(94, 0);
        for (int id : targets) {
            if (data.user(id) != null) {
                sendOrKeep(id, notice);
            }
        }
    }

    // ---- chat messages ----

    private void chatMessage(Connection c, ByteBuffer f) {
        // 8 sender, 12 receiver, 16 group flag (1), 17 group id (20), 37 msg id, 45 source msg id,
        // 53 send time, 57 content type (1), 58 msg type (1), 59 receipt (1), 60 content str,
        // file size, file name str, url str
        Chat chat = new Chat();
        chat.function = 63;
        chat.senderId = c.userId;
        chat.receiverId = f.getInt(12);
        chat.groupFlag = f.get(16) & 0xff;
        chat.groupId = fixed(f, 17, 20);
        chat.messageId = f.getLong(37);
        chat.srcMessageId = f.getLong(45);
        chat.sendtime = f.getInt(53);
        chat.messageType = f.get(57) & 0xff;
        chat.callreply = f.get(58) & 0xff;
        chat.receipt = f.get(59) & 0xff;
        f.position(60);
        chat.message = str(f);
        chat.filesize = f.getInt();
        chat.filename = str(f);
        chat.url = str(f);

        int result = RESULT_SUCCESS;
        if (chat.groupFlag == 0) {
            if (data.user(chat.receiverId) == null) {
                result = RESULT_INVALIDUSER;
            } else {
                if (chat.messageType != 50 && broadcasts.contains(chat.srcMessageId)) {
                    chat.function = 72; // a reply to a one-to-many message
                }
                deliver(chat);
            }
        } else {
            ImData.Group g = data.group(chat.groupId);
            if (g == null) {
                result = RESULT_NOVGROUP; // the app reads 9 as "group dissolved"
            } else if (!g.members.contains(c.userId)) {
                result = RESULT_NOGROUP; // the app reads 6 as "not a member"
            } else {
                chat.grouptime = g.time;
                for (int member : g.members) {
                    if (member != c.userId) {
                        deliver(chat.to(member));
                    }
                }
            }
        }
        c.send(new Frame().i(result).l(chat.messageId).build(62, 0));
    }

    /** Sends the message to its receiver, or keeps it until the receiver asks for offline messages. */
    private void deliver(Chat chat) {
        chat.netId = ++netIds;
        Connection c = online.get(chat.receiverId);
        if (c == null) {
            listOf(offlineChats, chat.receiverId).add(chat);
            return;
        }
        c.unacked.put(chat.netId, chat);
        c.send(chat.frame(0, 0));
    }

    /** Out0085: the count (86), then the stored chat messages, then the stored notices. */
    private void deliverOffline(Connection c) {
        List<Chat> stored = offlineChats.remove(c.userId);
        List<Chat> chats = new ArrayList<Chat>();
        List<Chat> replies = new ArrayList<Chat>();
        if (stored != null) {
            for (Chat chat : stored) {
                (chat.function == 63 ? chats : replies).add(chat);
            }
        }
        c.send(new Frame().i(chats.size()).build(86, 0));
        for (Chat chat : chats) {
            c.unacked.put(chat.netId, chat);
            c.send(chat.frame(1, chats.size()));
        }
        for (Chat chat : replies) {
            c.unacked.put(chat.netId, chat);
            c.send(chat.frame(0, 0));
        }
        List<byte[]> notices = offlineNotices.remove(c.userId);
        if (notices != null) {
            for (byte[] notice : notices) {
                c.send(notice);
            }
        }
    }

    private void broadcastMessage(Connection c, ByteBuffer f) {
        // 8 sender, 12 msg id, 20 source msg id, 28 send time, 32 content type (1), 33 msg type (1),
        // 34 receiver count, 36 receiver ids, content str, file size, file name str, url str
        long messageId = f.getLong(12);
        long srcMessageId = f.getLong(20);
        int sendtime = f.getInt(28);
        int contentType = f.get(32) & 0xff;
        int msgType = f.get(33) & 0xff;
        int n = f.getShort(34) & 0xffff;
        f.position(36);
        int[] receivers = new int[n];
        for (int i = 0; i < n; i++) {
            receivers[i] = f.getInt();
        }
        String content = str(f);
        int filesize = f.getInt();
        String filename = str(f);
        String url = str(f);
        if (msgType == 1 && srcMessageId != 0) {
            broadcasts.add(srcMessageId);
        }
        for (int receiver : receivers) {
            if (data.user(receiver) != null) {
                sendOrKeep(receiver, new Frame().i(c.userId).i(receiver).i(sendtime).s("").s(content).l(messageId)
                        .i(contentType).i(msgType).l(srcMessageId).i(filesize).s(filename).s(url).build(71, 0));
            }
        }
        c.send(new Frame().i(RESULT_SUCCESS).l(messageId).build(70, 0));
    }

    private void readReceipt(Connection c, ByteBuffer f) {
        // 8 reader, 12 original sender, 16 msg id, 24 read time, 28 receipt type (1)
        int sender = f.getInt(12);
        long msgId = f.getLong(16);
        int readtime = f.getInt(24);
        int type = f.get(28) & 0xff;
        c.send(new Frame().i(RESULT_SUCCESS).l(msgId).build(74, 0));
        if (data.user(sender) != null) {
            sendOrKeep(sender, new Frame().i(c.userId).i(sender).l(msgId).i(type).i(readtime).build(75, 0));
        }
    }

    private void sendOrKeep(int userId, byte[] frame) {
        Connection c = online.get(userId);
        if (c != null) {
            c.send(frame);
        } else {
            listOf(offlineNotices, userId).add(frame);
        }
    }

    // ---- discussion groups ----

    private void createGroup(Connection c, ByteBuffer f) {
        // 8 user id, 12 group id (20), 32 name (51), 83 create time, 87 count, 89 member ids
        String groupId = fixed(f, 12, 20);
        String name = fixed(f, 32, 51);
        ImData.Group g = data.group(groupId);
        if (g != null) {
            c.send(new Frame().i(RESULT_GROUPEXIST).s(g.groupId).s(g.name).i(g.time).ints(g.members).build(48, 0));
            return;
        }
        if (groupId.isEmpty()) {
            c.send(new Frame().i(RESULT_GROUPCREATE).s(groupId).s(name).i(now()).u16(0).build(48, 0));
            return;
        }
        g = new ImData.Group();
        g.groupId = groupId;
        g.name = name;
        g.creatorId = c.userId;
        g.time = now();
        g.members.add(c.userId);
        int n = f.getShort(87) & 0xffff;
        for (int i = 0; i < n; i++) {
            int id = f.getInt(89 + 4 * i);
            if (data.user(id) != null && !g.members.contains(id)) {
                g.members.add(id);
            }
        }
        data.groups.add(g);
        c.send(new Frame().i(RESULT_SUCCESS).s(g.groupId).s(g.name).i(g.time).ints(g.members).build(48, 0));
        byte[] notice = createNotice(g);
        for (int member : g.members) {
            if (member != c.userId) {
                sendOrKeep(member, notice);
            }
        }
    }

    private byte[] createNotice(ImData.Group g) {
        return new Frame().i(g.creatorId).s(g.groupId).s(g.name).i(g.time).ints(g.members).build(49, 0);
    }

    private void renameGroup(Connection c, ByteBuffer f) {
        // 8 user id, 12 group id (20), 32 type (1), 33 name (51), 84 modify time
        String groupId = fixed(f, 12, 20);
        String name = fixed(f, 33, 51);
        ImData.Group g = data.group(groupId);
        int result = g == null ? RESULT_NOGROUP : !g.members.contains(c.userId) ? RESULT_INCALIDREQ : RESULT_SUCCESS;
        if (result != RESULT_SUCCESS) {
            c.send(new Frame().i(result).s(groupId).s(name).i(now()).build(52, 0));
            return;
        }
        g.name = name;
        g.time = now();
        c.send(new Frame().i(RESULT_SUCCESS).s(groupId).s(name).i(g.time).build(52, 0));
        byte[] notice = new Frame().s(groupId).s(name).i(c.userId).i(g.time).build(53, 0);
        for (int member : g.members) {
            if (member != c.userId) {
                sendOrKeep(member, notice);
            }
        }
    }

    private void groupInfo(Connection c, ByteBuffer f) {
        String groupId = fixed(f, 12, 20);
        ImData.Group g = data.group(groupId);
        if (g == null) {
            c.send(new Frame().i(RESULT_NOGROUP).i(0).s(groupId).s("").i(0).u16(0).build(56, 0));
        } else {
            c.send(new Frame().i(RESULT_SUCCESS).i(g.creatorId).s(g.groupId).s(g.name).i(g.time).ints(g.members)
                    .build(56, 0));
        }
    }

    private void editGroupMembers(Connection c, ByteBuffer f) {
        // 8 user id, 12 group id (20), 32 type (1; 0 add, else remove), 33 time, 37 count, 39 ids
        String groupId = fixed(f, 12, 20);
        int type = f.get(32) & 0xff;
        int n = f.getShort(37) & 0xffff;
        int[] users = new int[n];
        for (int i = 0; i < n; i++) {
            users[i] = f.getInt(39 + 4 * i);
        }
        ImData.Group g = data.group(groupId);
        int result = g == null ? RESULT_NOGROUP : !g.members.contains(c.userId) ? RESULT_INCALIDREQ : RESULT_SUCCESS;
        if (result != RESULT_SUCCESS) {
            c.send(new Frame().i(result).s(groupId).i(type).i(now()).ints(users).build(58, 0));
            return;
        }
        List<Integer> changed = new ArrayList<Integer>();
        for (int id : users) {
            if (type == 0) {
                if (data.user(id) != null && !g.members.contains(id)) {
                    g.members.add(id);
                    changed.add(id);
                }
            } else if (g.members.remove(Integer.valueOf(id))) {
                changed.add(id);
            }
        }
        if (!changed.isEmpty()) {
            g.time = now();
        }
        int time = g.time;
        c.send(new Frame().i(RESULT_SUCCESS).s(groupId).i(type).i(time).ints(changed).build(58, 0));
        if (changed.isEmpty()) {
            return;
        }
        Set<Integer> told = new LinkedHashSet<Integer>(g.members);
        if (type != 0) {
            told.addAll(changed); // the removed members learn it too
        }
        told.remove(c.userId);
        byte[] notice = new Frame().i(c.userId).s(groupId).i(type).i(time).ints(changed).build(59, 0);
        for (int member : told) {
            sendOrKeep(member, notice);
        }
        if (type == 0) {
            // new members get the whole group after the member notice
            byte[] create = createNotice(g);
            for (int member : changed) {
                if (member != c.userId) {
                    sendOrKeep(member, create);
                }
            }
        }
    }

    private void quitGroup(Connection c, ByteBuffer f) {
        String groupId = fixed(f, 12, 20);
        ImData.Group g = data.group(groupId);
        if (g == null || !g.members.remove(Integer.valueOf(c.userId))) {
            c.send(new Frame().i(RESULT_NOGROUP).s(groupId).build(90, 0));
            return;
        }
        g.time = now();
        if (g.members.isEmpty()) {
            data.groups.remove(g);
        }
        c.send(new Frame().i(RESULT_SUCCESS).s(groupId).build(90, 0));
        byte[] notice = new Frame().i(c.userId).i(g.time).s(groupId).build(91, 0);
        for (int member : g.members) {
            sendOrKeep(member, notice);
        }
    }

    // ---- schedules ----

    private void publishSchedule(Connection c, ByteBuffer f) {
        // 8 creator, 12 group id (20), 32 start, 36 end, 40 type (1), 41 oper type (1), 42 count,
        // 44 member ids, then schedule id str, title str, content str
        String groupId = fixed(f, 12, 20);
        int start = f.getInt(32);
        int end = f.getInt(36);
        int type = f.get(40) & 0xff;
        int operType = f.get(41) & 0xff;
        int n = f.getShort(42) & 0xffff;
        f.position(44);
        Set<Integer> members = new LinkedHashSet<Integer>();
        for (int i = 0; i < n; i++) {
            members.add(f.getInt());
        }
        String scheduleId = str(f);
        String title = str(f);
        String content = str(f);

        Schedule s = new Schedule();
        s.creatorId = c.userId;
        s.groupId = groupId;
        s.members = members;
        Schedule old = schedules.put(scheduleId, s);
        c.send(new Frame().i(RESULT_SUCCESS).s(scheduleId).i(operType).build(103, 0));

        byte[] notice = new Frame().s(scheduleId).i(c.userId).s(title).s(content).s(groupId).i(start).i(end).i(type)
                .i(operType).ints(new ArrayList<Integer>(members)).build(104, 0);
        Set<Integer> told = new LinkedHashSet<Integer>(members);
        told.add(c.userId);
        for (int id : told) {
            if (data.user(id) != null) {
                sendOrKeep(id, notice);
            }
        }
        if (old != null) {
            // members dropped by the change lose the schedule
            byte[] deleted = new Frame().i(c.userId).s(scheduleId).s(groupId).build(111, 0);
            for (int id : old.members) {
                if (!told.contains(id) && data.user(id) != null) {
                    sendOrKeep(id, deleted);
                }
            }
        }
    }

    private void deleteSchedule(Connection c, ByteBuffer f) {
        // 8 creator, 12 group id (20), 32 schedule id str
        f.position(32);
        String scheduleId = str(f);
        Schedule s = schedules.remove(scheduleId);
        c.send(new Frame().i(RESULT_SUCCESS).s(scheduleId).build(110, 0));
        if (s == null) {
            return;
        }
        Set<Integer> told = new LinkedHashSet<Integer>(s.members);
        told.add(s.creatorId);
        told.remove(c.userId);
        byte[] notice = new Frame().i(c.userId).s(scheduleId).s(s.groupId).build(111, 0);
        for (int id : told) {
            if (data.user(id) != null) {
                sendOrKeep(id, notice);
            }
        }
    }

    // ---- helpers ----

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static <T> List<T> listOf(Map<Integer, List<T>> map, int userId) {
        List<T> list = map.get(userId);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(userId, list);
        }
        return list;
    }

    private static byte[] bytes(ByteBuffer f, int n) {
        byte[] b = new byte[n];
        f.get(b);
        return b;
    }

    private static byte[] cutAtZero(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return Arrays.copyOf(b, n);
    }

    /** A zero-padded UTF-8 field of len bytes at offset. */
    private static String fixed(ByteBuffer f, int offset, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = f.get(offset + i);
        }
        return new String(cutAtZero(b), StandardCharsets.UTF_8);
    }

    /** u16 byte count + UTF-8 bytes. */
    private static String str(ByteBuffer f) {
        return new String(bytes(f, f.getShort() & 0xffff), StandardCharsets.UTF_8);
    }

    /** The parameters of a URL query or a form body, decoded. */
    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /** A server -> client frame: body primitives as in the ECloudMessenger table. */
    static final class Frame {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Frame i(int v) {
            buf.write(v >>> 24);
            buf.write(v >>> 16);
            buf.write(v >>> 8);
            buf.write(v);
            return this;
        }

        Frame u16(int v) {
            buf.write(v >>> 8);
            buf.write(v);
            return this;
        }

        Frame l(long v) {
            return i((int) (v >>> 32)).i((int) v);
        }

        Frame bool(boolean v) {
            buf.write(v ? 1 : 0);
            return this;
        }

        Frame s(String v) {
            byte[] b = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            u16(b.length);
            buf.write(b, 0, b.length);
            return this;
        }

        Frame ints(int[] v) {
            u16(v.length);
            for (int x : v) {
                i(x);
            }
            return this;
        }

        Frame ints(List<Integer> v) {
            u16(v.size());
            for (int x : v) {
                i(x);
            }
            return this;
        }

        byte[] build(int functionNo, int transactionId) {
            byte[] body = buf.toByteArray();
            int length = HEADER + body.length;
            if (length > 0xffff) {
                throw new IllegalArgumentException("frame " + functionNo + " too long: " + length);
            }
            return ByteBuffer.allocate(length).putShort((short) length).putShort((short) functionNo)
                    .putInt(transactionId).put(body).array();
        }
    }

    /** A chat message as delivered (63, or 72 for a reply to a one-to-many message). */
    private static final class Chat implements Cloneable {
        int function;
        int messageType;
        int groupFlag;
        String groupId;
        int senderId;
        int receiverId;
        long messageId;
        int netId;
        int sendtime;
        String message;
        String filename;
        int filesize;
        String url;
        int receipt;
        int callreply;
        long srcMessageId;
        int grouptime;

        Chat to(int receiverId) {
            try {
                Chat copy = (Chat) clone();
                copy.receiverId = receiverId;
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        byte[] frame(int offline, int offlineTotal) {
            // msgtotal 1: the app stores a message with msgtotal 2 as already read
            return new Frame().i(messageType).i(groupFlag).s(groupId).i(senderId).i(receiverId).l(messageId).i(netId)
                    .i(sendtime).s(message).s(filename).i(filesize).s(url).i(receipt).i(callreply).l(srcMessageId)
                    .i(offline).i(1).i(offlineTotal).i(grouptime).build(function, 0);
        }
    }

    private static final class Schedule {
        int creatorId;
        String groupId;
        Set<Integer> members;
    }

    private final class Connection implements Runnable {
        final Socket socket;
        final OutputStream out;
        /** 0 until logged in */
        int userId;
        int loginType;
        String token;
        /** The session's push registration (232): IMEI, token, maker type (1 Huawei, 2 other). */
        String[] push;
        /** Delivered chat messages not yet acknowledged with Out0064, by net id. */
        final TreeMap<Integer, Chat> unacked = new TreeMap<Integer, Chat>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int length = in.readUnsignedShort();
                    if (length < HEADER) {
                        throw new IOException("bad frame length " + length);
                    }
                    byte[] frame = new byte[length];
                    frame[0] = (byte) (length >> 8);
                    frame[1] = (byte) length;
                    in.readFully(frame, 2, length - 2);
                    try {
                        handle(this, ByteBuffer.wrap(frame));
                    } catch (RuntimeException e) {
                        e.printStackTrace(); // a malformed frame; the connection goes on
                    }
                }
            } catch (IOException e) {
                // closed
            } finally {
                closed(this);
            }
        }

        synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static volatile ImServer running;

    /** The network drops the user's session on the running server: its socket is closed. */
    public static void drop(int userId) {
        ImServer server = running;
        synchronized (server) {
            Connection c = server.online.get(userId);
            if (c != null) {
                c.close();
            }
        }
    }

    /** What a push service would read: the push registration (232) of the user's session on the running server, or null. */
    public static String[] pushRegistration(int userId) {
        ImServer server = running;
        synchronized (server) {
            Connection c = server.online.get(userId);
            return c == null ? null : c.push;
        }
    }
}
