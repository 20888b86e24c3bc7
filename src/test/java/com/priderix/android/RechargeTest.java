/*
 * Tests the recharge screen. The first test walks from the main screen through the wallet to
 * recharge, enters 20 with the WeChat option and taps recharge. It waits for PayUtils.entity to be
 * filled, checks the payment request's fields and checks the balance did not move. The second test
 * builds the screen directly, sees 0.00 refused, then posts RechargeSuccessEvent and expects the
 * screen to finish. PayUtils.entity is static state shared by both tests, so it is cleared before
 * each one.
 */
package com.priderix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.priderix.android.activity.MainActivity;
import com.priderix.android.activity.RechargeActivity;
import com.priderix.android.activity.WalletActivity2;
import com.priderix.android.event.RedpacketSuccessEvent;
import com.priderix.android.model.RechargeEntity;
import com.priderix.android.utility.PayUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the class, before any test builds an activity.
        AppHost.startStandIns();
    }

    @Before
    public void pastFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
                .edit().putBoolean("wel", true).commit();
        AppHost.bindServices();
        // Cleared so one test's order cannot satisfy the other's wait or break its assertNull.
        PayUtils.entity = null;
    }

    // J33: a WeChat recharge from the wallet orders on the server, decrypts its order into the
    // payment request and hands it to WeChat Pay; WeChat (absent here) leaves it unpaid, so the
    // screen stays and the balance does not change
    @Test
    public void rechargeBuildsThePaymentRequestAndStaysUnpaid() throws Exception {
        String token = WalletTest.token("lisi");
        // Kept as the server's string, so any change of the balance, even in formatting, fails the
        // final assertEquals.
        String before = money(token);
        MainActivity main = ContactSearchTest.logInToMain("lisi");
        main.findViewById(R.id.bt_wallet).performClick();
        // The wallet is built from the intent that the main screen started when its wallet button
        // was tapped.
        WalletActivity2 wallet = Robolectric.buildActivity(WalletActivity2.class, WalletTest.started(main)).setup().get();
        wallet.findViewById(R.id.wallet_activity_rl_recharge).performClick();
        Intent toRecharge = WalletTest.started(wallet);
        assertEquals(RechargeActivity.class.getName(), toRecharge.getComponent().getClassName());
        final RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, toRecharge).setup().get();
        ((EditText) recharge.findViewById(R.id.recharge_activity_et_money)).setText("20");
        ((RadioButton) recharge.findViewById(R.id.rbtn_wechat)).setChecked(true);
        recharge.findViewById(R.id.recharge_activity_btn_recharge).performClick();
        // Ordering runs asynchronously; a filled entity shows the server answered and its order
        // became a payment request.
        WalletTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PayUtils.entity != null;
            }
        });
        RechargeEntity order = PayUtils.entity;
        assertEquals("wx0000000000standin", order.appid);
        // On failure the message is the prepayid itself.
        assertTrue(order.prepayid, order.prepayid.startsWith("wxR"));
        assertEquals("Sign=WXPay", order.packageValue);
        assertEquals(32, order.noncestr.length());
        assertEquals(32, order.sign.length());
        // No success event was posted, so the screen must still be open.
        assertFalse(recharge.isFinishing());
        assertEquals(before, money(token));
    }

    // J33: a zero amount is refused before any order; a payment reported as done closes the screen
    @Test
    public void zeroIsRefusedAndPaidClosesTheScreen() throws Exception {
        // Built without an intent or login, since the zero check runs before any server call.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.recharge_activity_et_money)).setText("0.00");
        ((RadioButton) recharge.findViewById(R.id.rbtn_wechat)).setChecked(true);
        recharge.findViewById(R.id.recharge_activity_btn_recharge).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // Still null, which shows no order was placed.
        assertNull(PayUtils.entity);
        assertFalse(recharge.isFinishing());
        // only a test can report the payment as done
        EventBus.getDefault().post(new RedpacketSuccessEvent.RechargeSuccessEvent());
        assertTrue(recharge.isFinishing());
    }

    /**
     * Returns the raw string so callers compare exactly what the server sent.
     */
    private static String money(String token) throws Exception {
        return WalletTest.call("GET", "user/money", token, null).getAsJsonObject("data").get("money").getAsString();
    }
}
