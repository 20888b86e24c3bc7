/*
 * Tests the first-run guide. With the "wel" flag unset, the splash opens WelcomeActivity, whose
 * pager holds three pages and shows the start button only on the last one. That button sets the
 * flag and opens login, and a later splash then skips the guide. The second test puts an
 * advertisement list into the pager's adapter by reflection, which leads from a page to the ad
 * screen and from there to the web page screen. Unlike the other tests, setup here only binds
 * services and leaves the flag unset.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.priderix.android.activity.AdvertisementActivity;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.SplashActivity;
import com.priderix.android.activity.WelcomeActivity;
import com.priderix.android.model.Advertisement;
import com.priderix.android.view.JazzyViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void bind() {
        AppHost.bindServices();
    }

    // J02: with the first-run flag unset the splash shows the guide; its pages page through, the
    // last one offers the start button, which sets the flag and opens the login screen
    @Test
    public void guidePagesLeadToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The guide intent is read right after setup without polling, so the splash starts it
        // during its own lifecycle and finishes itself.
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), toGuide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, toGuide).setup().get();
        JazzyViewPager pager = (JazzyViewPager) guide.findViewById(R.id.wel_viewpager);
        View start = guide.findViewById(R.id.wel_bt_start);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());

        // Passing false jumps to page 2 without a smooth scroll; the looper idle that follows lets
        // the page change show the start button.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, start.getVisibility());
        // the first page is off screen now: destroyItem found it through the pager's registration
        assertEquals(2, pager.getChildCount());

        start.performClick();
        Intent toLogin = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The default of false makes an absent flag fail, so this proves the button wrote true.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .getBoolean("wel", false));
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup();

        // the next start skips the guide
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Unlike the guide branch, this start is polled with LoginTest.waitForStart instead of
        // being read at once.
        Intent next = LoginTest.waitForStart(again);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // J02: a guide page opens the advertisement screen only when the adapter holds an ad for it;
    // nothing in the app hands the adapter such a list, so the test gives it one
    @Test
    public void guidePageWithAdOpensAdvertisement() throws Exception {
        // The guide is built without the splash's intent; the first page is taken from the pager's
        // children after setup.
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        JazzyViewPager pager = (JazzyViewPager) guide.findViewById(R.id.wel_viewpager);
        View firstPage = pager.getChildAt(0);
        // With no ad list in the adapter, a page click starts nothing.
        firstPage.performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());

        Advertisement ad = new Advertisement();
        ad.memo = "移动办公";
        ad.picture = "http://api.oa-corp.example:8081/upload/ad/ad1.png";
        ad.jump_url = "http://api.oa-corp.example:8081/page/ad1";
        // getDeclaredField looks only at the adapter's runtime class, not at its superclasses, so
        // "ADlist" must be declared in that class itself.
        Field list = pager.getAdapter().getClass().getDeclaredField("ADlist");
        list.setAccessible(true);
        // Three copies of one ad give the three guide pages one entry each.
        list.set(pager.getAdapter(), new ArrayList<Advertisement>(Arrays.asList(ad, ad, ad)));
        // Setting the same adapter again makes the pager rebuild its page views from the new list;
        // the idle after it lets that run before child 0 is clicked.
        pager.setAdapter(pager.getAdapter());
        ShadowLooper.idleMainLooper();
        pager.getChildAt(0).performClick();
        Intent toAd = shadowOf(guide).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), toAd.getComponent().getClassName());

        AdvertisementActivity adScreen = Robolectric.buildActivity(AdvertisementActivity.class, toAd).setup().get();
        List<String> texts = AppHost.texts(adScreen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("移动办公"));
        adScreen.findViewById(R.id.advertisement_iv).performClick();
        Intent toWeb = shadowOf(adScreen).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), toWeb.getComponent().getClassName());
        // The ad's jump_url is passed on as the web screen's gotoURL extra.
        assertEquals(ad.jump_url, toWeb.getStringExtra("gotoURL"));
        // Opening the ad leaves the guide in place, unlike the start button, which finishes it.
        assertFalse(guide.isFinishing());
    }
}
