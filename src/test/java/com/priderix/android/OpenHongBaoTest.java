/*
 * Runs the red-packet opening screen in Robolectric, logged in as "lisi" before each test. The
 * first test sends a two-share packet as "zhangsan" through the server API and opens it the way a
 * chat does. It then taps open and follows the detail screen that opening starts, and a second
 * pull must show the already-opened dialog. The second test opens the same activity in tip mode,
 * pays with the keypad and checks both balances. Every check compares server balances read through
 * money before and after the UI steps.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.maxrocky.settinglibrary.redpacket.Launcher;
import com.priderix.android.activity.GrabRedDetailActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.OpenHongBaoActivity;
import com.priderix.android.app.GlobalPamas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OpenHongBaoTest {

    /**
     * Runs once for the class, before any test logs in, so both tests share whatever
     * AppHost.startStandIns sets up.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.startStandIns();
    }

    /** 李四 logs in through the login screen. */
    @Before
    public void logIn() throws Exception {
        // Marks the first-run guide as seen, so building LoginActivity leads straight to login;
        // commit() writes at once, before any activity reads the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // The intent that login starts is taken by WalletTest.started, so each test begins only
        // after the login request has been answered.
        login.findViewById(R.id.bt_login).performClick();
        WalletTest.started(login);
    }

    // J35: 李四 opens 张三's lucky packet as the chat opens it, receives a share into his balance,
    // the details list him with his share; opening it again shows the share taken, nothing more
    @Test
    public void openReceivesAShareAndShowsTheDetails() throws Exception {
        // Tokens let the test call the server as both users directly, outside the UI, to set up
        // the packet and read balances.
        String zhangsan = WalletTest.token("zhangsan");
        String lisi = WalletTest.token("lisi");
        // Sends two shares totalling "1.00" under the pay password "123456"; the new packet's id
        // is read from data.packet_id and used by both pulls below.
        String packet = WalletTest.call("POST", "redpacket/send", zhangsan,
                "{\"type\":2,\"num\":2,\"money\":\"1.00\",\"pass\":\"123456\",\"title\":\"大吉\"}")
                .getAsJsonObject("data").get("packet_id").getAsString();
        // Read before opening so the gain can be checked against the share on screen, e.g. 10.00
        // before and a share of 0.37 must give 10.37.
        double before = money(lisi);

        OpenHongBaoActivity open = pull(packet);
        // The open dialog fills asynchronously; tapping before the title "大吉" shows would find no
        // open button in the latest dialog.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WalletTest.dialogSays("大吉");
            }
        });
        // One tap both starts the detail screen and sets RESULT_OK with the packet id under
        // "redPacketID", which the next three asserts read.
        ShadowDialog.getLatestDialog().findViewById(R.id.red_packet_btn_open).performClick();
        Intent toDetail = WalletTest.started(open);
        assertEquals(GrabRedDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        assertEquals(packet, shadowOf(open).getResultIntent().getStringExtra("redPacketID"));
        // The detail screen is built from the exact intent the open screen started, so it sees the
        // extras the app passed.
        GrabRedDetailActivity detail = Robolectric.buildActivity(GrabRedDetailActivity.class, toDetail).setup().get();
        String share = WalletTest.text(detail, R.id.grab_red_packet_tv_money);
        // A 0.001 tolerance covers rounding, since the balance and the share are both parsed from
        // strings into doubles.
        assertEquals(before + Double.parseDouble(share), money(lisi), 0.001);
        assertEquals("张三", WalletTest.text(detail, R.id.grab_red_packet_tv_name));
        List<String> rows = WalletTest.rows(detail);
        // The share appears in the rows with the "元" suffix; the whole row list is the failure
        // message.
        assertTrue(rows.toString(), rows.contains("李四") && rows.contains(share + "元"));

        // The returned activity is not kept; only the dialog it raises is checked.
        pull(packet);
        // The opened-before state is a showing dialog that has the look button and hides the open
        // button.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.red_packet_btn_look) != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.red_packet_btn_open).getVisibility() != android.view.View.VISIBLE;
            }
        });
        assertTrue(WalletTest.dialogSays(share + "元"));
        // An unchanged balance shows the second open credited nothing more.
        assertEquals(before + Double.parseDouble(share), money(lisi), 0.001);
    }

    // J35: a tip on 王五's work-ring post, as the post's tip button opens it, takes the amount from
    // 李四 after the pay password and credits 王五; the tip screen then closes
    @Test
    public void tipMovesMoneyToTheAuthor() throws Exception {
        String lisi = WalletTest.token("lisi");
        String wangwu = WalletTest.token("wangwu");
        // Stays 0 if no article by person 1003 is listed; if several are, the last one in the list
        // wins.
        int article = 0;
        // Articles come from the GlobalPamas.WORKRING_URL base rather than the default API path.
        for (JsonElement e : WalletTest.call("GET", GlobalPamas.WORKRING_URL + "article/list", lisi, null).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("person_id").getAsInt() == 1003) {
                article = e.getAsJsonObject().get("article_id").getAsInt();
            }
        }
        double lisiBefore = money(lisi);
        double wangwuBefore = money(wangwu);
        // hostID repeats the person_id used to pick the article, so the tip goes to that article's
        // author.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenHongBaoActivity.class)
                .putExtra("receiverType", 4).putExtra("hostID", 1003).putExtra("article_id", article);
        // Final so the last wait's anonymous Callable can poll isFinishing.
        final OpenHongBaoActivity open = Robolectric.buildActivity(OpenHongBaoActivity.class, intent).setup().get();
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.edit_reward) != null;
            }
        });
        // Kept to reuse after the refusal, since later dialogs replace it as the latest one.
        Dialog reward = ShadowDialog.getLatestDialog();
        // an amount of just "." (the 0 of "0." deleted) is answered with a message, not a crash
        EditText amount = (EditText) reward.findViewById(R.id.edit_reward);
        amount.setText("0.");
        amount.getText().delete(0, 1);
        reward.findViewById(R.id.but_reward).performClick();
        // The refused amount must raise a new dialog on top rather than throw; the test then types
        // into the same reward dialog again.
        assertNotSame(reward, ShadowDialog.getLatestDialog());
        amount.setText("2");
        reward.findViewById(R.id.but_reward).performClick();
        // With "2" accepted, the latest dialog is the pay keypad, whose digits are pressed by
        // their text.
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : "123456".toCharArray()) {
            WalletTest.clickText(keypad.getWindow().getDecorView(), String.valueOf(c));
        }
        final String token = wangwu;
        final double expected = wangwuBefore + 2;
        // The credit may land after the UI returns, so the author's balance is polled until it
        // reaches before plus 2, e.g. 5.00 becomes 7.00.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Math.abs(money(token) - expected) < 0.001;
            }
        });
        assertEquals(lisiBefore - 2, money(lisi), 0.001);
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return open.isFinishing();
            }
        });
    }

    /** Opens the packet as the chat does when its message is tapped (李四 pulls 张三's packet). */
    private static OpenHongBaoActivity pull(String packet) {
        // A bare Activity acts as the chat, so the intent that Launcher starts can be captured
        // from its shadow.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        Launcher.pullRedPacket(chat, 1, packet, 1001, 2, "1001", 1002);
        Intent toOpen = shadowOf(chat).getNextStartedActivity();
        // The captured intent becomes a real OpenHongBaoActivity, exactly as the chat's tap would
        // start it.
        return Robolectric.buildActivity(OpenHongBaoActivity.class, toOpen).setup().get();
    }

    /**
     * Reads data.money as a string and parses it; a reply without those fields throws and fails
     * the test.
     */
    private static double money(String token) throws Exception {
        JsonObject o = WalletTest.call("GET", "user/money", token, null);
        return Double.parseDouble(o.getAsJsonObject("data").get("money").getAsString());
    }
}
