/*
 * Exercises IMManager's entry points the way a host app calls them after login. It checks the
 * unread count once two peer messages are stored, and the profile flags as the settings screen
 * shows them. It also checks the chat launch intents for a contact and for a group. Finally, it
 * checks that the OA settings' cache clearing deletes chat files and keeps the avatar file.
 */
package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import com.priderix.android.AppHost;
import com.priderix.android.activity.MySetActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.SettingActivityNew;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.utils.FileHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IMManagerTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /**
     * Writes 512 zero bytes to the path after creating its parent folders, so the cache-clearing
     * step has real files to delete or keep.
     */
    private static File write(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[512]);
        out.close();
        return file;
    }

    // J59: the host's calls into IMManager: the unread count of 李四's two messages, the sound and
    // vibration switches that the IM settings show, a chat opened with the contact's name, adding
    // members opens the group chat, and the OA settings' "clear IM cache" empties the chat files
    // but keeps the avatars
    @Test
    public void hostCallsReachTheirResults() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 0, "一", null, null, 0, 0);
        lisi.send(1001, null, 0, "二", null, null, 0, 0);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the store counts both messages, so the IMManager call below reads a
                // settled count.
                return ChatDAO.getInstance().getUnreaderMessageCount("1001") == 2;
            }
        });
        IMManager im = IMManager.getInstance();
        assertEquals(2, im.getUnReadCount(RuntimeEnvironment.getApplication(), 1001));
        lisi.close();

        // With these arrays, the settings screen is asserted to show sound off and vibration on.
        im.setProfile(new int[] {2, 3}, new int[] {0, 1});
        SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        assertFalse(((ToggleButton) settings.findViewById(R.id.tb_setting_sound)).isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.tb_setting_shake)).isChecked());

        // A bare Activity serves as the host whose started intents are inspected.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        im.launchChat(host, 1002);
        Intent chat = shadowOf(host).getNextStartedActivity();
        // The launch intent carries the contact's name as subject and the id as a string chatid.
        assertEquals("李四", chat.getStringExtra("subject"));
        assertEquals("1002", chat.getStringExtra("chatid"));

        Intent result = im.addMember(host, "g1700000000");
        // addMember both returns an intent flagged finish and starts the group chat, which is
        // checked next.
        assertTrue(result.getBooleanExtra("finish", false));
        Intent group = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g1700000000", group.getStringExtra("chatid"));
        // Building the group chat runs its setup against the started intent.
        Robolectric.buildActivity(ChatActivity.class, group).setup();

        String usercode = ECloudApp.i().getLoginInfo().getUsercode();
        // The paths come from FileHelper's format patterns, filled with the login's usercode and,
        // for images, the peer id.
        File image = write(String.format(FileHelper.ECLOUD_IMAGE, usercode, "1002") + "a.jpg");
        File doc = write(String.format(FileHelper.ECLOUD_FILE, usercode) + "b.pdf");
        File avatar = write(FileHelper.ecloud_album + "1002");
        MySetActivity oaSettings = Robolectric.buildActivity(MySetActivity.class).setup().get();
        // The clear button's id comes from the host's R class, not the app's.
        oaSettings.findViewById(com.priderix.android.R.id.clearIM).performClick();
        assertFalse(image.exists() || doc.exists());
        assertTrue(avatar.exists());
        assertEquals("泰信缓存已清除", ShadowToast.getTextOfLatestToast());
    }
}
