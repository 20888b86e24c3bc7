/*
 * Tests the home tab after a real login on a 3000 dp tall screen, so the whole home list is laid
 * out at once. loginToMain logs in through LoginActivity, waits for the main screen's intent and
 * empties each cached module's content, so the home tab must fetch it again. It then builds
 * MainActivity with the choreographer paused. homeTexts polls the looper until the shown
 * FragmentHome holds an awaited text. shownModules reads the home ListView's adapter into a map
 * keyed by native_mark. The tests compare the shown texts, the module contents and the intents
 * started by tile taps.
 */
package com.priderix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priderix.android.AppHost;
import com.priderix.android.R;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.utility.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomeTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        // Gives TelephonyManager a fixed device id, so code asking for one gets this value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        AppHost.bindServices();
    }

    // J15: after login the home tab shows the modules of home/list, each filled from its own
    // api_address (ads, quick tiles, news: every item laid out) and the to-do module from the
    // stored messages
    @Test
    public void homeShowsModulesFilledFromTheirAddresses() throws Exception {
        MainActivity main = loginToMain("zhangsan");
        // Waiting for the first news title means the news module was fetched from its own address,
        // since loginToMain emptied the cached copy.
        List<String> home = homeTexts(main, "公司2024年度表彰大会圆满举行");
        assertTrue(String.valueOf(home), home.containsAll(Arrays.asList("待办", "公司新闻", "公司2024年度表彰大会圆满举行",
                "技术部完成新一代办公平台上线")));
        assertTrue(String.valueOf(home), home.toString().contains("【请审批】李四的差旅报销单"));
        Map<String, HomeModuleEntity> modules = shownModules(main);
        // Five modules carry a native_mark; items without one stay out of the map, and the message
        // lists the keys found if the count differs.
        assertEquals(modules.keySet().toString(), 5, modules.size());
        assertEquals("http://api.oa-corp.example:8081/page/banner2", modules.get("ad").homeList.adModule.get(1).url);
        // The quick-tile module lists its tile ids as the strings "1" to "7", in order.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), modules.get("module").homeList.ids);
        assertEquals("关于调整夏季作息时间的通知", modules.get("news").homeList.noticeModule.get(1).title);
        assertEquals(2, modules.get("web").type);
    }

    // J15 rule: the to-do module is dropped from home when the user has no open to-dos
    @Test
    public void todoModuleHiddenWithoutTodos() throws Exception {
        // This user has no open to-dos, so the wait is on the news title alone, and "待办" must be
        // absent once it shows.
        MainActivity main = loginToMain("lisi");
        List<String> home = homeTexts(main, "公司2024年度表彰大会圆满举行");
        assertTrue(String.valueOf(home), home.contains("公司新闻"));
        assertFalse(String.valueOf(home), home.contains("待办"));
        assertFalse(shownModules(main).containsKey("todo"));
    }

    // J15: a tap on a quick tile opens its module: the to-do module (type 991) opens to-do / to-read,
    // a web module its page
    @Test
    public void quickTileOpensItsModule() throws Exception {
        MainActivity main = loginToMain("zhangsan");
        // Waiting for the tile label "公文审批" ensures the grid's adapter is filled before its rows
        // are populated.
        homeTexts(main, "公文审批");
        GridView tiles = (GridView) main.findViewById(R.id.quick_gv);
        // Robolectric lays out no grid children until populateItems runs, and performItemClick
        // needs a child view.
        shadowOf(tiles).populateItems();
        // Tile 0 is the to-do module (type 991) and tile 2 a web module; the third argument is the
        // item id, passed equal to the position.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        // getNextStartedActivity consumes the intent, so the second tap's intent is the next one
        // read below.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("the tile opened nothing", opened);
        assertEquals(ToDoToReadActivity.class.getName(), opened.getComponent().getClassName());
        tiles.performItemClick(tiles.getChildAt(2), 2, 2);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://api.oa-corp.example:8081/page/approval", opened.getStringExtra("gotoURL"));
    }

    /** Idles until the shown home tab holds the text, then returns the tab's texts. */
    static List<String> homeTexts(MainActivity main, String awaited) throws InterruptedException {
        List<String> home = null;
        // Gives up after 20 s and returns the last texts seen, or null if the home tab never
        // showed; callers assert with that value as the message.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (home == null || !home.contains(awaited))) {
            // Each pass runs 20 ms of main-looper time and then sleeps 20 ms of real time, so
            // background fetches can post their results.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Fragment shown = shownTab(main);
            // Texts count only while FragmentHome is the shown tab; any other tab leaves home
            // null, and the loop goes on.
            home = shown instanceof FragmentHome ? AppHost.texts(shown.getView()) : null;
        }
        return home;
    }

    private static Map<String, HomeModuleEntity> shownModules(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.lv_home)).getAdapter();
        Map<String, HomeModuleEntity> modules = new HashMap<String, HomeModuleEntity>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items without native_mark are skipped; two items with the same mark would keep only
            // the later one.
            if (item instanceof HomeModuleEntity && ((HomeModuleEntity) item).native_mark != null) {
                modules.put(((HomeModuleEntity) item).native_mark, (HomeModuleEntity) item);
            }
        }
        return modules;
    }

    static MainActivity loginToMain(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent toMain = waitForStart(login);
        // The login cached the home list with each module's content; emptied of that content,
        // whatever the home tab shows comes from its own fetch of home/list and the api_addresses.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE);
        // The cache key is "homeList" plus the logged-in user's id, which the login has set in
        // Constants.loginInfo.
        String key = "homeList" + Constants.loginInfo.userID;
        // A missing key parses as an empty array, so nothing is rewritten.
        JsonArray cached = JsonParser.parseString(sp.getString(key, "[]")).getAsJsonArray();
        for (JsonElement module : cached) {
            // Replaces each module's homeList with an empty object but keeps the module entries
            // themselves.
            module.getAsJsonObject().add("homeList", new JsonObject());
        }
        // commit writes synchronously, so the MainActivity built next reads the emptied cache.
        sp.edit().putString(key, cached.toString()).commit();
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    private static Intent waitForStart(android.app.Activity from) throws InterruptedException {
        // Polls for up to 20 s, idling the main looper and sleeping, because the login request
        // completes off the main thread.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // No activity started in time: fails, naming the screen that started nothing.
        throw new AssertionError("nothing started from " + from);
    }

    static Fragment shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The shown tab is the visible fragment placed in main_content; hidden tabs and
            // fragments in other containers are skipped, and null is returned when none matches.
            if (f.isVisible() && f.getId() == R.id.main_content) {
                return f;
            }
        }
        return null;
    }
}
