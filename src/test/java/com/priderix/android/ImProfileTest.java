/*
 * Drives zhangsan's profile flows end to end. After the login, the test waits for IM to connect,
 * and a second IM client acting as lisi sends a message so that lisi becomes one of zhangsan's
 * recent chats. The test then edits the signature through UserInfoActivity's dialog. It checks the
 * shown label, the notice lisi's client receives and the info lisi downloads afterwards. Last, it
 * opens the change-password row on the IM "me" tab and decrypts the user code carried in the
 * browser URL.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.UserInfoActivity;
import com.ralnozo.ecloud.api.BaseRequest;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0045;
import com.ralnozo.ecloud.communication.protocol.outgoing.Out0061;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.im.fragment.MainFragmentActivity;
import com.ralnozo.ecloud.im.fragment.MyFragment;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.store.ChatDAO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ImProfileTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, in
     * child order; it returns null when none matches. It reaches the dialog's EditText without
     * knowing its id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // J49: a new signature goes to the IM server (Out0029), is shown, and is announced (Out0093) to
    // the recent contacts; the change-password page opens with the AES-encrypted user code
    @Test
    public void signatureReachesServerAndContacts() throws Exception {
        ContactDetailsTest.logIn("zhangsan");
        // With frames paused, animations stop feeding the looper, so the idling in the waits below
        // can finish.
        ShadowChoreographer.setPaused(true);
        ChatInfoTest.waitFor(() -> ECloudApp.i().isConnect());

        // lisi writes first, so he is among zhangsan's recent chats
        ChatInfoTest.Peer lisi = new ChatInfoTest.Peer("lisi");
        // An Out0061 text message from 1002; setReceiver addresses it to zhangsan, 1001. The
        // current time is passed once in milliseconds and once in seconds.
        Out0061 hello = new Out0061(1002, System.currentTimeMillis(), 0, "你好", (int) (System.currentTimeMillis() / 1000), 0, 0, 0, 0L);
        hello.setReceiver(1001);
        lisi.messenger.send(hello);
        ChatInfoTest.waitFor(() -> {
            // getTenChat(1001) reads zhangsan's stored recent chats. The wait ends once one of
            // them has chat id "1002", so lisi is a recent contact before the signature changes.
            for (ChatModel chat : ChatDAO.getInstance().getTenChat(1001)) {
                if ("1002".equals(chat.getChatid())) {
                    return true;
                }
            }
            return false;
        });

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView sign = (TextView) info.findViewById(R.id.tv_user_sign);
        // The signature the server holds for zhangsan before the edit.
        assertEquals("今天也要加油", sign.getText().toString());
        info.findViewById(R.id.rl_user_sign).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("新的一天");
        // Confirming the dialog updates the label asynchronously, so the next line polls for the
        // new text rather than asserting at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatInfoTest.waitFor(() -> "新的一天".equals(sign.getText().toString()));

        // Index 1 of the notice is the editing user, index 2 the changed field type (0 here) and
        // index 3 the new value.
        Object[] notice = lisi.await("onUserInfoEditNotice");
        assertEquals(1001, notice[1]);
        assertEquals(0, notice[2]);
        assertEquals("新的一天", notice[3]);
        // Out0045 asks for user 1001's info. The Employee that comes back must already carry the
        // new signature, which shows the server stored it.
        lisi.messenger.send(new Out0045(1001, 0));
        assertEquals("新的一天", ((Employee) lisi.await("onEmployeeInfoDownload")[3]).getSign());
        // lisi's client is closed before the next section, so its connection is not left open.
        lisi.messenger.destroy();

        // the "me" tab's change-password row
        MainFragmentActivity im = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        im.findViewById(R.id.main_tab_my).performClick();
        // Runs the tab switch's posted work so the "tab3" fragment is attached before it is looked
        // up.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Fragment my = im.getSupportFragmentManager().findFragmentByTag("tab3");
        assertTrue(String.valueOf(my), my instanceof MyFragment);
        my.getView().findViewById(R.id.rl_modify_pwd).performClick();
        Intent page = shadowOf(im).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        String prefix = BaseRequest.perUrl + "username=";
        String suffix = "&url=" + BaseRequest.pwdUrl;
        // The URL has the form perUrl + "username=" + code + "&url=" + pwdUrl, so the code is
        // whatever lies between the prefix and the suffix.
        assertTrue(url, url.startsWith(prefix) && url.endsWith(suffix));
        // The code is undone in reverse order: URL-decoded first, then Base64-decoded with
        // NO_WRAP, then decrypted with AES/ECB/PKCS5Padding under the key below.
        String code = URLDecoder.decode(url.substring(prefix.length(), url.length() - suffix.length()), "UTF-8");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_CHARS".getBytes(StandardCharsets.UTF_8), "AES"));
        String plain = new String(aes.doFinal(Base64.decode(code, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        // The plaintext ends with the server time formatted as day, hour and minute. For example,
        // the 5th at 09:07 gives "050907".
        String time = new SimpleDateFormat("ddHHmm").format(new Date(ECloudApp.i().getServerCurrentTime() * 1000L));
        assertEquals("zhangsan,t=" + time, plain);
    }
}
