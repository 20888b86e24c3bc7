/*
 * Checks that opening the IM contact screen for a user id makes the app start the OA contact
 * details screen for that person, and that those details show the person's name and phone number.
 * Class-wide setup runs once through AppHost. Before each test the guide flag is set in the
 * "TAHOE_SP" preferences and services are bound, and only then does the test log in. nextStarted
 * is needed because the hand-off to the details screen does not happen within the create call, so
 * the test has to poll the looper.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.priderix.android.activity.ContactsDetailsActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.dbDao.ContactDao;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.activity.ContactViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactViewTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        // Setting "wel" to true skips the first-run guide, and commit writes synchronously, so the
        // flag is in place before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    /** Runs the main looper, frames included, until an activity is started, or fails after 20 s. */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        // Each round runs 20 ms of main-looper time and then sleeps 20 ms of real time, so work
        // done on other threads has time to post back; the budget allows at most about 500 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns from the shadow's record, so a
            // later call sees only starts made after this one.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    // J48: an IM contact opened from a chat hands its id to the host, which shows the OA contact details
    @Test
    public void imContactOpensTheOaDetails() throws Exception {
        MainActivity main = ChatInfoTest.loginToMain("zhangsan");
        // The id is put as an int; 1003 is the user whose name and phone number the last assertion
        // expects.
        Intent view = new Intent(main, ContactViewActivity.class).putExtra("userid", 1003);
        // it finishes in onCreate, so Android runs neither onStart nor onResume
        Robolectric.buildActivity(ContactViewActivity.class, view).create();
        Intent next = nextStarted(main);
        assertEquals(ContactsDetailsActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the whole lifecycle up to a visible window, and the 20 ms idle that follows
        // lets posted work fill in the texts before they are collected.
        ContactsDetailsActivity details = Robolectric.buildActivity(ContactsDetailsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        List<String> texts = AppHost.texts(details.getWindow().getDecorView());
        // The collected texts are used as the failure message, so a mismatch shows what the screen
        // actually displayed.
        assertTrue(texts.toString(), texts.contains("王五") && texts.contains("13800001003"));
    }
}
