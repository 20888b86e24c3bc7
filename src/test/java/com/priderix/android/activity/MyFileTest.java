/*
 * Checks the My files screen in its modes: opened from the Me tab for viewing, editing, deleting
 * and forwarding; opened by the IM chat's file-select action; and opened for a single pick. Each
 * test logs in and empties the user's file table, then inserts rows with downloaded, which may
 * also write a 1 KB file to disk. List order and contents therefore follow from the download times
 * and disk presence each test gives. Rows are tapped with tapRow and read back with rows. Results,
 * started intents and finishing state come from Robolectric shadows, and forward results are fed
 * back with receiveResult.
 */
package com.priderix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.priderix.android.AppHost;
import com.priderix.android.DBmodel.FileModel;
import com.priderix.android.R;
import com.priderix.android.dbDao.FileDao;
import com.priderix.android.utility.Constants;
import com.ralnozo.ecloud.im.activity.ForwardActivity;
import com.ralnozo.ecloud.link.LinkConstant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class MyFileTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /**
     * Logs in before every test, since file records are keyed by the logged-in user's ID from
     * Constants.loginInfo.
     */
    @Before
    public void loggedIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        long end = System.currentTimeMillis() + 20000;
        // Stops as soon as the login screen starts its next screen, or after 20 s; unlike the
        // other tests' helpers, it does not fail on timeout.
        while (System.currentTimeMillis() < end && shadowOf(login).getNextStartedActivity() == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // the app's database outlives a test: start each with no file records
        new FileDao(app).deleteUserID(Constants.loginInfo.userID);
    }

    /** A file downloaded from a web page, recorded in table FileModel as HtmlViewActivity does. */
    private static FileModel downloaded(String name, long time, boolean onDisk) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // With onDisk false only the record is written, which gives a row whose file is missing
        // from disk.
        if (onDisk) {
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[1024]);
            out.close();
        }
        FileModel model = new FileModel();
        model.userID = Constants.loginInfo.userID;
        model.source = "公告";
        // Fixed at 1024 to match the bytes written; the forward intent later reports this value as
        // filesize.
        model.file_size = 1024;
        // downloadTime sets the list order, with larger times first.
        model.downloadTime = time;
        model.file_name = name;
        model.file_path = file.getPath();
        new FileDao(RuntimeEnvironment.getApplication()).insert(model);
        return model;
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        // Reads names from the adapter rather than from views, so every row counts, and a list
        // with no adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((FileModel) list.getAdapter().getItem(i)).file_name);
        }
        return names;
    }

    private static void tapRow(ListView list, int position) {
        // populateItems creates the child views, so getChildAt returns a row view to pass with the
        // click.
        shadowOf(list).populateItems();
        // The position also serves as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    // J28: My files lists the user's downloaded files newest first (records whose file is gone
    // are dropped), opens one in a viewer, and hands a chosen file back to the IM chat that asked
    // through the file-select action, in the chat's "path&&name" form
    @Test
    public void myFilesListsOpensAndHandsAFileToTheChat() throws Exception {
        // Times 2000, 3000 and 4000 make gone.doc the newest, but its file is not on disk, so the
        // expected list is notes.txt then report.pdf.
        FileModel report = downloaded("report.pdf", 2000L, true);
        downloaded("notes.txt", 3000L, true);
        downloaded("gone.doc", 4000L, false);

        // from the "me" tab: edit mode; a tap opens the file
        Intent fromMe = new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class).putExtra("type", 1);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, fromMe).setup().get();
        ListView list = (ListView) files.findViewById(R.id.lv_file);
        // Row 1 is therefore report.pdf, the row tapped below.
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), rows(list));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Pdf";
        tapRow(list, 1);
        Intent opened = shadowOf(files).getNextStartedActivity();
        // with no viewer installed the screen says so instead of opening
        assertEquals(null, opened);
        // Registering a viewer for exactly the intent IntentUtil builds for this PDF makes the
        // same tap open the file.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new com.priderix.android.utility.IntentUtil().getPdfFileIntent(report.file_path), viewer);
        tapRow(list, 1);
        opened = shadowOf(files).getNextStartedActivity();
        // The viewer intent carries the file as its data, with the PDF MIME type.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertTrue(opened.getData().toString(), opened.getData().getPath().endsWith("report.pdf"));

        // from the IM chat: the file-select action reaches this screen, which returns the pick
        Intent select = new Intent(LinkConstant.ACTION_FILE_SELECT);
        // Checks that the manifest routes the chat's action to this screen, then builds the screen
        // from that bare action intent.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(select, 0);
        assertEquals(MyFileActivity.class.getName(), target.activityInfo.name);
        MyFileActivity pick = Robolectric.buildActivity(MyFileActivity.class, select).setup().get();
        list = (ListView) pick.findViewById(R.id.lv_file);
        // The list again reads notes.txt then report.pdf, so row 1 chooses report.pdf and the
        // header button confirms it.
        tapRow(list, 1);
        pick.findViewById(R.id.head_tv_right).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The chat gets one entry per chosen file under "paths": the path and the file name joined
        // by "&&".
        assertEquals(Arrays.asList(report.file_path + "&&report.pdf"),
                shadowOf(pick).getResultIntent().getStringArrayListExtra("paths"));
    }

    // single pick (for a web page, via SelectPhotoDialog): nothing chosen is refused; a second tap
    // moves the one choice, and the full path comes back under "file_path"
    @Test
    public void singlePickKeepsOneChoice() throws Exception {
        // Times 2000 and 1000 put a.pdf in row 0 and b.pdf in row 1.
        downloaded("a.pdf", 2000L, true);
        FileModel b = downloaded("b.pdf", 1000L, true);
        Intent put = new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class)
                .putExtra(MyFileActivity.TYPE, MyFileActivity.TYPE_PUT);
        MyFileActivity empty = Robolectric.buildActivity(MyFileActivity.class, put).setup().get();
        // Confirming with nothing chosen shows a dialog and keeps the screen open; the dialog is
        // checked after one idle pass.
        empty.findViewById(R.id.head_tv_right).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请选择文件"));
        assertFalse(empty.isFinishing());
        // (a second tap on the same view within 500 ms is dropped: pick on a fresh screen)
        MyFileActivity pick = Robolectric.buildActivity(MyFileActivity.class, put).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.lv_file);
        // Tapping row 0 and then row 1 leaves only b.pdf chosen, and its full path is the one item
        // under "file_path".
        tapRow(list, 0);
        tapRow(list, 1);
        pick.findViewById(R.id.head_tv_right).performClick();
        assertEquals(Arrays.asList(b.file_path), shadowOf(pick).getResultIntent().getStringArrayListExtra("file_path"));
    }

    // edit mode: the chosen files leave the list, table FileModel and the disk; a chosen file is
    // forwarded through IM's ForwardActivity in the form the chat sends, which closes the screen
    @Test
    public void editModeDeletesAndForwardsChosenFiles() throws Exception {
        FileModel a = downloaded("a.pdf", 2000L, true);
        FileModel b = downloaded("b.pdf", 1000L, true);
        Intent fromMe = new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class).putExtra("type", 1);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, fromMe).setup().get();
        // The header button is clicked before rows are chosen; without it, as in the first test, a
        // tap on a row opens the file.
        files.findViewById(R.id.head_tv_right).performClick();
        ListView list = (ListView) files.findViewById(R.id.lv_file);
        // Row 0 is a.pdf, the newer file.
        tapRow(list, 0);
        files.findViewById(R.id.del_file).performClick();
        assertEquals(Arrays.asList("b.pdf"), rows(list));
        // The delete removes the file from disk as well as the row, and the table record is
        // checked next through FileDao.
        assertFalse(new File(a.file_path).exists());
        List<FileModel> left = new FileDao(files).queryFileAll(Constants.loginInfo.userID);
        assertEquals(1, left.size());
        assertEquals("b.pdf", left.get(0).file_name);

        // After the delete, b.pdf is row 0.
        tapRow(list, 0);
        files.findViewById(R.id.send_file).performClick();
        Intent forward = shadowOf(files).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        // ForwardActivity receives contentType 4 and a batch_forward list holding one map per
        // chosen file, with its filepath, name and filesize.
        assertEquals(4, forward.getIntExtra("contentType", 0));
        HashMap<String, Object> file = ((ArrayList<HashMap<String, Object>>) forward.getSerializableExtra("batch_forward")).get(0);
        assertEquals(b.file_path, file.get("filepath"));
        assertEquals("b.pdf", file.get("name"));
        assertEquals(Integer.valueOf(1024), file.get("filesize"));
        // A successful forward comes back as RESULT_OK with no data, and the screen finishes on
        // it.
        shadowOf(files).receiveResult(forward, Activity.RESULT_OK, null);
        assertTrue(files.isFinishing());
    }

    // a forward that was cancelled leaves no trace: a later delete takes only the files chosen then
    @Test
    public void deleteAfterCancelledForwardKeepsUnchosenFiles() throws Exception {
        FileModel a = downloaded("a.pdf", 2000L, true);
        FileModel b = downloaded("b.pdf", 1000L, true);
        Intent fromMe = new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class).putExtra("type", 1);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, fromMe).setup().get();
        files.findViewById(R.id.head_tv_right).performClick();
        ListView list = (ListView) files.findViewById(R.id.lv_file);
        tapRow(list, 0);
        // a.pdf is chosen and sent, then the forward is cancelled, which must leave the screen
        // open.
        files.findViewById(R.id.send_file).performClick();
        Intent forward = shadowOf(files).getNextStartedActivity();
        shadowOf(files).receiveResult(forward, Activity.RESULT_CANCELED, null);
        assertFalse(files.isFinishing());

        // Two rows are tapped, and the expected outcome is that only b.pdf is deleted, while a.pdf
        // stays in the list, on disk and in the table.
        tapRow(list, 0);
        tapRow(list, 1);
        files.findViewById(R.id.del_file).performClick();
        assertEquals(Arrays.asList("a.pdf"), rows(list));
        assertTrue(new File(a.file_path).exists());
        assertFalse(new File(b.file_path).exists());
        List<FileModel> left = new FileDao(files).queryFileAll(Constants.loginInfo.userID);
        assertEquals(1, left.size());
        assertEquals("a.pdf", left.get(0).file_name);
    }
}
