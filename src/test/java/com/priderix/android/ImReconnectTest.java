/*
 * Covers the IM connection's failure paths. In the first test, wangwu logs in, the IM server drops
 * user 1003, and the test waits for the connect broadcast count to rise above its value before the
 * drop. The second test opens another ECloudMessenger for zhaoliu with a handler that ignores
 * every event, logs in through it, and waits for the login.repeat broadcast. The third types a
 * wrong password on the IM login screen and waits for the toast. All waits idle the main looper in
 * 20 ms steps and fail after 20 s.
 */
package com.priderix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.priderix.android.activity.LoginActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.communication.event.CommunicationEvent;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0021;
import com.maxrocky.settinglibrary.SettingFest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ImReconnectTest {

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

    // J41: the server drops the connection; the service reconnects through the dispatcher, logs in
    // again (Out0021) and reports connected once more
    @Test
    public void droppedConnectionReconnects() throws Exception {
        logInAs("wangwu");
        // The count is taken before the drop, so the connect broadcast from the login itself
        // cannot satisfy the wait; only a later one can.
        final int before = broadcasts("com.wanda.ecloud.im.connect");
        // 1003 is the IM user id the server holds for wangwu, the user logged in above.
        ImServer.drop(1003);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts("com.wanda.ecloud.im.connect") > before;
            }
        });
        assertTrue(ECloudApp.i().isConnect());
    }

    // J41: the same user logging in elsewhere is kicked (frame 25): the service stops and tells
    // the app (com.ralnozo.ecloud.login.repeat)
    @Test
    public void secondLoginElsewhereKicksTheFirst() throws Exception {
        logInAs("zhaoliu");
        ECloudMessenger other = new ECloudMessenger();
        // A dynamic proxy answers every CommunicationEvent call with null, so the second client
        // takes no action on anything it receives.
        other.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CommunicationEvent.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                }));
        // Asks the dispatch endpoint for the IM server's address; the client then connects to the
        // serviceip and serviceport it returns.
        InputStream in = new URL("http://im.ecloud.example/dispatch?version=1").openStream();
        // With the "\\A" delimiter, Scanner returns the whole response as one token.
        JSONObject server = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertTrue(other.start(server.getString("serviceip"), server.getInt("serviceport")));
        // Logs in as zhaoliu with the shared IM password while the app's session for the same user
        // is still open.
        other.send(new Out0021("zhaoliu", SettingFest.IM_pwd, "1.0"));
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return broadcasts("com.ralnozo.ecloud.login.repeat") > 0;
                }
            });
        } finally {
            // Runs even when the wait times out, so the second client's connection never outlives
            // the test.
            other.destroy();
        }
    }

    // J41: a refused IM login (Out0021 answered with 3, wrong password) is reported on the IM
    // login screen
    @Test
    public void wrongPasswordIsReported() throws Exception {
        com.ralnozo.ecloud.LoginActivity login = Robolectric.buildActivity(com.ralnozo.ecloud.LoginActivity.class)
                .setup().get();
        ((EditText) login.findViewById(com.ralnozo.ecloud.R.id.login_username_edit)).setText("lisi");
        EditText password = login.findViewById(com.ralnozo.ecloud.R.id.login_password_edit);
        shadowOf(login).setCurrentFocus(password); // typed in last
        password.setText("wrong");
        login.findViewById(com.ralnozo.ecloud.R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The latest toast is polled because the refusal arrives asynchronously from the
                // IM server.
                return "无效密码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Logs in to OA and IM through the real login screen, until the IM service is connected. */
    private void logInAs(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        LoginTest.waitForStart(login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ECloudApp.i().isConnect();
            }
        });
    }

    /**
     * Counts the recorded broadcasts with this action rather than just checking for one, so
     * callers can compare the count against an earlier value.
     */
    private static int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once without idling. Each round idles up to 20 ms of looper tasks and then sleeps 20
        // ms.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
