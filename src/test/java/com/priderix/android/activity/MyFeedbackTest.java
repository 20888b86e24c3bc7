/*
 * Checks the feedback screen end to end: text and pictures reach the OA server, and blank text is
 * stopped on the screen. The first test walks the real chain of main screen, feedback screen,
 * photo dialog and gallery pick. It passes each started intent and each result on by hand through
 * Robolectric shadows, then waits for the success dialog and compares the server's recorded
 * reports before and after. Other tests in the package share the helpers. logIn and waitUntil
 * drive asynchronous work through the main looper, dialogSays reads the latest dialog, and reports
 * reaches the server's recorded list by reflection.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.priderix.android.AppHost;
import com.priderix.android.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandIns;
import standin.oa.OaServer;

@RunWith(RobolectricTestRunner.class)
public class MyFeedbackTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /**
     * Runs before each test; commit() writes the "wel" flag synchronously, so it is stored before
     * any screen reads it, and the services are bound afterwards.
     */
    @Before
    public void pastFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J27: opened from the Me tab, text and two photos picked from the gallery through
    // SelectPhotoDialog reach the OA server (B1 /message/feedback) and the screen thanks the user
    @Test
    public void feedbackWithPhotosReachesTheServer() throws Exception {
        MainActivity main = MySetTest.loggedInMain();
        // Counting first lets the checks below look only at the report this test adds, whatever
        // earlier tests left on the server.
        int before = reports().size();
        main.findViewById(R.id.bt_feedback).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFeedbackActivity.class.getName(), opened.getComponent().getClassName());
        MyFeedbackActivity feedback = Robolectric.buildActivity(MyFeedbackActivity.class, opened).setup().get();
        feedback.findViewById(R.id.add_icon).performClick();
        // The photo dialog is started for a result, so its answer has to be routed back to the
        // feedback screen with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        SelectPhotoDialog dialog = Robolectric.buildActivity(SelectPhotoDialog.class, pick.intent).setup().get();
        dialog.findViewById(R.id.select_photo_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Intent picked = new Intent();
        // A ClipData holding two file URIs is how this gallery answer carries a multiple pick; the
        // images count of 2 checked below depends on both items arriving.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("a.png")));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("b.png"))));
        picked.setClipData(clip);
        shadowOf(dialog).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        assertTrue(dialog.isFinishing());
        // The dialog's own result code and intent, as set before it finished, are passed on
        // unchanged.
        shadowOf(feedback).receiveResult(pick.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        ((EditText) feedback.findViewById(R.id.fb_et)).setText("通讯录搜索希望支持拼音首字母");
        feedback.findViewById(R.id.send).performClick();
        // Sending is asynchronous, and the wait ends only when the success dialog is showing.
        waitUntil(() -> dialogSays("提交成功，感谢您的反馈"));
        assertEquals(before + 1, reports().size());
        // The new report sits at index before, right after the reports counted earlier.
        JsonObject report = (JsonObject) reports().get(before);
        assertEquals("feedback", report.get("type").getAsString());
        assertEquals(1001, report.get("user").getAsInt());
        assertEquals("通讯录搜索希望支持拼音首字母", report.get("content").getAsString());
        assertEquals(2, report.getAsJsonArray("images").size());
    }

    // J27: blank feedback is refused on the screen and nothing is sent
    @Test
    public void blankFeedbackIsRefused() throws Exception {
        // Only a login is needed; the feedback screen is then built directly with no intent.
        logIn(false);
        int before = reports().size();
        MyFeedbackActivity feedback = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.fb_et)).setText("   ");
        feedback.findViewById(R.id.send).performClick();
        // One idle pass runs the click's main-thread work, so the refusal dialog can be checked
        // straight away.
        ShadowLooper.idleMainLooper();
        assertTrue(dialogSays("请输入反馈内容"));
        // Gives any request that might have been sent time to reach the server before the report
        // count is compared.
        Thread.sleep(200);
        assertEquals(before, reports().size());
    }

    /**
     * Logs in as zhangsan through the login screen; returns the intent that opens the main screen.
     * With leave, the login screen is then stopped, so that no screen of the app is in front.
     */
    public static Intent logIn(boolean leave) throws Exception {
        // The controller is kept so that, with leave, the login screen can be paused and stopped
        // once it has started the main screen.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        long end = System.currentTimeMillis() + 20000;
        // Each turn runs queued main-thread work, then checks whether the login screen has started
        // its next screen; the returned intent has not yet been built into an activity.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                if (leave) {
                    controller.pause().stop();
                }
                return next;
            }
            Thread.sleep(20);
        }
        // Reached only when no screen was started within 20 s.
        throw new AssertionError("login did not finish");
    }

    /**
     * Runs the main looper, its clock moving 20 ms a turn (so that paused frames still come and
     * lift the traversal barrier), until the condition holds, or fails after 20 s.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // On timeout the message carries the texts of the latest dialog, or null when no
            // dialog was shown.
            if (System.currentTimeMillis() > end) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                throw new AssertionError("condition not met in 20 s; last dialog: "
                        + (dialog == null ? null : AppHost.texts(dialog.getWindow().getDecorView())));
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only when a latest dialog exists, is showing, and the texts AppHost.texts collects
        // from its window contain the given text.
        return dialog != null && dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** A small picture in the app's files, as a gallery would hand it over. */
    private static File picture(String name) throws Exception {
        // Written to the app's files directory, so the file URI points to a real 40 by 30 pixel
        // PNG.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** What the OA stand-in recorded of the app's reports (feedback, logs), read from its state. */
    static List<?> reports() throws Exception {
        // Walks private fields: the static standIns field of AppHost, then its hosts map keyed by
        // host name, then the handler registered for the OA API host.
        Field standIns = AppHost.class.getDeclaredField("standIns");
        Field hosts = StandIns.class.getDeclaredField("hosts");
        standIns.setAccessible(true);
        hosts.setAccessible(true);
        Object handler = ((Map<?, ?>) hosts.get(standIns.get(null))).get("api.oa-corp.example");
        // The handler is an inner-class instance, and this$0 is the Java field through which it
        // reaches its enclosing object, here the OaServer whose data holds the reports.
        Field server = handler.getClass().getDeclaredField("this$0");
        Field data = OaServer.class.getDeclaredField("data");
        server.setAccessible(true);
        data.setAccessible(true);
        Object oaData = data.get(server.get(handler));
        // The reports field is looked up by name on the data object's class, so a renamed field
        // fails here with NoSuchFieldException.
        Field reports = oaData.getClass().getDeclaredField("reports");
        reports.setAccessible(true);
        return (List<?>) reports.get(oaData);
    }
}
