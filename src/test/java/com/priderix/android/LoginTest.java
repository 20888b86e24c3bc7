/*
 * Exercises the OA login screen under Robolectric. The splash screen must hand over to
 * LoginActivity; a correct password then leads to MainActivity, while a wrong one shows the
 * server's message in a dialog and starts nothing. The other tests share waitForStart to wait for
 * the next activity an activity launches. The servers start once for the class, and each test
 * marks the first run as done and binds the app's services before building activities.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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

    /** Runs the main looper until an activity starts from the given one, or fails after 20 s. */
    static Intent waitForStart(Activity from) throws InterruptedException {
        // getNextStartedActivity consumes the intent it returns, so each start is seen once. The
        // looper is idled before every check so posted login callbacks get the chance to start the
        // activity. After 20 s this throws an AssertionError instead of returning null.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started from " + from);
    }

    // J05: the user name and password reach the OA server and the main screen opens
    @Test
    public void loginWithPasswordOpensMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's intent is checked and then reused to build the login screen, as the
        // app would hand it over.
        Intent toLogin = waitForStart(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent next = waitForStart(login);
        // waitForStart either returns an intent or throws, so this check cannot fail once the wait
        // has returned.
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    // J05: a wrong password shows the server's message and stays on the login screen
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.bt_login).performClick();
        long end = System.currentTimeMillis() + 20000;
        // The loop ends early only when the latest dialog is both showing and carries the message.
        // 654321 is a wrong password for zhangsan on the server.
        while (System.currentTimeMillis() < end && !shownDialogSays("用户名或密码错误")) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(shownDialogSays("用户名或密码错误"));
        // After a refused login, no activity may have been started from the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /**
     * Only the most recent dialog is inspected. It must still be showing, and its texts are
     * gathered from its decor view by AppHost.texts.
     */
    private static boolean shownDialogSays(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
    }
}
