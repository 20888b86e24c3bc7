/*
 * Robolectric test of the caller-ID overlay. After logging in, it sends the system phone-state
 * broadcast for a ringing number and finds the PhoneListenService start that the app made in
 * reply. It then runs that service by hand. The overlay is found among the shadow window manager's
 * views by its root view id, and its texts are read through AppHost.texts. Later call states are
 * set on the shadow TelephonyManager, which reaches the running service directly.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.service.PhoneListenService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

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

    // J13: a call ringing from a colleague's number (the system's PHONE_STATE broadcast) starts the
    // caller-ID service through AutoStartReceiver, and a card with the name and title from the
    // synced address book shows over other apps until the call is answered; an unknown number
    // shows nothing
    @Test
    public void incomingCallFromAContactShowsTheirName() throws Exception {
        // A logged-in user is in place before the call arrives.
        logIn("zhangsan");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(ringing("13800001003"));
        // The broadcast is queued on the main looper. Idling the looper runs the receiver, which
        // records the service start.
        ShadowLooper.idleMainLooper();
        ServiceController<PhoneListenService> service =
                Robolectric.buildService(PhoneListenService.class, startedCallerId()).create().startCommand(0, 1);
        View card = card();
        // The card's string form is the failure message, so a missing card shows as null in the
        // report.
        assertTrue(String.valueOf(card), card != null && AppHost.texts(card).contains("王五"));
        assertTrue(AppHost.texts(card).contains("技术总监"));

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Answering the call must remove the card at once, without idling the looper.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800001003");
        assertNull(card());
        // The call returns to idle before the next ring, so the ringing state arrives as a fresh
        // change.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");

        // the service runs now: the next call reaches its listener directly
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        assertNull(card());
        // destroy runs the service's onDestroy, so the service does not outlive the test.
        service.destroy();
    }

    private static void logIn(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(login).getComponent().getClassName());
    }

    /**
     * Builds the extras of a PHONE_STATE broadcast for a ringing call: the ringing state and the
     * incoming number.
     */
    private static Intent ringing(String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        return intent;
    }

    /** The start of PhoneListenService among the services the app has started. */
    private static Intent startedCallerId() {
        Application app = RuntimeEnvironment.getApplication();
        // Consumes the started-service queue up to the match. Starts of other services before it
        // are dropped.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
             started = shadowOf(app).getNextStartedService()) {
            // Compares class names because the intent names its component, not a class object.
            if (PhoneListenService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("PhoneListenService was not started");
    }

    /** The caller-ID card added to the window manager, or null. */
    private static View card() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Shadow.extract reaches Robolectric's shadow of the window manager, whose getViews lists
        // the views added to it.
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            // findViewById also checks the view itself, so a root that carries the id matches too.
            if (view.findViewById(R.id.rootview_phone_alert) != null) {
                return view;
            }
        }
        return null;
    }
}
