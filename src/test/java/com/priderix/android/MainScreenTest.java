package com.priderix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.fragment.FragmentThird;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        // a phone has an IMEI; the IM login frame (Out0021) carries it
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        AppHost.bindServices();
    }

    // J10: after logging in, the main screen shows its seven tabs, and the address-book tab shows
    // the user's own department as the login's contact sync stored it from the OA server
    @Test
    public void mainScreenShowsTabsAndAddressBook() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        Intent toMain = LoginTest.waitForStart(login);

        // The workbench's meeting ticker chains its animations without end; with frames that
        // advance the clock by themselves, idling the looper would never finish.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        List<String> tabs = AppHost.texts(main.getWindow().getDecorView());
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("首页", "泰信", "消息", "工作", "通讯录", "工作圈", "我的")));

        main.findViewById(R.id.main_tab_contact).performClick();
        Fragment shown = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (shown == null || !AppHost.texts(shown.getView()).contains("张三"))) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && f.getId() == R.id.main_content) {
                    shown = f;
                }
            }
        }
        assertTrue(String.valueOf(shown), shown instanceof FragmentThird);
        List<String> book = AppHost.texts(shown.getView());
        assertTrue(book.toString(), book.containsAll(Arrays.asList("普瑞德科技有限公司", "总经办", "张三")));
    }
}
