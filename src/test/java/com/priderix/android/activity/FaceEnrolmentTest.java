package com.priderix.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.priderix.android.AppHost;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.R;
import com.priderix.android.db.FaceDB;
import com.priderix.android.model.FormFileEntity;
import com.priderix.android.utility.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceEnrolmentTest {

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

    private static void login(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && shadowOf(login).getNextStartedActivity() == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !done.call()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    // J30: the security centre shows no face enrolled; its face row (camera allowed) opens the
    // enrolment screen, which opens the camera and looks for a face in each preview frame. The
    // face engine here is the stubs/ stand-in, which finds no face: the screen says so and its
    // OK button has nothing to enrol, so no face is stored or uploaded. That is where the code
    // stops under test.
    @Test
    public void faceRowOpensEnrolmentWhichFindsNoFace() throws Exception {
        login("zhangsan");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SecurityCenterActivity security = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        TextView state = (TextView) security.findViewById(R.id.sc_tv_face_state);
        assertEquals("未录入", state.getText().toString());

        security.findViewById(R.id.sc_face).performClick();
        ShadowLooper.idleMainLooper();
        Intent enrol = shadowOf(security).getNextStartedActivity();
        assertEquals(DetecterFaceActivity.class.getName(), enrol.getComponent().getClassName());
        assertFalse(enrol.getBooleanExtra("isFaceGuide", true));
        DetecterFaceActivity face = Robolectric.buildActivity(DetecterFaceActivity.class, enrol).setup().get();
        assertEquals(View.VISIBLE, face.findViewById(R.id.fd_register).getVisibility());

        // the system creates the preview surface; the camera then delivers a frame
        SurfaceView preview = (SurfaceView) face.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        ((Camera.PreviewCallback) preview).onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        assertEquals("未识别到人脸，请调整面部", ((TextView) face.findViewById(R.id.df_tv_toast)).getText().toString());

        face.findViewById(R.id.but_df_ok).performClick();
        assertEquals(View.GONE, face.findViewById(R.id.fr_ok).getVisibility());
        assertFalse(new File(Constants.FACE_PATH, "zhangsan.data").exists());
        assertEquals("未录入", state.getText().toString());
    }

    // J30 (past the face engine): a face stored in the local face library is uploaded as the
    // enrolment does (B1 /faceUpload); at the next login the profile says a face exists and the
    // login downloads it again into the face library
    @Test
    public void enrolledFaceIsUploadedAndDownloadedAtLogin() throws Exception {
        login("lisi");
        final File data = new File(Constants.FACE_PATH, "lisi.data");
        data.delete(); // the face library's folder outlives a test
        AFR_FSDKFace feature = new AFR_FSDKFace();
        feature.setFeatureData(new byte[] {7, 1, 2, 3});
        assertTrue(new FaceDB(Constants.FACE_PATH).addFace("lisi", feature));
        final boolean[] uploaded = new boolean[1];
        FormFileEntity form = new FormFileEntity();
        form.mName = "dataFile";
        form.fileName = "lisi.data";
        form.filePath = Constants.FACE_PATH + "/" + form.fileName;
        List<FormFileEntity> forms = new ArrayList<FormFileEntity>();
        forms.add(form);
        new MyProfileUpdateLogic() {
            @Override
            public void putFileBySuccess(String response) {
                uploaded[0] = true;
            }
        }.poshFace(forms);
        waitFor(() -> uploaded[0]);

        assertTrue(data.delete());
        login("lisi");
        waitFor(() -> data.exists() && data.length() == 8);
        FaceDB db = new FaceDB(Constants.FACE_PATH);
        db.loadFaces();
        assertEquals("lisi", db.mRegister.get(0).mName);
        assertArrayEquals(new byte[] {7, 1, 2, 3}, db.mRegister.get(0).mFaceList.get(0).getFeatureData());
        data.delete(); // the folder outlives this test: a face here would switch later logins to face mode
    }
}
