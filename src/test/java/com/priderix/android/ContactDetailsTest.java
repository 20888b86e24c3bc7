/*
 * Drives the contact details screen end to end under Robolectric, after logging in through the
 * real login screen. The contact row for user 1003 is read from ContactDao and handed to
 * ContactsDetailsActivity. Each button tap is then checked three ways: through the intents it
 * starts, the dialogs it shows, and what it writes to the local tables, the phone's contacts
 * provider and the OA server. The static helpers are shared with ContactSearchTest and
 * ContactSyncTest: logIn, dialogSays, oa and field. oa and oaGet send the headers HttpUtils builds
 * for the current login, so they must run after logIn. standInData reaches server state that has
 * no endpoint through a chain of reflective reads rooted in AppHost.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.dbDao.CommonDao;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.fragment.FragmentThird;
import com.priderix.android.utility.HttpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    /**
     * Runs once per test class, before any test; the servers AppHost starts here are the ones oa
     * and standInData later reach.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        // commit writes synchronously, so the "wel" flag is stored before any activity this test
        // builds reads the TAHOE_SP preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J11: a colleague's card shows the synced fields; opening it is logged on the server; call and
    // SMS fire their intents; save-to-phone writes the phone's contacts; the star adds and removes
    // the frequent contact on the server and locally; tapping the department opens the main
    // screen's address book at that department
    @Test
    public void detailsShowTheContactAndTheirActionsWork() throws Exception {
        logIn("zhangsan");
        Application app = RuntimeEnvironment.getApplication();
        // Grants these permissions up front so permission checks for calling, texting and reading
        // contacts pass under Robolectric without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        // The Contact for user id 1003 travels under extra key "asd", the key this screen is
        // opened with throughout these tests.
        Intent open = new Intent(app, ContactsDetailsActivity.class)
                .putExtra("asd", new ContactDao(app).queryUserIdData(1003));
        ContactsDetailsActivity details = Robolectric.buildActivity(ContactsDetailsActivity.class, open).setup().get();
        List<String> shown = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王五", "技术总监", "wangwu", "13800001003",
                "010-88001003", "wangwu@oa-corp.example", "普瑞德科技有限公司/技术部", "代码即文档", "北京市海淀区中关村大街1号")));
        // Written as Integer.valueOf(1).equals(...) so a missing "view:1003" key (null) just means
        // not yet, instead of a NullPointerException from unboxing.
        ChatInfoTest.waitFor(() -> Integer.valueOf(1).equals(oaCounters().get("view:1003")));

        details.findViewById(R.id.send_call).performClick();
        // Calling goes through a confirm dialog showing the number; ACTION_CALL is only started
        // once its confirm button is clicked.
        ChatInfoTest.waitFor(() -> dialogSays("拨打:13800001003"));
        clickDialogButton("确定");
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001003", call.getDataString());
        // Texting has no dialog: the SMSTO intent is the next started activity right after the
        // tap.
        details.findViewById(R.id.send_note).performClick();
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800001003", sms.getDataString());
        // saving to the phone writes the card into the phone's contacts (no intent: AddContacts)
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        details.findViewById(R.id.linkman_personal_save_phone_button).performClick();
        ChatInfoTest.waitFor(() -> dialogSays("已保存到手机通讯录"));
        // containsAll passes whatever order the inserts came in and whatever other data values
        // were written besides these four.
        assertTrue(PhoneContacts.rows.toString(), PhoneContacts.rows.containsAll(
                Arrays.asList("王五", "13800001003", "010-88001003", "wangwu@oa-corp.example")));

        // Taken before the first star tap so the wait below can tell when more than 600 ms have
        // passed since it.
        long starred = System.currentTimeMillis();
        details.findViewById(R.id.contact_collect).performClick();
        ChatInfoTest.waitFor(() -> dialogSays("已添加为常用联系人"));
        assertTrue(new CommonDao(app).queryBool(1003));
        // The server list is fetched twice, once as the failure message and once for the check;
        // the entry for 1003 must carry is_delete 0.
        assertTrue(oaGet("/1.0/frequentcontact/list?date=20150101000000"),
                oaGet("/1.0/frequentcontact/list?date=20150101000000").contains("\"contact_person_id\":1003,\"is_delete\":0"));
        // a second tap within 500 ms counts as a double click
        ChatInfoTest.waitFor(() -> System.currentTimeMillis() - starred > 600);
        details.findViewById(R.id.contact_collect).performClick();
        ChatInfoTest.waitFor(() -> dialogSays("已取消常用联系人"));
        // Unstarring clears the local flag, while the server keeps the row for 1003 and marks it
        // is_delete 1 rather than dropping it.
        assertTrue(!new CommonDao(app).queryBool(1003));
        assertTrue(oaGet("/1.0/frequentcontact/list?date=20150101000000").contains("\"contact_person_id\":1003,\"is_delete\":1"));

        // Tapping the department both starts MainActivity and finishes the details screen, as the
        // two asserts below check.
        details.findViewById(R.id.tv_dept).performClick();
        Intent toDept = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toDept.getComponent().getClassName());
        assertTrue(details.isFinishing());
        // Frame callbacks are paused before MainActivity is built, as in
        // ContactSearchTest.logInToMain.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toDept).setup().get();
        // Done only once the tab shown in main_content is FragmentThird and its view lists the
        // department together with both of its members.
        ChatInfoTest.waitFor(() -> {
            Fragment book = shownTab(main);
            return book instanceof FragmentThird && AppHost.texts(book.getView()).containsAll(Arrays.asList("技术部", "王五", "孙七"));
        });
    }

    /** The phone's contacts provider, empty at first: records the data values written. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static so the test can read what the provider instance recorded; it lives across tests
         * in the JVM and is reset only by onCreate.
         */
        static final List<String> rows = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always an empty cursor, falling back to columns _id and photo_id when no projection
            // is given, so every lookup finds no existing row.
            return new MatrixCursor(projection != null ? projection : new String[]{"_id", "photo_id"});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only keys starting with "data" are kept (data1, data2 and so on); keys such as
            // mimetype or raw_contact_id are dropped.
            for (String key : values.keySet()) {
                if (key.startsWith("data")) {
                    rows.add(values.getAsString(key));
                }
            }
            // The id is the count recorded so far: after inserts adding two data values in all,
            // the returned Uri ends in /2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs in through the login screen; returns the intent to the main screen it starts. */
    static Intent logIn(String user) throws Exception {
        // Every user logs in with password 123456; the caller builds the main screen from the
        // returned intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent toMain = LoginTest.waitForStart(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return toMain;
    }

    /**
     * Returns the first visible fragment whose container id is main_content, or null while no tab
     * has been committed there yet.
     */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.main_content) {
                return f;
            }
        }
        return null;
    }

    static boolean dialogSays(String text) {
        // Only the latest dialog is checked; a dialog that is not yet shown, or already dismissed,
        // gives false, so a wait on it keeps retrying.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    static void clickDialogButton(String text) {
        // Expects a dialog to exist; with none shown, getLatestDialog gives null and this throws
        // NullPointerException.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first: the first Button whose text equals the label exactly gets clicked, and its
     * performClick result decides whether the search of siblings stops.
     */
    private static boolean click(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** GET on the OA server with the logged-in user's headers, as the app sends them. */
    private static String oaGet(String path) throws Exception {
        // getInputStream sends the GET; a response status of 400 or above throws an IOException
        // instead of yielding a body.
        InputStream in = oa(path).getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in chunks of up to 4096 bytes until read returns -1, then decodes the whole body
        // as UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    /** A connection to the OA server with the logged-in user's headers, as the app sends them. */
    static HttpURLConnection oa(String path) throws Exception {
        // Opening the connection sends nothing yet, so callers may still set the method and a
        // body, as ContactSyncTest.oaPut does.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.oa-corp.example:8081" + path).openConnection();
        // Headers are recomputed for each connection from HttpUtils, so they follow whichever user
        // logged in last.
        for (Map.Entry<String, String> h : HttpUtils.getHeaders(RuntimeEnvironment.getApplication()).entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        return conn;
    }

    /** The OA stand-in's counters (profile views and the like), which it has no endpoint to read. */
    @SuppressWarnings("unchecked")
    private static Map<String, Integer> oaCounters() throws Exception {
        Object data = standInData("api.oa-corp.example");
        return (Map<String, Integer>) field(data.getClass(), data, "counters");
    }

    /** The data of the OA stand-in server behind the given host. */
    @SuppressWarnings("unchecked")
    static Object standInData(String host) throws Exception {
        // Each hop reads a private field: AppHost's static standIns, its hosts map by host name,
        // the handler's outer instance in this$0, then its data. A renamed field throws
        // NoSuchFieldException; an unknown host gives null and then a NullPointerException.
        Object standIns = field(AppHost.class, null, "standIns");
        Object hostHandler = ((Map<String, ?>) field(standIns.getClass(), standIns, "hosts")).get(host);
        Object server = field(hostHandler.getClass(), hostHandler, "this$0");
        return field(server.getClass(), server, "data");
    }

    /** A field of a stand-in's object that it has no endpoint to read. */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on exactly this class, not inherited ones; a
        // null owner reads a static field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
