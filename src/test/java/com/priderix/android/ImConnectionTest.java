/*
 * Checks under Robolectric that logging in on the OA login screen also connects the IM service.
 * After the login screen starts its next activity, the test runs the main looper until ECloudApp
 * reports a connection, then checks the logged-in IM user id. The servers are started once for the
 * class. Before each test, the first run is marked done in TAHOE_SP and the app's services are
 * bound, ahead of building any activity.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.priderix.android.activity.LoginActivity;
import com.ralnozo.ecloud.ECloudApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {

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

    // J41: the OA login logs in to IM: dispatcher, socket, Out0021, and the service reports connected
    @Test
    public void loginConnectsTheImService() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        LoginTest.waitForStart(login);
        // Polls for up to 20 s. Each round idles the main looper so callbacks posted by the
        // service can run, then sleeps briefly so socket threads can progress. If the deadline
        // passes unconnected, the assert below fails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !ECloudApp.i().isConnect()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(ECloudApp.i().isConnect());
        // 1002 is lisi's IM user id; ImProfileTest sends from the same id as lisi.
        assertEquals(1002, ECloudApp.i().getLoginInfo().getUserid());
    }

}
