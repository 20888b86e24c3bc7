/*
 * Checks that the IM module reads contacts and departments through the OA app's content provider.
 * Before each test a real login runs through LoginActivity, and the test returns only once that
 * activity starts another screen, so the contact sync has run by then. One test reads a visible
 * contact and a department row. The other checks the rules: phones are withheld beyond the user's
 * level_auth, an unknown key gives no user, and a malformed key gives no cursor.
 */
package com.ralnozo.ecloud.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.AppHost;
import com.priderix.android.R;
import com.priderix.android.activity.LoginActivity;
import com.ralnozo.ecloud.link.model.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /**
     * Runs before each test, so both tests start from a fresh login and a freshly synced contact
     * store.
     */
    @Before
    public void loggedIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before LoginActivity is built on
        // the next lines.
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        // zhangsan (level_auth 3) logs in; the login's contact sync fills Contact and Department
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // Login finishes asynchronously; the wait below is what makes the synced data ready for
        // the tests.
        login.findViewById(R.id.bt_login).performClick();
        waitForStart(login);
    }

    // J14: the IM module's user proxy reads a contact by its imkey, and a department by its id,
    // through the OA app's MyContentProvider
    @Test
    public void imReadsContactAndDepartmentThroughProvider() {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo wangwu = LinkManager.getUserProxy().getUserInfo(app, 1003);
        assertNotNull(wangwu);
        assertEquals("王五", wangwu.getUserName());
        assertEquals("13800001003", wangwu.getPhone());
        assertEquals("010-88001003", wangwu.getTel());

        // Only deptName is projected, so it is column 0 of the single row read below.
        Cursor dept = app.getContentResolver().query(
                Uri.parse("content://" + SettingFest.MyContentProvider_Authority + "/Department/383"),
                new String[]{"deptName"}, null, null, null);
        assertNotNull(dept);
        // The finally block closes the cursor even when an assertion inside it fails.
        try {
            assertEquals(1, dept.getCount());
            dept.moveToFirst();
            assertEquals("技术部", dept.getString(0));
        } finally {
            dept.close();
        }
    }

    // J14 rules: a contact ranked beyond the user's level_auth comes without phones; an unknown
    // key gives no user; a non-numeric key matches nothing
    @Test
    public void phonesMaskedUnknownKeysAndBadUrisGiveNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // This contact is found but comes back without its phone fields, which is how the masking
        // shows through the proxy.
        UserInfo sunqi = LinkManager.getUserProxy().getUserInfo(app, 1005);
        assertNotNull(sunqi);
        assertNull(sunqi.getPhone());
        assertNull(sunqi.getTel());
        assertNull(LinkManager.getUserProxy().getUserInfo(app, 999999));
        // The key segment has text after the number, so the whole query must come back null rather
        // than match any row.
        assertNull(app.getContentResolver().query(
                Uri.parse("content://" + SettingFest.MyContentProvider_Authority + "/Contact/1003 OR 1=1"),
                new String[]{"fullName"}, null, null, null));
    }

    /**
     * Polls for up to 20 seconds and returns the first intent the activity starts. It throws an
     * AssertionError if nothing starts in that time.
     */
    private static Intent waitForStart(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Running the main looper's queued tasks lets the login's completion callbacks start
            // the next screen.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started from " + from);
    }
}
