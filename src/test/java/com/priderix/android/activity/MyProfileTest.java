/*
 * Drives the profile page through Robolectric after each test logs in via MySetTest.loggedInMain,
 * clicks the main screen's bt_my button and builds the MyMessageActivity that click started. Child
 * screens (photo picker, gallery, text editor) are built from the intents the profile page
 * recorded. Their results are handed back with receiveResult, innermost first, as Android would
 * deliver them. Each check reads the server's view of the user through MySetTest.server, the local
 * contact table, and then the profile page's own views.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactDao;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * The profile page under test, rebuilt before every test from the intent MainActivity started.
     */
    private MyMessageActivity profile;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void openMyProfile() throws Exception {
        MainActivity main = MySetTest.loggedInMain();
        main.findViewById(R.id.bt_my).performClick();
        // getNextStartedActivity consumes the recorded intent, so the page is built from exactly
        // what the click started.
        profile = Robolectric.buildActivity(MyMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // J23: a new avatar picked through SelectPhotoDialog is uploaded (B1 /avatar/upload) and kept
    // for the profile; a changed signature is saved (PUT B1 /my/profile) and shows on the profile
    @Test
    public void avatarAndSignatureReachTheServerAndShow() throws Exception {
        // Read before the upload so that assertNotEquals below proves the server's avatar actually
        // changed.
        String oldAvatar = MySetTest.server(profile, "/my/profile").get("avatar").getAsString();
        profile.findViewById(R.id.per_icon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        SelectPhotoDialog dialog = Robolectric.buildActivity(SelectPhotoDialog.class, pick.intent).setup().get();
        dialog.findViewById(R.id.select_photo_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(dialog).getNextStartedActivityForResult();
        // The gallery is answered with the PNG written by picture(); the dialog then sets its own
        // result, which the next line forwards to the profile page.
        shadowOf(dialog).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        shadowOf(profile).receiveResult(pick.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The upload runs off the main thread, and the profile page marks completion by setting
        // RESULT_OK on itself, so the test polls that before reading the server.
        MyFeedbackTest.waitUntil(() -> shadowOf(profile).getResultCode() == Activity.RESULT_OK);
        String avatar = MySetTest.server(profile, "/my/profile").get("avatar").getAsString();
        assertNotEquals(oldAvatar, avatar);
        // The new avatar must also be stored locally on contact 1001, the logged-in user.
        assertEquals(avatar, new ContactDao(profile).queryUserIdData(1001).avatar);

        MyPublishActivity editor = edit(R.id.rl_btn_sign);
        ((EditText) editor.findViewById(R.id.et_publish)).setText("今天也要加油");
        editor.findViewById(R.id.head_tv_right).performClick();
        MyFeedbackTest.waitUntil(editor::isFinishing);
        assertEquals("今天也要加油", MySetTest.server(profile, "/my/profile").get("sign").getAsString());
        // Must come after the editor has finished, because back() reads the editor's result code
        // and intent; only that result makes the profile page refresh tv_sign.
        back(editor);
        assertEquals("今天也要加油", ((TextView) profile.findViewById(R.id.tv_sign)).getText().toString());
    }

    // J23: gender comes from the editor's radio buttons, not its text field
    @Test
    public void genderIsTakenFromTheRadioButtons() throws Exception {
        MyPublishActivity editor = edit(R.id.rl_btn_sex);
        ((RadioButton) editor.findViewById(R.id.girl)).setChecked(true);
        editor.findViewById(R.id.head_tv_right).performClick();
        MyFeedbackTest.waitUntil(editor::isFinishing);
        // Checking the girl radio button must reach the server as gender 1 and show "女" on the
        // page, whatever the editor's text field holds.
        assertEquals(1, MySetTest.server(profile, "/my/profile").get("gender").getAsInt());
        back(editor);
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
    }

    private MyPublishActivity edit(int row) {
        profile.findViewById(row).performClick();
        // peek leaves the intent queued, so back() can later take the same intent with
        // getNextStartedActivityForResult and pair the editor's result with it.
        Intent toEditor = shadowOf(profile).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MyPublishActivity.class, toEditor).setup().get();
    }

    /** The editor's result handed back to the profile page, as Android would. */
    private void back(MyPublishActivity editor) {
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** A picture in the app's files, as the gallery hands it over. */
    private static Uri picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        FileOutputStream out = new FileOutputStream(file);
        // An 80 by 60 ARGB bitmap compressed as PNG at quality 100 gives the upload a real,
        // decodable image.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }
}
