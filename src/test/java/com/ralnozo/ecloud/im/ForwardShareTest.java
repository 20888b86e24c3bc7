package com.ralnozo.ecloud.im;

import static com.ralnozo.ecloud.im.ChatActivityTest.openChat;
import static com.ralnozo.ecloud.im.ChatActivityTest.rows;
import static com.ralnozo.ecloud.im.ChatActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.priderix.android.AppHost;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.share.ShareModel;
import com.ralnozo.ecloud.ec.share.sinaapi.SinaWeiboShareActivity;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.ForwardActivity;
import com.ralnozo.ecloud.im.activity.ShareActivity;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMessage;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ForwardShareTest {

    private static final byte[] FILE = "季度方案 v2".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    // J55: 张三 forwards the file 李四 sent him to his chat with 王五 (chosen on the forward screen
    // from his recent chats): 王五 receives it with the same file
    @Test
    public void forwardingAFileDeliversItToTheOtherChat() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer wangwu = new ChatActivityTest.Peer("wangwu", 1003);
        wangwu.send(1001, null, 0, "方案发我一份", null, null, 0, 0);
        ChatActivity chat = chatWithFileFromLisi();

        chat.onLongClick(chat.getString(R.string.forwarding), rows(chat).size() - 1);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class,
                started(ForwardActivity.class.getName())).setup().get();
        pick(forward, "1003");
        final ChatActivity target = Robolectric.buildActivity(ChatActivity.class,
                started(ChatActivity.class.getName())).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !rows(target).isEmpty() && rows(target).get(rows(target).size() - 1).getContenttype() == 4;
            }
        });
        ChatActivityTest.rowView(target, rows(target).get(rows(target).size() - 1)); // the row is shown

        ChatMessage got = wangwu.receive();
        assertEquals(1001, got.getSenderId());
        assertEquals(4, got.getMessageType());
        assertEquals("方案.doc", got.getFilename());
        assertArrayEquals(FILE, fetch("http://file.ecloud.example/download?token=" + got.getUrl()));
        wangwu.close();
    }

    // J55: 张三 saves 李四's file to the cloud disk from the message menu; the row gets the cloud
    // file id, kept when the chat is opened again, and its preview opens the cloud disk's copy
    @Test
    public void savingAFileToTheCloudDisk() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivity chat = chatWithFileFromLisi();
        final ChatContentModel file = rows(chat).get(rows(chat).size() - 1);
        chat.onLongClick(chat.getString(R.string.dialog_save), rows(chat).indexOf(file));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.getFileid() != 0;
            }
        });

        ChatActivity again = openChat("1002", 0);
        ChatContentModel stored = rows(again).get(rows(again).size() - 1);
        assertEquals(file.getFileid(), stored.getFileid());
        again.onLongClick(again.getString(R.string.dialog_preview), rows(again).indexOf(stored));
        assertArrayEquals(FILE, fetch(started(null).getDataString()));
    }

    // J55: text shared through the share screen to a recent chat is sent there
    @Test
    public void sharingTextToARecentChat() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 0, "收到", null, null, 0, 0);
        stored("1002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("contentType", 0).putExtra("value", "周五团建");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        pick(share, "1002");
        Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class.getName())).setup();
        ChatMessage got = lisi.receive();
        assertEquals(0, got.getMessageType());
        assertEquals("周五团建", got.getMessage());
        lisi.close();
    }

    // J55: a file another app shares to the forward screen is uploaded and sent to the chosen
    // chat; before login the share waits for the login and is then offered
    @Test
    public void fileSharedFromAnotherAppIsSent() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "合同 终稿.pdf");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(FILE);
        out.close();
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
                .setData(Uri.parse("file://" + Uri.encode(file.getPath(), "/")));
        ForwardActivity beforeLogin = Robolectric.buildActivity(ForwardActivity.class, shared).setup().get();
        assertTrue(beforeLogin.isFinishing());
        assertEquals(com.ralnozo.ecloud.LoginActivity.class.getName(),
                shadowOf(beforeLogin).getNextStartedActivity().getComponent().getClassName());

        ChatActivityTest.logInAs("zhangsan");
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 0, "合同发我", null, null, 0, 0);
        stored("1002");
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class).setup().get();
        pick(forward, "1002");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                started(ChatActivity.class.getName())).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(chat).get(rows(chat).size() - 1).getContenttype() == 4;
            }
        });
        ChatActivityTest.rowView(chat, rows(chat).get(rows(chat).size() - 1)); // the row is shown
        ChatMessage got = lisi.receive();
        assertEquals("合同 终稿.pdf", got.getFilename());
        assertArrayEquals(FILE, fetch("http://file.ecloud.example/download?token=" + got.getUrl()));
        lisi.close();
    }

    // J55: search text on the forward screen that ends with spaces stays as typed
    @Test
    public void searchTextEndingWithSpaces() throws Exception {
        ChatActivityTest.logInAs("zhangsan");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
                .putExtra("contentType", 0).putExtra("value", "周五团建");
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        EditText search = (EditText) forward.findViewById(R.id.et_search);
        search.setText("ab ");
        search.append(" ");
        assertEquals("ab  ", search.getText().toString());
    }

    // J55: the Weibo share screen shows the text to share (Weibo itself is not installed: the
    // SDK stand-in's token is never valid, so nothing is posted)
    @Test
    public void weiboShareScreenShowsTheText() {
        ShareModel model = new Gson().fromJson("{\"messageType\":\"news\",\"text\":\"新品发布会\"}", ShareModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinaWeiboShareActivity.class)
                .putExtra("shareModel", model);
        SinaWeiboShareActivity weibo = Robolectric.buildActivity(SinaWeiboShareActivity.class, intent).setup().get();
        assertEquals("新品发布会", ((EditText) weibo.findViewById(R.id.share_text)).getText().toString());
    }

    /** 李四 sends 张三 a file stored on the file server; 张三's chat with him, once it shows. */
    private static ChatActivity chatWithFileFromLisi() throws Exception {
        ChatActivityTest.Peer lisi = new ChatActivityTest.Peer("lisi", 1002);
        lisi.send(1001, null, 4, "", "方案.doc", upload("方案.doc", FILE), 0, 0);
        final ChatActivity chat = openChat("1002", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !rows(chat).isEmpty() && rows(chat).get(rows(chat).size() - 1).getContenttype() == 4;
            }
        });
        lisi.close();
        return chat;
    }

    /**
     * Waits until 张三's app has stored a message of the chat: the peer's send returns once the
     * server has taken it, and the forward / share screen reads the recent chats only once.
     */
    private static void stored(final String chatid) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
                ChatDAO.getInstance().loadRecentChat(chats, 1001);
                for (ChatModel chat : chats) {
                    if (chatid.equals(chat.getChatid())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Taps the chat in the forward / share screen's list of recent chats and confirms. */
    private static void pick(Activity screen, final String chatid) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.forward_list_view);
        final int[] at = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (chatid.equals(((ChatModel) list.getAdapter().getItem(i)).getChatid())) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        list.performItemClick(null, at[0], 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The next activity the app starts of that class (null: a view of a web address), waiting up to 20 s. */
    private static Intent started(final String className) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                boolean match = i != null && (className == null ? Intent.ACTION_VIEW.equals(i.getAction())
                        && i.getDataString().startsWith("http") : i.getComponent() != null
                        && className.equals(i.getComponent().getClassName()));
                next[0] = match ? i : null;
                return match;
            }
        });
        return next[0];
    }

    /** Uploads a file to the IM file server as a client does; its download token. */
    static String upload(String name, byte[] bytes) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                .build();
        Request request = new Request.Builder().url("http://file.ecloud.example/upload").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static byte[] fetch(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
