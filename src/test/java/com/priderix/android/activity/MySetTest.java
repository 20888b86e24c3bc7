/*
 * Exercises the settings screen and provides helpers that the other activity tests reuse.
 * loggedInMain marks the welcome as seen, binds services, logs in, pauses the choreographer and
 * builds MainActivity; openSettings then opens MySetActivity from the main screen's settings
 * button. Tests move the notification drawer frame by frame with slide and answer confirmation
 * dialogs by finding the view whose text is "是". They then check the outcome in the local DAOs and
 * on the server through server(), which GETs BASE_URL plus a path using the stored access token.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.priderix.android.AppHost;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.j256.ormlite.dao.Dao;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.FileDao;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.dbDao.SettingDao;
import com.priderix.android.utility.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MySetTest {

    /**
     * Settings screen under test, built in openSettings from the intent the main screen started.
     */
    private MySetActivity settings;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void openSettings() throws Exception {
        MainActivity main = loggedInMain();
        main.findViewById(R.id.bt_set).performClick();
        settings = Robolectric.buildActivity(MySetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets work posted during setup run for 100 ms of looper time before a test touches the
        // screen.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Past the first run, logged in as zhangsan through the login screen: the main screen. */
    static MainActivity loggedInMain() throws Exception {
        // "wel" in TAHOE_SP marks the first-run welcome as done; commit writes it synchronously,
        // before the login below starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        Intent toMain = MyFeedbackTest.logIn(false);
        // the workbench's meeting ticker animates without end: frames only when the clock moves
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    // J24: in the notification drawer, switching "公文审批" off and closing the drawer sends the
    // disabled modules to the OA server (PUT B1 /my/settings) and keeps them on the phone
    @Test
    public void switchingModuleOffReachesServerAndIsKept() throws Exception {
        DrawerLayout drawer = (DrawerLayout) settings.findViewById(R.id.dl_setting);
        settings.findViewById(R.id.messageBtn).performClick();
        // The drawer opened by messageBtn reaches its open state only after slide has run its
        // frames, which the next assertion depends on.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        ListView list = (ListView) settings.findViewById(R.id.sliding_right_listView);
        // A ListView has no child rows in Robolectric until populateItems lays them out, so
        // rowSaying would find nothing without this call.
        shadowOf(list).populateItems();
        View row = rowSaying(list, "公文审批");
        row.findViewById(R.id.msg_setting_switch).performClick();
        // Back with the drawer open closes it, and the close is what sends the disabled modules;
        // the second slide lets the close finish.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        slide(drawer);
        // Polls until module 3 is stored as off, which means the save is done; only then is the
        // server expected to list [3]. Module 4 staying open shows that only the switched row
        // changed.
        MyFeedbackTest.waitUntil(() -> !new SettingDao(settings).getIsOpen(3));
        assertEquals("[3]", server(settings, "/my/settings").get("disabled_modules").toString());
        assertTrue(new SettingDao(settings).getIsOpen(4));
    }

    // J24: clearing data empties the cache; clearing files removes my downloaded files and their records
    @Test
    public void clearingDataAndFilesEmptiesThem() throws Exception {
        File cached = new File(settings.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        // Downloads live under CACHE_STORE_PATH plus the login name; the FileDao record for user
        // 1001 points at this file, so clearFile has both a file and a row to remove.
        File dir = new File(Constants.CACHE_STORE_PATH + "zhangsan");
        dir.mkdirs();
        File download = new File(dir, "报告.pdf");
        assertTrue(download.createNewFile());
        FileModel model = new FileModel();
        model.userID = 1001;
        model.file_name = "报告.pdf";
        model.file_path = download.getPath();
        new FileDao(settings).insert(model);

        settings.findViewById(R.id.clearAll).performClick();
        // Each clear button raises a confirmation dialog; confirm answers it and waits for the
        // success message, so the assertions see the deletion finished.
        confirm();
        assertFalse(cached.exists());
        settings.findViewById(R.id.clearFile).performClick();
        confirm();
        assertFalse(download.exists());
        assertEquals(0, new FileDao(settings).queryFileAll(1001).size());
    }

    // J24: re-syncing the address book downloads it again: a contact missing on the phone is back
    @Test
    public void resyncReloadsContacts() throws Exception {
        ContactDao contacts = new ContactDao(settings);
        Contact lisi = contacts.queryUserIdData(1002);
        assertNotNull(lisi);
        // Removes the row straight through the ORMLite DAO, bypassing ContactDao, so only the
        // resync can bring contact 1002 back.
        DatabaseHelper.getInstance(settings).<Dao<Contact, Integer>, Contact>findDao(Contact.class).delete(lisi);
        assertNull(contacts.queryUserIdData(1002));
        settings.findViewById(R.id.updateAddress).performClick();
        // The resync ends with a dialog saying "通讯录更新成功"; waiting for it ensures the download is
        // written before the table is queried again.
        MyFeedbackTest.waitUntil(() -> MyFeedbackTest.dialogSays("通讯录更新成功"));
        Contact back = new ContactDao(settings).queryUserIdData(1002);
        // The restored name is checked as last_name followed by first_name.
        assertEquals("李四", back.last_name + back.first_name);
    }

    /**
     * The drawer slides by its ViewDragHelper, moved on at each drawn frame; Robolectric draws
     * none, so the test runs the frames of half a second, as Android would.
     */
    private static void slide(DrawerLayout drawer) {
        // 30 frames of 16 ms each cover 480 ms; after each frame computeScroll advances the drag
        // helper, as a drawn frame would.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /** Answers "是" in the confirmation dialog and waits for "清除成功". */
    private static void confirm() throws Exception {
        // Searches the latest dialog's whole view tree, because the yes button is known only by
        // its text, not by an id.
        View yes = viewSaying(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        yes.performClick();
        MyFeedbackTest.waitUntil(() -> MyFeedbackTest.dialogSays("清除成功"));
    }

    /**
     * Matches the first laid-out row whose texts, as collected by AppHost.texts, include the given
     * text; rows not yet populated are not seen.
     */
    private static View rowSaying(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails with the text named instead of returning null, so a missing row is reported
        // clearly.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search returning the first TextView, buttons included since they extend it,
     * whose whole text equals the given one; null when nothing matches.
     */
    private static View viewSaying(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewSaying(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** zhangsan's data as the OA server has it now (GET B1 + path). */
    static com.google.gson.JsonObject server(Context context, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + path).openConnection();
        c.setRequestProperty("access_token", new LoginDao(context).getToken());
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
