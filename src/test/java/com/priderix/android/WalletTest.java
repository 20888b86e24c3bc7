/*
 * Tests the wallet entry from the main screen for a user with a pay password and for one without,
 * and holds package-visible helpers. Data is first made by calling the test OA server over HTTP as
 * other devices, with token and call. The UI is then driven through MainActivity, WalletActivity2,
 * RedPacketRecordActivity and SelectRecordActivity, each built from the Intent the screen before
 * it started. Server answers come back asynchronously, so waitFor and started pump the main looper
 * in 20 ms steps with real sleeps until a condition holds or 20 s pass; text, rows, clickText and
 * dialogSays read what the screens show.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.LoginActivity;
import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.RedPacketRecordActivity;
import com.priderix.android.activity.SelectRecordActivity;
import com.priderix.android.activity.WalletActivity2;
import com.priderix.android.app.GlobalPamas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once per class, before any activity is built.
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        // Committed at once, so every screen built later in the test sees the first run as done.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
    }

    // J32: with a pay password, "my wallet" opens the wallet with the server's balance, and the
    // records list the packets received and, after switching, those sent this year
    @Test
    public void walletShowsBalanceAndRecords() throws Exception {
        // Two tokens let the setup act as each user from outside the app before the UI logs in.
        String lisi = token("lisi");
        String zhangsan = token("zhangsan");
        // Person 1001 must be zhangsan for the received-records check below to find lisi's 1.50
        // packet.
        JsonObject sent = call("POST", "redpacket/send", lisi,
                "{\"type\":3,\"money\":\"1.50\",\"receive_person_id\":1001,\"pass\":\"123456\",\"title\":\"t\"}");
        // The packet id is spliced into the next body without quotes, so it stays whatever JSON
        // type its text forms.
        String packet = sent.getAsJsonObject("data").get("packet_id").getAsString();
        call("POST", "redpacket/receive", zhangsan, "{\"packet_id\":" + packet + "}");
        // The sent list is later expected to show 0.80元, which equals num 2 times money 0.40.
        call("POST", "redpacket/send", zhangsan, "{\"type\":1,\"num\":2,\"money\":\"0.40\",\"pass\":\"123456\"}");

        MainActivity main = ContactSearchTest.logInToMain("zhangsan");
        main.findViewById(R.id.bt_wallet).performClick();
        Intent toWallet = started(main);
        assertEquals(WalletActivity2.class.getName(), toWallet.getComponent().getClassName());
        // The wallet is built from the very Intent MainActivity started, so it gets whatever
        // extras the main screen put in it.
        final WalletActivity2 wallet = Robolectric.buildActivity(WalletActivity2.class, toWallet).setup().get();
        // The expected balance is read from the server after the packets have moved money,
        // prefixed with ￥ to match the balance TextView's text.
        final String money = "￥" + call("GET", "user/money", zhangsan, null).getAsJsonObject("data").get("money").getAsString();
        // The balance is filled in asynchronously, so the text is polled rather than checked once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return money.equals(text(wallet, R.id.wallet_activity_tv_balance));
            }
        });

        wallet.findViewById(R.id.wallet_activity_rl_record).performClick();
        Intent toRecords = started(wallet);
        final RedPacketRecordActivity records = Robolectric.buildActivity(RedPacketRecordActivity.class, toRecords).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(records).contains("李四") && rows(records).contains("1.50元");
            }
        });
        // One packet received in all: lisi's.
        assertEquals("1", text(records, R.id.red_packet_record_tv_get));

        // The right header button starts the filter screen for a result, so its Intent comes from
        // getNextStartedActivityForResult; getNextStartedActivity would not return it.
        records.findViewById(R.id.red_packet_head_btn_right).performClick();
        Intent toSelect = shadowOf(records).getNextStartedActivityForResult().intent;
        SelectRecordActivity select = Robolectric.buildActivity(SelectRecordActivity.class, toSelect).setup().get();
        select.findViewById(R.id.select_record_send).performClick();
        // Robolectric does not pass a result from one built activity to another by itself, so the
        // select screen's result code is handed to records by hand; the data Intent is null, so
        // only the result code carries the choice.
        shadowOf(records).receiveResult(toSelect, shadowOf(select).getResultCode(), null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(records).contains("普通红包") && rows(records).contains("0.80元");
            }
        });
        // The title switching to the sent-packets text confirms the list shown is the sent one.
        assertEquals("发出的红包", text(records, R.id.red_packet_head_tv_title));
    }

    // J32: without a pay password the wallet does not open; the dialog offers the set-password page
    @Test
    public void withoutPayPasswordTheSetPasswordPageIsOffered() throws Exception {
        // The test relies on zhaoliu having no pay password on the server.
        final MainActivity main = ContactSearchTest.logInToMain("zhaoliu");
        main.findViewById(R.id.bt_wallet).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogSays("您还没有设置支付密码，是否前往设置？");
            }
        });
        // Nothing may start before the user answers the dialog.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The confirm button is found by its exact text among the visible views of the latest
        // dialog.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlViewActivity.class.getName(), page.getComponent().getClassName());
        // On failure the message shows the URL that was actually passed.
        assertTrue(page.getStringExtra("gotoURL"), page.getStringExtra("gotoURL").endsWith("wallet/moduleUrl?param=passManage"));
    }

    /** Runs the main looper, its clock moving, until an activity starts from the given one. */
    static Intent started(final Activity from) throws Exception {
        // A one-element array lets the anonymous Callable hand the Intent out, since the locals it
        // captures must be final.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the Intent it returns, so it is stored on the
                // call that finds it; a later call would give null or a later start.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any pumping, so one that already holds returns at once
        // without moving the clock.
        while (!condition.call()) {
            // The deadline is wall-clock time, so the 20 s include the sleeps and the looper work,
            // which fits at most about 1000 rounds of 20 ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moving the paused looper's clock by 20 ms lets delayed posts come due, and the real
            // sleep gives other threads time to post their results back.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of every row of the shown lists in an activity, as their adapters draw them. */
    static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectRows(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectRows(View view, List<String> texts) {
        // Hidden or gone subtrees are skipped, so a list that is not shown adds no rows.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // Rows are drawn fresh from the adapter instead of read from the ListView's children,
            // so they count even if none are laid out as child views; a null adapter adds nothing.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // A null convertView makes the adapter inflate a new row each time.
                View row = adapter.getView(i, null, (ListView) view);
                if (row != null) {
                    texts.addAll(AppHost.texts(row));
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRows(group.getChildAt(i), texts);
            }
        }
    }

    /** Clicks the shown view in the tree whose text is the given one. */
    static void clickText(View view, String text) {
        View found = find(view, text);
        if (found == null) {
            // The failure message lists every text in the tree so a changed label is easy to spot.
            throw new AssertionError("no " + text + " in " + AppHost.texts(view));
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        // Hidden views and their whole subtrees never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact on the whole text, and Buttons are TextViews, so buttons match too;
        // the first hit in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it is showing.
        return dialog != null && dialog.isShowing() && AppHost.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** A login token of the OA stand-in for the user (a fingerprint login, as a second device). */
    static String token(String user) throws Exception {
        // The token is read from the top level of the reply, not from a data object.
        return call("POST", "1.0/user/login", null, "{\"username\":\"" + user + "\",\"loginMode\":3}")
                .get("access_token").getAsString();
    }

    /** Calls the OA stand-in directly (a path under B, or a whole URL), as another device of the given token's user. */
    static JsonObject call(String method, String path, String token, String body) throws Exception {
        // A path such as user/money is appended to BASE_URL_MY; anything starting with http is
        // used as the whole URL.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : GlobalPamas.BASE_URL_MY + path).openConnection();
        c.setRequestMethod(method);
        // The token travels in an access_token header, not as a cookie.
        if (token != null) {
            c.setRequestProperty("access_token", token);
        }
        // A null body sends nothing, as the GET for user/money does; otherwise the body is written
        // as UTF-8 JSON.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // Codes of 400 and up are read from the error stream, since getInputStream throws for
        // them, so a server error reaches the caller as parsed JSON rather than an exception.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        c.disconnect();
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
