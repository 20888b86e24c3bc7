package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.SplashActivity;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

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

    // J07: a user who logged in with auto-login checked starts straight on the main screen, logged
    // in as that user
    @Test
    public void savedAutoLoginUserStartsOnTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginTest.waitForStart(splash)).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("wangwu");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(login).getComponent().getClassName());

        // a new start: the process begins without the login record in memory, and with contacts
        // older than the server's full package, which the start fetches again
        Constants.loginInfo = new LoginInfo();
        Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().remove("update_contact_time").commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = LoginTest.waitForStart(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String[] fetched = new File(Constants.PATH_ALLZIP_DIR).list();
        assertTrue(fetched != null && fetched.length == 1);
        // frames only when the clock moves (it doesn't here): the workbench's meeting ticker
        // restarts its animation without end, which would keep the looper busy for ever
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the "me" tab, created with the main screen, shows the saved user
        assertEquals("王五", ((TextView) main.findViewById(R.id.my_name)).getText().toString());
        assertEquals("wangwu", ((TextView) main.findViewById(R.id.my_loginName)).getText().toString());
    }
}
