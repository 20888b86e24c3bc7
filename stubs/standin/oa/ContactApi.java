// Stand-in for the OA server's address book endpoints: the full contact archive (a zip holding one
// JSON file, as LoginActivity's ziprunnable and ContactsJsonParseEntity read it), the incremental
// update (UpdatedAll), frequent contacts (CollectCommon/CommonList), favourites (MycollectGet/Post)
// and the profile-view log.
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.oa.OaData.Dept;
import standin.oa.OaData.Fav;
import standin.oa.OaData.Freq;
import standin.oa.OaData.User;
import standin.oa.OaServer.Req;

class ContactApi {

    static void register(OaServer s, final OaData d) {
        final String api = OaServer.API;

        // "1": the date is older than the current archive, so the app fetches the whole archive
        s.on(api, "GET", "/1.0/contact/isall", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long date = OaData.parse14(r.q("date"));
                OaServer.text(r, "text/plain; charset=utf-8", date < archiveTime(d) ? "1" : "0");
            }
        });
        // the archive's name, which the app also uses as its file name
        s.on(api, "GET", "/1.0/contact/versionnum", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                OaServer.text(r, "text/plain; charset=utf-8", "contacts_" + OaData.time14(archiveTime(d)) + ".zip");
            }
        });
        s.on(api, "GET", "/1.0/contact/alldownload", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                JsonObject all = new JsonObject();
                JsonArray depts = new JsonArray();
                for (Dept dept : d.seed.depts) {
                    depts.add(d.deptJson(dept));
                }
                JsonArray persons = new JsonArray();
                for (User u : d.users.values()) {
                    persons.add(d.contactJson(u));
                }
                all.add("depts", depts);
                all.add("persons", persons);
                all.addProperty("time", OaData.time14(System.currentTimeMillis()));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("contacts.json"));
                zip.write(all.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.close();
                OaServer.bytes(r, "application/zip", bytes.toByteArray());
            }
        });
        // changes since date: people added or whose details changed (profile edits, avatars),
        // everything when the date is older than the archive; people removed since date
        s.on(api, "GET", "/1.0/contact/updated", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long date = OaData.parse14(r.q("date"));
                JsonArray depts = new JsonArray();
                if (date < archiveTime(d)) {
                    for (Dept dept : d.seed.depts) {
                        depts.add(d.deptJson(dept));
                    }
                }
                JsonArray persons = new JsonArray();
                for (User u : d.users.values()) {
                    if (u.modified >= date) {
                        persons.add(d.contactJson(u));
                    }
                }
                JsonObject updates = new JsonObject();
                updates.add("depts", depts);
                updates.add("persons", persons);
                JsonArray gone = new JsonArray();
                for (Map.Entry<Integer, Long> e : d.removed.entrySet()) {
                    if (e.getValue() >= date) {
                        JsonObject p = new JsonObject();
                        p.addProperty("id", e.getKey());
                        gone.add(p);
                    }
                }
                JsonObject deletes = new JsonObject();
                deletes.add("depts", new JsonArray());
                deletes.add("persons", gone);
                JsonObject o = new JsonObject();
                o.add("updates", updates);
                o.add("deletes", deletes);
                o.addProperty("time", OaData.time14(System.currentTimeMillis()));
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/contact/view/log", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                d.count("view:" + r.str("views_person"));
                OaServer.ok(r);
            }
        });

        s.on(api, "GET", "/1.0/frequentcontact/list", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long date = OaData.parse14(r.q("date"));
                JsonArray list = new JsonArray();
                for (Freq f : d.frequent) {
                    if (f.person == r.user.id && f.modified >= date) {
                        list.add(freqJson(f));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("date", OaData.time14(System.currentTimeMillis()));
                o.add("list", list);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/1.0/frequentcontact", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                int contact;
                try {
                    contact = Integer.parseInt(r.str("id").trim());
                } catch (NumberFormatException e) {
                    contact = 0;
                }
                if (!d.users.containsKey(contact)) {
                    OaServer.fail(r, 400, 100101, "联系人不存在");
                    return;
                }
                for (Freq f : d.frequent) {
                    if (f.person == r.user.id && f.contact == contact && !f.deleted) {
                        OaServer.ok(r, freqJson(f));
                        return;
                    }
                }
                Freq f = new Freq();
                f.id = d.id();
                f.person = r.user.id;
                f.contact = contact;
                f.created = System.currentTimeMillis();
                f.modified = f.created;
                d.frequent.add(f);
                OaServer.ok(r, freqJson(f));
            }
        });
        s.on(api, "DELETE", "/1.0/frequentcontact", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                int id = r.qInt("id", 0);
                for (Freq f : d.frequent) {
                    if (f.id == id && f.person == r.user.id && !f.deleted) {
                        f.deleted = true;
                        f.modified = System.currentTimeMillis();
                        OaServer.ok(r);
                        return;
                    }
                }
                OaServer.fail(r, 400, 100102, "常用联系人不存在");
            }
        });

        s.on(api, "GET", "/1.0/favorite/list", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                long date = OaData.parse14(r.q("date"));
                JsonArray list = new JsonArray();
                for (Fav f : d.favourites) {
                    if (f.person == r.user.id && f.modified >= date) {
                        list.add(favJson(f));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("date", OaData.time14(System.currentTimeMillis()));
                o.add("list", list);
                OaServer.ok(r, o);
            }
        });
        s.on(api, "POST", "/1.0/favorite", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                String content = r.str("content");
                if (content.trim().isEmpty()) {
                    OaServer.fail(r, 400, 100103, "收藏内容不能为空");
                    return;
                }
                Fav f = new Fav();
                f.id = d.id();
                f.person = r.user.id;
                f.content = content;
                f.created = System.currentTimeMillis();
                f.modified = f.created;
                d.favourites.add(f);
                OaServer.ok(r, favJson(f));
            }
        });
        // id: one id, or several joined by commas (MyCollectActivity deletes the checked ones)
        s.on(api, "DELETE", "/1.0/favorite", true, new OaServer.Handler() {
            public void handle(Req r) throws IOException {
                List<Fav> found = new ArrayList<Fav>();
                for (String id : r.q("id").split(",")) {
                    for (Fav f : d.favourites) {
                        if (String.valueOf(f.id).equals(id.trim()) && f.person == r.user.id && !f.deleted) {
                            found.add(f);
                        }
                    }
                }
                if (found.isEmpty()) {
                    OaServer.fail(r, 400, 100104, "收藏不存在");
                    return;
                }
                for (Fav f : found) {
                    f.deleted = true;
                    f.modified = System.currentTimeMillis();
                }
                OaServer.ok(r);
            }
        });
    }

    /** The archive's version: the departments and people it holds are those of the server's start. */
    static long archiveTime(OaData d) {
        return d.start / 1000 * 1000;
    }

    static JsonObject freqJson(Freq f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("person_id", f.person);
        o.addProperty("contact_person_id", f.contact);
        o.addProperty("is_delete", f.deleted ? 1 : 0);
        o.addProperty("create_time", OaData.full(f.created));
        o.addProperty("update_time", OaData.full(f.modified));
        return o;
    }

    static JsonObject favJson(Fav f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("person_id", f.person);
        o.addProperty("content", f.content);
        o.addProperty("is_delete", f.deleted ? 1 : 0);
        o.addProperty("create_time", OaData.full(f.created));
        o.addProperty("update_time", OaData.full(f.modified));
        return o;
    }
}
