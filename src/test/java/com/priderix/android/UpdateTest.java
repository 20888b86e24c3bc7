package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.priderix.android.activity.SplashActivity;
import com.priderix.android.utility.Constants;
import com.priderix.android.view.CheckVersionAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in answers version/check by the client_version the app sends: older than the seed's
 * latest_version (1.0) is a recommended update, older than its oldest_version (0.9) a disabled one.
 * The download test runs alone in its JVM: the app keeps its cache path (Constants) from the first
 * start of the process, and Robolectric gives each test another external storage. The dialog's
 * other ways are in UpdateDialogTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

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

    static void installedVersion(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** Runs the main looper until a dialog of the given class shows, or fails after 20 s. */
    static Dialog waitForDialog(Class<? extends Dialog> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static List<Button> buttons(Dialog dialog) {
        List<Button> buttons = new ArrayList<Button>();
        collect(dialog.getWindow().getDecorView(), buttons);
        return buttons;
    }

    private static void collect(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), buttons);
            }
        }
    }

    // J04: with a newer version on the server the splash recommends the update; "update now"
    // downloads the APK file and hands it to the installer
    @Test
    public void recommendedUpdateDownloadsAndInstalls() throws Exception {
        installedVersion("0.9");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = waitForDialog(CheckVersionAlertDialog.class);
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("发现新版本"));
        assertTrue(texts.toString(), texts.contains("发现新版本 1.0，建议更新。"));
        List<Button> buttons = buttons(dialog);
        assertEquals(2, buttons.size());
        assertEquals("立即更新", buttons.get(0).getText().toString());

        buttons.get(0).performClick();
        Intent install = LoginTest.waitForStart(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("移动办公_1.0.apk", install.getData().getLastPathSegment());
        File apk = new File(Constants.CACHE_STORE_PATH + "移动办公_1.0.apk");
        assertEquals("OA stand-in package 1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertTrue(splash.isFinishing());
    }
}
