/*
 * Drives a meeting from creation to a refused join through real screens under Robolectric. Before
 * each test it logs in through the login screen, then pauses the choreographer so that frames
 * arrive only as waitFor moves the looper clock. The test creates a meeting from the address book
 * and waits for the dialog that offers to join. It then reads the meeting number back through the
 * same desktop request the workbench uses. Finally it hands a join link with that number to a web
 * screen's WebViewClient and expects a refusal toast.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.priderix.android.AppHost;
import com.priderix.android.R;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.GetDesktopRequest;
import com.priderix.android.requestclient.NewcgListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /**
     * Commits the "wel" flag and binds the app's services before the login screen is built, then
     * logs in with the test account.
     */
    @Before
    public void logIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        final LoginActivity from = login;
        // Login finishes asynchronously, and it counts as done once the login screen has started
        // its next activity; that activity is never built here.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).getNextStartedActivity() != null;
            }
        });
        // While paused, the choreographer delivers frames only when waitFor moves the main
        // looper's clock, so endless animations cannot keep the looper busy.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Polls the condition, moving the main looper's clock 20 ms and sleeping 20 ms of real time
     * between checks, so at most about a thousand turns fit before the 20 s deadline; past it the
     * assertion fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Today's meeting numbers of the logged-in user, as the workbench's ticker reads them. */
    private static String todaysMeeting() throws Exception {
        // The listener may be called on another thread, so the body comes back through an
        // AtomicReference that stays null until either callback runs.
        final AtomicReference<String> body = new AtomicReference<String>();
        new GetDesktopRequest().getMeeting("test", new NewcgListener() {
            public void handlerSuccess(String responseBody) {
                body.set(responseBody);
            }

            public void handlerError(RequestBaseResult error) {
                // A failed request becomes an empty data array, so the method returns null and the
                // caller's nine-digit check fails rather than waiting forever.
                body.set("{\"data\":[]}");
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return body.get() != null;
            }
        });
        JSONArray items = new JSONObject(body.get()).getJSONArray("data");
        // Returns the first entry with a non-empty meeting_id; optString gives an empty string
        // when the key is missing, so such entries are skipped.
        for (int i = 0; i < items.length(); i++) {
            if (!items.getJSONObject(i).optString("meeting_id").isEmpty()) {
                return items.getJSONObject(i).getString("meeting_id");
            }
        }
        return null;
    }

    // J38: a meeting created from the address book (mode 1004) with 李四 gets a number from the
    // meeting server; its mobileoacfld:// join link reaches the SDK's authorisation, which refuses
    // (a link in an IM chat: ConversationFragmentTest)
    @Test
    public void createFromAddressBookThenJoinIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class,
                new Intent(app, AddressBookActivity.class).putExtra("pass_addressbook", 1004)).setup().get();
        // Lets the address book finish its first load on the main looper before a contact is
        // added.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // Adds the contact through the activity's own method rather than a tap in the list; with
        // mode 1004 the commit below then creates the meeting.
        book.changeAddContact("李四", 1002, "lisi", "", 1, "+", new int[] {0, 0}, null);
        book.findViewById(R.id.tv_commit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing()
                        && AppHost.texts(d.getWindow().getDecorView()).contains("会议已创建，是否立即加入？");
            }
        });
        // The creation dialog shows the server answered, and the number is then read back from the
        // server rather than taken from the dialog.
        String number = todaysMeeting();
        // String.valueOf turns a null number into the message "null", so a missing meeting is
        // visible in the failure.
        assertTrue(String.valueOf(number), number != null && number.matches("\\d{9}"));

        // the join link in a web page: the SDK is not authorised, so no meeting is joined
        HtmlViewActivity web = Robolectric.buildActivity(HtmlViewActivity.class,
                new Intent(app, HtmlViewActivity.class).putExtra("gotoURL", "http://oa.oa-corp.example/page/meeting?no=" + number))
                .setup().get();
        WebView view = (WebView) web.findViewById(R.id.htmlview_wv_content);
        // Calls the web view's client directly with the custom-scheme join link, as following the
        // link in the page would; the refusal shows as the toast checked next.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mobileoacfld://meeting?action=join&id=" + number);
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
    }
}
