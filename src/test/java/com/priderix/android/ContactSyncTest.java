package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import standin.StandIns;
import standin.oa.OaData;
import standin.oa.OaServer;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    /** The test changed the OA server's data: later tests get the seed again. */
    @After
    public void freshOaServer() {
        AppHost.restartOaServer();
    }

    // J09: the first login on the phone downloads the OA server's contact archive into the Contact
    // and Department tables; a later login fetches only what changed on the server since: people
    // added, changed and removed
    @Test
    public void loginDownloadsTheAddressBookAndALaterLoginUpdatesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field standIns = AppHost.class.getDeclaredField("standIns");
        standIns.setAccessible(true);
        OaData oa = OaServer.install((StandIns) standIns.get(null)).data;
        ContactDetailsTest.logIn("lisi");
        DatabaseHelper db = DatabaseHelper.getInstance();
        assertEquals(5, db.findDao(Contact.class).countOf());
        assertEquals(5, db.findDao(Dept.class).countOf());
        ContactDao contacts = new ContactDao(app);
        Contact wangwu = contacts.queryUserIdData(1003);
        assertEquals("王五", wangwu.all_name);
        assertEquals("13800001003", wangwu.mobile);
        assertEquals(383, wangwu.getDeptID());
        assertEquals("财务部", new DeptDao(app).getUserDept(384).descript);

        // lisi changes her signature on the server (as from another phone)
        oaPut("/1.0/my/profile", "{\"sign\":\"本周在外出差\"}");
        assertEquals("服务每一位同事", contacts.queryUserIdData(1002).sign);
        // a local change the server doesn't know of: a new full download would undo it
        wangwu.sign = "本地";
        contacts.updateProfile(wangwu);
        // the OA admin takes on zhouba and takes sunqi off the address book
        oa.addUser("{id: 1006, login: 'zhouba', last_name: '周', first_name: '八', dept_id: 383}");
        oa.removeUser(1005);

        ContactDetailsTest.logIn("zhangsan");
        assertEquals("本周在外出差", contacts.queryUserIdData(1002).sign);
        assertEquals("本地", contacts.queryUserIdData(1003).sign);
        assertEquals("周八", contacts.queryUserIdData(1006).all_name);
        assertNull(contacts.queryUserIdData(1005));
        assertEquals(5, db.findDao(Contact.class).countOf());
    }

    /** PUT on the OA server with the logged-in user's headers, as the app sends them. */
    private static void oaPut(String path, String json) throws Exception {
        HttpURLConnection conn = ContactDetailsTest.oa(path);
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, conn.getResponseCode());
    }
}
