/*
 * Tests the client upgrade path against the IM dispatcher. Each test first publishes a release
 * with an HTTP request, so the dispatcher can report it when the user logs in. logIn waits for the
 * connection, then drains the starts the login made, so nextStarted later sees only starts caused
 * by the update check. checkForUpdate opens About from the settings page and taps its update row.
 * The tests then check About's labels, the upgrade screen and the download intent.
 */
package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.priderix.android.activity.LoginActivity;
import com.ralnozo.ecloud.AboutActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.SettingActivityNew;
import com.ralnozo.ecloud.UpgradeActivity;
import com.ralnozo.ecloud.service.CommunicationService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImUpgradeTest {

    /**
     * The download address handed to the dispatcher. It is expected back as the data of the view
     * intent.
     */
    private static final String APK = "http://oa.oa-corp.example/download/oa-1.01.00.apk";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /** Publishes the newest client on the IM dispatcher. */
    private static void release(String version, boolean forced) throws Exception {
        // The URL is encoded in UTF-8 because its own colon and slashes would break the query.
        // forced is sent as 1 or 0.
        InputStream in = new URL("http://im.ecloud.example/release?version=" + version + "&url="
                + URLEncoder.encode(APK, "UTF-8") + "&forced=" + (forced ? 1 : 0)).openStream();
        // The stream is opened only to send the request; the response is not read.
        in.close();
    }

    /** As ChatActivityTest.logInAs, keeping the IM service to deliver its starts. */
    private static CommunicationService logIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        // The service is returned so tests can deliver its starts or ask it to reconnect.
        CommunicationService service = AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.priderix.android.R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(com.priderix.android.R.id.et_password)).setText("123456");
        login.findViewById(com.priderix.android.R.id.bt_login).performClick();
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ECloudApp.i().isConnect();
            }
        });
        // Each call removes one recorded start, so the empty loop drains them all.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the login's own screens
        }
        return service;
    }

    /** About, opened from the IM settings page, after a tap on its update row. */
    private static AboutActivity checkForUpdate() {
        SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        settings.findViewById(R.id.rl_setting_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.update_layout).performClick();
        return about;
    }

    /** The next activity the app starts, waiting for it. */
    private static Intent nextStarted() throws Exception {
        // A one-element array lets the anonymous callback hand the intent back, since it can only
        // capture final locals.
        final Intent[] next = new Intent[1];
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes the next recorded start and stops as soon as one exists.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static UpgradeActivity upgradeScreen(Intent intent) {
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }

    // J58: with 1.01.00 on the dispatcher, About's update check shows the new version and opens
    // the upgrade screen, which can be dismissed, and whose upgrade button opens the download URL
    @Test
    public void newerVersionIsShownAndDownloaded() throws Exception {
        // Published before login so the dispatcher already knows it at connect time.
        release("1.01.00", false);
        CommunicationService service = logIn();
        AboutActivity about = checkForUpdate();
        UpgradeActivity upgrade = upgradeScreen(nextStarted());
        assertEquals("1.01.00", ((TextView) about.findViewById(R.id.tvUpgradeVersion)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tvUpgraderIcon).getVisibility());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.no_upgrade_btn).getVisibility());

        upgrade.findViewById(R.id.upgrade_btn).performClick();
        // Starts queued for the IM service are delivered before waiting for the download intent.
        AppHost.deliverStarts(service);
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(APK, download.getDataString());

        upgrade.findViewById(R.id.no_upgrade_btn).performClick();
        assertTrue(upgrade.isFinishing());
    }

    // J58: the same version on the dispatcher: About says it is the newest and opens nothing
    @Test
    public void sameVersionIsTheNewest() throws Exception {
        release("1.00.00", false);
        logIn();
        final AboutActivity about = checkForUpdate();
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return about.findViewById(R.id.checkingbar).getVisibility() == View.GONE;
            }
        });
        assertEquals(about.getString(R.string.new_version), ShadowToast.getTextOfLatestToast());
        // No start was recorded, so the same version leads to no upgrade screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // J58: a forced upgrade (dispatcher result 17): the upgrade screen cannot be dismissed and the
    // IM service no longer reconnects
    @Test
    public void forcedUpgradeBlocks() throws Exception {
        release("1.01.00", true);
        CommunicationService service = logIn();
        // A forced release is known from login alone, before any update check.
        assertTrue(ECloudApp.i().isNeedUpgrade());
        checkForUpdate();
        UpgradeActivity upgrade = upgradeScreen(nextStarted());
        assertEquals(View.GONE, upgrade.findViewById(R.id.no_upgrade_btn).getVisibility());
        // reconnectIfNecessary returning false shows the blocked service will not reconnect.
        assertFalse(service.reconnectIfNecessary());
    }
}
