package com.ralnozo.ecloud.im;

import static com.ralnozo.ecloud.im.ChatActivityTest.logInAs;
import static com.ralnozo.ecloud.im.ChatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.AppHost;
import com.priderix.android.activity.MainActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0069;
import com.ralnozo.ecloud.im.activity.BroadcastActivity;
import com.ralnozo.ecloud.im.activity.BroadcastChatActivity;
import com.ralnozo.ecloud.im.activity.BroadcastListActivity;
import com.ralnozo.ecloud.im.activity.YhwyChatActivity;
import com.ralnozo.ecloud.model.Broadcast;
import com.ralnozo.ecloud.model.BroadcastChatModel;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /** The text of view id in the list row at position, as the screen's adapter builds it. */
    private static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row on every call, so repeated polls
        // always see the row's current data rather than a cached view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    // J50: 李四's two broadcasts (Out0069, no replies) show as one row with two unread on the IM
    // tab of the main screen that 张三's login opens, and the row opens the list of both; 张三
    // starts a one-to-many call to 李四 and 王五 from BroadcastListActivity: it goes out as Out0069
    // taking replies, is marked sent once the server takes it, and 李四's reply is counted in the
    // list of calls and on the message
    @Test
    public void broadcastReachesListAndOneToManyCollectsReplies() throws Exception {
        MainActivity main = ChatActivityTest.logInToMain("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        // Seconds since the epoch, the unit the Out0069 time argument and getChattime are compared
        // in below.
        int now = (int) (System.currentTimeMillis() / 1000);
        // Stamped a minute earlier than the second broadcast, so the two have a known order: 77001
        // is older and 77002 is newer.
        lisi.messenger.send(new Out0069(1002, new JSONArray("[1001]"), 1, 77001L, now - 60, 0, 0, 0L, "上午十点培训"));
        // Waiting for the server's result (0 at index 1) before sending the second broadcast keeps
        // the two in send order.
        assertEquals(0, lisi.next("onBroadcastMessageSent")[1]);
        lisi.messenger.send(new Out0069(1002, new JSONArray("[1001]"), 1, 77002L, now, 0, 0, 0L, "下午三点开会"));
        assertEquals(0, lisi.next("onBroadcastMessageSent")[1]);
        final ListView conversations = ChatActivityTest.conversationList(main);
        // A one-element array lets the anonymous Callable store the position it finds; -1 means
        // not found yet, and if several rows match, the last one wins.
        final int[] row = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < conversations.getAdapter().getCount(); i++) {
                    ChatModel chat = (ChatModel) conversations.getAdapter().getItem(i);
                    // Both broadcasts must have merged into one row of chat type 8 with an unread
                    // count of 2; a count of 1 means the second has not arrived yet.
                    if (chat.getChattype() == 8 && chat.getUnReadCount() == 2) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        // The row takes the newer broadcast's time (now, not now - 60).
        assertEquals(now, ((ChatModel) conversations.getAdapter().getItem(row[0])).getChattime());
        conversations.performItemClick(conversations.getAdapter().getView(row[0], null, conversations), row[0], 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the intent the main screen started, so the list screen receives that row's
        // extras.
        final BroadcastActivity list = Robolectric.buildActivity(BroadcastActivity.class, opened).setup().get();
        final ListView broadcasts = (ListView) list.findViewById(R.id.lvBroadcast);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // first returns null until the adapter is set and holds a Broadcast item.
                return first(broadcasts.getAdapter()) != null;
            }
        });
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < broadcasts.getAdapter().getCount(); i++) {
            if (broadcasts.getAdapter().getItem(i) instanceof Broadcast) {
                contents.add(((Broadcast) broadcasts.getAdapter().getItem(i)).Content);
            }
        }
        // Newest first: the broadcast at now comes before the one at now - 60. Items that are not
        // Broadcast are skipped.
        assertEquals(Arrays.asList("下午三点开会", "上午十点培训"), contents);
        assertEquals("李四", first(broadcasts.getAdapter()).SendUser);

        // a new call from the list of my one-to-many calls, to the receivers picked
        final BroadcastListActivity calls = Robolectric.buildActivity(BroadcastListActivity.class).setup().get();
        calls.findViewById(R.id.new_broadcast_btn).performClick();
        Intent pick = shadowOf(calls).getNextStartedActivity();
        // The receiver picker is expected to be opened with origin 4.
        assertEquals(4, pick.getIntExtra("origin", 0));
        // Feeds the picker's result back as a JSON array of user ids. On RESULT_OK, the list
        // screen starts the chat screen for those receivers.
        shadowOf(calls).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", "[1002,1003]"));
        Intent intent = shadowOf(calls).getNextStartedActivity();
        assertEquals(BroadcastChatActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that later polls can pause and resume the screen.
        final ActivityController<BroadcastChatActivity> screen = Robolectric.buildActivity(BroadcastChatActivity.class, intent).setup();
        BroadcastChatActivity chat = screen.get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // frames are paused: the clock lets the service connect
        ((EditText) chat.findViewById(R.id.broadcast_input_et)).setText("周报请今天交");
        chat.findViewById(R.id.broadcast_send_btn).performClick();
        // The peer's notice carries the sender (index 1), the text (index 5), the reply flag
        // (index 8) and the source message id (index 9).
        Object[] notice = lisi.next("onBroadcastMessageNotice");
        assertEquals(1001, notice[1]);
        assertEquals("周报请今天交", notice[5]);
        assertEquals(1, notice[8]); // takes replies
        long src = (Long) notice[9];
        final ListView messages = (ListView) chat.findViewById(R.id.broadcast_chat_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first row's secondary text loses its sending marker once the server has
                // taken the message.
                return !rowText(messages, 0, android.R.id.text2).contains("发送中");
            }
        });

        // A plain chat message whose srcMsgId is the call's id, which makes it a reply to that
        // call.
        lisi.send(1001, null, 0, "已交", null, null, 0, src);
        final ListView callList = (ListView) calls.findViewById(R.id.lv_broadcast);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return callList.getAdapter().getCount() == 1 // one unread reply
                        && ((BroadcastChatModel) callList.getAdapter().getItem(0)).getReplyCount() == 1;
            }
        });
        assertEquals("周报请今天交", ((BroadcastChatModel) callList.getAdapter().getItem(0)).getContent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                screen.pause().resume(); // reloads as on return to the screen
                // Each poll reloads the screen until the first row shows the reply count for one
                // reply.
                return rowText(messages, 0, android.R.id.text2).contains("1人回复");
            }
        });
        assertEquals("周报请今天交", rowText(messages, 0, android.R.id.text1));
        // Closing waits until the server has taken every frame the peer sent, its acknowledgements
        // included.
        lisi.close();
    }

    // J50: a one-to-many call from 李四 shows in 张三's YhwyChatActivity, and 张三's reply goes back
    // to 李四 as a reply to that call (72, naming the source message)
    @Test
    public void recipientRepliesToOneToManyCall() throws Exception {
        // Logs in without building the main screen; the test opens the chat screen directly.
        logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        final long src = 88001L;
        int now = (int) (System.currentTimeMillis() / 1000);
        // Unlike the broadcasts in the first test, the seventh argument is 1 and the eighth is the
        // message's own id, which the reply is later checked to carry.
        lisi.messenger.send(new Out0069(1002, new JSONArray("[1001]"), 1, src, now, 0, 1, src, "明天谁能值班？"));
        assertEquals(0, lisi.next("onBroadcastMessageSent")[1]);
        // as the notification opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YhwyChatActivity.class)
                .putExtra("chatid", String.valueOf(src)).putExtra("chattype", 7).putExtra("yhwyReceiveId", 1002);
        // The chat id is the call's id as a string, and yhwyReceiveId names the sender the reply
        // goes to.
        final YhwyChatActivity yhwy = Robolectric.buildActivity(YhwyChatActivity.class, intent).setup().get();
        final ListView rows = (ListView) yhwy.findViewById(R.id.yhwy_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() > 0;
            }
        });
        assertEquals("明天谁能值班？", rowText(rows, 0, android.R.id.text2));

        ((EditText) yhwy.findViewById(R.id.yhwy_input_et)).setText("我可以");
        yhwy.findViewById(R.id.yhwy_send_btn).performClick();
        // The reply arrives as a ChatMessage at index 1 of the peer's onBroadcastMessageReply
        // callback.
        ChatMessage reply = (ChatMessage) lisi.next("onBroadcastMessageReply")[1];
        assertEquals("我可以", reply.getMessage());
        assertEquals(1001, reply.getSenderId());
        // getScrMessageId must equal the id of the call being answered.
        assertEquals(src, reply.getScrMessageId());
        // Once sent, the reply shows locally below the call, giving two rows.
        assertEquals(2, rows.getAdapter().getCount());
        lisi.close();
    }

    /**
     * Returns the first Broadcast item, or null while the adapter is unset or holds no Broadcast.
     * The null check in the loop condition keeps early polls from failing.
     */
    private static Broadcast first(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Broadcast) {
                return (Broadcast) adapter.getItem(i);
            }
        }
        return null;
    }
}
