/*
 * Robolectric test of the splash screen's ad. It marks the welcome step as done, counts finished
 * requests tagged AD_Logic on the app's Volley queue, and runs two splash starts in turn. The
 * first start stores the ad list in preferences and downloads the image. The second start shows
 * the ad, raises the show counter and opens the ad's page on a tap, and returning from that page
 * resumes the way to login. waitFor keeps the main looper running so that network answers posted
 * to it are handled.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.SplashActivity;
import com.priderix.android.app.HuaXiaMOAVolley;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest {

    /**
     * Ad image location. Its MD5 hash from Utils.encryptByMD5 names the cached image file under
     * Constants.AD_PHOT.
     */
    private static final String AD_IMAGE = "http://api.oa-corp.example:8081/upload/ad/ad1.png";

    private SharedPreferences sp;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the splash screen is built.
        sp.edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J03: the first start fetches the ad list into "admag" and its image; the next start shows
    // the ad on the splash and counts the show once; a tap opens the ad's page, and back from it
    // the start goes on
    @Test
    public void cachedAdShowsCountsAndOpensItsPage() throws Exception {
        final AtomicInteger adLists = new AtomicInteger();
        // Counts ad-list requests over both starts. Volley calls this listener when a request
        // finishes, whether it succeeded or failed.
        HuaXiaMOAVolley.getRequestQueue().addRequestFinishedListener(request -> {
            if ("AD_Logic".equals(request.getTag())) {
                adLists.incrementAndGet();
            }
        });
        File image = new File(Constants.AD_PHOT + Utils.encryptByMD5(AD_IMAGE));

        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), LoginTest.waitForStart(first).getComponent().getClassName());
        // Both conditions are needed: the count shows that the list request ended, and the file
        // shows that the image download finished.
        waitFor(() -> adLists.get() == 1 && image.isFile());
        assertNotNull(sp.getString("admag", null));
        // whether the first start shows the fresh ad depends on which answer comes first
        int shown = sp.getInt("adshow1", 0);

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View ad = second.findViewById(R.id.iv_ad);
        // the fresh answer of this start does not show (and count) the ad on screen again
        waitFor(() -> adLists.get() == 2);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.bt_skip).getVisibility());
        // Example: if the first start already showed the ad, shown is 1 and the second start must
        // leave 2. Either way, the count rises by exactly one.
        assertEquals(shown + 1, sp.getInt("adshow1", 0));

        ad.performClick();
        Intent toPage = shadowOf(second).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals("http://api.oa-corp.example:8081/page/ad1", toPage.getStringExtra("gotoURL"));
        // A cancelled result stands for leaving the ad page with back. The splash then continues
        // to login as it would after the ad.
        shadowOf(second).receiveResult(toPage, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), LoginTest.waitForStart(second).getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds, running queued main-looper tasks between 20 ms sleeps. The
        // final assert turns a timeout into a test failure.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
