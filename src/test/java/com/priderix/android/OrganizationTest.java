/*
 * Logs in through the login screen, then opens the organization tab of the IM main screen and
 * checks its department tree. It checks the top-level entries of the tree and the single group
 * listed under "Fixed groups", along with the breadcrumb count. Before each test the first-run
 * guide is marked seen and AppHost.bindServices is called. waitFor polls a condition while
 * advancing the main looper, and titles reads the tree's adapter so entries can be found by title.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priderix.android.activity.LoginActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.im.fragment.MainFragmentActivity;
import com.ralnozo.ecloud.im.fragment.OrganizationFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    /**
     * Runs once for the class, before any activity is built.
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

    /**
     * Polls for up to 20 s of wall-clock time. Each round runs 20 ms of main-looper work and
     * sleeps 20 ms so background threads progress. It fails with "timed out" once the deadline has
     * passed and the condition is still false.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The titles the tree shows. */
    private static List<String> titles(ListView tree) {
        // Each adapter item is cast to DeptElement; an item of any other type would throw
        // ClassCastException.
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = tree.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((DeptElement) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static int position(ListView tree, String title) {
        int position = titles(tree).indexOf(title);
        // Asserts instead of returning -1, so a missing title fails with the full list in the
        // message.
        assertTrue(title + " in " + titles(tree), position >= 0);
        return position;
    }

    // J47: the IM organization tab: with CommunicationService.JUST_IM the IM server's directory is
    // not downloaded (the host's address book stands for it), so back at the top of the tree it
    // offers only the frequent contacts, departments and groups and the fixed groups; the fixed
    // groups the server answered to Out0081 at login are listed
    @Test
    public void organizationTabOffersTheGroupEntries() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        LoginTest.waitForStart(login);
        ShadowChoreographer.setPaused(true);
        // The tab is opened only after ECloudApp reports a connection.
        waitFor(() -> ECloudApp.i().isConnect());

        MainFragmentActivity im = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        im.findViewById(R.id.main_tab_organization).performClick();
        // Lets the tab switch run before the fragment is looked up under "tab1".
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Fragment org = im.getSupportFragmentManager().findFragmentByTag("tab1");
        assertTrue(String.valueOf(org), org instanceof OrganizationFragment);
        ListView tree = (ListView) org.getView().findViewById(R.id.lv_deptview);
        ListView crumbs = (ListView) org.getView().findViewById(R.id.lv_navigation);
        // Tapping the first breadcrumb brings the tree back to its top level.
        crumbs.performItemClick(null, 0, 0);
        // (the device language is English here)
        assertEquals(Arrays.asList("", "Frequent contact", "Frequent contact Dept.", "Choose a group to start chat directly",
                "My groups", "Fixed groups"), titles(tree));

        tree.performItemClick(null, position(tree, "Fixed groups"), 0);
        assertEquals(Arrays.asList("全员群"), titles(tree));
        // Two breadcrumbs: the top level and the opened "Fixed groups" entry.
        assertEquals(2, crumbs.getAdapter().getCount());
    }
}
