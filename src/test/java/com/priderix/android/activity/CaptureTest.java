/*
 * Tests CaptureActivity's QR scanning under Robolectric by passing synthetic frames to the
 * camera's preview callback. startScanning builds the activity and calls surfaceCreated on each
 * surface callback. showFrame then reads the activity's camera field by reflection and encodes
 * text as a QR code in the brightness plane of one frame. After each frame the tests poll the
 * looper until the activity finishes with a result, starts the web screen or shows a dialog. Which
 * of these happens depends on whether scan_type was set and on what the decoded text is.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priderix.android.AppHost;
import com.priderix.android.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * This address is encoded into the frame and expected back unchanged, as scan_url in one test
     * and as gotoURL in the other.
     */
    private static final String PAGE = "http://api.oa-corp.example:8081/page/approval?id=7";

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        // commit() stores the flag synchronously, before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J21: a web page asks for a scan (scan_type, as HtmlViewActivity starts it); the camera's
    // preview frame holding a QR code is decoded and its text goes back as scan_url
    @Test
    public void scannedTextReturnsAsScanUrl() throws Exception {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        // With scan_type present, the decoded text must come back as the activity's result and no
        // activity may be started.
        ask.putExtra("scan_type", 1);
        CaptureActivity capture = startScanning(ask);
        showFrame(capture, PAGE);
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds; idle sleeps 20 ms and then runs the main looper.
        while (!capture.isFinishing() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(PAGE, shadowOf(capture).getResultIntent().getStringExtra("scan_url"));
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    // J21 branches, scanning from a tab (no scan_type): a frame without a code keeps scanning; a
    // web address opens the web screen; other text is shown in a dialog
    @Test
    public void fromTabBlankFrameKeepsScanningAddressOpensWebTextIsShown() throws Exception {
        CaptureActivity capture = startScanning(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        // The field named camera is read by reflection; the test depends on it being set by the
        // surfaceCreated calls in startScanning.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame of width×height×3/2 bytes carries no code; e.g. a 640×480 preview
        // gives 307200 brightness bytes plus 153600 colour bytes, 460800 in all.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Ten idle passes of at least 20 ms each give the decode time; the screen must still be
        // open and nothing may have been started.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getNextStartedActivity());

        showFrame(capture, PAGE);
        Intent web = null;
        long end = System.currentTimeMillis() + 20000;
        while (web == null && System.currentTimeMillis() < end) {
            idle();
            web = shadowOf(capture).getNextStartedActivity();
        }
        assertEquals(HtmlViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE, web.getStringExtra("gotoURL"));

        // The text case uses a new screen, built and given its surface the same way.
        CaptureActivity text = startScanning(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        showFrame(text, "会议室 A301");
        end = System.currentTimeMillis() + 20000;
        while (!dialogSays("会议室 A301") && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(dialogSays("会议室 A301"));
        assertNull(shadowOf(text).getNextStartedActivity());
    }

    /** Starts the screen and gives it its preview surface, as the window would. */
    private static CaptureActivity startScanning(Intent intent) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        // The holder's registered callbacks get surfaceCreated with the view's own holder, since
        // Robolectric creates no real surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return capture;
    }

    /** Hands the camera's preview callback one frame whose brightness shows the text's QR code. */
    private static void showFrame(CaptureActivity capture, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is square and sized to the shorter edge so it fits whole in the top-left
        // corner; e.g. a 640×480 preview gives a 480×480 code.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Only the first width×height bytes are written, row by row at y*width+x. Dark modules
        // become 0, and everything else, including the strip to the right of the code, becomes
        // 255. The colour bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < side && y < side && code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static void idle() throws InterruptedException {
        // Sleeps before running the main looper; callers supply their own deadlines or pass
        // counts.
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only for the latest dialog, only while it is showing, and only when its view tree
        // contains exactly this text.
        return dialog != null && dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
    }
}
