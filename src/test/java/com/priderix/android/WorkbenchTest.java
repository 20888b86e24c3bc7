/*
 * Checks the work tab and the desktop screen against the test servers. Each test logs in fresh
 * through MessageCentreTest, builds MainActivity from the returned Intent and opens the work tab.
 * tile finds a module tile by name among views whose id is rl_height_width, and AppHost.texts
 * reads its name and badge. markNum and sendMyselfAMessage talk to the server directly over
 * HttpURLConnection with the token stored by LoginDao, to read a badge after the app cleared it
 * and to raise one before the tab loads.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.priderix.android.activity.AttendanceActivity;
import com.priderix.android.activity.DeskTopActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.fragment.FragmentSecond;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {

    /**
     * Intent the fresh login leaves for the main screen, renewed before each test.
     */
    private Intent toMain;
    private Context app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void loggedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        toMain = MessageCentreTest.freshLogin();
    }

    // J18: the work tab shows the desktop modules with their badges; 201 opens attendance, 991 the
    // to-dos, others the web screen with the module's URL; the opened badge is cleared on the
    // server and the modules opened lead the desktop's recent group
    @Test
    public void workbenchOpensModulesAndKeepsRecentGroup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        final View tab = workTab(main);
        // Tiles appear once the modules load; the approval tile then shows its name and a badge of
        // 3.
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tile(tab, "公文审批") != null;
            }
        });
        assertEquals(Arrays.asList("公文审批", "3"), AppHost.texts(tile(tab, "公文审批")));

        // Each click is followed by reading the next started Intent: the approval tile opens
        // HtmlViewActivity with the module's address in gotoURL, while attendance and to-dos open
        // their own screens.
        tile(tab, "公文审批").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.oa-corp.example:8081/page/approval", web.getStringExtra("gotoURL"));
        tile(tab, "考勤打卡").performClick();
        assertEquals(AttendanceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tile(tab, "待办事项").performClick();
        assertEquals(ToDoToReadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the desktop page: recent group first, newest first; the badge stays cleared (server)
        final DeskTopActivity desk = Robolectric.buildActivity(DeskTopActivity.class).setup().get();
        final View list = desk.findViewById(R.id.desktop_lv_module);
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View t = tile(list, "公文审批");
                // A texts size of 1 means the approval tile now shows only its name, with no
                // badge.
                return t != null && AppHost.texts(t).size() == 1 && AppHost.texts(list).contains("最近使用");
            }
        });
        List<String> shown = AppHost.texts(list);
        // The modules were opened as approval, attendance, to-dos, so the recent group lists them
        // in reverse, with the to-do badge of 2 still shown, before the 办公 group starts.
        assertEquals(shown.toString(), Arrays.asList("最近使用", "待办事项", "2", "考勤打卡", "公文审批", "办公"), shown.subList(0, 6));
        // The server's count under key 3 must now read 0.
        assertEquals("0", markNum("3"));
    }

    // J18: badges that changed after login show when the work tab opens (/desktop/marknum)
    @Test
    public void workTabShowsBadgesCountedSinceLogin() throws Exception {
        // The message is sent before MainActivity is built, so it comes after the login; the
        // approval badge then reads 4, one more than the 3 the first test sees.
        sendMyselfAMessage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        final View tab = workTab(main);
        ChatInfoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View t = tile(tab, "公文审批");
                return t != null && AppHost.texts(t).contains("4");
            }
        });
    }

    /** Opens the work tab and returns its view. */
    private static View workTab(MainActivity main) throws Exception {
        // Lets 20 ms of main-looper time pass before and after the tab click so the fragment
        // switch runs; the FragmentSecond found must be visible.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.main_tab_work).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSecond) {
                assertTrue(f.isVisible());
                return f.getView();
            }
        }
        throw new AssertionError("no work tab");
    }

    /** The module tile with the given name, or null. */
    private static View tile(View root, String name) {
        // A view counts only when its id is rl_height_width and its texts include the name; the
        // search is depth first, takes the first match and yields null when none is found.
        if (root.getId() == R.id.rl_height_width && AppHost.texts(root).contains(name)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = tile(g.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String token() {
        return new LoginDao(app).getToken();
    }

    /** The server's badge for a module now. */
    private String markNum(String module) throws Exception {
        // GET with the token in an access_token header; Scanner with the \A delimiter reads the
        // whole body as one token, and the module's field of the JSON is returned as a string.
        HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.DESKTOP_MARKNUM).openConnection();
        c.setRequestProperty("access_token", token());
        String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        c.disconnect();
        return new org.json.JSONObject(body).getString(module);
    }

    /** A new approval-module message for zhangsan, after the login. */
    private void sendMyselfAMessage() throws Exception {
        // POSTs a JSON message with the same access_token header and requires HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + "/message/slmobile").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("access_token", token());
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write("{\"sendid\":\"1001\",\"reciveid\":\"zhangsan\",\"content\":\"备忘\"}".getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
