/*
 * Drives the attendance screen end to end under Robolectric. Each test logs in through the login
 * screen, builds AttendanceActivity and polls the main looper until the screen reaches the state
 * it expects. Per-test setup stores a preference flag, binds services, grants camera and coarse
 * location permissions, and sets three system properties giving the device's latitude, longitude
 * and address; teardown clears them. The tests cover a normal clock-in whose address then appears
 * in the day's record list, a refusal when mock locations are allowed, and the face-check path for
 * the user the server asks to check.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.priderix.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the class, before the per-test setup below binds services.
        AppHost.startStandIns();
    }

    @Before
    public void loggedInHere() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before any activity built later in
        // the test reads these preferences.
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        // Granting both permissions before any activity is built lets the screens' permission
        // checks pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device is here (read by the location SDK's stand-in)
        System.setProperty("stub.location.latitude", "39.915");
        System.setProperty("stub.location.longitude", "116.404");
        // This address text is exactly what clockInWithTheLocationShowsTheRecord later expects to
        // find in the record list.
        System.setProperty("stub.location.addr", "北京市东城区东长安街1号");
    }

    @After
    public void nowhere() {
        // Clearing all three after each test keeps the location from carrying over into tests that
        // run later in the same JVM.
        System.clearProperty("stub.location.latitude");
        System.clearProperty("stub.location.longitude");
        System.clearProperty("stub.location.addr");
    }

    /**
     * Types the user name and a fixed password, taps login, then polls for up to 20 seconds until
     * the login screen starts another activity; it asserts nothing, so a failed login only shows
     * up in the later waits.
     */
    private static void login(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // Each pass runs the tasks posted to the main looper and then sleeps 20 ms, so 20 seconds
        // allows at most about 1000 passes.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && shadowOf(login).getNextStartedActivity() == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Polls the condition the same way, then asserts it once more, so a timeout fails the test
     * instead of returning silently.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !done.call()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is evaluated again here, so one that turns true just after the deadline
        // still passes.
        assertTrue(done.call());
    }

    private static List<String> records(AttendanceActivity attendance) {
        ListView list = (ListView) attendance.findViewById(R.id.lv_day);
        // populateItems makes the list create its rows from the adapter, so getChildCount has
        // children to read.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The texts of every row go into one flat list, so an empty result means the list has
            // no rows.
            texts.addAll(AppHost.texts(list.getChildAt(i)));
        }
        return texts;
    }

    // J31: attendance shows today's records (none yet), gets the device's location, clocks in
    // with it (the gateway's IP page, then B clockIn/submit), and the new record shows at once
    // and, from the server, when the screen is opened again
    @Test
    public void clockInWithTheLocationShowsTheRecord() throws Exception {
        login("wangwu");
        AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        Button sign = (Button) attendance.findViewById(R.id.attendance_sign);
        // Both the enabled state and the button text are awaited, so the tap comes only once the
        // screen is ready to clock in.
        waitFor(() -> sign.isEnabled() && "点我签到".equals(sign.getText().toString()));
        waitFor(() -> attendance.findViewById(R.id.attendance_null).isShown());
        assertTrue(records(attendance).isEmpty());

        sign.performClick();
        // Success is detected through the first text of the latest toast.
        waitFor(() -> "您已打卡成功！".equals(toastText()));
        // Read from the current screen right after the toast, before any new activity is built.
        List<String> shown = records(attendance);
        assertTrue(shown.toString(), shown.contains("北京市东城区东长安街1号"));
        assertTrue(shown.toString(), shown.contains("打卡"));

        AttendanceActivity again = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        waitFor(() -> records(again).contains("北京市东城区东长安街1号"));
        assertFalse(again.findViewById(R.id.attendance_null).isShown());
    }

    // a mock location allowed in the device's settings refuses the clock-in before anything is sent
    @Test
    public void mockLocationIsRefused() throws Exception {
        login("wangwu");
        // ALLOW_MOCK_LOCATION is set to 1 before the screen is built, so the tap meets the
        // refusing dialog.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        Button sign = (Button) attendance.findViewById(R.id.attendance_sign);
        waitFor(() -> sign.isEnabled());
        sign.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("请到设置中关闭模拟定位"));
        // No event marks that nothing was sent, so the test runs 25 looper passes of at least 20
        // ms each (about half a second) and then checks that no success toast appeared.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotEquals("您已打卡成功！", toastText());
    }

    // when the server asks this user for a face check (zhaoliu), a user with no face enrolled is
    // sent to the security centre instead of clocking in; with a face enrolled the clock-in opens
    // face recognition with upload (the face engine is the stubs/ stand-in that finds no face, so
    // the test stops at that screen)
    @Test
    public void faceCheckWhenTheServerAsks() throws Exception {
        login("zhaoliu");
        AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        Button sign = (Button) attendance.findViewById(R.id.attendance_sign);
        // isOpenFace is read as a field; waiting until it is non-null ensures the server's answer
        // has arrived before the tap.
        waitFor(() -> sign.isEnabled() && attendance.isOpenFace != null);
        sign.performClick();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("请进入安全中心录入面部\n信息进行打卡"));
        // The dialog's button is found by its text among the touchable views.
        for (View v : ask.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "设置".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        assertEquals(SecurityCenterActivity.class.getName(),
                shadowOf(attendance).getNextStartedActivity().getComponent().getClassName());

        // as the enrolment screen records a face
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putInt("is_face", 1).commit();
        // (a second tap on the same view within 500 ms is dropped: clock in on a fresh screen)
        AttendanceActivity again = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        Button signAgain = (Button) again.findViewById(R.id.attendance_sign);
        waitFor(() -> signAgain.isEnabled() && again.isOpenFace != null);
        signAgain.performClick();
        ShadowLooper.idleMainLooper();
        // With is_face set to 1 the tap goes straight to DetecterFaceActivity with isPushFace
        // true, and no success toast follows.
        Intent face = shadowOf(again).getNextStartedActivity();
        assertEquals(DetecterFaceActivity.class.getName(), face.getComponent().getClassName());
        assertTrue(face.getBooleanExtra("isPushFace", false));
        assertNotEquals("您已打卡成功！", toastText());
    }

    /**
     * Returns null when no toast was shown, when its view is null, or when that view holds no
     * text; otherwise it returns the first text in the view.
     */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        List<String> texts = AppHost.texts(toast.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }
}
