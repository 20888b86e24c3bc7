/*
 * Checks ContactDao and DeptDao against a fixed contacts package of four departments and three
 * persons. Before each test the login, contact and department tables are dropped and recreated,
 * and the package is parsed with Gson and written through addDept2 and addContact2 with running
 * progress offsets. After each test the login table is cleared. One test logs a user in and walks
 * the department queries. The other searches by name, pinyin and id, then applies an update and a
 * delete through upContact and dlContact.
 */
package com.priderix.android.dbDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.model.ContactsJsonParseEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDaoTest {

    /** A full contacts package as the OA server sends it: departments, then persons. */
    private static final String PACKAGE = "{\"time\":\"2018-01-01 00:00:00\",\"depts\":["
            + "{\"id\":380,\"descript\":\"普瑞德科技有限公司\",\"parent_id\":0},"
            + "{\"id\":381,\"descript\":\"总经办\",\"parent_id\":380},"
            + "{\"id\":383,\"descript\":\"技术部\",\"parent_id\":380},"
            + "{\"id\":385,\"descript\":\"研发组\",\"parent_id\":383}],\"persons\":["
            + person(1001, "张", "三", "zhangsan", "@381@", "1", 1)
            + "," + person(1003, "王", "五", "wangwu", "@383@", "3", 3)
            + "," + person(1005, "孙", "七", "sunqi", "@381@,@383@", "5,1", 5) + "]}";

    /**
     * Builds one person's JSON by concatenation; mobile is "1380000" followed by the id, so each
     * person gets a distinct number.
     */
    private static String person(int id, String last, String first, String login, String depts,
                                 String orderByDept, int orderby) {
        return "{\"id\":" + id + ",\"last_name\":\"" + last + "\",\"first_name\":\"" + first
                + "\",\"person_id_mdm\":\"" + login + "\",\"mobile\":\"1380000" + id
                + "\",\"dept_id\":\"" + depts + "\",\"order_by_dept\":\"" + orderByDept
                + "\",\"orderby\":" + orderby + "}";
    }

    private Application app;
    private ContactDao contactDao;
    private DeptDao deptDao;
    /**
     * Main-looper handler passed to every DAO write as the progress receiver.
     */
    private final Handler progress = new Handler(Looper.getMainLooper());

    /**
     * Nobody logged in, then the package written the way SplashActivity writes a downloaded one:
     * tables dropped and created again (the app's DatabaseHelper is a static that outlives a test).
     */
    @Before
    public void syncFullPackage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        contactDao = new ContactDao(app);
        deptDao = new DeptDao(app);
        ConnectionSource db = DatabaseHelper.getInstance().getConnectionSource();
        for (Class<?> table : new Class<?>[]{LoginInfo.class, Contact.class, Dept.class}) {
            // ignoreErrors true lets the drop pass when the table does not exist yet, as on the
            // first test.
            TableUtils.dropTable(db, table, true);
            TableUtils.createTableIfNotExists(db, table);
        }
        ContactsJsonParseEntity all = new Gson().fromJson(PACKAGE, ContactsJsonParseEntity.class);
        // sum is 4 + 3 = 7; departments report progress from offset 0 and persons from offset 4,
        // so the two writes together count up to 7.
        int sum = all.depts.size() + all.persons.size();
        deptDao.addDept2(all.depts, 0, sum, progress);
        contactDao.addContact2(all.persons, all.depts.size(), sum, progress);
    }

    @After
    public void logOut() throws Exception {
        TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), LoginInfo.class);
    }

    private static List<Integer> ids(List<Contact> contacts) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Contact c : contacts) {
            ids.add(c.id);
        }
        return ids;
    }

    // J10 rests on it (FragmentAll.initData and a department's page): the logged-in user's
    // department, its people in the department's own order and its sub-departments
    @Test
    public void departmentPageListsItsPeopleAndSubdepartments() {
        // -1 means no current user, confirming the setup left the login table empty.
        assertEquals(-1, LoginInfo.getCurrentUserID(app));
        LoginInfo me = new LoginInfo();
        me.userID = 1001;
        me.userName = "zhangsan";
        me.isCurrentUser = 1;
        new LoginDao(app).createOrupdate(me);

        // The id goes in as the string "1001", and that person's dept_id "@381@" yields department
        // 381.
        int deptID = contactDao.getUserDept(LoginInfo.getCurrentUserID(app) + "");
        assertEquals(381, deptID);
        assertEquals(380, deptDao.getUserDept(deptID).parent_id);
        // Order follows order_by_dept within each department, not the id: in 383, person 1005 at
        // position 1 comes before 1003 at position 3.
        assertEquals(Arrays.asList(1001, 1005), ids(contactDao.getUserDeptAllPerson(381)));
        assertEquals(Arrays.asList(1005, 1003), ids(contactDao.getUserDeptAllPerson(383)));
        // Sub-departments of 383: only 385 has it as parent_id, so exactly one is expected.
        List<Dept> children = deptDao.getUserDeptAllChildDept(383);
        assertEquals(1, children.size());
        assertEquals("研发组", children.get(0).descript);
    }

    // J11 rests on it (FragmentContactSearch, the address book's lookups, UpdateContactDeptThread):
    // people are found by name, pinyin letters and id, and an incremental update moves or removes them
    @Test
    public void searchFindsPeopleByNameAndPinyinAndFollowsUpdates() {
        assertEquals(Arrays.asList(1003), ids(contactDao.getContactSearchResultPerson("王五")));
        // "w w" is the two names' pinyin initials separated by a space and still finds only 1003.
        assertEquals(Arrays.asList(1003), ids(contactDao.getContactSearchResultPerson("w w")));
        // all_name is expected to be last_name followed by first_name, here "孙" + "七".
        assertEquals("孙七", contactDao.queryUserIdData(1005).all_name);

        Contact moved = contactDao.queryUserIdData(1003);
        moved.dept_id = "@385@";
        moved.order_by_dept = "1";
        moved.first_name = "武";
        // The position and total arguments, 0 of 2 and then 1 of 2, follow the same progress
        // scheme as the full sync.
        contactDao.upContact(Arrays.asList(moved), 0, 2, progress);
        contactDao.dlContact(Arrays.asList(contactDao.queryUserIdData(1005)), 1, 2, progress);

        // The update both renamed and moved 1003: the new name is searchable, and department 385
        // now lists it.
        assertEquals(Arrays.asList(1003), ids(contactDao.getContactSearchResultPerson("王武")));
        assertEquals(Arrays.asList(1003), ids(contactDao.getUserDeptAllPerson(385)));
        // 383 held 1005 and 1003 before; with one moved and the other deleted, it is empty.
        assertEquals(0, contactDao.getUserDeptAllPerson(383).size());
        assertNull(contactDao.queryUserIdData(1005));
    }
}
