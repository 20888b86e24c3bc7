/*
 * Tests the main screen's message tab against the OA server's seeded data. Before each test, the
 * OA server is restarted so read flags, pins and deletions from earlier tests are gone; zhangsan
 * then logs in and the intent to MainActivity is kept. Each test builds MainActivity through
 * messageList, which opens the message tab and waits for the news, schedule and mail rows. Changes
 * on the server are checked by polling its sync endpoint with the saved token, and rows are found
 * by the texts they show.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priderix.android.activity.GestureLockActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.OAorMailListActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.fragment.FragmentMessageList;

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
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Title of the seeded news message; the row, read and search checks all look for it.
     */
    private static final String NEWS = "关于调整夏季作息时间的通知";
    private Context app;
    /**
     * Set anew by messageList; tests read the activities started from it.
     */
    private MainActivity main;
    /**
     * The intent the login started; every messageList call builds MainActivity from it.
     */
    private Intent toMain;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void onTheMessageTab() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // freshLogin also restarts the OA server, so every test starts from the same seed.
        toMain = freshLogin();
    }

    /** On the OA server's seed, past the first run, zhangsan logs in: the intent to the main screen. */
    static Intent freshLogin() throws Exception {
        // Restarted before the login, so the token and the message counts come from the seed
        // rather than from an earlier test's changes.
        AppHost.restartOaServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        Intent toMain = ContactDetailsTest.logIn("zhangsan");
        // the workbench's meeting ticker animates without end
        ShadowChoreographer.setPaused(true);
        return toMain;
    }

    // J16: the message tab groups the messages by module with unread counts; a module opens its
    // list, opening a message there marks it read on the server, and "all read" clears a module
    @Test
    public void messagesByModuleOpenAndMarkRead() throws Exception {
        final ListView list = messageList();
        List<String> news = AppHost.texts(row(list, "新闻公告"));
        // The news row shows its latest message's title and an unread count of 1.
        assertTrue(news.toString(), news.contains(NEWS) && news.contains("1"));

        View newsRow = row(list, "新闻公告");
        // getPositionForView maps the on-screen row back to the list position that
        // performItemClick expects.
        list.performItemClick(newsRow, list.getPositionForView(newsRow), 0);
        Intent toModule = shadowOf(main).getNextStartedActivity();
        assertEquals(OAorMailListActivity.class.getName(), toModule.getComponent().getClassName());
        OAorMailListActivity module = Robolectric.buildActivity(OAorMailListActivity.class, toModule).setup().get();
        ListView messages = ((PullToRefreshListView) module.findViewById(R.id.oa_mail_listView)).getRefreshableView();
        assertTrue(rows(messages).toString(), rows(messages).contains(NEWS));
        // The click passes no view, only position 1; the assertions below confirm this opens the
        // news message.
        messages.performItemClick(null, 1, 0);
        Intent toPage = shadowOf(module).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), toPage.getComponent().getClassName());
        // The message opens as a web page at this address on the OA server.
        assertEquals("http://api.oa-corp.example:8081/page/news/2", toPage.getStringExtra("gotoURL"));
        // The page is built and started before polling; the wait then checks the server until this
        // message's is_read is 1.
        Robolectric.buildActivity(HtmlViewActivity.class, toPage).setup();
        ChatInfoTest.waitFor(serverSaysRead(NEWS));

        // the schedule module: "all read" reaches the server and hides itself
        View scheduleRow = row(list, "日程会议");
        list.performItemClick(scheduleRow, list.getPositionForView(scheduleRow), 0);
        OAorMailListActivity schedule = Robolectric.buildActivity(OAorMailListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The "all read" action must be visible before the tap and, per the last wait, gone after
        // it.
        final View allRead = schedule.findViewById(R.id.head_tv_right);
        assertEquals(View.VISIBLE, allRead.getVisibility());
        allRead.performClick();
        // "技术评审会" is a seeded schedule message; its is_read flag must become 1 on the server.
        ChatInfoTest.waitFor(serverSaysRead("技术评审会"));
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return allRead.getVisibility() == View.GONE;
            }
        });
    }

    // J16: a module's row pins to the top (and shows "unpin") and swipe-delete removes a row
    @Test
    public void pinAndDeleteChangeTheList() throws Exception {
        final ListView list = messageList();
        // In the seed, the schedule row is listed above the news row; pinning the news row must
        // reverse that order.
        assertTrue(AppHost.texts(list).indexOf("日程会议") < AppHost.texts(list).indexOf("新闻公告"));
        // top_holder and delete_holder are actions inside the row; performClick fires them without
        // a swipe.
        row(list, "新闻公告").findViewById(R.id.top_holder).performClick();
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(list).indexOf("新闻公告") < AppHost.texts(list).indexOf("日程会议");
            }
        });
        // A pinned row offers "取消置顶" (unpin) in place of the pin action.
        assertTrue(AppHost.texts(row(list, "新闻公告")).contains("取消置顶"));
        row(list, "日程会议").findViewById(R.id.delete_holder).performClick();
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // row returns null once no visible child shows the module name, which means the
                // row is gone.
                return row(list, "日程会议") == null;
            }
        });
        assertTrue(AppHost.texts(list).contains("新闻公告"));
    }

    // J16: a module under the gesture lock asks for the gesture (verify, 104); others open
    @Test
    public void lockedModuleAsksForTheGesture() throws Exception {
        // Turns the gesture lock on, lists module 4 as locked, and removes any stored
        // gesturelock_time. The test shows that this locks the news module but not the schedule
        // module.
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putString("gesturelock", "1")
                .putString("module_list_lock", "{\"module_list\":[4]}").remove("gesturelock_time").commit();
        ListView list = messageList();
        View news = row(list, "新闻公告");
        list.performItemClick(news, list.getPositionForView(news), 0);
        Intent toLock = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureLockActivity.class.getName(), toLock.getComponent().getClassName());
        // 0 is the default for a missing extra, so the check fails unless the lock screen was sent
        // sort 104.
        assertEquals(104, toLock.getIntExtra("gesturelock_sort", 0));
        View schedule = row(list, "日程会议");
        list.performItemClick(schedule, list.getPositionForView(schedule), 0);
        // The schedule module is not in the locked list, so it opens its list directly.
        assertEquals(OAorMailListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // J16: search finds the stored messages by keyword and keeps the keyword in the history
    @Test
    public void searchFindsMessagesAndKeepsHistory() throws Exception {
        messageList();
        // The tab's content sits under main_content, and the search views are looked up inside it.
        View tab = main.findViewById(R.id.main_content);
        tab.findViewById(R.id.fl_edit_search).performClick();
        EditText input = (EditText) tab.findViewById(R.id.search_et_input);
        input.setText("作息");
        // Calling onEditorAction with IME_ACTION_SEARCH runs the field's editor action as the
        // keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View searchTab = tab;
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView results = (ListView) searchTab.findViewById(R.id.msg_search_result_listView);
                // The list, its adapter and the matching row can appear in separate steps, so each
                // is checked before the next.
                return results != null && results.getAdapter() != null && rows(results).contains(NEWS);
            }
        });
        // back to the list and into search again: the keyword is in the history
        tab.findViewById(R.id.search_cancel).performClick();
        tab.findViewById(R.id.fl_edit_search).performClick();
        // Runs the posted switch back into search before the history list is polled.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView history = (ListView) searchTab.findViewById(R.id.msg_search_history_listView);
                return history != null && history.getAdapter() != null && rows(history).contains("作息");
            }
        });
    }

    // J16: the mail module's row carries the unread mail (B1 /mailinfo) and opens the mailbox page
    @Test
    public void mailRowShowsUnreadMail() throws Exception {
        ListView list = messageList();
        View mail = row(list, "企业邮箱");
        assertTrue(AppHost.texts(mail).toString(), AppHost.texts(mail).contains("季度经营分析会材料"));
        list.performItemClick(mail, list.getPositionForView(mail), 0);
        Intent toMail = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), toMail.getComponent().getClassName());
        assertEquals("http://api.oa-corp.example:8081/page/mail", toMail.getStringExtra("gotoURL"));
    }

    /** Opens the message tab and waits for its modules' rows (mail last); returns its list. */
    private ListView messageList() throws Exception {
        // Each call builds a new MainActivity and stores it in main, so later
        // getNextStartedActivity calls read from this instance.
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_tab_message).performClick();
        // findMessageList idles the looper first, so the tab's fragments are attached before it
        // searches them.
        final ListView list = findMessageList();
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The mail row is waited for along with the two module rows, since it is filled in
                // last.
                return row(list, "新闻公告") != null && row(list, "日程会议") != null && row(list, "企业邮箱") != null;
            }
        });
        return list;
    }

    private ListView findMessageList() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // Looks for a FragmentMessageList among the children of the visible fragment in
        // main_content; if none is found, the AssertionError below is thrown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.main_content) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof FragmentMessageList) {
                        return (ListView) c.getView().findViewById(R.id.msgrm_SlidingListView);
                    }
                }
            }
        }
        throw new AssertionError("no message list");
    }

    /** The texts of all the rows of a list, as its adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> texts = new java.util.ArrayList<String>();
        // Builds each item's view from the adapter instead of reading laid-out children, so items
        // not yet drawn or scrolled out of view are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The list row whose shown texts include the given one, or null. */
    private static View row(ListView list, String text) {
        // Unlike rows, this searches only the laid-out children and skips hidden ones, so a hidden
        // row counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && AppHost.texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Each call fetches getsyncmessage with the current token and reports whether the first
     * message with this title has is_read 1. When no message has the title, it returns false and
     * the caller's wait keeps polling.
     */
    private Callable<Boolean> serverSaysRead(final String title) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + "/message/getsyncmessage").openConnection();
                c.setRequestProperty("access_token", new LoginDao(app).getToken());
                // The "\\A" delimiter reads the whole response body as one token.
                String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                c.disconnect();
                JSONArray msgs = new JSONObject(body).getJSONArray("message");
                for (int i = 0; i < msgs.length(); i++) {
                    JSONObject m = msgs.getJSONObject(i);
                    if (m.getString("title").equals(title)) {
                        return m.getInt("is_read") == 1;
                    }
                }
                return false;
            }
        };
    }
}
