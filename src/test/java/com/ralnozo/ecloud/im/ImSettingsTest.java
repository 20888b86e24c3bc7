/*
 * Robolectric tests that drive the IM common settings as a user would, then check each effect
 * where it lands: on a chat screen, in the stored config, on disk, in the locale and shared
 * preferences. Before each test the user is logged in. openCommon and next never let a click
 * really start a screen. They read the intent the shadow recorded and build that activity from it,
 * so screens are chained by hand. pick and confirm always act on whichever dialog was shown last,
 * so they must run right after the click that opens it.
 */
package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.ralnozo.ecloud.ChatSettingActivity;
import com.ralnozo.ecloud.ClearSpaceActivity;
import com.ralnozo.ecloud.CommonActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.LanguageSettingActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.SettingActivityNew;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ConfigInfo;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.FileHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImSettingsTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void logIn() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
    }

    /** The IM "common" settings screen, opened from the IM settings page as the app does. */
    private static ActivityController<CommonActivity> openCommon() {
        // The settings page must be fully set up so its row has a click handler. The start it
        // makes is only recorded, which is why the intent is read back below.
        SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        settings.findViewById(R.id.rl_setting_common).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonActivity.class, intent).setup();
    }

    /** The screen the activity started last, built from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns from the recorded starts, so each
        // start can be read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row of the list in the dialog shown last. */
    private static void pick(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_listview);
        // The position also serves as the row id, so the app's item listener gets the same number
        // either way.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the button posted, such as refreshing the size labels,
        // before the caller asserts on it.
        ShadowLooper.idleMainLooper();
    }

    private static File write(String path, int size) throws Exception {
        File file = new File(path);
        // The per-user IM folders may not exist yet, so the parents are created first.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The file holds exactly size zero bytes, so its length is the figure the clear-space
        // screen reports.
        out.write(new byte[size]);
        out.close();
        return file;
    }

    // J57: 张三 chooses serif and the large font size in the IM common settings; a text from 李四
    // then shows in serif at 25 sp in the chat, and the choice is stored for his next login
    @Test
    public void fontAndSizeApplyToTheChat() throws Exception {
        ActivityController<CommonActivity> common = openCommon();
        common.get().findViewById(R.id.font_layout).performClick();
        // Row 1 of the font dialog is the one stored as font 1 and shown as serif.
        pick(1);
        common.get().findViewById(R.id.font_size_layout).performClick();
        // Row 3 of the size dialog is stored as size 3 and shows as 25 sp in the chat.
        pick(3);
        assertEquals("serif", ((TextView) common.get().findViewById(R.id.font_set)).getText().toString());
        assertEquals("大", ((TextView) common.get().findViewById(R.id.font_size_set)).getText().toString());
        // The screen is taken through to destroy before the config is read, so the check holds
        // after the screen is gone.
        common.pause().stop().destroy();
        ConfigInfo stored = new ConfigInfo();
        OrganizationDAO.getInstance().loadConfigInfo(1001, stored);
        assertEquals(1, stored.getFont());
        assertEquals(3, stored.getFontSize());

        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        final ChatActivity chat = ChatActivityTest.openChat("1002", 0);
        lisi.send(1001, null, 0, "字体", null, null, 0, 0);
        // The peer's message arrives asynchronously, so the test polls until its row is in the
        // chat.
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChatActivityTest.row(chat, "字体") != null;
            }
        });
        ChatContentModel model = ChatActivityTest.row(chat, "字体");
        TextView text = textView(ChatActivityTest.rowView(chat, model), "字体");
        // getTextSize returns pixels, so 25 sp is converted with the chat's own display metrics.
        // The 0.01 tolerance absorbs float rounding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, chat.getResources().getDisplayMetrics());
        assertEquals(px, text.getTextSize(), 0.01);
        assertEquals(Typeface.create(Typeface.SERIF, Typeface.NORMAL), text.getTypeface());
        assertNotEquals(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), text.getTypeface());
        lisi.close();
    }

    /**
     * Depth-first search of a row's nested views. It returns the first TextView whose text equals
     * content, or null when none matches.
     */
    private static TextView textView(View view, String content) {
        if (view instanceof TextView && content.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = textView(group.getChildAt(i), content);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // J57: clearing space shows the sizes of the chat images, files and videos the IM module keeps
    // for 张三 and deletes each kind on its own after the confirmation
    @Test
    public void clearSpaceEmptiesTheImCaches() throws Exception {
        // The user code fills the folder templates. The image and video paths also take the chat
        // id 1002, while the file path does not.
        String usercode = ECloudApp.i().getLoginInfo().getUsercode();
        // 2048, 3072 and 1536 bytes divided by 1024 give the 2.00KB, 3.00KB and 1.50KB checked
        // below.
        File image = write(String.format(FileHelper.ECLOUD_IMAGE, usercode, "1002") + "a.jpg", 2048);
        File doc = write(String.format(FileHelper.ECLOUD_FILE, usercode) + "b.pdf", 3072);
        File video = write(String.format(FileHelper.ECLOUD_VIDEO, usercode, "1002") + "c.mp4", 1536);

        CommonActivity common = openCommon().get();
        common.findViewById(R.id.clear_store_space_rl).performClick();
        ClearSpaceActivity clear = next(common, ClearSpaceActivity.class);
        assertEquals("2.00KB", ((TextView) clear.findViewById(R.id.kb_image_tv)).getText().toString());
        assertEquals("3.00KB", ((TextView) clear.findViewById(R.id.kb_file_tv)).getText().toString());
        assertEquals("1.50KB", ((TextView) clear.findViewById(R.id.kb_video_tv)).getText().toString());

        // On this screen font_size_layout is the image row. Afterwards only the image file is gone
        // and its label reads 0.00KB.
        clear.findViewById(R.id.font_size_layout).performClick();
        confirm();
        assertFalse(image.exists());
        assertTrue(doc.exists() && video.exists());
        assertEquals("0.00KB", ((TextView) clear.findViewById(R.id.kb_image_tv)).getText().toString());
        // The other two rows remove the document and the video. Only their combined result is
        // checked.
        clear.findViewById(R.id.font_layout).performClick();
        confirm();
        clear.findViewById(R.id.video_layout).performClick();
        confirm();
        assertFalse(doc.exists() || video.exists());
        assertEquals("0.00KB", ((TextView) clear.findViewById(R.id.kb_video_tv)).getText().toString());
    }

    // J57: choosing English switches the IM language at once and stores the choice that the app
    // reads at its next start
    @Test
    public void languageChoiceIsAppliedAndKept() {
        CommonActivity common = openCommon().get();
        common.findViewById(R.id.language_bg_layout).performClick();
        LanguageSettingActivity language = next(common, LanguageSettingActivity.class);
        ListView list = (ListView) language.findViewById(R.id.language_listview);
        // Row 1 of the language list is English, as the locale check below shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(language.isFinishing());
        // The choice applies at once: the app reports index 1 and its resources switch to English
        // without a restart.
        assertEquals(1, ECloudApp.i().GetCurrnetLang());
        assertEquals(Locale.ENGLISH, ECloudApp.i().getResources().getConfiguration().locale);
        // The index is kept in the preferences named by the packagename string. The default of -1
        // would reveal that nothing was stored.
        assertEquals(1, ECloudApp.i().getSharedPreferences(ECloudApp.i().getString(R.string.packagename),
                Context.MODE_PRIVATE).getInt("lang_select_index", -1));
    }

    // J57: a picture chosen from the album becomes the chat background; it is copied into 张三's
    // folder and the conversation list loads it again for the chat screens after a restart
    @Test
    public void chatBackgroundFromTheAlbumIsKept() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 40 by 30 PNG in the cache directory plays the picture picked from the album.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        CommonActivity common = openCommon().get();
        common.findViewById(R.id.chat_bg_layout).performClick();
        ChatSettingActivity setting = next(common, ChatSettingActivity.class);
        setting.findViewById(R.id.chat_bg_album_layout).performClick();
        // The album row starts an ACTION_PICK for a result. receiveResult returns the file's Uri
        // as the gallery would.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = new File(FileHelper.ecloud_root + ECloudApp.i().getLoginInfo().getUsercode() + "/chat_bg.jpg");
        // The copy in the user's folder must have the same length as the picked file.
        assertEquals(picked.length(), copy.length());

        // Clearing the static background with an empty string leaves the conversation list as the
        // only thing that can restore it.
        ChatSettingActivity.setChatBackground(""); // as in a new process
        startConversations();
        assertTrue(ChatSettingActivity.getChatBackground() instanceof BitmapDrawable);
        ChatActivity chat = ChatActivityTest.openChat("1002", 0);
        // assertSame shows the chat's list uses the very drawable held statically, not a fresh
        // copy.
        assertSame(ChatSettingActivity.getChatBackground(), chat.findViewById(R.id.listview).getBackground());
    }

    /** Shows the IM tab of the main screen, whose conversation list loads the chat settings. */
    private static void startConversations() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        com.priderix.android.activity.MainActivity main = Robolectric.buildActivity(
                com.priderix.android.activity.MainActivity.class).setup().get();
        // Tapping the IM tab shows the conversation list, whose loading reads the stored
        // background.
        main.findViewById(com.priderix.android.R.id.main_tab_im).performClick();
    }
}
