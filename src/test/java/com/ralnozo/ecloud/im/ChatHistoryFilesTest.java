/*
 * Robolectric tests for the chat history screen, the file helper and the local file browser. The
 * first two tests log in as "zhangsan", fill the app's store through a "lisi" peer socket client,
 * and poll ChatDAO until every message is stored before opening a screen. When an action launches
 * a screen through the application, the started helper polls for the launched intent, and the test
 * builds that screen from it. The last test needs no login and uses only files it writes to
 * external storage.
 */
package com.ralnozo.ecloud.im;

import static com.ralnozo.ecloud.im.ChatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.priderix.android.AppHost;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.ChatRecordActivity;
import com.ralnozo.ecloud.im.activity.FileHelperActivity;
import com.ralnozo.ecloud.im.activity.FilePhoneActivity;
import com.ralnozo.ecloud.im.activity.LocalFileActivity;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.utils.FileHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryFilesTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    // J56: 李四 has sent 张三 101 messages; from the list of chats the history of that chat shows
    // the oldest 100, the "more" button adds the last one and disappears, and a search shows only
    // the matching messages
    @Test
    public void historyLoadsPageByPageAndSearches() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        // 101 messages, one more than the history screen's first page of 100.
        for (int i = 1; i <= 101; i++) {
            lisi.send(1001, null, 0, "消息" + i, null, null, 0, 0);
        }
        // Closing waits until the server has taken all 101 messages.
        lisi.close();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Counts chat "1002" for user 1001 with no filter, so the screen opens only after
                // all 101 messages are stored.
                return ChatDAO.getInstance().getChatContentTotalCount("1002", 1001, null) == 101;
            }
        });

        // Opened without extras, this screen lists chats; opened from that list's intent, the same
        // class shows one chat's history.
        ChatRecordActivity chats = Robolectric.buildActivity(ChatRecordActivity.class).setup().get();
        ListView chatList = (ListView) chats.findViewById(R.id.record_lv);
        int at = -1;
        for (int i = 0; i < chatList.getAdapter().getCount(); i++) {
            if ("1002".equals(((ChatModel) chatList.getAdapter().getItem(i)).getChatid())) {
                at = i;
            }
        }
        // Clicks by position with no view. The screen then starts the history intent that
        // started() picks up.
        chatList.performItemClick(null, at, 0);
        final ChatRecordActivity record = Robolectric.buildActivity(ChatRecordActivity.class,
                started(ChatRecordActivity.class.getName())).setup().get();
        final ListView list = (ListView) record.findViewById(R.id.record_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 100;
            }
        });
        // Oldest first: message 1 is at position 0 and message 100 at position 99.
        assertEquals("消息1", content(list, 0));
        assertEquals("消息100", content(list, 99));
        View more = record.findViewById(R.id.record_more_btn);
        assertEquals(View.VISIBLE, more.getVisibility());

        // The button loads the one remaining message and then hides, because nothing older or
        // newer is left to load.
        more.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 101;
            }
        });
        assertEquals("消息101", content(list, 100));
        assertEquals(View.GONE, more.getVisibility());

        ((EditText) record.findViewById(R.id.search_et)).setText("消息10");
        record.findViewById(R.id.search_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        assertEquals("消息10", content(list, 0));
        assertEquals("消息101", content(list, 2));

        // clearing this chat's history removes its attachments and keeps those of other chats
        String user = FileHelper.ecloud_root + "/" + ECloudApp.i().getLoginInfo().getUsercode();
        final File mine = attachment(user + "/1002/images/a.jpg");
        File other = attachment(user + "/1003/images/b.jpg");
        // Clearing asks for confirmation; the positive button confirms it.
        record.findViewById(R.id.function_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is polled for, because it may finish after the click returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !mine.exists();
            }
        });
        assertTrue(other.exists());
    }

    /**
     * Creates an empty file, along with any missing parent folders, and returns it.
     */
    private static File attachment(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    // J56: the file helper lists the files 张三 received, with their sender; one not yet
    // downloaded is not opened
    @Test
    public void fileHelperListsReceivedFiles() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        // Two file messages whose URLs point at nothing, so neither is downloaded.
        lisi.send(1001, null, 4, "", "报告.pdf", "no-such-file", 0, 0);
        lisi.send(1001, null, 4, "", "清单.xlsx", "no-such-file", 0, 0);
        lisi.close();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits until the store holds both files for user 1001.
                return ChatDAO.getInstance().loadChatFile(1001).size() == 2;
            }
        });

        // The helper screen is started through the application, which is where started() looks for
        // it.
        IMManager.getInstance().launchFileHelper();
        FileHelperActivity helper = Robolectric.buildActivity(FileHelperActivity.class,
                started(FileHelperActivity.class.getName())).setup().get();
        ListView list = (ListView) helper.findViewById(R.id.file_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Gathers, through AppHost.texts, the texts of both rows into one list.
        List<String> texts = AppHost.texts(list.getAdapter().getView(0, null, list));
        texts.addAll(AppHost.texts(list.getAdapter().getView(1, null, list)));
        assertTrue(texts.toString(), texts.contains("报告.pdf") && texts.contains("清单.xlsx"));
        // The first row's second text names the sender.
        assertTrue(texts.toString(), texts.get(1).contains("李四"));

        list.performItemClick(null, 0, 0);
        // The first file was never downloaded, so a click shows the not-downloaded toast instead
        // of opening it.
        assertEquals(helper.getString(R.string.file_not_download), ShadowToast.getTextOfLatestToast());
    }

    // J56: local files: the phone storage browser lists folders first and no hidden files, enters
    // a folder, opens a PDF with a PDF viewer, and goes back up before closing
    @Test
    public void browsingAndOpeningLocalFiles() throws Exception {
        // Writes a folder, a hidden file and a text file at the storage root, and a PDF inside the
        // folder that begins with the PDF signature bytes.
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "文档");
        docs.mkdirs();
        new File(root, ".hidden").createNewFile();
        new File(root, "a.txt").createNewFile();
        FileOutputStream out = new FileOutputStream(new File(docs, "合同.pdf"));
        out.write(new byte[] {'%', 'P', 'D', 'F'});
        out.close();

        LocalFileActivity local = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        local.findViewById(R.id.phone_file).performClick();
        FilePhoneActivity phone = Robolectric.buildActivity(FilePhoneActivity.class,
                started(FilePhoneActivity.class.getName())).setup().get();
        ListView list = (ListView) phone.findViewById(R.id.file_lv);
        // Two entries, with the folder first; ".hidden" is not listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(docs, list.getAdapter().getItem(0));
        assertEquals("a.txt", ((File) list.getAdapter().getItem(1)).getName());

        // Clicking the folder enters it, where the PDF is the only entry.
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        // The PDF opens with ACTION_VIEW and the application/pdf type.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // The first back goes up to the root without finishing; only the second back finishes the
        // screen.
        phone.onBackPressed();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(phone.isFinishing());
        phone.onBackPressed();
        assertTrue(phone.isFinishing());
    }

    private static String content(ListView list, int position) {
        return ((ChatContentModel) list.getAdapter().getItem(position)).getContent();
    }

    /** The next activity of that class the app starts, waiting up to 20 s. */
    private static Intent started(final String className) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes one started intent from the application and drops any whose
                // class does not match.
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                next[0] = i;
                return i != null && i.getComponent() != null && className.equals(i.getComponent().getClassName());
            }
        });
        return next[0];
    }
}
