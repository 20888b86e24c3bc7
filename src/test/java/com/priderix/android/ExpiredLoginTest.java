package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.SplashActivity;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.utility.Constants;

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
public class ExpiredLoginTest {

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

    // J07: a saved token the OA server no longer knows (a restarted server): the splash's refused
    // profile falls back on the token's own expiry time, which has not passed, so the main screen
    // opens; its requests are refused with 100001 and the dialog's OK clears the saved login and
    // opens the login screen
    @Test
    public void unknownTokenLeadsBackToTheLoginScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginTest.waitForStart(splash)).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("sunqi");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(login).getComponent().getClassName());

        AppHost.restartOaServer();
        Constants.loginInfo = new LoginInfo(); // a new start: nothing in memory
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = LoginTest.waitForStart(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // (the main screen's requests all fail, so the workbench's meeting ticker, which would
        // animate without end under Robolectric, doesn't start)
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog dialog = waitForDialog("登录已失效，请重新登录");
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals(LoginActivity.class.getName(), LoginTest.waitForStart(main).getComponent().getClassName());
        assertNull(new LoginDao(main).getCurrentUser());
    }

    /** The shown dialog that says the given text, waited for up to 20 s. */
    private static Dialog waitForDialog(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text)) {
                    return dialog;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog says " + text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
