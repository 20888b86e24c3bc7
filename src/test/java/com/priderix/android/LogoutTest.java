package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.MyMessageActivity;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.LoginDao;
import com.ralnozo.ecloud.service.CommunicationService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private CommunicationService im;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        im = AppHost.bindServices();
    }

    // J08: quit on my profile page ends the OA session (B1 /user/logout), logs out of IM (the IM
    // service sends Out0023 and stops), clears the saved login and opens the login screen
    @Test
    public void quitLogsOutAndOpensTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent toMain = LoginTest.waitForStart(login);
        String token = new LoginDao(login).getToken();
        assertEquals(200, profileStatus(token));
        AppHost.deliverStarts(im);
        // frames only when the clock moves (it doesn't here): the workbench's meeting ticker
        // restarts its animation without end, which would keep the looper busy for ever
        ShadowChoreographer.setPaused(true);
        // the "me" tab (created with the main screen) has my profile's row
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        main.findViewById(R.id.bt_my).performClick();
        Intent toProfile = shadowOf(main).getNextStartedActivity();
        assertEquals(MyMessageActivity.class.getName(), toProfile.getComponent().getClassName());
        MyMessageActivity profile = Robolectric.buildActivity(MyMessageActivity.class, toProfile).setup().get();

        profile.findViewById(R.id.quit).performClick();
        assertEquals(LoginActivity.class.getName(), LoginTest.waitForStart(profile).getComponent().getClassName());
        assertNull(new LoginDao(profile).getCurrentUser());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !(shadowOf(im).isStoppedBySelf() && profileStatus(token) == 401)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(im).isStoppedBySelf());
        assertEquals(401, profileStatus(token));
    }

    /** The OA stand-in's answer to the profile request with the given token. */
    private static int profileStatus(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + "/my/profile").openConnection();
        c.setRequestProperty("access_token", token);
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
