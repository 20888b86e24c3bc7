/*
 * Checks that a cold start under Robolectric gives the app's TahoeMOAApplication, that
 * ECloudApp.i() returns that same object, and that at least one service connection is bound and a
 * Volley request queue exists. It then checks that the splash screen, with nothing pressed, starts
 * WelcomeActivity once the main looper runs. The test servers are started once for the class,
 * before any activity is built.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priderix.android.activity.SplashActivity;
import com.priderix.android.activity.WelcomeActivity;
import com.priderix.android.app.HuaXiaMOAVolley;
import com.priderix.android.app.TahoeMOAApplication;
import com.ralnozo.ecloud.ECloudApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once per class, before Robolectric builds any activity in it.
        AppHost.startStandIns();
    }

    // J01: the Application starts whole (IM service bound, Volley queues ready) and the splash
    // leads on by itself
    @Test
    public void applicationStartsAndSplashLeadsOn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TahoeMOAApplication);
        assertTrue(ECloudApp.i() == RuntimeEnvironment.getApplication());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertNotNull(HuaXiaMOAVolley.getRequestQueue());
        AppHost.bindServices();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper's clock forward five seconds so that any work the splash
        // posted with a delay up to that span runs before the checks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // This is null if the splash started nothing, which assertNotNull turns into a failure
        // before the class-name check.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
