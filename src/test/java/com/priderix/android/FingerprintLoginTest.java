/*
 * Tests fingerprint login through Robolectric's ShadowFingerprintManager. The first test logs in
 * by password and switches fingerprint login on in the security centre. It then starts again from
 * the splash and sends a failed scan and then a successful one. The second test checks that
 * SelectLoginDialog refuses modes that are not set up for the user. Before each test, pastFirstRun
 * sets up the shadow in the fingerprints field with hardware present and one enrolled finger.
 * dialogSays and waitUntil idle the main looper before they read the views.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.SecurityCenterActivity;
import com.priderix.android.activity.SelectLoginDialog;
import com.priderix.android.activity.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    /**
     * The shadow of the app's fingerprint service; authenticationFails and authenticationSucceeds
     * deliver results to the callback the login screen registered with that service.
     */
    private ShadowFingerprintManager fingerprints;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        // the device has a fingerprint sensor with one enrolled finger
        fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    // J06: with fingerprint login switched on in the security centre, the next start's login
    // screen offers it; a failed finger is refused, a recognised one logs in (mode 3, no password)
    @Test
    public void fingerprintLogsInFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhaoliu");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(false);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(login).getComponent().getClassName());
        SecurityCenterActivity security = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        // The effect of this one click is checked only through the next login screen, not on the
        // security centre itself.
        security.findViewById(R.id.sc_fingerprint).performClick();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toLogin = LoginTest.waitForStart(splash);
        login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_fingerprint).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_pwd).getVisibility());
        View scanning = login.findViewById(R.id.fingerprint_discern);
        // The scan results are sent only after the scanning view shows, which the test waits for
        // up to 20 s.
        waitUntil(scanning, View.VISIBLE);

        fingerprints.authenticationFails();
        TextView hint = (TextView) login.findViewById(R.id.fingerprint_discern_hint);
        // The hint is read straight after authenticationFails with no looper idle in between, so
        // the text must already be updated by then.
        assertEquals("验证失败，请再试一次", hint.getText().toString());
        fingerprints.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(login).getComponent().getClassName());
    }

    // J06: SelectLoginDialog offers the other modes but refuses those not set up for the user:
    // fingerprint not switched on in the security centre, no face enrolled
    @Test
    public void selectLoginRefusesModesNotSetUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhaoliu");
        login.findViewById(R.id.switchover_pwd).performClick();
        // The intent is read at once without polling, so the dialog activity has to be started
        // within the click itself.
        Intent toSelect = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectLoginDialog.class.getName(), toSelect.getComponent().getClassName());
        SelectLoginDialog select = Robolectric.buildActivity(SelectLoginDialog.class, toSelect).setup().get();
        TextView fingerprint = (TextView) select.findViewById(R.id.select_login_but1);
        TextView face = (TextView) select.findViewById(R.id.select_login_but2);
        assertEquals("指纹识别登录", fingerprint.getText().toString());
        assertEquals("面部识别登录", face.getText().toString());

        fingerprint.performClick();
        // dialogSays idles the looper once and looks only at the latest dialog, so the second
        // check sees the face-mode dialog and not the fingerprint one.
        assertTrue(dialogSays("尚未开启指纹登录，请先在安全中心开启"));
        face.performClick();
        assertTrue(dialogSays("尚未开启人脸识别登录"));
        // Neither refusal sets a result, so the code is still RESULT_CANCELED, the default result
        // code of an activity.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    private static boolean dialogSays(String text) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /**
     * The visibility is checked before each round, and the final assertEquals reports the last
     * value seen when 20 s pass.
     */
    private static void waitUntil(View view, int visibility) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && view.getVisibility() != visibility) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(visibility, view.getVisibility());
    }
}
