/*
 * Drives the splash screen's version check through the update dialog's other outcomes: an older
 * version where the user picks the second button, a version old enough to be disabled, and the
 * current version, where no dialog shows. Before each test the first run is marked done and the
 * services are bound, then the splash is built. UpdateTest's helpers set the installed version
 * name, wait for the dialog and collect its buttons, and LoginTest's helper waits for the next
 * started activity.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.SplashActivity;
import com.priderix.android.view.CheckVersionAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The update dialog's other ways (see UpdateTest). */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        // The wel flag is written with commit, so it is stored before the splash reads it;
        // StartTest leaves it unset and reaches WelcomeActivity, while these tests expect
        // LoginActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J04: "later" on a recommended update lets the start go on to the login screen
    @Test
    public void laterGoesOnToLogin() throws Exception {
        // Version 0.9 is below the latest 1.0, so the dialog has two buttons; index 1, the second,
        // is the later choice.
        UpdateTest.installedVersion("0.9");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UpdateTest.buttons(UpdateTest.waitForDialog(CheckVersionAlertDialog.class)).get(1).performClick();
        Intent next = LoginTest.waitForStart(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // J04: a disabled version (its disable_time passed) gets only "update now": the start stops there
    @Test
    public void disabledVersionBlocksTheStart() throws Exception {
        // Version 0.8 is below the oldest accepted 0.9, so the dialog has a single button and
        // names 1.0 in its message.
        UpdateTest.installedVersion("0.8");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = UpdateTest.waitForDialog(CheckVersionAlertDialog.class);
        List<Button> buttons = UpdateTest.buttons(dialog);
        assertEquals(1, buttons.size());
        assertEquals("立即更新", buttons.get(0).getText().toString());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("当前版本已停用，请更新到 1.0。"));
        // A dialog that cannot be cancelled, no started activity and a splash that is not
        // finishing together show the start is halted at the dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    // J04: with the current version there is no dialog and the start goes on
    @Test
    public void currentVersionGoesOn() throws Exception {
        // installedVersion is not called here, so the package keeps its own version name, which
        // the server treats as current.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = LoginTest.waitForStart(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // This is null only if no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
