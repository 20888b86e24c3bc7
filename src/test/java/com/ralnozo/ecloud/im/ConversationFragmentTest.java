/*
 * Runs two UI checks of the conversation list on the main screen reached through
 * ChatActivityTest.logInToMain. In the first, a peer sends two messages, and the test waits for
 * the peer's row to show the last text, an unread count of 2 and a visible presence icon. It then
 * removes each ConversationFragment and asserts that no receiver still listens for screen-on. In
 * the second, the peer sends a meeting notice. The test opens the chat from the list, taps the
 * notice and follows the started intents into FloatActivity, ending when the refusal toast
 * appears.
 */
package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priderix.android.AppHost;
import com.priderix.android.activity.FloatActivity;
import com.priderix.android.activity.MainActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.fragment.ConversationFragment;
import com.ralnozo.ecloud.model.ChatContentModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /** The shown conversation row whose texts include the name, or null. */
    private static View rowOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        // Each position gets a fresh row from getView, so rows off screen are searched too, and
        // the first match wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (AppHost.texts(row).contains(name)) {
                return row;
            }
        }
        return null;
    }

    // J42: on the main screen that the login opens (before IM has connected), the IM tab lists
    // the chat with 李四 with his last message and the unread count, and, once the status pull
    // (Out0182) answers that he is online on a phone, his presence icon; the list, once removed,
    // stops listening for the screen
    @Test
    public void conversationListShowsLastMessageUnreadAndPresence() throws Exception {
        MainActivity main = ChatActivityTest.logInToMain("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 0, "在吗", null, null, 0, 0);
        lisi.send(1001, null, 0, "下午开会", null, null, 0, 0);

        final ListView list = ChatActivityTest.conversationList(main);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = rowOf(list, "李四");
                List<String> texts = row == null ? null : AppHost.texts(row);
                // The presence icon shows only once the status pull answers, which may come after
                // the texts, so all three conditions are polled together. The texts list is read
                // only after the null check.
                return row != null && row.findViewById(R.id.iv_leave_ico).getVisibility() == View.VISIBLE
                        && texts.contains("下午开会") && texts.contains("2");
            }
        });
        lisi.close();

        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                // commitNow removes the fragment synchronously, so its cleanup has run before the
                // receivers are inspected.
                main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            }
        }
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Checks every receiver still registered with the application, not only the
            // fragment's.
            assertFalse(w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON));
        }
    }

    // J38: 李四's meeting notice carries a bizvideo link; in the chat opened from the IM tab of
    // the main screen that the login opens, tapping it reaches FloatActivity, whose authorisation
    // of the meeting SDK is refused
    @Test
    public void meetingLinkInChatReachesTheRefusedAuthorisation() throws Exception {
        final MainActivity main = ChatActivityTest.logInToMain("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        // Seconds since the epoch, written as the notice's starttime.
        int now = (int) (System.currentTimeMillis() / 1000);
        lisi.send(1001, null, 0, "{\"msgtype\":1,\"title\":\"周例会\",\"starttime\":" + now
                + ",\"location\":\"http://time.meeting-corp.example/bizvideo/join?confno=123456789\"}", null, null, 0, 0);
        lisi.close();
        final ListView list = ChatActivityTest.conversationList(main);
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list, "李四") != null;
            }
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains("李四")) {
                // Clicks the peer's row by its position.
                list.performItemClick(null, i, 0);
            }
        }
        // The chat is built by hand from the intent recorded on the main screen.
        Intent toChat = shadowOf(main).getNextStartedActivity();
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        // A one-element array lets the anonymous Callable hand back the row; if several rows have
        // content type 103, the last one wins.
        final ChatContentModel[] notice = new ChatContentModel[1];
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ChatContentModel m : ChatActivityTest.rows(chat)) {
                    if (m.getContenttype() == 103) {
                        notice[0] = m;
                    }
                }
                return notice[0] != null;
            }
        });
        ChatActivityTest.rowView(chat, notice[0]).findViewById(R.id.notice_detail_lyout).performClick();
        final Intent[] toFloat = new Intent[1];
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The assignment inside the check keeps the polled intent once it is non-null.
                return (toFloat[0] = shadowOf(main).getNextStartedActivity()) != null;
            }
        });
        assertEquals(FloatActivity.class.getName(), toFloat[0].getComponent().getClassName());
        Robolectric.buildActivity(FloatActivity.class, toFloat[0]).setup();
        ChatActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so the poll keeps waiting
                // instead of throwing.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("认证失败，错误代码:1002");
            }
        });
    }
}
