/*
 * Exercises the address book tab of the main screen under Robolectric: search by keyword and the
 * frequent-contacts tab. Each test logs in through ContactDetailsTest.logIn, builds MainActivity,
 * and opens FragmentThird. From there it tracks which child fragment sits in contact_frame, since
 * search results, search history and the frequent list all replace one another there. Views are
 * found by walking the tree for texts through AppHost.texts rather than by ids. Both tests end by
 * clicking back to the default page, so that later tests start from it.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.ContactHistoryDao;
import com.priderix.android.fragment.FragmentCommon;
import com.priderix.android.fragment.FragmentContactSearch;
import com.priderix.android.fragment.FragmentThird;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    /**
     * Same per-class and per-test setup as ContactDetailsTest: servers start once, and the "wel"
     * flag is committed before every test.
     */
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

    // J10: the address book's search finds a colleague by name and by login name (pinyin), keeps
    // each keyword in the search history, and an empty search does nothing
    @Test
    public void searchFindsByNameOrPinyinAndKeepsTheHistory() throws Exception {
        MainActivity main = logInToMain("zhangsan");
        FragmentThird book = openAddressBook(main);
        EditText box = (EditText) book.getView().findViewById(R.id.linkman_history_track_record_auto);
        // A touch-down on the box, at time 0 and point (0,0), comes before searching; the same
        // event later brings back the page that shows the history.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        // Passing the previous result page makes the second search wait for a different fragment
        // instance, so the still-shown first page, which also lists 王五, cannot satisfy it.
        Fragment byName = search(book, box, "王五", null);
        Fragment byPinyin = search(book, box, "wangwu", byName);
        // Two distinct keywords give two history entries for user id 1001.
        assertEquals(2, new ContactHistoryDao(main).getCantactSearchHistor(1001).size());

        // A single space counts as an empty search: after the looper idles, contact_frame still
        // holds the same result instance (assertSame) and the history stays at two.
        box.setText(" ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertSame(byPinyin, book.getChildFragmentManager().findFragmentById(R.id.contact_frame));
        assertEquals(2, new ContactHistoryDao(main).getCantactSearchHistor(1001).size());

        // back on the search page: the history lists both keywords
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ChatInfoTest.waitFor(() -> {
            Fragment history = book.getChildFragmentManager().findFragmentById(R.id.contact_frame);
            return history instanceof FragmentContactSearch && history.getView() != null
                    && AppHost.texts(history.getView()).containsAll(Arrays.asList("搜索历史", "王五", "wangwu"));
        });
        // leave the search (the flag outlives the screen, in GlobalPamas)
        book.getView().findViewById(R.id.linkman_history_track_record_quexiao_button).performClick();
    }

    // J10: a colleague starred on their card appears in the frequent-contacts tab; unstarring them
    // from that tab takes them off the list again
    @Test
    public void frequentContactsTabFollowsTheStar() throws Exception {
        MainActivity main = logInToMain("zhangsan");
        FragmentThird book = openAddressBook(main);
        // With nothing starred yet, the common tab shows its ll_notfind_contacts view.
        book.getView().findViewById(R.id.linkman_radiobuttton_common).performClick();
        ChatInfoTest.waitFor(() -> common(book) != null && common(book).getView().findViewById(R.id.ll_notfind_contacts).isShown());

        Application app = RuntimeEnvironment.getApplication();
        ContactsDetailsActivity details = Robolectric.buildActivity(ContactsDetailsActivity.class,
                new Intent(app, ContactsDetailsActivity.class).putExtra("asd", new ContactDao(app).queryUserIdData(1003))).setup().get();
        details.findViewById(R.id.contact_collect).performClick();
        ChatInfoTest.waitFor(() -> ContactDetailsTest.dialogSays("已添加为常用联系人"));
        details.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        // Switching to the all tab and back makes the common tab be shown anew after the star was
        // added on the details screen.
        book.getView().findViewById(R.id.linkman_radiobtn_all).performClick();
        book.getView().findViewById(R.id.linkman_radiobuttton_common).performClick();
        // A one-element array lets the lambda hand the found row out, since captured locals must
        // be effectively final.
        View[] row = new View[1];
        ChatInfoTest.waitFor(() -> common(book) != null && (row[0] = row(common(book).getView(), "王五")) != null);
        ListView list = (ListView) row[0].getParent();
        // The row's own position is passed, so the click opens the details of that contact; the
        // intent it starts then builds the next details screen.
        list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
        Intent toDetails = shadowOf(main).getNextStartedActivity();
        details = Robolectric.buildActivity(ContactsDetailsActivity.class, toDetails).setup().get();
        details.findViewById(R.id.contact_collect).performClick();
        ChatInfoTest.waitFor(() -> ContactDetailsTest.dialogSays("已取消常用联系人"));
        details.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // The details screen's result code is handed to MainActivity by hand, and idling the main
        // looper then lets the common tab show its empty view again.
        shadowOf(main).receiveResult(toDetails, shadowOf(details).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(common(book).getView().findViewById(R.id.ll_notfind_contacts).isShown());
        // back to the whole address book (the chosen tab outlives the screen, in GlobalPamas)
        book.getView().findViewById(R.id.linkman_radiobtn_all).performClick();
    }

    /** Logs in through the login screen and builds the main screen it starts. */
    static MainActivity logInToMain(String user) throws Exception {
        Intent toMain = ContactDetailsTest.logIn(user);
        // the workbench's meeting ticker animates without end
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    private static FragmentThird openAddressBook(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_contact).performClick();
        // The loop keeps the last visible FragmentThird, and the wait only ends once its view
        // lists 张三.
        FragmentThird[] book = new FragmentThird[1];
        ChatInfoTest.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentThird && f.isVisible()) {
                    book[0] = (FragmentThird) f;
                }
            }
            return book[0] != null && AppHost.texts(book[0].getView()).contains("张三");
        });
        return book[0];
    }

    /** Searches for the keyword and waits for a new result page that lists 王五. */
    private static Fragment search(FragmentThird book, EditText box, String keyword, Fragment before) throws Exception {
        // IME_ACTION_SEARCH passed to onEditorAction submits the box as the keyboard's search key
        // does.
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Fragment[] result = new Fragment[1];
        ChatInfoTest.waitFor(() -> {
            result[0] = book.getChildFragmentManager().findFragmentById(R.id.contact_frame);
            // Accepted only for a FragmentContactSearch other than the earlier page, whose view
            // exists and has a shown list row containing 王五.
            return result[0] instanceof FragmentContactSearch && result[0] != before && result[0].getView() != null
                    && row(result[0].getView(), "王五") != null;
        });
        return result[0];
    }

    private static FragmentCommon common(FragmentThird book) {
        Fragment shown = book.getChildFragmentManager().findFragmentById(R.id.contact_frame);
        // Null unless a FragmentCommon with its view created is in contact_frame, so callers can
        // keep polling while the tab is still switching.
        return shown instanceof FragmentCommon && shown.getView() != null ? (FragmentCommon) shown : null;
    }

    /** The shown row of a list in the view tree whose texts include the name, or null. */
    static View row(View view, String name) {
        // Inside a ListView only its currently laid-out child rows are checked, and only while the
        // list is shown. A ListView with no match returns null without searching deeper; otherwise
        // the first match in depth-first order wins.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
