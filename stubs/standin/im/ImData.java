// Stand-in for the IM server's directory: the company's departments, users (with their IM login
// name and password) and discussion groups, loaded from the classpath resource
// /standin/im/im-seed.json. Groups change at run time (create, rename, members).
package standin.im;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ImData {

    public int companyId;
    /** Version of the contact data; the login answer gives it as the dept / user / dept-user timestamps. */
    public int timestamp;
    public List<Dept> departments = new ArrayList<Dept>();
    public List<User> users = new ArrayList<User>();
    public List<Group> groups = new ArrayList<Group>();
    /** Fixed groups, kept by the server (Out0081 answers them). */
    public List<Group> fixedGroups = new ArrayList<Group>();
    /** Service accounts (platform sync 100, PRE_API/rest/getallservice). */
    public List<Service> services = new ArrayList<Service>();
    /** Light apps of the work portal (API/appuser), for every user. */
    public List<LightApp> lightApps = new ArrayList<LightApp>();

    public static class Service {
        public int pid;
        public String title;
        public String desc;
        public String usercode;
    }

    public static class LightApp {
        public int appid;
        public String name;
        public String homepage;
        public int sort;
    }

    public static class Dept {
        public int id;
        public int parentId;
        public String name;
        public String nameEn;
        public int sort;
    }

    public static class User {
        public int userId;
        public String loginName;
        public String password;
        public String name;
        public String nameEn;
        /** 0 female, 1 male */
        public int sex;
        public String sign;
        public int deptId;
        public String phone;
    }

    public static class Group {
        public String groupId;
        public String name;
        /** Fixed groups only. */
        public String notice;
        public int creatorId;
        /** Creation or last change time, seconds. */
        public int time;
        public List<Integer> members = new ArrayList<Integer>();
    }

    /** Reads /standin/im/im-seed.json from the class path. */
    public static ImData load() throws IOException {
        InputStream in = ImData.class.getResourceAsStream("/standin/im/im-seed.json");
        if (in == null) {
            throw new IOException("/standin/im/im-seed.json not on the class path");
        }
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            return new Gson().fromJson(reader, ImData.class);
        } finally {
            reader.close();
        }
    }

    public User user(int userId) {
        for (User u : users) {
            if (u.userId == userId) {
                return u;
            }
        }
        return null;
    }

    public User userByLoginName(String loginName) {
        for (User u : users) {
            if (u.loginName.equalsIgnoreCase(loginName)) {
                return u;
            }
        }
        return null;
    }

    public Dept dept(int id) {
        for (Dept d : departments) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    public Group group(String groupId) {
        for (Group g : groups) {
            if (g.groupId.equals(groupId)) {
                return g;
            }
        }
        return null;
    }
}
