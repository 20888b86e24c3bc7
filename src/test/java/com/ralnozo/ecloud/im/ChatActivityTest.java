package com.ralnozo.ecloud.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.AppHost;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.event.CommunicationEvent;
import com.ralnozo.ecloud.communication.impl.ECloudMessenger;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0021;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0027;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0061;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0064;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0085;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.fragment.ConversationFragment;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.model.ConstantModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void logIn() throws Exception {
        logInAs("zhangsan");
    }

    /** Logs in to OA and IM through the real login screen, until the IM service is connected. */
    static void logInAs(String user) throws Exception {
        startLogIn(user);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ECloudApp.i().isConnect();
            }
        });
    }

    /**
     * Logs in through the real login screen and builds the main screen that it opens at once,
     * while IM still logs in; waits until IM is connected and shows the IM tab.
     */
    static MainActivity logInToMain(String user) throws Exception {
        final LoginActivity login = startLogIn(user);
        final Intent[] toMain = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (toMain[0] = shadowOf(login).getNextStartedActivity()) != null;
            }
        });
        // the workbench's meeting ticker animates without end (see MainScreenTest)
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ECloudApp.i().isConnect();
            }
        });
        main.findViewById(com.priderix.android.R.id.main_tab_im).performClick();
        return main;
    }

    /** The conversation list of the main screen's IM tab. */
    static ListView conversationList(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                return (ListView) f.getView().findViewById(R.id.lv_conversation);
            }
        }
        return null;
    }

    /** Taps login on the real login screen with the user's name and password; returns that screen. */
    static LoginActivity startLogIn(String user) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.priderix.android.R.id.et_username)).setText(user);
        ((EditText) login.findViewById(com.priderix.android.R.id.et_password)).setText("123456");
        login.findViewById(com.priderix.android.R.id.bt_login).performClick();
        return login;
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The chat screen for a chat, as the app opens it. */
    static ChatActivity openChat(String chatid, int chattype) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatid", chatid).putExtra("chattype", chattype);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The messages the chat screen's list holds, in order. */
    static List<ChatContentModel> rows(Activity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
        List<ChatContentModel> rows = new ArrayList<ChatContentModel>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ChatContentModel) {
                rows.add((ChatContentModel) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** The first row holding the text, or null. */
    static ChatContentModel row(Activity chat, String content) {
        for (ChatContentModel m : rows(chat)) {
            if (content.equals(m.getContent())) {
                return m;
            }
        }
        return null;
    }

    /** The list row that shows the message, as the chat screen's adapter builds it. */
    static android.view.View rowView(Activity chat, ChatContentModel model) {
        ListView list = (ListView) chat.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == model) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + model.getContent());
    }

    /**
     * A second IM user: a plain socket client made of the app's own messenger and encoders,
     * reaching the IM server through the dispatcher as the app does.
     */
    static final class Peer implements InvocationHandler {
        private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        final ECloudMessenger messenger = new ECloudMessenger();
        final int userid;

        Peer(String login, int userid) throws Exception {
            this.userid = userid;
            InputStream in = new URL("http://im.ecloud.example/dispatch?version=1").openStream();
            JSONObject server = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            messenger.setCommunicationEvent((CommunicationEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CommunicationEvent.class}, this));
            assertTrue(messenger.start(server.getString("serviceip"), server.getInt("serviceport")));
            messenger.send(new Out0021(login, SettingFest.IM_pwd, "1.0"));
            assertEquals(0, next("onLogin")[1]);
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            return null;
        }

        /** The next callback of that name (others skipped), waiting up to 20 s. */
        Object[] next(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Object[] call = calls.poll(20, TimeUnit.MILLISECONDS);
                if (call != null && name.equals(call[0])) {
                    return call;
                }
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            throw new AssertionError("no " + name);
        }

        /** The next chat message, acknowledged (Out0064) as the app does. */
        ChatMessage receive() throws InterruptedException {
            ChatMessage m = (ChatMessage) next("onMessageReceive")[1];
            messenger.send(new Out0064(m.getReceiverId(), m.getMessageId(), m.getNetId()));
            return m;
        }

        /** Sends a chat message (Out0061) and returns its id once the server has taken it. */
        long send(int to, String groupId, int type, String text, String file, String url, int receipt, long srcMsgId)
                throws InterruptedException {
            long id = IDS.incrementAndGet();
            Out0061 out = new Out0061(userid, id, type, text, (int) (System.currentTimeMillis() / 1000),
                    groupId == null ? 0 : 1, 0, 0, receipt, srcMsgId);
            out.setReceiver(to);
            out.setGroupID(groupId);
            out.setFilename(file);
            out.setFilesize(file == null ? 0 : 1024);
            out.setUrl(url);
            messenger.send(out);
            Object[] sent = next("onSent");
            assertEquals(0, sent[1]);
            assertEquals(id, sent[2]);
            return id;
        }

        /** Closes once the server has taken all sent (acks included): else it keeps them as unacknowledged. */
        void close() throws InterruptedException {
            messenger.send(new Out0027(userid)); // frames are handled in order: the 28 follows the acks
            next("onAlive");
            messenger.destroy();
        }
    }

    // J43: 李四 sends text, an emoticon, an image and a file; 张三's chat shows them in order and
    // the server takes each (62 result 0); 李四 revokes the text and it disappears for 张三; 张三
    // sends the receipt of a receipt message and it reaches 李四; a message 张三 sends while 李四
    // is offline is marked sent and reaches 李四 when he logs in again (Out0085)
    @Test
    public void chatBetweenTwoUsers() throws Exception {
        final Peer lisi = new Peer("lisi", 1002);
        // as the contact details screen opens the chat
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMManager.getInstance().launchChat(host, 1002);
        Intent toChat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();

        final String face = "[/" + ConstantModel.face_name_mapping.get(ConstantModel.common_face_array[0]) + "]";
        long text = lisi.send(1001, null, 0, "你好", null, null, 0, 0);
        lisi.send(1001, null, 0, face, null, null, 0, 0);
        lisi.send(1001, null, 1, "", "photo.jpg", "no-such-image", 0, 0);
        lisi.send(1001, null, 4, "", "报告.pdf", "no-such-file", 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(chat).size() >= 4;
            }
        });
        List<ChatContentModel> rows = rows(chat);
        assertEquals("你好", rows.get(0).getContent());
        assertEquals(face, rows.get(1).getContent());
        assertEquals(1, rows.get(2).getContenttype());
        assertEquals(4, rows.get(3).getContenttype());
        assertEquals("报告.pdf", rows.get(3).getAttachmentName());

        lisi.send(1001, null, 50, "@\"recall msg\"", null, null, 0, text);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(chat, "你好") == null;
            }
        });

        long asked = lisi.send(1001, null, 0, "看到请回执", null, null, 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(chat, "看到请回执") != null;
            }
        });
        rowView(chat, row(chat, "看到请回执")).findViewById(R.id.yhby_view).performClick();
        Object[] read = lisi.next("onMessageReadNotice");
        assertEquals(1001, read[1]);
        assertEquals(asked, read[3]);

        lisi.close();
        ((EditText) chat.findViewById(R.id.et_message)).setText("下线后再看");
        chat.findViewById(R.id.send_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ChatContentModel mine = row(chat, "下线后再看");
                return mine != null && mine.getSendflag() == 0;
            }
        });
        Peer back = new Peer("lisi", 1002);
        back.messenger.send(new Out0085(1002));
        assertEquals(1, back.next("onOfflineMessage")[1]);
        ChatMessage offline = back.receive();
        assertEquals("下线后再看", offline.getMessage());
        assertEquals(1001, offline.getSenderId());
        back.close();
    }

    // J43: 李四 sends a file whose name has no extension; 张三 (SD card mounted, on mobile data)
    // taps it and confirms: the file is saved with its bytes and the row shows it as downloaded
    @Test
    public void receivedFileWithoutExtensionDownloads() throws Exception {
        byte[] bytes = "使用说明".getBytes(StandardCharsets.UTF_8);
        Peer lisi = new Peer("lisi", 1002);
        lisi.send(1001, null, 4, "", "说明", ForwardShareTest.upload("说明", bytes), 0, 0);
        lisi.close();
        final ChatActivity chat = openChat("1002", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !rows(chat).isEmpty() && rows(chat).get(rows(chat).size() - 1).getContenttype() == 4;
            }
        });
        final ChatContentModel file = rows(chat).get(rows(chat).size() - 1);
        assertEquals("说明", file.getAttachmentName());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        rowView(chat, file).findViewById(R.id.chatContentCell).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.getAttachment() != null && !file.getAttachment().isEmpty();
            }
        });
        assertArrayEquals(bytes, Files.readAllBytes(new File(file.getAttachment()).toPath()));
        assertEquals(chat.getString(R.string.chat_content_file_down),
                ((TextView) rowView(chat, file).findViewById(R.id.tvAttachmentProgress)).getText().toString());

        // shared from its menu, the file goes to the other app through the app's file provider
        chat.onLongClick(chat.getString(R.string.share), rows(chat).indexOf(file));
        Intent send = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    // J43: 张三 revokes his own message from its menu: 李四 gets the recall (type 50) naming the
    // original message, and the row leaves 张三's chat
    @Test
    public void revokingOwnMessageRecallsItForThePeer() throws Exception {
        Peer lisi = new Peer("lisi", 1002);
        final ChatActivity chat = openChat("1002", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.findViewById(R.id.send_button).isEnabled(); // the service is bound
            }
        });
        ((EditText) chat.findViewById(R.id.et_message)).setText("发错了");
        chat.findViewById(R.id.send_button).performClick();
        ChatMessage sent = lisi.receive();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ChatContentModel mine = row(chat, "发错了");
                return mine != null && mine.getSendflag() == 0;
            }
        });
        chat.onLongClick(chat.getString(R.string.revoke), rows(chat).indexOf(row(chat, "发错了")));
        ChatMessage recall = lisi.receive();
        assertEquals(50, recall.getMessageType());
        assertEquals(sent.getMessageId(), recall.getScrMessageId());
        assertEquals(null, row(chat, "发错了"));
        lisi.close();
    }
}
