package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priderix.android.AppHost;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.view.GestureLockViewGroup;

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

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private String token;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        sp().edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    /** Logs in through the login screen; returns the intent it starts (the main screen). */
    private Intent login(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent next = waitForStart(login);
        token = new LoginDao(login).getToken();
        return next;
    }

    private static Intent waitForStart(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Intent next = null;
        while (System.currentTimeMillis() < end && (next = shadowOf(from).getNextStartedActivity()) == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("nothing started from " + from, next);
        return next;
    }

    /** Posts to the OA stand-in as the logged-in user, as another device of the user would. */
    private int post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("access_token", token);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE);
    }

    /** The gesture the OA stand-in holds for the logged-in user (from B1 /my/profile), or null. */
    private JsonObject serverGesture() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + "/my/profile").openConnection();
        c.setRequestProperty("access_token", token);
        try {
            JsonObject o = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
            return o.has("gesture") ? o.getAsJsonObject("gesture") : null;
        } finally {
            c.disconnect();
        }
    }

    /** Draws a gesture through the dots numbered 1..9 (left to right, top to bottom). */
    private static void draw(Activity lock, String dots) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // a frame lays the pad out
        GestureLockViewGroup pad = (GestureLockViewGroup) lock.findViewById(R.id.id_gestureLockViewGroup);
        float size = Math.min(pad.getWidth(), pad.getHeight());
        assertTrue("the pad is laid out", size > 0);
        float cell = size / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int d = dots.charAt(i) - '1';
            float x = (pad.getWidth() - size) / 2 + cell * (d % 3) + cell / 2;
            float y = (pad.getHeight() - size) / 2 + cell * (d / 3) + cell / 2;
            MotionEvent e = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            pad.dispatchTouchEvent(e);
            if (i == dots.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs a second of frames for a sliding drawer: Robolectric does not draw, and a drawer
     * settles only in computeScroll, which drawing calls.
     */
    private static void slide(View drawer) {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /** Opens the lock screen that a tap on the safety screen starts. */
    private static GestureLockActivity tap(SafetySetActivity safety, int id, int sort) {
        safety.findViewById(id).performClick();
        Intent started = shadowOf(safety).getNextStartedActivity();
        assertEquals(sort, started.getIntExtra("gesturelock_sort", 0));
        return Robolectric.buildActivity(GestureLockActivity.class, started).setup().get();
    }

    /** Waits until the lock screen closes and hands its result back to the safety screen. */
    private static int finish(SafetySetActivity safety, GestureLockActivity lock) throws Exception {

        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !lock.isFinishing()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(lock.isFinishing());
        int code = shadowOf(lock).getResultCode();
        shadowOf(safety).receiveResult(lock.getIntent(), code, null);
        ShadowLooper.idleMainLooper();
        return code;
    }

    // J29: the gesture is set (drawn twice) and saved on the server, verified to open the
    // per-module lock settings where a module's lock is switched on and saved, changed (old, then
    // new twice), and switched off
    @Test
    public void setVerifyLockModulesChangeAndSwitchOff() throws Exception {
        login("lisi");
        SafetySetActivity safety = Robolectric.buildActivity(SafetySetActivity.class).setup().get();
        View settings = safety.findViewById(R.id.gesture_set);
        assertEquals(View.GONE, settings.getVisibility());

        GestureLockActivity lock = tap(safety, R.id.is_lock, 101);
        draw(lock, "1235");
        assertEquals(lock.getString(R.string.gesture_tv_ON_TWO), ((TextView) lock.findViewById(R.id.gestureLock_tv)).getText().toString());
        draw(lock, "1235");
        assertEquals(101, finish(safety, lock));
        assertEquals("1235", sp().getString("gesturelock", "-1"));
        assertEquals("1235", serverGesture().get("secret_key").getAsString());
        assertEquals(View.VISIBLE, settings.getVisibility());

        lock = tap(safety, R.id.gesture_desktop, 104);
        draw(lock, "1235");
        assertEquals(Activity.RESULT_OK, finish(safety, lock));
        slide(safety.findViewById(R.id.dl_gesrure));
        ListView modules = (ListView) safety.findViewById(R.id.sliding_desktop_listView);
        shadowOf(modules).populateItems();
        View row = null;
        for (int i = 0; i < modules.getChildCount(); i++) {
            if (AppHost.texts(modules.getChildAt(i)).contains("企业邮箱")) {
                row = modules.getChildAt(i);
            }
        }
        row.findViewById(R.id.iv_gesture_desk_switch).performClick();
        safety.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(safety.isFinishing());
        slide(safety.findViewById(R.id.dl_gesrure));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !sp().contains("module_list_lock")) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("[5]", serverGesture().get("module_list").toString());
        assertTrue(sp().getString("module_list_lock", ""), sp().getString("module_list_lock", "").contains("[5]"));

        lock = tap(safety, R.id.gesture_update, 103);
        draw(lock, "1235");
        draw(lock, "14789");
        draw(lock, "14789");
        finish(safety, lock);
        assertEquals("14789", sp().getString("gesturelock", "-1"));
        assertEquals("14789", serverGesture().get("secret_key").getAsString());
        assertEquals(View.VISIBLE, settings.getVisibility());

        lock = tap(safety, R.id.is_lock, 102);
        draw(lock, "14789");
        assertEquals(102, finish(safety, lock));
        assertFalse(sp().contains("gesturelock"));
        assertNull(serverGesture());
        assertEquals(View.GONE, settings.getVisibility());
    }

    // five wrong gestures in a row log out, even across two openings of the lock (the count is
    // kept); a gesture of fewer than four dots counts as wrong; the last one ends the OA session
    // and the dialog's button opens the login screen
    @Test
    public void fiveWrongGesturesLogOut() throws Exception {
        login("lisi");
        sp().edit().putString("gesturelock", "1235").commit(); // as the login stores a set gesture
        Intent verify = new Intent(RuntimeEnvironment.getApplication(), GestureLockActivity.class)
                .putExtra("gesturelock_sort", 104);
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, verify).setup().get();
        draw(lock, "9876");
        draw(lock, "12");
        TextView hint = (TextView) lock.findViewById(R.id.gestureLock_tv);
        assertEquals("密码错误，还可以再绘制3次", hint.getText().toString());
        lock.finish();

        lock = Robolectric.buildActivity(GestureLockActivity.class, verify).setup().get();
        draw(lock, "9876");
        draw(lock, "9876");
        assertEquals("密码错误，还可以再绘制1次", ((TextView) lock.findViewById(R.id.gestureLock_tv)).getText().toString());
        draw(lock, "9876");
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(quit.getWindow().getDecorView()).contains("手势密码错误次数过多，请重新登录"));
        // the OA session is over (B1 /user/logout): the server refuses the token
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && post("/gesture/module", "{}") != 401) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(401, post("/gesture/module", "{}"));
        View button = null;
        for (View v : quit.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "重新登录".equals(((TextView) v).getText().toString())) {
                button = v;
            }
        }
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, sp().getInt("gesturelock_unMatch", 0));
    }

    // the locks set for modules on the server reach this device at login: on the workbench a
    // locked module asks for the gesture first and opens once it is drawn, and for ten minutes
    // after that it opens straight away; a module without a lock opens straight away
    @Test
    public void lockedModuleAsksForTheGesture() throws Exception {
        login("wangwu");
        assertEquals(200, post("/gesture/save", "{\"secret_key\":\"7415\"}"));
        assertEquals(200, post("/gesture/module", "{\"module_list\":[5]}"));
        try {
            Intent toMain = login("wangwu");
            ShadowChoreographer.setPaused(true); // the workbench ticker animates without end
            MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            main.findViewById(R.id.main_tab_work).performClick();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);

            assertEquals(HtmlViewActivity.class.getName(), openModule(main, "公文审批").getComponent().getClassName());
            Intent ask = openModule(main, "企业邮箱");
            assertEquals(GestureLockActivity.class.getName(), ask.getComponent().getClassName());
            assertEquals(104, ask.getIntExtra("gesturelock_sort", 0));
            GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, ask).setup().get();
            draw(lock, "7415");
            assertTrue(lock.isFinishing());
            shadowOf(main).receiveResult(ask, shadowOf(lock).getResultCode(), null);
            Intent mail = shadowOf(main).getNextStartedActivity();
            assertEquals(HtmlViewActivity.class.getName(), mail.getComponent().getClassName());
            assertEquals("企业邮箱", mail.getStringExtra("moduleName"));
            assertEquals(HtmlViewActivity.class.getName(), openModule(main, "企业邮箱").getComponent().getClassName());
        } finally {
            post("/gesture/save", "{\"secret_key\":\"\"}");
        }
    }

    /** Taps the workbench's module with the given name; returns what that starts. */
    private static Intent openModule(MainActivity main, String name) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        List<View> all = new ArrayList<View>();
        all.add(main.getWindow().getDecorView());
        for (int k = 0; k < all.size(); k++) {
            View v = all.get(k);
            if (v instanceof GridView && v.isShown()) {
                GridView grid = (GridView) v;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (AppHost.texts(grid.getChildAt(i)).contains(name)) {
                        int position = grid.getFirstVisiblePosition() + i;
                        grid.performItemClick(grid.getChildAt(i), position, position);
                        return shadowOf(main).getNextStartedActivity();
                    }
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    all.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no module " + name + " on the workbench");
    }
}
