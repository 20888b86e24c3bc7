/*
 * Drives a receipt message end to end under Robolectric. The logged-in user sends it to a
 * three-member group, and a peer connection reports reading it. The test then opens the reader
 * screen from the message row and checks its read and unread counts and its member lists. The
 * helpers shown and members collect visible texts from the whole window and from every row of the
 * member list. Wherever the app updates asynchronously, the test polls with
 * ChatActivityTest.waitFor.
 */
package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.priderix.android.AppHost;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0073;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.ChatReaderActivity;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.YhbyDAO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatReaderActivityTest {

    /**
     * Chat id used both to open the group and to count its stored members.
     */
    private static final String GROUP = "g1700000000"; // 技术讨论组: 张三, 李四, 王五

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /**
     * Collects every text in the reader's window, so the header labels and the message body can be
     * checked together.
     */
    private static List<String> shown(ChatReaderActivity reader) {
        return AppHost.texts(reader.getWindow().getDecorView());
    }

    private static List<String> members(ChatReaderActivity reader) {
        ListView list = (ListView) reader.findViewById(R.id.reader_member_lv);
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        // Each row is built afresh with getView and no recycled view, so names are read for all
        // positions, not only those laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }

    // J44: 张三 sends a receipt message to the group; 李四 reads it (Out0073); the message's
    // reader screen, opened from its row, counts one read and one unread and names them
    @Test
    public void receiptMessageShowsWhoReadIt() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        final ChatActivity chat = ChatActivityTest.openChat(GROUP, 1);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until all three group members are stored, so the reader screen later has
                // both other members to list.
                return ChatDAO.getInstance().loadChatMember(GROUP).size() == 3;
            }
        });

        GridView menu = (GridView) chat.findViewById(R.id.menu_grid_view);
        // Position and id 4 both select the grid item named in the comment; the message sent next
        // is then asserted to reach the peer with receipt 1.
        menu.performItemClick(null, 4, 4); // 回执
        ((EditText) chat.findViewById(R.id.et_message)).setText("周五前交周报");
        chat.findViewById(R.id.send_button).performClick();
        ChatMessage got = lisi.receive();
        assertEquals(1, got.getReceipt());
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ChatContentModel mine = ChatActivityTest.row(chat, "周五前交周报");
                // Waits for the sent row to show send flag 0 before the peer's read notice goes
                // out.
                return mine != null && mine.getSendflag() == 0;
            }
        });
        // The peer reports reading the received message id, stamped with the current time in
        // seconds.
        lisi.messenger.send(new Out0073(1002, 1001, got.getMessageId(), (int) (System.currentTimeMillis() / 1000), 0));
        lisi.next("onMessageReadSent");
        final String msgid = String.valueOf(got.getMessageId());
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the store until the read notice is recorded for this message id.
                return YhbyDAO.getInstance().getYhbyMemberByReadCount(msgid, 1) == 1;
            }
        });

        ChatActivityTest.rowView(chat, ChatActivityTest.row(chat, "周五前交周报")).findViewById(R.id.yhby_view).performClick();
        // Robolectric only records the start, so the reader is built by hand from the recorded
        // intent.
        Intent toReader = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatReaderActivity.class.getName(), toReader.getComponent().getClassName());
        final ChatReaderActivity reader = Robolectric.buildActivity(ChatReaderActivity.class, toReader).setup().get();
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the header count and the member list fill in after setup, so the test waits
                // for them together.
                return shown(reader).contains("已读(1)") && members(reader).contains("王五");
            }
        });
        assertTrue(shown(reader).toString(), shown(reader).containsAll(java.util.Arrays.asList("周五前交周报", "未读(1)")));
        reader.findViewById(R.id.read_btn).performClick();
        // After the read button is pressed, the list holds only the member who read the message.
        assertEquals("[李四]", members(reader).toString());
        lisi.close();
    }
}
