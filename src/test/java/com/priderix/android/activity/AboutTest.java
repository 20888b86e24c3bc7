/*
 * Tests the About screen after a real login through LoginActivity. The log file written by
 * OALogUtil is watched to see whether the screen's upload removed it, and a volley
 * RequestFinishedListener on HuaxiaBaseRequest.queue shows when the upload request has ended. idle
 * sleeps 20 ms and then drains the main looper, so network threads and posted callbacks both get
 * to run in each poll.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.priderix.android.AppHost;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.priderix.android.R;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.utility.OALogUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void loggedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        // Clicks login with the credentials entered; the loop stops as soon as the login screen
        // starts any activity, or after 20 seconds without failing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(login).getNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle();
        }
    }

    // J26: About shows the installed version and uploads today's log as a zip (B1 flowLogUpdate),
    // which is removed once the server took it; checking for updates says the version is current
    @Test
    public void aboutShowsVersionUploadsLogAndChecksForUpdates() throws Exception {
        // Writes a log line so the log file exists; its name must start with the user name
        // followed by &.
        OALogUtil.w("AboutTest", "打开关于");
        File log = new File(OALogUtil.logPath);
        assertTrue(log.getName(), log.exists() && log.getName().startsWith("zhangsan&"));

        MyAboutActivity about = Robolectric.buildActivity(MyAboutActivity.class).setup().get();
        List<String> texts = AppHost.texts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("当前版本：1.0"));
        long end = System.currentTimeMillis() + 20000;
        // Polls up to 20 seconds for the upload to delete the log; afterwards neither the log nor
        // its .zip may remain.
        while (log.exists() && System.currentTimeMillis() < end) {
            idle();
        }
        assertFalse(log.exists());
        assertFalse(new File(log.getPath() + ".zip").exists());

        about.findViewById(R.id.check_Version).performClick();
        end = System.currentTimeMillis() + 20000;
        // The update check answers asynchronously, so the latest toast is polled for up to 20
        // seconds until it reports the version is current.
        while (!"已是最新版本".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    // J26 error path: when the server refuses the upload (its sessions are gone), the log stays
    // for a later upload
    @Test
    public void refusedUploadKeepsTheLog() throws Exception {
        OALogUtil.w("AboutTest", "打开关于");
        File log = new File(OALogUtil.logPath);
        // Restarting the OA server drops its sessions, so the upload is refused; the listener
        // records the URL of each finished request, letting the test wait for the upload to end
        // before checking the log.
        AppHost.restartOaServer();
        final List<String> finished = new ArrayList<String>();
        RequestQueue.RequestFinishedListener<Object> listener = new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.add(request.getUrl());
            }
        };
        HuaxiaBaseRequest.queue.addRequestFinishedListener(listener);
        try {
            Robolectric.buildActivity(MyAboutActivity.class).setup();
            long end = System.currentTimeMillis() + 20000;
            while (!finished.toString().contains("/flowLogUpdate") && System.currentTimeMillis() < end) {
                idle();
            }
            assertTrue(finished.toString(), finished.toString().contains("/flowLogUpdate"));
        } finally {
            // Removed in finally so the listener does not stay on the static queue if the wait
            // fails.
            HuaxiaBaseRequest.queue.removeRequestFinishedListener(listener);
        }
        // The refused upload must leave the log file in place.
        assertTrue(log.exists());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }
}
