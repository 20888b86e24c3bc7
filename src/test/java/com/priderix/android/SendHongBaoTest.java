/*
 * Sends red packets from the send screen as "zhangsan", who logs in before each test and waits for
 * the IM connection. The first test opens a chat with 1002 through IMManager and taps the "红包"
 * menu entry to reach SendHongBaoActivity. It then pays with the keypad and checks the new chat
 * message, the server's packet record and the sender's balance. The second test builds the send
 * screen directly and sees both a wrong password and an amount above the balance refused.
 * typePassword, packetMessage and money are the shared steps and checks.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.SendHongBaoActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.ChatContentModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SendHongBaoTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the class, before any test logs in.
        AppHost.startStandIns();
    }

    @Before
    public void logIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // Only the IM connection is awaited, not the activity that login starts, since the tests
        // build their own screens.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ECloudApp.i().isConnect();
            }
        });
    }

    // J34: in the chat with 李四 the red-packet entry opens the send screen; after the pay password
    // the server takes the amount from 张三's balance and the chat gets the red-packet message
    @Test
    public void sendRedPacketFromChat() throws Exception {
        String token = WalletTest.token("zhangsan");
        double before = money(token);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare host activity launches the chat, so the started intent can be taken from its
        // shadow and built.
        IMManager.getInstance().launchChat(host, 1002);
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        GridView menu = (GridView) chat.findViewById(com.ralnozo.ecloud.R.id.menu_grid_view);
        // Stays -1 when no menu item is labelled "红包"; if several are, the last one is used.
        int item = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("红包".equals(menu.getAdapter().getItem(i))) {
                item = i;
            }
        }
        assertTrue("no red-packet entry in the chat menu", item >= 0);
        menu.performItemClick(null, item, item);
        Intent toSend = shadowOf(chat).getNextStartedActivity();
        assertEquals(SendHongBaoActivity.class.getName(), toSend.getComponent().getClassName());
        final SendHongBaoActivity send = Robolectric.buildActivity(SendHongBaoActivity.class, toSend).setup().get();
        // Assumes a latest dialog exists; the send screen's first dialog must close before the
        // fields are filled.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((EditText) send.findViewById(R.id.edit_money)).setText("1.25");
        ((EditText) send.findViewById(R.id.edit_title)).setText("新年快乐");
        send.findViewById(R.id.but_send).performClick();
        // Tapping send raised the pay keypad, which typePassword takes as the latest dialog.
        typePassword("123456");
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the screen is finishing and the chat list holds a message with a
                // greeting.
                return send.isFinishing() && packetMessage(chat) != null;
            }
        });
        // The message content is JSON carrying the greeting and redPacketId.
        JSONObject message = new JSONObject(packetMessage(chat).getContent());
        assertEquals("新年快乐", message.getString("greeting"));
        // the message names the packet that the server made: 1.25 for 李四
        com.google.gson.JsonObject packet = WalletTest.call("POST", "redpacket/detail", token,
                "{\"packet_id\":" + message.getString("redPacketId") + "}");
        assertEquals("1.25", packet.get("money").getAsString());
        assertEquals(3, packet.get("type").getAsInt());
        // The sender lost exactly the packet amount, e.g. 10.00 before leaves 8.75.
        assertEquals(before - 1.25, money(token), 0.001);
    }

    // J34: a wrong pay password and an amount above the balance are refused with the server's
    // message; nothing is taken and the screen stays
    @Test
    public void wrongPasswordAndTooLargeAmountAreRefused() throws Exception {
        String token = WalletTest.token("zhangsan");
        double before = money(token);
        // Opens the send screen with the same extras a chat would pass, without building the chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendHongBaoActivity.class)
                .putExtra("hostID", 1001).putExtra("receiverID", "1002").putExtra("receiverType", 3);
        final SendHongBaoActivity send = Robolectric.buildActivity(SendHongBaoActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.edit_money)).setText("1.00");
        send.findViewById(R.id.but_send).performClick();
        // A password other than the account's pay password "123456" used elsewhere.
        typePassword("654321");
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WalletTest.dialogSays("支付密码错误");
            }
        });
        // Closes the error dialog by its "确定" button so the amount can be edited again.
        WalletTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((EditText) send.findViewById(R.id.edit_money)).setText(String.valueOf((long) before + 1));
        // BaseActivity.isDoubleClick swallows taps within 500 ms of wall-clock time (not the
        // looper's clock) after the last accepted one: tap until the keypad shows again
        WalletTest.waitFor(new Callable<Boolean>() {
            // Taps again on every poll, so the number of taps varies until the keypad shows.
            public Boolean call() {
                send.findViewById(R.id.but_send).performClick();
                return ShadowDialog.getLatestDialog().isShowing();
            }
        });
        typePassword("123456");
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WalletTest.dialogSays("余额不足");
            }
        });
        assertFalse(send.isFinishing());
        // Neither refusal took money from the balance.
        assertEquals(before, money(token), 0.001);
    }

    /** Types the password on the pay-password dialog's keypad. */
    private static void typePassword(String pwd) {
        Dialog keypad = ShadowDialog.getLatestDialog();
        // The keypad must be the latest, showing dialog; otherwise the failure message lists the
        // texts that dialog shows.
        assertTrue(AppHost.texts(keypad.getWindow().getDecorView()).toString(), keypad.isShowing());
        for (char c : pwd.toCharArray()) {
            WalletTest.clickText(keypad.getWindow().getDecorView(), String.valueOf(c));
        }
    }

    /** The chat's red-packet message, or null. */
    private static ChatContentModel packetMessage(Activity chat) {
        // Scans the chat list's adapter and returns the first message whose content contains
        // "greeting".
        ListAdapter adapter = ((ListView) chat.findViewById(com.ralnozo.ecloud.R.id.listview)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object m = adapter.getItem(i);
            if (m instanceof ChatContentModel && ((ChatContentModel) m).getContent().contains("greeting")) {
                return (ChatContentModel) m;
            }
        }
        return null;
    }

    /**
     * Parses data.money from the server's balance reply; a missing field throws.
     */
    private static double money(String token) throws Exception {
        return Double.parseDouble(WalletTest.call("GET", "user/money", token, null)
                .getAsJsonObject("data").get("money").getAsString());
    }
}
